/*
 * Starts the currency chain once Tapjoy has connected. A successful connection is logged and
 * immediately followed by a balance query, with the analytics and wallet passed on to
 * TapjoyBalanceListener. A failed connection is only logged.
 */
package fi.jalriria.tapjoy_ads;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import fi.jalriria.billing.Inventory;

class TapjoyConnectListener implements TJConnectListener {

    private final FirebaseAnalytics firebaseAnalytics;
    private final Inventory wallet;

    public TapjoyConnectListener(FirebaseAnalytics firebaseAnalytics, Inventory wallet) {

        this.firebaseAnalytics = firebaseAnalytics;
        this.wallet = wallet;
    }

    @Override public void onConnectSuccess() {
        logConnectEvent("onConnectSuccess");
        Tapjoy.getCurrencyBalance(new TapjoyBalanceListener(firebaseAnalytics, wallet));
    }

    @Override public void onConnectFailure() {
        logConnectEvent("onConnectFailure");
    }

    private void logConnectEvent(String event){
        Bundle bundle = new Bundle();

        bundle.putString("event", event);
        // Both outcomes use the tapjoy_ad_event name, and the event key holds the callback name.
        firebaseAnalytics.logEvent("tapjoy_ad_event", bundle);
        Log.d("LogTJConnectListener", String.format("Created adEvent value: %s", event));
    }

}
