/*
 * Converts images between libGDX and Android forms by round-tripping through PNG. A Pixmap is
 * encoded in memory and decoded into a Bitmap. A Bitmap is written to a uniquely named PNG file in
 * the app's files directory and loaded from there as a Texture. That temporary file lives as long
 * as the texture and is deleted when the texture is disposed.
 */
package fi.jalriria.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class BitmapUtils {

    public static Bitmap pixmapToBitmap(Pixmap pixmap) {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // The initial buffer hint is width times height times 1.5, so a 100 by 100 pixmap
            // starts at 15000 bytes.
            PixmapIO.PNG writer = new PixmapIO.PNG((int) (pixmap.getWidth() * pixmap.getHeight() * 1.5f));
            try {
                // No vertical flip, so the Bitmap keeps the pixmap's row order.
                writer.setFlipY(false);
                writer.write(outStream, pixmap);
            } finally {
                writer.dispose();
            }
            InputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());

            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException ex) {
            // The checked IOException is rethrown unchecked, so callers need no throws clause for
            // it.
            throw new GdxRuntimeException("Error writing PNG", ex);
        }
    }

    public static Texture bitmapToTexture(Context context, Bitmap bitmap) throws FileNotFoundException {
        // The random UUID gives each call its own file, so two textures never share or delete each
        // other's file.
        final File file = new File(context.getFilesDir(), String.format(Locale.getDefault(), "temp_%s.png", UUID.randomUUID().toString()));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            try {
                // A failing close is swallowed, so it cannot replace an exception already thrown
                // by compress.
                out.close();
            } catch (IOException ignored) {
            }
        }

        // The texture reloads from the file (after a lost GL context), so the file goes with it.
        Texture texture = new Texture(Gdx.app.getFiles().absolute(file.getAbsolutePath())) {
            @Override
            public void dispose() {
                super.dispose();
                file.delete();
            }
        };
        texture.getTextureData().prepare();
        return texture;
    }
}
