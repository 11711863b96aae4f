/*
 * Read-only view of a collection skin: id, owning collection, version and position.
 */
package fi.jalriria.skindata;

import android.os.Parcelable;

public interface Skin extends Parcelable {

    int getId();

    SkinCollection getCollection();

    int getVersion();

    int getPosition();
}
