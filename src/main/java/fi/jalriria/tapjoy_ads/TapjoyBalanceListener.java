/*
 * Receives the answer to a Tapjoy balance query, which TapjoyConnectListener requests after
 * connecting. Every answer is logged to Firebase as tapjoy_get_currency. A positive Coin balance
 * is then spent in full so that TapjoySpendListener moves it into the local wallet. A failed query
 * is logged under the same event name, carrying only an error key.
 */
package fi.jalriria.tapjoy_ads;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

import fi.jalriria.billing.Inventory;

public class TapjoyBalanceListener implements TJGetCurrencyBalanceListener {

    private final FirebaseAnalytics firebaseAnalytics;
    private final Inventory wallet;

    public TapjoyBalanceListener(FirebaseAnalytics firebaseAnalytics, Inventory wallet) {

        this.firebaseAnalytics = firebaseAnalytics;
        this.wallet = wallet;
    }

    @Override public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
        logBalanceEvent(currencyName, balance);
        // Both conditions must hold: a Coin balance of 0 skips the spend and falls into the
        // logging branch, just like a different currency name.
        if (currencyName.equalsIgnoreCase("Coin") && balance > 0) {
            // Spending the whole balance empties the Tapjoy side; for example, a balance of 120 is
            // spent as 120 and then credited as 120.
            Tapjoy.spendCurrency(balance, new TapjoySpendListener(firebaseAnalytics, wallet, balance));
        }
        else {
            Log.d("LogSpendTJFetchListener", String.format("Earned %d of some other currency called %s", balance, currencyName));
        }
    }

    @Override public void onGetCurrencyBalanceResponseFailure(String error) {
        logBalanceError(error);
    }

    private void logBalanceEvent(String currencyName, int amount) {
        Bundle bundle = new Bundle();
        bundle.putString("currency_name", currencyName);
        bundle.putInt("amount", amount);

        firebaseAnalytics.logEvent("tapjoy_get_currency", bundle);
        Log.d("LogSpendTJFetchListener", String.format("Created getCurrency currency: %s amount: %d", currencyName, amount));
    }

    private void logBalanceError(String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        // Success and failure share this event name and are told apart only by which keys the
        // bundle holds.
        firebaseAnalytics.logEvent("tapjoy_get_currency", bundle);
        Log.d("LogSpendTJFetchListener", String.format("Created getCurrency error: %s", error));
    }
}
