/*
 * Drives a RecyclerView of skins that fit a chosen group of body-part slots, optionally limited to
 * one skin collection. buildQuery forms the requery query used by both performQuery and getSkin,
 * so the list and single lookups apply the same filters. Each bound row checks ownership through
 * the Inventory, shows a spinner, then loads the skin image and draws a front preview over the
 * optional background. setSlots must be called before any query or bind, since both read slots.
 * observeLifecycle ties resume and pause to inventory listening, and each inventory item change
 * re-runs the query.
 */
package fi.jalriria.armoradapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.Circle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.inventorydata.InventoryItemEntity;
import fi.jalriria.play_iap.R;
import fi.jalriria.skin.RenderedImage;
import fi.jalriria.skin.SkinRenderer;
import fi.jalriria.skindata.Skin;
import fi.jalriria.skindata.SkinAvailability;
import fi.jalriria.skindata.SkinCollection;
import fi.jalriria.skindata.SkinCollectionEntity;
import fi.jalriria.skindata.SkinEntity;
import fi.jalriria.skinmodel.FileNames;
import fi.jalriria.skinmodel.SkinPart;
import fi.jalriria.skinmodel.SkinPartGroup;

import io.requery.android.QueryRecyclerAdapter;
import io.requery.meta.QueryAttribute;
import io.requery.query.Result;
import io.requery.query.WhereAndOr;
import io.requery.sql.EntityDataStore;

import java.util.Set;

public class ArmorAdapter extends QueryRecyclerAdapter implements LifecycleObserver, Inventory.InventoryListener {

    private Bitmap background;
    private SkinCollection skinCollection;
    private SkinPartGroup slots;
    private SkinSelectionListener listener;

    /**
     * Position highlighted on bind; changing it does not refresh any rows by itself.
     */
    private int selectedIndex;

    private final EntityDataStore<Object> data;
    private Inventory purchases;

    private final AdConfig adConfig;
    private final int itemWidth;

    public interface SkinSelectionListener {
        void onSkinSelected(int position);
    }

    public void observeLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    public Skin getSelectedSkin() {
        return getSkin(selectedIndex);
    }

    public void setSkinCollection(SkinCollection skinCollection) {
        this.skinCollection = skinCollection;
        queryAsync();
    }

    /**
     * First tries the adapter's current result iterator. If that throws
     * UnsupportedOperationException or yields null, it re-runs the shared query with offset
     * position and limit 1. For example, position 5 returns the sixth matching skin, or null when
     * fewer rows match.
     */
    public Skin getSkin(int position) {
        Skin skin = null;
        try {
            skin = (Skin) getIterator().get(position);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        if (skin == null) {
            skin = buildQuery()
                    .limit(1)
                    .offset(position)
                    .get().firstOrNull();
        }
        return skin;
    }

    public void setBackground(Bitmap background) {
        // The old bitmap is recycled, so callers must not keep drawing it after handing over a new
        // one. notifyDataSetChanged then rebinds every row so the previews are redrawn on the new
        // background.
        if (this.background != null) {
            this.background.recycle();
        }
        this.background = background;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Pairs each skin part with the boolean column that says whether a skin covers that part;
     * buildQuery uses it to add one condition per slot.
     */
    public enum SkinSlot {
        HEAD(SkinPart.HEAD, SkinEntity.HAS_HEAD),
        BODY(SkinPart.BODY, SkinEntity.HAS_BODY),
        LEFT_ARM(SkinPart.LEFT_ARM, SkinEntity.HAS_LEFT_ARM),
        RIGHT_ARM(SkinPart.RIGHT_ARM, SkinEntity.HAS_RIGHT_ARM),
        LEFT_LEG(SkinPart.LEFT_LEG, SkinEntity.HAS_LEFT_LEG),
        RIGHT_LEG(SkinPart.RIGHT_LEG, SkinEntity.HAS_RIGHT_LEG);

        private SkinPart armorPart;
        private QueryAttribute<SkinEntity, Boolean> skinField;
        SkinSlot(SkinPart armorPart, QueryAttribute<SkinEntity, Boolean> skinField) {
            this.armorPart = armorPart;
            this.skinField = skinField;
        }

        public static SkinSlot fromPart(SkinPart part) {
            for (SkinSlot slot : SkinSlot.values()) {
                if (slot.getPart() == part) {
                    return slot;
                }
            }
            // Reached only when no slot has the given part.
            return null;
        }

        public SkinPart getPart() {
            return armorPart;
        }

        public QueryAttribute<SkinEntity, Boolean> getField() {
            return skinField;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createSkinViewHolder(viewGroup, type);
    }

    public SkinViewHolder createSkinViewHolder(ViewGroup viewGroup, int type) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_armor, viewGroup, false);

        RenderedImage frontSize = SkinRenderer.UvMapping.sizeFor(SkinRenderer.Side.FRONT);

        // Row height keeps the front render's aspect ratio. For example, a front size 16 wide by
        // 32 high gives a ratio of 2.0, so an itemWidth of 100 yields 200 px; the int cast
        // truncates any fraction.
        double ratio = (double) frontSize.getHeight() / (double) frontSize.getWidth();

        layout.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, (int) (itemWidth * ratio)));
        return new SkinViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(Object element, RecyclerView.ViewHolder holder, int position) {
        bindItem((SkinEntity) element, (SkinViewHolder) holder, position);
    }

