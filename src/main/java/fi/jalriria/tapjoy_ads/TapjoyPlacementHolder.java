/*
 * Wraps a Tapjoy placement together with the listener registry that was handed to
 * Tapjoy.getPlacement for it. Listeners added through the holder therefore join that registry, and
 * readiness and showing pass straight to the placement.
 */
package fi.jalriria.tapjoy_ads;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

public class TapjoyPlacementHolder
{
    private TJPlacement placement;
    private TapjoyPlacementListeners listenerRegistry;

    public TapjoyPlacementHolder(TJPlacement placement, TapjoyPlacementListeners listenerRegistry)
    {
        this.placement = placement;
        this.listenerRegistry = listenerRegistry;
    }

    public boolean isReady()
    {
        return placement.isContentReady();
    }

    public void show()
    {
        placement.showContent();
    }

    public void addListener(TJPlacementListener listener)
    {
        listenerRegistry.addListener(listener);
    }

    public void removeListener(TJPlacementListener listener)
    {
        listenerRegistry.removeListener(listener);
    }
}
