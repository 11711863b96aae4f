/*
 * Turns a 64x32 skin bitmap into a 64x64 one: the input is copied into the top half and each
 * SkinMapping source rectangle is flipped horizontally by mirrorRegion and drawn at that entry's
 * destination. A 64x64 input is returned unchanged, and any other size gives null.
 */
package fi.jalriria.skin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import fi.jalriria.skinmodel.SkinMapping;

/**
 * Converts legacy 64x32 skins into the 64x64 layout.
 */
public class LegacySkinConverter {

    private static Bitmap mirrorRegion(Bitmap input, int x, int y, int w, int h) {
        final Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);

        return Bitmap.createBitmap(input, x, y, w, h, mirror, false);
    }

    public static Bitmap upgrade(final Bitmap input) {
        boolean isLegacy = input.getHeight() == 32;
        // A bitmap counts as compatible only at width 64 with height 32 or 64, so for example a
        // 64x48 or 32x32 input falls through to the null return, which callers must check for.
        boolean isCompatible = !((input.getWidth() != 64) || (!isLegacy && input.getHeight() != 64));

        if (isCompatible) {

            if (isLegacy) {
                Bitmap skin = Bitmap.createBitmap(64, 64, input.getConfig());
                Canvas canvas = new Canvas(skin);

                canvas.drawBitmap(input, 0.0f, 0.0f, null);

                for (SkinMapping map : SkinMapping.values()) {
                    Bitmap layer = mirrorRegion(input, map.getSourceX(), map.getSourceY(), map.getSourceWidth(), map.getSourceHeight());
                    canvas.drawBitmap(layer, map.getDestinationX(), map.getDestinationY(), null);
                }

                return skin;
            }

            // An input that is already 64x64 comes back as the same object, not a copy.
            return input;

        }

        return null;
    }

}
