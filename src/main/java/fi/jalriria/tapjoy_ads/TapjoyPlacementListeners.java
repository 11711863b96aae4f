/*
 * A TJPlacementListener that forwards each placement callback to every registered listener in
 * registration order. Dispatch runs over the live list with no copy, so listeners are not meant to
 * be added or removed from inside a callback.
 */
package fi.jalriria.tapjoy_ads;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapjoyPlacementListeners implements TJPlacementListener {

    private List<TJPlacementListener> listeners;

    public TapjoyPlacementListeners(TJPlacementListener... listeners) {
        // The varargs are wrapped in an ArrayList so that addListener and removeListener work;
        // Arrays.asList alone has a fixed size.
        this(new ArrayList<>(Arrays.asList(listeners)));
    }

    public TapjoyPlacementListeners(List<TJPlacementListener> listeners) {
        // The list is kept by reference, so changes the caller makes to it also change who is
        // notified.
        this.listeners = listeners;
    }

    public void addListener(TJPlacementListener listener) {
        // Duplicates are allowed, and a listener added twice is called twice for each event.
        listeners.add(listener);
    }

    @Override public void onRequestSuccess(TJPlacement tjPlacement) {
        for(TJPlacementListener l: listeners) {
            l.onRequestSuccess(tjPlacement);
        }
    }

    @Override public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        for(TJPlacementListener l: listeners) {
            l.onRequestFailure(tjPlacement, tjError);
        }
    }

    @Override public void onContentReady(TJPlacement tjPlacement) {
        for(TJPlacementListener l: listeners) {
            l.onContentReady(tjPlacement);
        }
    }

    @Override public void onContentShow(TJPlacement tjPlacement) {
        for(TJPlacementListener l: listeners) {
            l.onContentShow(tjPlacement);
        }
    }

    @Override public void onContentDismiss(TJPlacement tjPlacement) {
        for(TJPlacementListener l: listeners) {
            l.onContentDismiss(tjPlacement);
        }
    }

    @Override public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
        for(TJPlacementListener l: listeners) {
            l.onPurchaseRequest(tjPlacement, tjActionRequest, productId);
        }
    }

    @Override public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
        for(TJPlacementListener l: listeners) {
            l.onRewardRequest(tjPlacement, tjActionRequest, itemId, quantity);
        }
    }

    public void removeListener(TJPlacementListener listener) {
        // Only the first equal entry is removed; removing a listener that is not present does
        // nothing.
        listeners.remove(listener);
    }
}
