package fi.jalriria.skinmodel;

import java.util.Locale;

public class FileNames {
    public static String fileName(String description, int index) {
        // ("pack", 3) gives "pack_3.png"; digits follow the default locale.
        return String.format(Locale.getDefault(),
                "%s_%d.png",
                description,
                index);
    }
}
