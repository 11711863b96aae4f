// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJConnectListener, the callbacks the app implements.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
