/*
 * Forwards Tapjoy connect callbacks to a changeable list of listeners, in list order.
 */
package fi.jalriria.tapjoy_ads;

import com.tapjoy.TJConnectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapjoyConnectListeners implements TJConnectListener {

    private List<TJConnectListener> listeners;

    public TapjoyConnectListeners(TJConnectListener... listeners) {
        // The varargs are copied into an ArrayList, because the fixed-size list from Arrays.asList
        // would reject add and remove.
        this(new ArrayList<>(Arrays.asList(listeners)));
    }

    public TapjoyConnectListeners(List<TJConnectListener> listeners) {
        // The given list is kept as is, not copied, so it must support add and remove, and any
        // later change the caller makes to it is seen here.
        this.listeners = listeners;
    }

    @Override
    public void onConnectSuccess() {
        // Dispatch runs over a copy, so a listener may add or remove listeners during the
        // callback; a listener added this way is first called on the next event.
        List<TJConnectListener> list = new ArrayList<>(listeners);
        for(TJConnectListener l: list) {
            l.onConnectSuccess();
        }
    }

    @Override
    public void onConnectFailure() {
        List<TJConnectListener> list = new ArrayList<>(listeners);
        for(TJConnectListener l: list) {
            l.onConnectFailure();
        }
    }

    public void addListener(TJConnectListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TJConnectListener listener) {
        listeners.remove(listener);
    }

}
