/*
 * Builds and runs a shop dialog that lists every `Product` with its price, showing a discounted
 * variation while a sale is active, plus a subscription slot, a list of banner ads and a
 * code-redeem search view. `onCreateDialog` wires everything up. It takes billing, ad config and
 * sale data from the application and inventory and ads from the activity, sets up both adapters,
 * and registers the fragment as a listener on resume and removes it on pause, so callbacks only
 * arrive while resumed. Billing, sale and inventory callbacks hop to the UI thread to refresh the
 * coin count or the product list. Closing is two-step, gated by `beenToBottom`; that flag and the
 * code-redeem work id are kept across instance-state saving.
 */
package fi.jalriria.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.gson.JsonPrimitive;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.ads.Ad;
import fi.jalriria.ads.AdHost;
import fi.jalriria.ads.AdProvider;
import fi.jalriria.billing.Billing;
import fi.jalriria.billing.Product;
import fi.jalriria.billingprovider.BillingProvider;
import fi.jalriria.gridautofitlayoutmanager.GridAutoFitLayoutManager;
import fi.jalriria.inventory.Inventory;
import fi.jalriria.inventory.InventoryItem;
import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.purchaseintent.PurchaseIntentFactory;
import fi.jalriria.sales.Sale;
import fi.jalriria.sales.SaleAd;
import fi.jalriria.sales.SaleBannerLifeCycleObserver;
import fi.jalriria.sales.SaleBannerView;
import fi.jalriria.sales.SaleManager;
import fi.jalriria.searchview.SearchView;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ShopFragment extends DialogFragment implements Billing.Listener, SaleManager.Listener, Inventory.Listener, SearchView.Callbacks {

    /**
     * Billing source of product prices; assigned in onCreateDialog, so adapter binding and price
     * callbacks rely on the dialog having been created.
     */
    private Billing billing;
    /**
     * Null until onCreateDialog inflates the layout; updateCount checks it so early inventory
     * callbacks do nothing.
     */
    private TextView countView;
    private Inventory inventory;

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    private ProductAdapter adapter;
    private SaleManager saleManager;

    private SearchView searchView;

    /**
     * Id of the most recent code-redeem work request; saved and restored so a recreated dialog
     * keeps watching the same work.
     */
    private UUID workId;

    private NestedScrollView scrollView;
    /**
     * Becomes true once part of the banner list has been scrolled into view or after one dismiss
     * call; until then dismiss scrolls down instead of closing.
     */
    private boolean beenToBottom;

    /**
     * Called through the search view's work creator; records the new request's id and starts
     * observing it before handing the request back, so completion is caught even if it finishes
     * quickly.
     */
    @Override
    public WorkRequest createWork(String filter) {
        final WorkRequest request = CodeRedeemWorker.createWorkRequest(filter);
        workId = request.getId();

        observeWorkState();

        return request;
    }

    private class FrameHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;
        public FrameHolder(FrameLayout container) {
            super(container);

            this.container = container;
        }

        public ViewGroup getContainer() {
            return container;
        }
    }

    /**
     * Observes with this fragment as lifecycle owner, so updates stop when it is destroyed; any
     * finished state (succeeded, failed or cancelled) scrolls the shop back to the top.
     */
    private void observeWorkState() {
        if (workId != null) {
            WorkManager.getInstance().getWorkInfoByIdLiveData(workId).observe(this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workStatus) {
                    if (workStatus != null) {
                        WorkInfo.State state = workStatus.getState();

                        if (state.isFinished()) {
                            scrollView.scrollTo(0, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * One row per Product constant, in enum order; the row position indexes Product.values()
     * directly.
     */
    public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        private Sale sale;

        @Override
        public void onBindViewHolder(ProductViewHolder productViewHolder, int position) {
            final Product product = Product.values()[position];

            // During a sale the purchasable SKU is the base SKU with the sale's postfix appended,
            // e.g. base "gems_10" and postfix "_sale" give "gems_10_sale"; with no sale it is the
            // base SKU alone.
            final String key = product.getSku() + (sale != null ? sale.getVariationPostfix() : "");

            String initialPrice = billing.getPrice(product.getSku());

            String strikePrice;

            // With a sale, initialPrice keeps the regular price, shown struck through, and
            // strikePrice gets the variation's price, shown as the subtitle. Without one, the
            // regular price moves to the subtitle and initialPrice becomes null so the struck line
            // is hidden.
            if (sale != null) {
                strikePrice = billing.getPrice(key);
            } else {
                strikePrice = initialPrice;
                initialPrice = null;
            }

            productViewHolder.getRootView().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Buys the key computed above, so a tap during a sale purchases the
                            // variation SKU rather than the base one.
                            startActivity(PurchaseIntentFactory.getInstance().create(getActivity(), key));
                        }
                    }
            );

            // Argument order maps initialPrice to bind's strikePrice parameter (the struck-through
            // view) and strikePrice to its subtitle parameter.
            productViewHolder.bind(
                    getResources().getDrawable(product.getIconResource()),
                    product.hasBadge() ? getResources().getDrawable(product.getBadgeResource()) : null,
                    Integer.toString(product.getAmount()),
                    initialPrice,
                    strikePrice
            );
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View root = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_product, viewGroup, false);

            return  new ProductViewHolder(root);
        }

        @Override
        public int getItemCount() {
            return Product.values().length;
        }

        /**
         * Every row's SKU key and prices depend on the sale, so the whole list is rebound.
         */
        public void setSale(Sale sale) {
            this.sale = sale;

            notifyDataSetChanged();
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView badgeView;
        private TextView titleView;
        private TextView strikePriceView;
        private TextView subtitleView;

        public ProductViewHolder(View root) {
            super(root);

            // The layout's amount view is used as the title, original_price as the struck price
            // and price as the subtitle.
            iconView = (ImageView) root.findViewById(R.id.icon);
            badgeView = (ImageView) root.findViewById(R.id.badge);
            titleView = (TextView) root.findViewById(R.id.amount);
            strikePriceView = (TextView) root.findViewById(R.id.original_price);
            subtitleView = (TextView) root.findViewById(R.id.price);
        }

        public View getRootView() {
            return itemView;
        }

        public void bind(
                final Drawable icon,
                final Drawable badge,
                final String title,
                final String strikePrice,
                final String subtitle
        ) {
            iconView.setImageDrawable(icon);
            // A null badge hides the badge view with GONE, so it takes no space and a recycled row
            // never shows an old badge.
            final boolean hasBadge = badge != null;
            if (hasBadge) {
                badgeView.setImageDrawable(badge);
            }
            badgeView.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
            titleView.setText(title);
            // OR-ing the flag keeps existing paint flags and makes repeated binds harmless.
            strikePriceView.setPaintFlags(strikePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Null or empty text hides the struck price, which is the no-sale case produced by
            // onBindViewHolder.
            final boolean hasInitialPrice = !TextUtils.isEmpty(strikePrice);

            if (hasInitialPrice) {
                strikePriceView.setText(strikePrice);
            }

            strikePriceView.setVisibility(hasInitialPrice ? View.VISIBLE : View.GONE);

            subtitleView.setText(subtitle);
        }
    }

    private void updateCount() {
        if (countView != null) {
            // Formats with the default locale so the digits follow the user's locale.
            countView.setText(String.format(Locale.getDefault(), "%d", inventory.getCount()));
        }
    }

    private void updateSale() {

        // Asks for the sale active right now; a null entry means no sale, and the adapter falls
        // back to regular prices.
        final Map.Entry<String, Sale> current = saleManager.getActiveSale(new Date());

        adapter.setSale(current != null ? current.getValue() : null);
    }

    /**
     * Sale callbacks are marshalled onto the UI thread because they change the adapter.
     */
    private void updateSaleOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSale();
            }
        });
    }

    @Override
    public void onSaleChanged() {
        updateSaleOnUiThread();
    }

    @Override
    public void onSalesUpdated() {
        updateSaleOnUiThread();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onItemsChanged(@NonNull InventoryItem purchase, int totalCount, int index) {

        // Only the count is refreshed; the activity check skips the update when the fragment is no
        // longer attached.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCount();
                }
            });
        }
    }

    @Override
    public void onCountChanged(int totalCount) {

    }

    /**
     * Shows the dialog under the tag "shop-fragment" in the activity's support fragment manager.
     */
    public void show2(AppCompatActivity activity) {
        bindHost(activity);

        show(activity.getSupportFragmentManager(), "shop-fragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreateDialog when savedInstanceState is present.
        outState.putBoolean("BEEN_TO_BOTTOM", beenToBottom);
        outState.putSerializable("WORK_UUID", workId);

        super.onSaveInstanceState(outState);
    }

    /**
     * The first close attempt before the bottom was reached only scrolls to the end and sets the
     * flag, so the second attempt closes; if the banner list was already seen, it closes at once.
     */
    @Override
    public void dismiss() {
        if (beenToBottom) {
            super.dismiss();
        } else {
            this.scrollView.fullScroll(View.FOCUS_DOWN);
            beenToBottom = true;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Prices affect every row, so the whole product list is rebound on the UI thread.
     */
    @Override
    public void onPricesUpdated() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // simply refresh the list
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSkusUpdated(Set<String> skus) {

    }

    private void bindHost(Object activity) {
    }

    @Override
    public void onQueryTextChanged(String filter, boolean byEmail) {

    }

    private List<Ad> banners;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept so the anonymous lifecycle observer can pass this fragment as the listener.
        final ShopFragment fragment = this;
        final FragmentActivity activity = getActivity();

        // The application must implement the billing, ad-config and ad providers, and the activity
        // must be both an InventoryActivity and an AdHost, or the casts throw ClassCastException.
        billing = ((BillingProvider) getActivity().getApplication()).getBilling();

        final AdConfig adConfig = ((AdConfigProvider) getActivity().getApplication()).getAdConfig();

        inventory = ((InventoryActivity) getActivity()).getInventory();

        @SuppressLint("InflateParams")
        final View root = LayoutInflater.from(activity)
                .inflate(R.layout.fragment_shop, null);

        scrollView = root.findViewById(R.id.scroll_view);

        countView = (TextView) root.findViewById(R.id.count);
        updateCount();

        RecyclerView recyclerView = (RecyclerView)root.findViewById(R.id.products);
        GridAutoFitLayoutManager gridAutoFitLayoutManager = new GridAutoFitLayoutManager(activity,128);

        final SaleBannerView banner = (SaleBannerView) root.findViewById(R.id.sale_banner);

        // The sale manager comes from the SALE ad, which is cast to SaleAd.
        saleManager = ((SaleAd) ((AdProvider) getActivity().getApplication()).getAd(AdConfig.AdType.SALE)).getSaleManager();

        // Tapping the sale banner goes through the same two-step dismiss as other close paths.
        banner.setup(getString(R.string.sale), 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        SaleBannerLifeCycleObserver saleBannerLifeCycleObserver =
                new SaleBannerLifeCycleObserver(banner, saleManager);

        getLifecycle().addObserver(saleBannerLifeCycleObserver);

        recyclerView.setLayoutManager(gridAutoFitLayoutManager);

        recyclerView.setAdapter( adapter = new ProductAdapter() );

        // Applies the current sale once the adapter exists, so the first bind already shows sale
        // prices.
        updateSale();

        // Listeners live only between resume and pause; resume also refreshes the count for
        // inventory changes missed while paused.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void pause() {
                billing.removeListener(fragment);
                saleManager.removeListener(fragment);
                inventory.removeListener(fragment);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void resume() {
                billing.addListener(fragment);
                saleManager.addListener(fragment);
                inventory.addListener(fragment);
                updateCount();
            }
        });

        final AdHost host = (AdHost)activity;

        FrameLayout layout = root.findViewById(R.id.subscription_container);

        Ad subscription = host.getAd(AdConfig.AdType.SUBSCRIBE);

        // The subscription ad is shown only when it exists and the user is not subscribed; the
        // container is cleared before the ad attaches.
        if (subscription != null && !(((InventoryActivity)activity).isSubscribed())) {

            layout.removeAllViews();

            subscription.attach(activity, layout, true);
        }

        RecyclerView bannerList = root.findViewById(R.id.ad_list);
        bannerList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Keeps ads whose IS_THIRD_PARTY config is false (a false primitive is passed to the
        // lookup), that are not SALE_AD and that support the BANNER key for this activity.
        banners = host.getAds(new AdHost.Filter() {
            @Override
            public boolean accept(AdConfig.AdType adType, Ad banner) {
                return !adConfig.get(new JsonPrimitive(Boolean.FALSE), adType, AdConfig.Key.IS_THIRD_PARTY).getAsJsonPrimitive().getAsBoolean() && adType != AdConfig.AdType.SALE_AD && banner.supports(activity, AdConfig.Key.BANNER);
            }
        });

        bannerList.setAdapter(new RecyclerView.Adapter<FrameHolder>() {
            @Override
            public FrameHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                FrameLayout frameLayout = new FrameLayout(activity);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(params);

                return new FrameHolder(frameLayout);
            }

            @Override
            public void onBindViewHolder(FrameHolder frameHolder, int i) {

                final ViewGroup container = frameHolder.getContainer();

                // Recycled holders may still contain a previous ad's views, so the container is
                // emptied before attaching.
                container.removeAllViews();
                banners.get(i).attach(activity, container, true);
            }

            @Override
            public int getItemCount() {
                return banners.size();
            }
        });

        // code redeem stuff
        searchView = (SearchView) root.findViewById(R.id.search_view);
        searchView.setWorkCreator(this);
        searchView.setListener(this);

        // Restores the work id and re-observes it, and restores the close gate, after recreation.
        if (savedInstanceState != null) {
            workId = (UUID) savedInstanceState.getSerializable("WORK_UUID");

            observeWorkState();

            beenToBottom = savedInstanceState.getBoolean("BEEN_TO_BOTTOM");
        }

        // getLocalVisibleRect returns true when any part of the banner list is on screen; once
        // set, the flag stays true.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            Rect visibleRect = new Rect();

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (bannerList.getLocalVisibleRect(visibleRect)) {
                    beenToBottom = true;
                }
            }
        });

        // Makes the root focusable so the key listener below receives the back key.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handed to the activity once, on key up, and consumed, so it skips the
                // dialog's own cancel handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().onBackPressed();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        // construct the dialog; the dialog fragment replaces a dialog's cancel listener, and a
        // dialog closes itself after telling it, so cancel itself goes through dismiss
        AlertDialog dialog = new AlertDialog(getActivity(), R.style.ShopDialog) {
            @Override
            public void cancel() {
                ShopFragment.this.dismiss();
            }
        };
        dialog.setView(root);
        dialog.show();
        return dialog;
    }
}
