/*
 * Declares a parcelable sub pack exposing uuid and version strings.
 */
package fi.jalriria.appdata;

import android.os.Parcelable;

public interface SubPack extends Parcelable {
	String getUuid();

	String getVersion();
}
