/*
 * Joins a collection path and an index into a PNG file name, e.g. "pack_3.png".
 */
package fi.jalriria.skinmodel;

import java.util.Locale;

public class FileNames {
    public static String fileName(String collectionPath, int index) {
        return String.format(Locale.getDefault(),
                "%s_%d.png",
                collectionPath,
                index);
    }
}
