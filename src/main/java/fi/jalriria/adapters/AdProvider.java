/*
 * Declares the contract for one ad source bound to activities: initialize, prepare and preload
 * come before use, canShow and show work per config key, createView builds a banner or other view,
 * and hide and release tear it down.
 */
package fi.jalriria.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fi.jalriria.adconfig.AdConfig;

public interface AdProvider {
    void initialize(Context context);

    void prepare(Activity activity, AdProviderFactory adProviderFactory);

    void preload(Activity activity);

    boolean canShow(Activity activity, AdConfig.ConfigKey configKey);

    void show(Activity activity, AdConfig.ConfigKey configKey);

    View createView(Activity activity, ViewGroup viewGroup, boolean isBanner);

    void hide(Activity activity);

    void release();
}
