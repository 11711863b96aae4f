/*
 * Lists every stored LocalSkinEntity. Each row's thumbnail is a file URI built from the skin's
 * path, and every row is selectable.
 */
package fi.jalriria.skincollection;

import android.net.Uri;

import fi.jalriria.skindata.LocalSkinEntity;

import io.requery.query.Result;
import io.requery.sql.EntityDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalSkinAdapter extends BaseSkinAdapter<LocalSkinEntity> {

    private final EntityDataStore<Object> dataStore;

    public LocalSkinAdapter(int itemWidth, EntityDataStore<Object> dataStore) {
        super(itemWidth);
        this.dataStore = dataStore;
    }

    @Override
    public Result<LocalSkinEntity> performQuery() {
        // There is no where clause, so every local skin row is listed.
        return dataStore.select(LocalSkinEntity.class).get();
    }

    @Override
    public List<Uri> getImageUrls(int position) {
        LocalSkinEntity skin = getIterator().get(position);
        // Each local file gets exactly one URI, so there is no fallback source to try.
        return new ArrayList<>(Arrays.asList(Uri.fromFile(new File(skin.getPath()))));
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }
}
