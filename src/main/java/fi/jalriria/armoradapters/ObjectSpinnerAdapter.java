/*
 * Base spinner adapter over a list of objects; subclasses supply each position's label, icon and
 * item id. The closed spinner shows a centred TextView with the label. Each dropdown row inflates
 * an icon-and-text layout and is highlighted when its position equals selectedPosition.
 */
package fi.jalriria.armoradapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fi.jalriria.play_iap.R;

import java.util.List;

public abstract class ObjectSpinnerAdapter extends BaseAdapter {

    private final List<?> items;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called. A change
     * takes effect the next time dropdown rows are drawn.
     */
    private int selectedPosition;

    public ObjectSpinnerAdapter(List<?> items) {
        this.items = items;
    }

    protected abstract void loadIcon(ImageView imageView, int position);
    protected abstract String getLabel(int position);

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        // Rows are reused, so colour, text and icon are all reset on every call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.category_spinner_item, parent, false);
        }

        convertView.setBackgroundColor(context.getResources().getColor(position == selectedPosition ? R.color.colorSelected : R.color.colorPrimary));

        ImageView imageView = convertView.findViewById(R.id.spinner_icon);
        TextView textView = convertView.findViewById(R.id.spinner_text);
        textView.setText(getLabel(position));
        loadIcon(imageView, position);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled closed views being the TextViews that this method creates.
        TextView textView = (TextView) convertView;

        if (textView == null) {
            textView = new TextView(parent.getContext());
        }
        textView.setTextAppearance(parent.getContext(), R.style.SpinnerText);
        textView.setText(getLabel(position));

        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Declared true, so a subclass's getItemId must return an id that stays with its item.
        return true;
    }
}
