// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): the static Tapjoy API, only
// the members the app calls. It keeps the user's virtual-currency balance ("Coin") as Tapjoy's
// server would, in memory: placements credit what the dashboard gives them when the user closes
// them (see TJPlacement.setDashboardReward), the earned-currency listener then hears of it, and
// spendCurrency takes from it. Callbacks arrive on the main thread, as the SDK delivers them.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    static final String CURRENCY = "Coin";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Context context;
    private static boolean connected;
    private static int balance;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setGcmSender(String senderId) {
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void connect(Context ctx, final String sdkKey, Hashtable<String, String> flags, final TJConnectListener listener) {
        context = ctx.getApplicationContext();
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = !TextUtils.isEmpty(sdkKey);
                if (connected) listener.onConnectSuccess(); else listener.onConnectFailure();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (connected) listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
                else listener.onGetCurrencyBalanceResponseFailure("SDK not connected");
            }
        });
    }

    public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onSpendCurrencyResponseFailure("SDK not connected");
                } else if (amount <= 0 || amount > balance) {
                    listener.onSpendCurrencyResponseFailure("Balance too low");
                } else {
                    balance -= amount;
                    listener.onSpendCurrencyResponse(CURRENCY, balance);
                }
            }
        });
    }

    static Context getContext() {
        return context;
    }

    /** The server credits a reward; the SDK then tells the earned-currency listener. */
    static void earn(final int amount) {
        balance += amount;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (earnedCurrencyListener != null) earnedCurrencyListener.onEarnedCurrency(CURRENCY, amount);
            }
        });
    }
}
