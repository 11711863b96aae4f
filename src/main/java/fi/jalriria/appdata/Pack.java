/*
 * Declares read access to a pack's id, links, file name, title, description, resource and behavior
 * sub-packs, type and sort order.
 */
package fi.jalriria.appdata;

import android.os.Parcelable;

import java.util.List;

/**
 * A pack
 */
public interface Pack extends Parcelable {

    int getId();

    List<Link> getLinks();

    String getFileName();

    String getTitle();

    String getDescription();

    List<SubPack> getResourcePacks();

    List<SubPack> getBehaviorPacks();

    int getPackType();

    int getSortOrder();

}
