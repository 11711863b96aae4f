/*
 * Fills the AdProvider role for a module that displays nothing. Every lifecycle call does nothing,
 * canShow always answers false, and createView returns null.
 */
package fi.jalriria.fcm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

public class NoOpAdProvider implements AdProvider {
    @Override
    public void initialize(Context applicationContext) {
        // no op
    }

    @Override
    public void prepare(Activity activity, AdProviderFactory factory) {

    }

    @Override
    public void preload(Activity activity) {
        // no op
    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey configKey) {

    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey configKey) {
        // Reports for every activity and key that there is nothing to show.
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void hide(Activity activity) {
        // no op
    }

    @Override
    public View createView(Activity activity, ViewGroup parent, boolean isBanner) {
        // Callers get null rather than a view and must handle it.
        return null;
    }

}
