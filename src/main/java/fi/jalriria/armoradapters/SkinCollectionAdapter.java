/*
 * Fills a spinner with skin collections. Each is labelled by its alias, or by its title when the
 * alias is null, and its icon is loaded from the URLs AdConfig gives for the icon name. The
 * collection id serves as the item id.
 */
package fi.jalriria.armoradapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.skindata.SkinCollectionEntity;

import java.util.List;

/**
 * A spinner of skin collections. collections is the same list given to the base, so positions agree.
 */
public class SkinCollectionAdapter extends ObjectSpinnerAdapter {

    private final List<SkinCollectionEntity> collections;
    private final AdConfig adConfig;

    public SkinCollectionAdapter(AdConfig adConfig, List<SkinCollectionEntity> collections) {
        super(collections);
        this.adConfig = adConfig;
        this.collections = collections;
    }

    public SkinCollectionEntity getSkinCollection(int position) {
        return collections.get(position);
    }

    @Override
    protected void loadIcon(ImageView imageView, int position) {

        Picasso picasso = Picasso.get();

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable = new BitmapDrawable(imageView.getContext().getResources(), bitmap);
                drawable.setFilterBitmap(false);
                // A BitmapDrawable reports its intrinsic size as the bitmap size scaled by this
                // density over the bitmap's own, so the icon is sized up; with filtering off, its
                // pixels stay crisp.
                drawable.setTargetDensity(4000);
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {

            }
        };

        ImageLoader.loadWithFallbacks(picasso, adConfig.getUrls(collections.get(position).getIcon()), target, imageView);
    }

    @Override
    protected String getLabel(int position) {
        return displayName(collections.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Collection ids stay with their items, which keeps the base adapter's stable-ids promise.
        return collections.get(position).getId();
    }

    private String displayName(SkinCollectionEntity entity) {
        return entity.getAlias() != null ? entity.getAlias() : entity.getTitle();
    }
}
