/*
 * Handles the result of spending Tapjoy currency. On success it logs tapjoy_spend and credits the
 * wallet with the amount fixed when the spend was started. A failure is only logged, and the
 * wallet is left unchanged.
 */
package fi.jalriria.tapjoy_ads;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJSpendCurrencyListener;

import fi.jalriria.billing.Inventory;

class TapjoySpendListener implements TJSpendCurrencyListener {

    private final FirebaseAnalytics firebaseAnalytics;
    private final Inventory wallet;
    /**
     * The amount is captured when the spend starts because the response reports only a currency
     * name and a balance.
     */
    private final int amount;

    public TapjoySpendListener(FirebaseAnalytics firebaseAnalytics, Inventory wallet, int amount) {

        this.firebaseAnalytics = firebaseAnalytics;
        this.wallet = wallet;
        this.amount = amount;
    }


    @Override public void onSpendCurrencyResponse(String currencyName, int balance) {
        // The log entry is written before the wallet is credited; for example, an amount of 50
        // with a reported balance of 0 logs spend_amount 50 and balance 0, then adds 50 to the
        // wallet.
        logSpendEvent(currencyName, amount, balance);
        // The credit uses the captured amount, not the balance Tapjoy reports, which is only
        // logged.
        wallet.addGeneric(amount);
    }

    @Override public void onSpendCurrencyResponseFailure(String error) {
        logSpendError(error);
    }

    private void logSpendEvent(String currencyName, int amount, int balance) {
        Bundle bundle = new Bundle();
        bundle.putString("currency_name", currencyName);
        bundle.putInt("spend_amount", amount);
        bundle.putInt("balance", balance);

        firebaseAnalytics.logEvent("tapjoy_spend", bundle);
        // This log line leaves out the balance, which is recorded only in the Firebase bundle.
        Log.d("LogSpendTJListener", String.format("Created spendEvent currency: %s, amount: %d", currencyName, amount));
    }

    private void logSpendError(String error) {
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        firebaseAnalytics.logEvent("tapjoy_spend", bundle);
        Log.d("LogSpendTJListener", String.format("Created spendEvent error: %s", error));
    }
}
