/*
 * Shows the packs of one PackType as colored cards in a RecyclerView, read from the requery data
 * store by performQuery and optionally narrowed by a name filter set through setFilter. For each
 * pack, onBindViewHolder looks up its install row and favorite row and decides whether it is free
 * or owned, and the view holder turns that into visible state: price or install status, favorite
 * icon, done mark, title, and an image loaded through Picasso whose palette colors the bottom bar.
 * Pack, favorite and options clicks reach the single PackClickListener with the position captured
 * at bind time.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.gson.JsonPrimitive;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.appdata.Install;
import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.Pack;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.appdata.PackFavoriteEntity;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.play_iap.R;

import io.requery.android.QueryRecyclerAdapter;
import io.requery.query.LogicalCondition;
import io.requery.query.Result;
import io.requery.sql.EntityDataStore;

import java.util.Locale;

class PackAdapter extends QueryRecyclerAdapter<PackEntity, PackAdapter.PackViewHolder> {

    /**
     * Card backgrounds are picked by position modulo the 16 entries, so position 17 gets the
     * second color.
     */
    public static int[] CARD_COLORS = new int[] {
            0xFFFF5252,
            0xFFFF4081,
            0xFFE040FB,
            0xFF7C4DFF,
            0xFF536DFE,
            0xFF448AFF,
            0xFF40C4FF,
            0xFF18FFFF,
            0xFF64FFDA,
            0xFF69F0AE,
            0xFFB2FF59,
            0xFFEEFF41,
            0xFFFFFF00,
            0xFFFFD740,
            0xFFFFAB40,
            0xFFFF6E40
    };

    /**
     * Used both for the list query and for the per-item install and favorite lookups in
     * onBindViewHolder.
     */
    private EntityDataStore<Object> dataStore;
    /**
     * May be null or set after holders exist, because every click handler reads it only when a
     * click happens.
     */
    private PackClickListener clickListener;
    private final Inventory purchaseChecker;
    private final AdConfig adConfig;

    /**
     * Fixes which pack type the list ever queries; set once in the constructor.
     */
    private final PackType packType;
    /**
     * Null until setFilter is called, which performQuery treats as no filter.
     */
    private String filterText;

    /**
     * The holder sends favorite-icon and options-icon clicks here, and they are forwarded to the
     * matching PackClickListener method.
     */
    private PackActionListener pressListener = new PackActionListener() {

        @Override
        public void onFavoriteClick(int position) {
            if (clickListener != null) {
                clickListener.onFavoriteClick(position);
            }
        }

        @Override
        public void onOptionsClick(int position) {
            if (clickListener != null) {
                clickListener.onOptionsClick(position);
            }
        }
    };

    public PackAdapter(EntityDataStore<Object> dataStore, Inventory purchaseChecker, AdConfig adConfig, PackType packType) {
        super(PackEntity.TYPE);
        this.dataStore = dataStore;
        this.purchaseChecker = purchaseChecker;
        this.adConfig = adConfig;
        this.packType = packType;
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires view_pack to have a RelativeLayout root, as PackViewHolder needs.
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_pack, parent, false);
        PackViewHolder holder = new PackViewHolder(itemView);
        // Every holder shares the adapter's one forwarding listener instead of holding
        // clickListener itself.
        holder.setListener(pressListener);
        return holder;
    }

    @Override
    public Result<PackEntity> performQuery() {
        // Matches the pack type by ordinal, so the PackType order must match the stored values.
        LogicalCondition<?, ?> condition = PackEntity.PACK_TYPE.eq(packType.ordinal());
        // A null or empty filter lists every pack of the type. Otherwise the filter text is
        // wrapped in "%" on both sides.
        if (!TextUtils.isEmpty(filterText)) {
            condition = condition.and(
                    PackEntity.NAME
                            .like("%" + filterText + "%"));
        }
        return dataStore
                .select(PackEntity.class)
                .where(condition)
                .get();
    }

    /**
     * The text is stored first because queryAsync reruns performQuery, which reads filterText when
     * it runs.
     */
    public void setFilter(String filter) {
        filterText = filter;
        queryAsync();
    }

    @Override
    public void onBindViewHolder(PackEntity item, PackViewHolder holder, final int position) {
        // Runs a separate query per bound pack, on the thread that binds, and takes the first
        // install row for the pack id.
        Install packInstall = dataStore.select(InstallEntity.class)
                .where(InstallEntity.PACK_ID.eq(item.getId())).get()
                .firstOrNull();
        // A pack without an install row counts as not started.
        InstallState installState = InstallState.NOT_STARTED;

        if (packInstall != null) {
            // Same lookup as InstallState.fromOrdinal, so a stored state outside the enum range
            // throws here.
            installState = InstallState.values()[packInstall.getState()];
        }

        // The last argument is true when prices are turned off in the ad config, when the pack's
        // sort order is 0, or when the inventory already holds the pack; for example, with prices
        // enabled, an unbought pack with sort order 3 passes false and shows a price of 3.
        holder.bind(position, item, installState,
                dataStore.select(PackFavoriteEntity.class)
                        .where(PackFavoriteEntity.PACK_ID.eq(item.getId())).get().firstOrNull() != null,
                !adConfig.get(new JsonPrimitive(false), AdConfig.AdType.GENERAL, AdConfig.ConfigKey.PRICES_ENABLED).getAsBoolean() ||
                        item.getSortOrder() == 0 ||
                        purchaseChecker.hasItem(ItemType.PACK, item.getId()));

        // A new listener is set on every bind so a recycled view reports the position of the pack
        // it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPackClick(position);
                }
            }
        });
    }

    public void setClickListener(PackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up its views once at creation; bind then refreshes them and records the position and
     * pack it now shows.
     */
    public class PackViewHolder extends RecyclerView.ViewHolder {

        private PackActionListener listener;
        private Pack pack;

        //Views
        private TextView nameText;
        private TextView priceText;
        private KenBurnsView image;
        private ImageView favoriteIcon;
        private ImageView doneIcon;
        private TextView statusText;
        private ImageView optionsIcon;
        private ImageView lockedOverlay;

        private Circle placeholder;

        private RelativeLayout bottomWrapper;
        private LinearLayout priceWrapper;
        private LinearLayout statusWrapper;

        /**
         * Rewritten on each bind and read by the favorite and options listeners at click time.
         */
        private int position;

        private View.OnClickListener favoriteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFavoriteClick(position);
                }
            }
        };

        private View.OnClickListener optionsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsClick(position);
                }
            }
        };

        public PackViewHolder(RelativeLayout itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.pack_image_view);
            lockedOverlay = itemView.findViewById(R.id.pack_image_view_locked_overlay);
            nameText = itemView.findViewById(R.id.pack_name_text_view);
            favoriteIcon = itemView.findViewById(R.id.favorite_pack_image_view);
            doneIcon = itemView.findViewById(R.id.status_done_symbol_image_view);
            statusText = itemView.findViewById(R.id.pack_status_text_view);
            optionsIcon = itemView.findViewById(R.id.options_image_view);
            bottomWrapper = itemView.findViewById(R.id.bottom_content_wrapper);
            priceWrapper = itemView.findViewById(R.id.price_wrapper);
            statusWrapper = itemView.findViewById(R.id.pack_status_wrapper);
            priceText = itemView.findViewById(R.id.price_text_view);

            placeholder = new Circle();
        }

        public void bind(
                final int position,
                Pack item,
                InstallState state,
                boolean isFavorite,
                boolean isPriceIncluded) {
            this.position = position;
            pack = item;

            // Exactly one of the two wrappers is visible: the price for packs that must be bought,
            // the install status otherwise.
            priceWrapper.setVisibility(isPriceIncluded ? View.GONE : View.VISIBLE);
            statusWrapper.setVisibility(isPriceIncluded ? View.VISIBLE : View.GONE);

            // The sort order is what appears as the price, formatted as a whole number in the
            // default locale; 0 is never shown because the caller treats it as free.
            priceText.setText(String.format(Locale.getDefault(), "%d", item.getSortOrder()));

            favoriteIcon.setImageResource(isFavorite ?
                    R.drawable.ic_favorite_24dp :
                    R.drawable.ic_favorite_border_24dp);
            favoriteIcon.setOnClickListener(favoriteClick);
            optionsIcon.setOnClickListener(optionsClick);

            // Text is only set when there is a label; otherwise the view is hidden, so leftover
            // text from an earlier bind is not shown.
            if (state.hasLabel()) {
                statusText.setText(state.getLabelRes());
            }
            statusText.setVisibility(state.hasLabel() ? View.VISIBLE : View.GONE);

            // The done mark appears only for DONE, not for any other labeled state.
            doneIcon.setVisibility(state == InstallState.DONE ? View.VISIBLE : View.GONE);

            nameText.setText(item.getTitle());

            Picasso picasso = Picasso.get();

            // The spinner is shown first and stays until a bitmap arrives; onBitmapFailed does
            // nothing, so on failure it keeps running.
            image.setImageDrawable(placeholder);
            // Uses the same position modulo 16 rule as CARD_COLORS, so colors repeat every 16
            // cards.
            itemView.setBackgroundColor(CARD_COLORS[position % CARD_COLORS.length]);

            placeholder.setColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
            placeholder.start();

            // Requires at least one link; the first link's name is taken as the image address.
            final String imageUrl = item.getLinks().get(0).getName();

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    placeholder.stop();
                    image.setImageBitmap(bitmap);
                    // Palette builds its colors asynchronously, then the vibrant swatch colors the
                    // bottom bar and title; with no vibrant swatch, both keep the colors they
                    // already had.
                    Palette.from(bitmap)
                            .generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    if (swatch != null) {
                                        bottomWrapper.setBackgroundColor(swatch.getRgb());
                                        nameText.setTextColor(swatch.getTitleTextColor());
                                    }
                                }
                            });
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // The URLs that adConfig derives from the link are handed to ImageLoader along with
            // the target, which receives the bitmap.
            ImageLoader.loadWithFallbacks(picasso, adConfig.getUrls(imageUrl), target, image);
        }

        public void setListener(PackActionListener listener) {
            this.listener = listener;
        }

        public ImageView getOptionsIcon() {
            return optionsIcon;
        }
    }

    /**
     * Positions are those captured when the item was last bound.
     */
    public interface PackClickListener {
        void onPackClick(int position);
        void onFavoriteClick(int position);
        void onOptionsClick(int position);
    }
}
