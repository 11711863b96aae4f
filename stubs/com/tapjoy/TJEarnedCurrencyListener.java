// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJEarnedCurrencyListener, the callbacks the app implements.
package com.tapjoy;

public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
