/*
 * Gets the Tapjoy provider from the application and, on first creation only, asks the TAPJOY entry
 * of adsByType to show the placement. Its placement listener is registered with that placement's
 * holder only while the activity is resumed.
 */
package fi.jalriria.tapjoy_ads;

import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.ads.AdApplication;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.play_iap.R;

/**
 * Shows the Tapjoy placement named by the placementKey extra. It finishes with RESULT_OK once the
 * content is dismissed, or with RESULT_CANCELED when the placement request fails.
 */
public class TapjoyInterstialActivity extends AdActivity {

    /**
     * This is the intent extra key that carries the placement name.
     */
    public static String placementKey = "placement_name";

    public static String tag = "TapjoyInterstialActivity";

    private TapjoyAdProvider tapjoyAds;
    private String placementName;
    /**
     * Only failure and dismissal end the activity; every other placement event falls through to
     * the empty base methods.
     */
    private TJPlacementListener placementListener = new EmptyPlacementListener() {
        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            super.onRequestFailure(tjPlacement, tjError);
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            super.onContentDismiss(tjPlacement);
            setResult(RESULT_OK);
            finish();
            Log.d(tag, "contentDismiss " + tjPlacement.getName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        placementName = getIntent().getStringExtra(placementKey);
        tapjoyAds = (TapjoyAdProvider) ((AdApplication)getApplication()).getFactory(AdConfig.AdType.TAPJOY);

        Log.d(tag, "onCreate");
        // Skipping this on recreation keeps, for example, a rotation from requesting the ad a
        // second time.
        if (savedInstanceState == null) {
            adsByType.get(AdConfig.AdType.TAPJOY).show(this, AdConfig.ConfigKey.fromName(placementName));
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If no holder exists under this name, no listener is attached and the activity is not
        // ended by a placement event.
        TapjoyPlacementHolder placementHolder = tapjoyAds.getPlacement(placementName);
        if (placementHolder != null) {
            placementHolder.addListener(placementListener);
        }
    }

    @Override
    protected void onPause() {
        // Removing here pairs with the add in onResume, so the listener is registered at most once
        // per resume.
        TapjoyPlacementHolder placementHolder = tapjoyAds.getPlacement(placementName);
        if (placementHolder != null) {
            placementHolder.removeListener(placementListener);
        }

        super.onPause();
    }

    @Override
    public boolean shouldRefreshOnResume() {
        return false;
    }
}
