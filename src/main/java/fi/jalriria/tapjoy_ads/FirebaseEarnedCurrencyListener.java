/*
 * Handles Tapjoy earned-currency notices. Each notice is logged to Firebase as tapjoy_earn. For
 * the currency named Coin, the same amount is spent straight back on Tapjoy, and
 * TapjoySpendListener credits the local wallet once that spend succeeds.
 */
package fi.jalriria.tapjoy_ads;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.Tapjoy;

import fi.jalriria.billing.Inventory;

public class FirebaseEarnedCurrencyListener implements TJEarnedCurrencyListener {

    private final FirebaseAnalytics firebaseAnalytics;
    private final Inventory wallet;

    public FirebaseEarnedCurrencyListener(FirebaseAnalytics firebaseAnalytics, Inventory wallet) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.wallet = wallet;
    }

    @Override public void onEarnedCurrency(final String currencyName, final int amount) {
        logEarnedEvent(currencyName, amount);
        // The match ignores case, so coin and COIN also qualify; any other currency is only
        // logged.
        if (currencyName.equalsIgnoreCase("Coin")) {
            // For example, earning 30 Coin leads to spendCurrency(30), and a successful response
            // adds 30 to the wallet.
            Tapjoy.spendCurrency(amount, new TapjoySpendListener(firebaseAnalytics, wallet, amount));
        }
        else {
            Log.d("LogSpendTJEarnListener", String.format("Earned %d of some other currency called %s", amount, currencyName));
        }
    }


    private void logEarnedEvent(String currencyName, int amount) {
        Bundle bundle = new Bundle();
        bundle.putString("currency_name", currencyName);
        bundle.putInt("amount", amount);
        firebaseAnalytics.logEvent("tapjoy_earn", bundle);
        Log.d("LogSpendTJEarnListener", String.format("Created earnEvent currency: %s amount: %d", currencyName, amount));
    }
}
