/*
 * Passes every ad callback on to a list of listeners in list order, so one ad can have several
 * listeners at once, such as a visibility handler and an analytics logger.
 */
package fi.jalriria.adcontrol;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiAdListener extends AdListener {
    /**
     * The List constructor stores the caller's list itself, so later changes to that list change
     * who receives callbacks.
     */
    private List<AdListener> listeners;

    public MultiAdListener(AdListener... listeners) {
        // Copies the varargs into a new ArrayList, so the caller's array and this listener do not
        // share changes.
        this(new ArrayList<>(Arrays.asList(listeners)));
    }

    public MultiAdListener(List<AdListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Listeners run in list order; if one throws, the ones after it are not called.
        for (AdListener l : listeners) {
            l.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        for (AdListener l : listeners) {
            l.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAdLeftApplication() {
        // Unlike AnalyticsAdListener, this class also forwards onAdLeftApplication.
        super.onAdLeftApplication();
        for (AdListener l : listeners) {
            l.onAdLeftApplication();
        }
    }


    @Override
    public void onAdOpened() {
        super.onAdOpened();
        for (AdListener l : listeners) {
            l.onAdOpened();
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        for (AdListener l : listeners) {
            l.onAdLoaded();
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        for (AdListener l : listeners) {
            l.onAdClicked();
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        for (AdListener l : listeners) {
            l.onAdImpression();
        }
    }
}
