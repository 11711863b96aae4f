package fi.jalriria.appdata;

import android.os.Parcelable;

/**
 * A link
 */
public interface Link extends Parcelable {

    /**
     * Returns the name for this link
     * @return the name of the link
     */
    String getName();

}
