package fi.jalriria.appdata;

import android.os.Parcelable;

/**
 * A category
 */
public interface Category extends Parcelable {
}
