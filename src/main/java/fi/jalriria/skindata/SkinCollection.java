/*
 * Read-only view of a skin collection: id, title, path and skin count.
 */
package fi.jalriria.skindata;

import android.os.Parcelable;

public interface SkinCollection extends Parcelable {

    int getId();

    String getTitle();

    String getPath();

    int getSkinCount();

}
