/*
 * Marks a skin stored as a local file; only its path can be set.
 */
package fi.jalriria.skindata;

import android.os.Parcelable;

public interface LocalSkin extends Parcelable {

    void setPath(String path);

}
