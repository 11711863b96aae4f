/*
 * Shows a sale banner as one kind of ad. prepare pulls the sales cache from the application's SALE
 * factory, and canShow and createView both ask that cache for a sale active at the current time.
 * createView builds a SaleBannerView whose button opens the shop dialog. The sales field stays
 * null until prepare runs, so prepare must come before show, createView or canShow. hide,
 * initialize, preload and release do nothing.
 */
package fi.jalriria.salebanner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adapters.ContainerHolder;
import fi.jalriria.adapters.ProviderFactoryLookup;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.play_iap.R;
import fi.jalriria.sales.Sale;
import fi.jalriria.sales.SaleAdHook;
import fi.jalriria.sales.SaleBannerLifeCycleObserver;
import fi.jalriria.sales.SaleBannerView;
import fi.jalriria.sales.SalesCache;
import fi.jalriria.shop.ShopDialogFragment;

import java.util.Date;
import java.util.Map;

class SaleBannerAds implements AdProvider {

    private SalesCache sales;

    @Override
    public void prepare(Activity activity, AdProviderFactory factory) {
        // The application must implement ProviderFactoryLookup, and its SALE factory must
        // implement SaleAdHook; otherwise these casts throw ClassCastException.
        sales = ((SaleAdHook)((ProviderFactoryLookup) activity.getApplication()).getFactory(AdConfig.AdType.SALE)).getSaleStore();
    }

    @Override
    public void show(final Activity activity, AdConfig.ConfigKey key) {
        // Only an AppCompatActivity with the BANNER key gets a banner, and that activity must also
        // implement ContainerHolder so the view can be inserted into its container.
        if (activity instanceof AppCompatActivity) {
            if (key == AdConfig.ConfigKey.BANNER) {
                ViewGroup container = ((ContainerHolder)activity).getContainer();
                createView(activity, container, true);
            }
        }
    }

    @Override public View createView(Activity activity, ViewGroup container, boolean insertToContainer) {
        // The lookup uses the current time, so with no active sale nothing is built and null is
        // returned; callers must handle a null view.
        Map.Entry<String, Sale> entry = sales.findActiveSale(new Date());
        if (entry != null) {
            SaleBannerView saleBannerView = new SaleBannerView(activity);
            saleBannerView.setup(entry.getValue());
            saleBannerView.setAction(null, activity.getResources().getColor(R.color.green), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopDialogFragment.newInstance().showInActivity((AppCompatActivity) activity);
                }
            });
            ((AppCompatActivity)activity).getLifecycle().addObserver(new SaleBannerLifeCycleObserver(saleBannerView, sales));

            if (insertToContainer) {
                container.addView(saleBannerView.getRootView());
            }

            // The root view is returned whether or not it was inserted; when insertToContainer is
            // false the caller is expected to place it.
            return saleBannerView.getRootView();
        }

        return null;
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        return key == AdConfig.ConfigKey.BANNER && sales.findActiveSale(new Date()) != null;
    }

    @Override
    public void hide(Activity activity) {

    }

    @Override
    public void initialize(Context applicationContext) {

    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public void release() {

    }
}
