/*
 * Feeds a spinner with one item for each Tool constant. When the spinner is closed it shows only
 * the tool's icon, with the label kept as the content description. The drop-down list shows both
 * the icon and the label, using a layout. Each constant also carries the matching
 * SkinEditorScreen.Tool, so a selected item from getItem can be turned into an editor tool.
 */
package fi.jalriria.skineditorforminecraft;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fi.jalriria.play_iap.R;

class ToolSpinnerAdapter extends BaseAdapter {

    /**
     * Position n maps to values()[n], so BRUSH is at position 0 and COLOR_PICKER at position 3.
     */
    private Tool getToolAt(int position) {
        return Tool.values()[position];
    }

    @Override
    public int getCount() {
        return Tool.values().length;
    }

    @Override
    public Object getItem(int position) {
        return getToolAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. It stays stable because the list of constants is fixed.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its icon and text are reset. A new row is inflated
        // only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_spinner_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.spinner_icon);
        TextView text = convertView.findViewById(R.id.spinner_text);

        Tool tool = getToolAt(position);
        icon.setImageResource(tool.getIconRes());
        text.setText(tool.getLabelRes());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view is a bare ImageView, so any convertView passed here is taken to be one
        // this method created earlier.
        ImageView icon = (ImageView) convertView;
        if (icon == null) {
            icon = new ImageView(parent.getContext());
        }

        Tool tool = getToolAt(position);
        icon.setImageResource(tool.getIconRes());
        // The label goes into the content description because the closed spinner shows no text.
        icon.setContentDescription(parent.getContext().getString(tool.getLabelRes()));

        return icon;
    }

    /**
     * Declaration order sets the order of the spinner items.
     */
    public enum Tool {
        BRUSH(SkinEditorScreen.Tool.BRUSH, R.drawable.ic_brush_white_24dp, R.string.brush),
        PAINT_BUCKET(SkinEditorScreen.Tool.PAINT_BUCKET, R.drawable.ic_format_paint_black_24dp, R.string.paint_bucket),
        ERASER(SkinEditorScreen.Tool.ERASER, R.drawable.ic_eraser, R.string.eraser),
        COLOR_PICKER(SkinEditorScreen.Tool.COLOR_PICKER, R.drawable.ic_colorize_black_24dp, R.string.color_picker);

        private SkinEditorScreen.Tool tool;
        private int iconRes;
        private int labelRes;

        Tool(SkinEditorScreen.Tool tool, int iconRes, int labelRes) {
            this.tool = tool;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        public SkinEditorScreen.Tool getTool() {
            return tool;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }
}
