// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJGetCurrencyBalanceListener, the callbacks the app implements.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);
    void onGetCurrencyBalanceResponseFailure(String error);
}
