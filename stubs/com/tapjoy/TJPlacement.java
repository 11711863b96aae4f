// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJPlacement, only the
// members the app calls. requestContent loads when the SDK is connected (onRequestSuccess, then
// onContentReady) and fails otherwise; showContent opens the placeholder TJAdUnitActivity
// (onContentShow) and, when the user closes it, credits the placement's dashboard reward and
// reports onContentDismiss. Content is shown once; request it again after.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TJPlacement {
    private static final Map<String, Integer> dashboard = new HashMap<>();
    private final String name;
    private final TJPlacementListener listener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /** The currency a placement gives when its content has been seen, as set on Tapjoy's dashboard (0 when unset). */
    public static void setDashboardReward(String placementName, int amount) {
        dashboard.put(placementName, amount);
    }

    public String getName() {
        return name;
    }

    public boolean isContentReady() {
        return ready;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected() || name == null) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(0, "SDK not connected or no placement name"));
                    return;
                }
                available = true;
                listener.onRequestSuccess(TJPlacement.this);
                ready = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        if (!ready) return;
        ready = false;
        available = false;
        listener.onContentShow(this);
        TJAdUnitActivity.open(Tapjoy.getContext(), "Tapjoy placement: " + name, new Runnable() {
            @Override
            public void run() {
                Integer reward = dashboard.get(name);
                if (reward != null && reward > 0) Tapjoy.earn(reward);
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
