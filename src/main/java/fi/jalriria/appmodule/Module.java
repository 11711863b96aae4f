/*
 * Common type for module records, which must be passable through an Android Parcel.
 */
package fi.jalriria.appmodule;

import android.os.Parcelable;

public interface Module extends Parcelable {
}
