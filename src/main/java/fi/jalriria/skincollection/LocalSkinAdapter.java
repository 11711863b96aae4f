package fi.jalriria.skincollection;

import android.net.Uri;

import fi.jalriria.skindata.LocalSkinEntity;

import io.requery.e.ai;
import io.requery.sql.r;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists every locally saved skin; all of them are selectable.
 */
public class LocalSkinAdapter extends BaseSkinAdapter<LocalSkinEntity> {

    private final r<Object> dataStore;

    public LocalSkinAdapter(int layout, r<Object> dataStore) {
        super(layout);
        this.dataStore = dataStore;
    }

    @Override
    public ai<LocalSkinEntity> performQuery() {
        return dataStore.a(LocalSkinEntity.class).b();
    }

    @Override
    public List<Uri> getImageUrls(int position) {
        LocalSkinEntity skin = (LocalSkinEntity) g().a(position);
        // One file URI built from the stored path, in a mutable list.
        return new ArrayList<>(Arrays.asList(Uri.fromFile(new File(skin.getPath()))));
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }
}
