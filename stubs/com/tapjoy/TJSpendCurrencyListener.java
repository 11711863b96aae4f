// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJSpendCurrencyListener, the callbacks the app implements.
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);
    void onSpendCurrencyResponseFailure(String error);
}