    public void bindItem(SkinEntity skin, SkinViewHolder holder, int position) {
        holder.bind(skin, selectedIndex == position);
    }

    public class SkinViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private final Circle loadingDrawable;
        private final View lockView;

        public SkinViewHolder(ViewGroup layout) {
            super(layout);
            imageView = layout.findViewById(R.id.armor_image_view);
            lockView = layout.findViewById(R.id.lock);
            loadingDrawable = new Circle();
            loadingDrawable.setColor(imageView.getContext().getResources().getColor(R.color.colorSelected));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while the row is
                        // being removed or laid out, and that value is passed on unchanged.
                        listener.onSkinSelected(SkinViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }

        public void bind(SkinEntity skin, boolean selected) {
            // Unowned skins stay in the list but are dimmed to a quarter opacity and covered by
            // the lock view.
            boolean available = SkinAvailability.isSkinAvailable(purchases, skin);
            imageView.setAlpha(available ? 1f : 0.25f);
            lockView.setVisibility(available ? View.GONE : View.VISIBLE);

            Picasso picasso = Picasso.get();

            loadingDrawable.start();
            imageView.setImageDrawable(loadingDrawable);

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    loadingDrawable.stop();
                    // The preview starts from the background rendered for the front side, or from
                    // a blank front bitmap when no background is set. The loaded skin is then
                    // drawn over it for only the parts in the current slots.
                    Bitmap preview = background != null ? SkinRenderer.render(background, SkinRenderer.Side.FRONT) : SkinRenderer.createSkinBitmap(SkinRenderer.Side.FRONT);
                    SkinRenderer.renderWithLegacy(preview, bitmap, SkinRenderer.Side.FRONT, slots.getParts(), new boolean[] {false, true});
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(imageView.getContext().getResources(), preview);
                    // Turning filtering off keeps scaled pixels sharp instead of blurred.
                    bitmapDrawable.setFilterBitmap(false);
                    imageView.setImageDrawable(bitmapDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    imageView.setImageDrawable(null);
                }
            };

            // The image name comes from the collection path and the skin's position in it;
            // ImageLoader receives the URLs AdConfig gives for that name.
            String fileName = FileNames.fileName(skin.getCollection().getPath(), skin.getPosition());
            ImageLoader.loadWithFallbacks(picasso, adConfig.getUrls(fileName), target, imageView);
            Resources resources = itemView.getContext().getResources();
            itemView.setBackgroundColor(resources.getColor(selected ? R.color.colorSelected : R.color.colorPrimary));
        }
    }

    @Override
    public Result<SkinEntity> performQuery() {
        // requery runs this when queryAsync refreshes the list.
        return buildQuery().get();
    }

    // Skins of collections that are not owner-only or whose pack is owned, filtered by collection and part slots
    private WhereAndOr<? extends Result<SkinEntity>> buildQuery() {
        // The left join keeps collections that have no inventory row, leaving
        // InventoryItemEntity.ID null for them. Only rows of type SKIN_PACK whose item id equals
        // the collection id are joined, so a non-null id means the pack is owned.
        WhereAndOr query = data.select(SkinEntity.class)
                .join(SkinCollectionEntity.class).on(SkinEntity.SKIN_COLLECTION_ID.eq(SkinCollectionEntity.ID)).leftJoin(InventoryItemEntity.class).on(InventoryItemEntity.ITEM_TYPE.eq(ItemType.SKIN_PACK.ordinal()).and(InventoryItemEntity.ITEM_ID.eq(SkinCollectionEntity.ID)))
                .where(SkinCollectionEntity.SHOW_ONLY_OWNED.eq(false).or(InventoryItemEntity.ID.notNull()));

        if (skinCollection != null) {
            query = (WhereAndOr) query.and(SkinEntity.SKIN_COLLECTION.eq(skinCollection));
        } else {
            // Without a chosen collection, only collections with at least 20 skins are included.
            query = (WhereAndOr) query.and(SkinCollectionEntity.SKIN_COUNT.gte(20));
        }

        // Each slot part adds an AND condition; for a group of HEAD and BODY, a skin needs
        // HAS_HEAD and HAS_BODY both true. Every part must have a SkinSlot, because fromPart's
        // result is used directly.
        for (SkinPart part : slots.getParts()) {
            query = (WhereAndOr) query.and(SkinSlot.fromPart(part).getField().eq(true));
        }
        return query;
    }

    /**
     * Only the store, inventory, ad config and row width are set here; slots, collection,
     * background and listener come later through setters.
     */
    public ArmorAdapter(EntityDataStore<Object> data, Inventory purchases, AdConfig adConfig, int itemWidth) {
        this.data = data;
        this.purchases = purchases;
        this.adConfig = adConfig;
        this.itemWidth = itemWidth;
    }

    public void setSlots(SkinPartGroup slots) {
        this.slots = slots;
    }

    public void setListener(SkinSelectionListener listener) {
        this.listener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // Listening starts on resume, and the query re-runs so that ownership changes made while
        // paused show up; pause removes the listener to match.
        purchases.addListener(this);
        queryAsync();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        purchases.removeListener(this);
    }

    @Override
    public void onItemChanged(ItemType itemType, int itemId, int quantity) {
        // Any inventory item change re-runs the query, because ownership affects both the
        // owner-only filter and the lock state.
        queryAsync();
    }

    @Override
    public void onSubscriptionsChanged(Set<String> subscriptionIds) {

    }
}
