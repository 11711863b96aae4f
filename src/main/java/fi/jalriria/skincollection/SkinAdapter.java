/*
 * Lists the skins of one collection, queried from the data store by that collection. Each row's
 * thumbnail URIs come from the ad config's URL list for the skin's file name. The SkinFilter
 * decides row by row whether a skin can be selected.
 */
package fi.jalriria.skincollection;

import android.net.Uri;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.skindata.Skin;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinEntity;
import fi.jalriria.skinmodel.FileNames;

import io.requery.query.Result;
import io.requery.sql.EntityDataStore;

import java.util.ArrayList;
import java.util.List;

public class SkinAdapter extends BaseSkinAdapter<SkinEntity> {

    /**
     * Filter deciding which skins are selectable.
     */
    public interface SkinFilter {
        boolean accept(Skin skin);
    }

    /**
     * Must not be null, because isSelectable calls it for every bound row.
     */
    private SkinFilter filter;
    private final EntityDataStore<Object> dataStore;
    private final SkinCollectionEntity collection;
    private final AdConfig adConfig;


    public SkinAdapter(AdConfig adConfig, int itemWidth, EntityDataStore<Object> dataStore, SkinFilter filter, SkinCollectionEntity collection) {
        super(itemWidth);
        this.adConfig = adConfig;
        this.dataStore = dataStore;
        this.filter = filter;
        this.collection = collection;
    }

    @Override
    public List<Uri> getImageUrls(int position) {
        SkinEntity skin = getSkin(position);
        // A file name can map to several URLs, and their order is kept so the loader can fall back
        // from one to the next.
        List<String> urls = adConfig.getUrls(FileNames.fileName(skin.getCollection().getPath(), skin.getPosition()));
        List<Uri> uris = new ArrayList<>();
        for(String url : urls) {
            uris.add(Uri.parse(url));
        }
        return uris;
    }

    @Override
    public boolean isSelectable(int position) {
        SkinEntity skin = getSkin(position);
        return filter.accept(skin);
    }

    public SkinEntity getSkin(int position) {
        // The position indexes the current query result, which is kept in step with the rows the
        // adapter shows.
        return getIterator().get(position);
    }

    @Override
    public Result<SkinEntity> performQuery() {
        return dataStore.select(SkinEntity.class).where(SkinEntity.SKIN_COLLECTION.eq(collection)).get();
    }
}
