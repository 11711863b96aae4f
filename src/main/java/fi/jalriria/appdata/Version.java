/*
 * Declares Version as a Parcelable type with no methods of its own.
 */
package fi.jalriria.appdata;

import android.os.Parcelable;

public interface Version extends Parcelable {
}
