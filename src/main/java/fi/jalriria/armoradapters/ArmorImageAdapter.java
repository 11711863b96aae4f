/*
 * Supplies the spinner base adapter with each ArmorCategory's icon and enum name, keeping its own
 * reference to the same list so position lookups match. Icons are drawn without bitmap filtering,
 * anti-aliasing or dithering, so scaled bitmaps keep hard pixel edges.
 */
package fi.jalriria.armoradapters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.List;

public class ArmorImageAdapter extends ObjectSpinnerAdapter {

    private final List<ArmorCategory> items;

    public ArmorImageAdapter(List<ArmorCategory> objects) {
        super(objects);
        items = objects;
    }

    @Override
    protected void loadIcon(ImageView iconView, int pos) {
        Drawable drawable = iconView.getContext().getResources().getDrawable(items.get(pos).getIconRes());
        drawable.setFilterBitmap(false);
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmp = (BitmapDrawable) drawable;
            bmp.setFilterBitmap(false);
            bmp.setAntiAlias(false);
            bmp.setDither(false);
        }
        iconView.setImageDrawable(drawable);
    }

    @Override
    protected String getLabel(int pos) {
        return items.get(pos).name();
    }

    @Override
    public long getItemId(int position) {
        // The id is the category's enum ordinal, so it follows the category rather than its place
        // in the list; reordering the enum changes the ids.
        return items.get(position).ordinal();
    }
}
