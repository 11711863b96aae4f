package fi.jalriria.skineditorforminecraft;

import android.graphics.Bitmap;

/**
 * A skin held in an Android bitmap. A bitmap that cannot be written to (one read from an intent
 * or a resource) is copied first, so edits never touch the caller's bitmap.
 */
public class BitmapSkin implements Skin {

    private final Bitmap bitmap;

    public BitmapSkin(Bitmap bitmap) {
        this.bitmap = bitmap == null || bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean isEmpty() {
        return bitmap == null;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    @Override
    public void setPixel(int x, int y, int color) {
        bitmap.setPixel(x, y, color);
    }
}
