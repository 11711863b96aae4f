/*
 * Forwards each earned-currency event to every listener in the stored list, in order.
 */
package fi.jalriria.tapjoy_ads;

import com.tapjoy.TJEarnedCurrencyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapjoyEarnedCurrencyListeners implements TJEarnedCurrencyListener {
    private List<TJEarnedCurrencyListener> listeners;

    public TapjoyEarnedCurrencyListeners(TJEarnedCurrencyListener... listeners) {
        // The varargs are wrapped in an ArrayList because the list from Arrays.asList has a fixed
        // size.
        this(new ArrayList<>(Arrays.asList(listeners)));
    }

    public TapjoyEarnedCurrencyListeners(ArrayList<TJEarnedCurrencyListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onEarnedCurrency(String currencyName, int amount) {
        // The stored list is iterated directly, with no copy taken first.
        for(TJEarnedCurrencyListener l: listeners) {
            l.onEarnedCurrency(currencyName, amount);
        }
    }
}
