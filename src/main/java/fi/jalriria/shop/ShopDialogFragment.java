/*
 * Shows the coin shop as a dialog built from the Store, Inventory and SalesCache. The coin-pack
 * grid shows base prices, or sale prices when SalesCache reports an active sale. The fragment
 * registers as a listener for these three sources while resumed and refreshes the grid or coin
 * count from their callbacks. It also lists banner ad providers, shows a subscription ad to
 * non-premium users and starts code-redeem work from the search view. Closing is gated: dismiss()
 * first scrolls to the offers list and closes only once the user has reached it. That flag and the
 * id of the pending redeem work survive recreation through the saved state.
 */
package fi.jalriria.shop;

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
import androidx.annotation.Nullable;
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
import androidx.work.WorkManager;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;

import com.google.gson.JsonPrimitive;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderRegistry;
import fi.jalriria.adapters.ProviderFactoryLookup;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;
import fi.jalriria.base.BaseApplication;
import fi.jalriria.billing.Inventory;
import fi.jalriria.billing.ItemType;
import fi.jalriria.gridautofitlayoutmanager.GridAutoFitLayoutManager;
import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;
import fi.jalriria.sales.Sale;
import fi.jalriria.sales.SaleAdHook;
import fi.jalriria.sales.SaleBannerLifeCycleObserver;
import fi.jalriria.sales.SaleBannerView;
import fi.jalriria.sales.SalesCache;
import fi.jalriria.searchview.SearchView;
import fi.jalriria.store.CoinPack;
import fi.jalriria.store.Store;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class ShopDialogFragment extends DialogFragment
        implements
        Store.StoreListener, Inventory.InventoryListener, SalesCache.SalesListener, SearchView.WorkCreator {
    private Store purchaseManager;
    private SalesCache saleManager;
    private ShopItemAdapter itemAdapter;
    private Inventory coinWallet;
    private TextView coinsText;
    /**
     * Set once any part of the offers list has been visible or dismiss() has scrolled there. It is
     * never reset to false.
     */
    private boolean beenToBottom;
    private NestedScrollView scrollView;
    /**
     * Id of the latest redeem request. It is kept across recreation so the finished state can
     * still be observed.
     */
    private UUID workId;
    private SearchView searchView;

    private static final String KEY_BOTTOM = "BEEN_TO_BOTTOM";
    private static final String KEY_WORK_UUID = "WORK_UUID";

    /**
     * onCreateDialog reads both values back. A recreated dialog therefore keeps its close gate and
     * resumes watching the redeem work.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_BOTTOM, beenToBottom);
        outState.putSerializable(KEY_WORK_UUID, workId);
        super.onSaveInstanceState(outState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // The application must implement BaseApplication, AdConfigProvider and
        // ProviderFactoryLookup. The host activity must be an InventoryActivity and an
        // AdProviderRegistry. Otherwise these casts throw ClassCastException.
        purchaseManager = ((BaseApplication) getActivity().getApplication()).getStore();

        final AdConfig adConfig = ((AdConfigProvider) getActivity().getApplication()).getConfig();

        coinWallet = ((InventoryActivity) getActivity()).getInventory();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_shop, null);

        scrollView = view.findViewById(R.id.scroll_wrapper);
        coinsText = view.findViewById(R.id.coins);
        updateCoinsText();

        RecyclerView shopList = view.findViewById(R.id.items);
        GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(activity, 128);

        SaleBannerView bannerView = view.findViewById(R.id.sale_wrapper);

        // The sale store comes from the SALE ad factory, which must be a SaleAdHook.
        saleManager = ((SaleAdHook) ((ProviderFactoryLookup) getActivity().getApplication())
                .getFactory(AdConfig.AdType.SALE))
                .getSaleStore();
        // The banner's cancel action goes through dismiss(), the same gate used when the dialog is
        // cancelled.
        bannerView.setAction(getString(R.string.cancel), 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        getLifecycle().addObserver(new SaleBannerLifeCycleObserver(bannerView, saleManager));

        shopList.setLayoutManager(layoutManager);
        itemAdapter = new ShopItemAdapter();
        shopList.setAdapter(itemAdapter);
        // This must run after itemAdapter and saleManager are assigned, because updateSaleItems
        // uses both.
        updateSaleItems();

        // Add lifecycle observer
        getLifecycle().addObserver(new LifecycleObserver() {
            // Listeners are attached only while resumed. The coin count is re-read here because
            // changes made while paused were not delivered.
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void resume() {
                purchaseManager.addListener(ShopDialogFragment.this);
                saleManager.addListener(ShopDialogFragment.this);
                coinWallet.addListener(ShopDialogFragment.this);
                updateCoinsText();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void pause() {
                purchaseManager.removeListener(ShopDialogFragment.this);
                saleManager.removeListener(ShopDialogFragment.this);
                coinWallet.removeListener(ShopDialogFragment.this);
            }
        });

        // Ad providers
        AdProviderRegistry adProviderRegistry = (AdProviderRegistry) activity;

        final FrameLayout adWrapper = view.findViewById(R.id.subscription_ad_wrapper);

        AdProvider subscriptionProvider = adProviderRegistry.getProvider(AdConfig.AdType.SUBSCRIBE);
        // The subscription ad appears only when a provider exists and the user is not premium.
        // Clearing the wrapper first keeps repeated calls from stacking views.
        if (subscriptionProvider != null) {
            if (!((InventoryActivity) activity).isPremiumUser()) {
                adWrapper.removeAllViews();
                subscriptionProvider.createView(activity, adWrapper, true);
            }
        }

        final RecyclerView adList = view.findViewById(R.id.offers);
        adList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        final List<AdProvider> adProviders =
                adProviderRegistry.getProviders(new AdProviderRegistry.ProviderFilter() {
                    @Override
                    public boolean accepts(AdConfig.AdType adType, AdProvider adProvider) {
                        // A provider is listed only when its type's IS_THIRD_PARTY setting is
                        // false (absent counts as false), its type is not SALE_AD, and it can show
                        // a banner.
                        return !adConfig.get(
                                new JsonPrimitive(false),
                                adType,
                                AdConfig.ConfigKey.IS_THIRD_PARTY
                        ).getAsJsonPrimitive().getAsBoolean()
                                && adType != AdConfig.AdType.SALE_AD
                                && adProvider.canShow(
                                activity,
                                AdConfig.ConfigKey.BANNER
                        );
                    }
                });
        // Builds one full-width row per filtered provider. The list is fixed when the dialog is
        // created.
        adList.setAdapter(new RecyclerView.Adapter<ShopFrameHolder>() {
            @Override
            public int getItemCount() {
                return adProviders.size();
            }

            @NonNull
            @Override
            public ShopFrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                return new ShopFrameHolder(frameLayout);
            }

            @Override
            public void onBindViewHolder(@NonNull ShopFrameHolder holder, int position) {
                ViewGroup container = holder.getContainer();
                // Holders are recycled, so the previous provider's view is removed before the
                // provider for this position draws into the container.
                container.removeAllViews();
                adProviders.get(position).createView(activity, container, true);
            }
        });

        // Search
        searchView = view.findViewById(R.id.search_view);
        searchView.setWorkCreator(this);
        searchView.attachLifecycleOwner(this);

        // Restored only on recreation. observeRedeemWork does nothing when no work id was saved.
        if (savedInstanceState != null) {
            workId = (UUID) savedInstanceState.getSerializable(KEY_WORK_UUID);
            observeRedeemWork();
            beenToBottom = savedInstanceState.getBoolean(KEY_BOTTOM);
        }

        // Bottom observer
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            Rect rect = new Rect();

            @Override
            public void onScrollChange(NestedScrollView view, int x, int y, int oldX, int oldY) {
                // getLocalVisibleRect returns true when any part of the offers list is on screen.
                // A partial view is enough to open the close gate.
                if (adList.getLocalVisibleRect(rect)) {
                    beenToBottom = true;
                }
            }
        });

        // The root view must be focusable in touch mode to receive key events. Back is forwarded
        // to the activity once, on key up, instead of being handled here.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back is consumed on both down and up so the dialog never handles it itself. The
                // activity's onBackPressed runs once, on the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

        // The dialog fragment replaces a dialog's cancel listener, and a dialog closes itself after
        // telling it, so cancel itself (back, a touch outside) goes through dismiss().
        AlertDialog dialog = new AlertDialog(getActivity(), R.style.DialogStyle) {
            @Override
            public void cancel() {
                // Cancelling goes through dismiss(), so the first cancel may not close the
                // dialog.
                ShopDialogFragment.this.dismiss();
            }
        };
        dialog.setView(view);
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        if (beenToBottom) {
            super.dismiss();
        } else {
            scrollView.fullScroll(View.FOCUS_DOWN);
            beenToBottom = true;
        }
    }

    private void updateCoinsText() {
        // The null check covers coin updates that arrive before onCreateDialog has found the text
        // view.
        if (coinsText != null) {
            coinsText.setText(String.format(
                    Locale.getDefault(),
                    "%d",
                    coinWallet.getGenericCount()
            ));
        }
    }

    @Override
    public void onReady() {
        // NOP
    }

    @Override
    public void onPurchaseResult(String productId, boolean result) {
        // NOP
    }

    @Override
    public void onSubscriptionsChanged(Set<String> currentSubscriptions) {
        // NOP
    }

    public static ShopDialogFragment newInstance() {
        return new ShopDialogFragment();
    }

    /**
     * Shows the dialog under the tag shop-fragment in the activity's support fragment manager.
     */
    public void showInActivity(AppCompatActivity activity) {
        prepareShow(activity);
        show(activity.getSupportFragmentManager(), "shop-fragment");
    }

    private void prepareShow(Object target) {
        // NOP
    }

    @Override
    public void onSalesUpdated() {
        refreshSaleOnUiThread();
    }

    /**
     * Sales callbacks are marshalled to the UI thread because updateSaleItems changes the adapter
     * and rebinds rows.
     */
    private void refreshSaleOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSaleItems();
            }
        });
    }

    /**
     * Looks for a sale active at the current time. A null result clears the adapter's sale, so
     * rows show base prices with no strike-through.
     */
    private void updateSaleItems() {
        Map.Entry<String, Sale> bestSale = saleManager.findActiveSale(new Date());
        if (bestSale != null) {
            // The store loads the prices of the skus with this postfix, which the rows read below.
            purchaseManager.setAccountId(bestSale.getValue().getVariationPostfix());
        }
        itemAdapter.setSale(bestSale != null ? bestSale.getValue() : null);
    }

    @Override
    public void onSalesRefresh() {
        refreshSaleOnUiThread();
    }

    /**
     * Rebinds every row so prices are read from the store again after the connection drops.
     */
    @Override
    public void onDisconnected() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemChanged(ItemType itemType, int id, int count) {
        // Skipped when getActivity() returns null.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCoinsText();
                }
            });
        }
    }

    @Override
    public WorkRequest createWork(String code) {
        WorkRequest work = CodeRedeemWorker.enqueueRedeem(code);
        workId = work.getId();
        observeRedeemWork();
        return work;
    }

    /**
     * The observer is tied to this fragment's lifecycle. Any finished state, whether succeeded,
     * failed or cancelled, scrolls back to the top.
     */
    private void observeRedeemWork() {
        if (workId != null) {
            WorkManager.getInstance().getWorkInfoByIdLiveData(workId).observe(this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(@Nullable WorkInfo workInfo) {
                    if (workInfo != null && workInfo.getState().isFinished()) {
                        scrollView.scrollTo(0, 0);
                    }
                }
            });
        }
    }

    private class ShopFrameHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;

        public ShopFrameHolder(FrameLayout frameLayout) {
            super(frameLayout);
            container = frameLayout;
        }

        public ViewGroup getContainer() {
            return container;
        }
    }

    /**
     * Has one row per CoinPack constant, in declaration order. The sale stored here decides which
     * price each row shows.
     */
    public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemViewHolder> {
        private Sale sale;

        @Override
        public int getItemCount() {
            return CoinPack.values().length;
        }

        @Override
        @NonNull
        public ShopItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item, parent, false);
            return new ShopItemViewHolder(itemView);
        }

        public void setSale(Sale sale) {
            this.sale = sale;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull final ShopItemViewHolder holder, int position) {
            final CoinPack coinPack = CoinPack.values()[position];
            // During a sale the purchasable sku is the base sku plus the sale's postfix. For
            // example, base sku S with postfix P gives SP, and with no sale it is just S.
            final String itemSkuAndPostFix = coinPack.getSku() + (sale != null ? sale.getVariationPostfix() : "");
            final String originalPrice;
            final String itemPrice = purchaseManager.getPrice(coinPack.getSku());
            String salePrice;
            // With a sale, the base price becomes the struck-through original and the postfixed
            // sku supplies the shown price. Without a sale, the original is null, so bind hides
            // the old price.
            if (sale != null) {
                salePrice = purchaseManager.getPrice(itemSkuAndPostFix);
                originalPrice = itemPrice;
            } else {
                salePrice = itemPrice;
                originalPrice = null;
            }
            // The purchase intent uses the postfixed sku, so a tap during a sale buys the sale
            // variant.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopDialogFragment.this.startActivity(IntentFactoryHolder.getIntentFactory()
                            .createPurchaseIntent(ShopDialogFragment.this.getActivity(), itemSkuAndPostFix));
                }
            });
            holder.bind(
                    ShopDialogFragment.this.getResources().getDrawable(coinPack.getIconRes()),
                    coinPack.hasBadge() ? ShopDialogFragment.this.getResources().getDrawable(coinPack.getBadge()) : null,
                    Integer.toString(coinPack.getAmount()),
                    originalPrice,
                    salePrice
            );
        }
    }

    @SuppressWarnings("unused")
    public class ShopItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView stripImage;
        private TextView coinCountText;
        private TextView preSalePriceText;
        private TextView priceText;

        public ShopItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            stripImage = itemView.findViewById(R.id.strip_image_view);
            coinCountText = itemView.findViewById(R.id.coin_count_text);
            preSalePriceText = itemView.findViewById(R.id.pre_sale_price_text);
            priceText = itemView.findViewById(R.id.price_text);
        }

        /**
         * Visibility is set on every call because holders are recycled and may still show a
         * previous row's badge or old price. OR-ing the strike-through flag has no extra effect on
         * repeat binds. The old price shows only when originalPrice is neither null nor empty.
         */
        public void bind(
                Drawable itemDrawable,
                Drawable itemBadge,
                String amount,
                String originalPrice,
                String salePrice
        ) {
            icon.setImageDrawable(itemDrawable);
            boolean hasBadge = itemBadge != null;
            if (hasBadge) {
                stripImage.setImageDrawable(itemBadge);
            }
            stripImage.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
            coinCountText.setText(amount);
            preSalePriceText.setPaintFlags(preSalePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            boolean hasSale = !TextUtils.isEmpty(originalPrice);
            if (hasSale) {
                preSalePriceText.setText(originalPrice);
            }
            preSalePriceText.setVisibility(hasSale ? View.VISIBLE : View.GONE);
            priceText.setText(salePrice);
        }

        public View getItemView() {
            return itemView;
        }
    }
}
