package fi.jalriria.sales;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Date;
import java.util.Map;

/**
 * Keeps a sale banner in step with the sales cache while its screen is resumed: it shows the sale
 * active now, or hides the banner when there is none.
 */
public class SaleBannerLifeCycleObserver implements LifecycleObserver, SalesCache.SalesListener {
    private final SaleBannerView banner;
    private final SalesCache sales;

    public SaleBannerLifeCycleObserver(SaleBannerView banner, SalesCache sales) {
        this.banner = banner;
        this.sales = sales;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        sales.addListener(this);
        update();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        sales.removeListener(this);
    }

    @Override
    public void onSalesRefresh() {
        update();
    }

    @Override
    public void onSalesUpdated() {
        update();
    }

    private void update() {
        // Cache listeners may be called off the main thread.
        banner.post(new Runnable() {
            @Override
            public void run() {
                Map.Entry<String, Sale> active = sales.findActiveSale(new Date());
                if (active != null) {
                    banner.setup(active.getValue());
                }
                banner.setVisibility(active != null ? View.VISIBLE : View.GONE);
            }
        });
    }
}
