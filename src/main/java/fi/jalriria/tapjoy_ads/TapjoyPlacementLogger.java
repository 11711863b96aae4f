/*
 * Records every Tapjoy placement callback as a Firebase tapjoy_placement_event and also writes it
 * to the log. Each record carries the callback name as event and the placement name. Depending on
 * the callback, it adds an error message, a product id, or an item id with a quantity. The
 * callbacks only log and take no further action on the placement or its requests.
 */
package fi.jalriria.tapjoy_ads;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

class TapjoyPlacementLogger implements TJPlacementListener {

    /**
     * Every event is sent through this analytics instance.
     */
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * This shape is used for the ordinary lifecycle callbacks and holds only the event and
     * placement_name keys.
     */
    private void logPlacementEvent(String event, String placementName) {
        Bundle bundle = new Bundle();

        bundle.putString("event", event);
        bundle.putString("placement_name", placementName);
        firebaseAnalytics.logEvent("tapjoy_placement_event", bundle);
        Log.d("LogTJPLacementListener", String.format("Created placementEvent event: %s, placementName %s",event, placementName));
    }

    /**
     * This is the same event name with an extra error key, so failures can be filtered from the
     * other records of the same event.
     */
    private void logPlacementError(String event, String placementName, String error) {
        Bundle bundle = new Bundle();

        bundle.putString("event", event);
        bundle.putString("placement_name", placementName);
        bundle.putString("error", error);
        firebaseAnalytics.logEvent("tapjoy_placement_event", bundle);
        Log.d("LogTJPLacementListener", String.format("Created placementEvent event: %s, placementName %s, error: %s",event, placementName, error));
    }

    /**
     * The event value is fixed here rather than passed in, because only onPurchaseRequest uses
     * this shape.
     */
    private void logPurchaseRequest(String placementName, String productId) {
        Bundle bundle = new Bundle();

        bundle.putString("event", "onPurchaseRequest");
        bundle.putString("placement_name", placementName);
        bundle.putString("product_id", productId);
        firebaseAnalytics.logEvent("tapjoy_placement_event", bundle);
        Log.d("LogTJPLacementListener", String.format("Created placementPurchaseRequestEvent placementName %s, productId: %s", placementName, productId));
    }

    /**
     * The quantity is stored as an int, next to the item id, exactly as Tapjoy reported it.
     */
    private void logRewardRequest(String placementName, String itemId, int quantity) {
        Bundle bundle = new Bundle();

        bundle.putString("event", "onRewardRequest");
        bundle.putString("placement_name", placementName);
        bundle.putString("item_id", itemId);
        bundle.putInt("quantity", quantity);
        firebaseAnalytics.logEvent("tapjoy_placement_event", bundle);
        Log.d("LogTJPLacementListener", String.format("Created placementRewardRequestEvent placementName %s, itemId: %s, quantity: %d", placementName, itemId, quantity));
    }

    public TapjoyPlacementLogger(FirebaseAnalytics firebaseAnalytics) {

        this.firebaseAnalytics = firebaseAnalytics;
    }

    @Override public void onRequestSuccess(TJPlacement tjPlacement) {
        // The callback's own name becomes the event value, so the Firebase records can be split by
        // callback.
        logPlacementEvent("onRequestSuccess", tjPlacement.getName());
    }

    @Override public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        // Only the message field of the TJError is kept.
        logPlacementError("onRequestFailure", tjPlacement.getName(), tjError.message);
    }

    @Override public void onContentReady(TJPlacement tjPlacement) {
        logPlacementEvent("onContentReady", tjPlacement.getName());
    }

    @Override public void onContentShow(TJPlacement tjPlacement) {
        logPlacementEvent("onContentShow", tjPlacement.getName());
    }

    @Override public void onContentDismiss(TJPlacement tjPlacement) {
        logPlacementEvent("onContentDismiss", tjPlacement.getName());
    }

    //This callback generates when the player gets a purchase offer
    @Override public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
        logPurchaseRequest(tjPlacement.getName(), productId);
    }

    //This callback generates when the player gets a reward
    @Override public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
        logRewardRequest(tjPlacement.getName(), itemId, quantity);
    }


}
