/*
 * Keeps the list of known Tapjoy placement ids and a map from name to loaded placement holder.
 * loadAllPlacements requests every listed id, while addPlacements records new ids and requests
 * them only if Tapjoy is already connected. Each load makes a fresh listener registry with a
 * logger, and it requests new content whenever content is shown.
 */
package fi.jalriria.tapjoy_ads;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TapjoyPlacementManager
{
    /**
     * Filled only by loadPlacement, so a listed id has no holder until it has been requested.
     */
    private Map<String, TapjoyPlacementHolder> placementsByName = new HashMap<>();

    private List<String> placementIds;

    public TapjoyPlacementManager(String... placementIds)
    {
        // Copies the varargs into an ArrayList so that addPlacements can append. A fixed-size
        // Arrays.asList list would throw UnsupportedOperationException on add.
        this(new ArrayList<>(Arrays.asList(placementIds)));
    }

    public TapjoyPlacementManager(List<String> placementIds)
    {
        // The given list is stored as is and later appended to by addPlacements.
        this.placementIds = placementIds;
    }

    public void loadAllPlacements(FirebaseAnalytics firebaseAnalytics)
    {
        for(String placementId : placementIds) {
            loadPlacement(firebaseAnalytics, placementId);
        }
    }

    public void addPlacements(FirebaseAnalytics firebaseAnalytics, String... placementIds)
    {
        for(String placementId : placementIds) {
            // Duplicate ids are skipped. A new id is always recorded, and it is requested only
            // when already connected; otherwise a later loadAllPlacements picks it up.
            if (!this.placementIds.contains(placementId)) {
                if (Tapjoy.isConnected()) {
                    loadPlacement(firebaseAnalytics, placementId);
                }
                this.placementIds.add(placementId);
            }
        }
    }

    private void loadPlacement(FirebaseAnalytics firebaseAnalytics, String name)
    {
        TapjoyPlacementListeners listeners = new TapjoyPlacementListeners(new TapjoyPlacementLogger(firebaseAnalytics));
        listeners.addListener(new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {  }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {   }

            @Override
            public void onContentReady(TJPlacement placement) {
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                Log.d("TapjoyPlacements", "contentShow: " + placement.getName() + " " + placement.isContentReady() + " " + placement.isContentAvailable());
                // Requests fresh content as soon as a placement is shown, so it can be shown again
                // later without a separate load.
                placement.requestContent();
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                Log.d("TapjoyPlacements", "contentDismiss: " + placement.getName() + " " + placement.isContentReady() + " " + placement.isContentAvailable());
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {   }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {   }
        });

        TJPlacement placement = Tapjoy.getPlacement(name, listeners);
        // Reloading a name replaces the earlier holder and its registry. The holder is stored
        // before requestContent so getPlacement can find it while the request is in flight.
        placementsByName.put(name, new TapjoyPlacementHolder(placement, listeners));
        placement.requestContent();
    }

    public TapjoyPlacementHolder getPlacement(String placementName)
    {
        return placementsByName.get(placementName);
    }
}
