/*
 * Application-wide holder of the apps list and factory for OtherAppsAdHandler. initialize loads
 * the categories and registers a preference listener. Whenever the APPS key changes, as after
 * AppsUpdateWorker saves, the list is reloaded, this app's own category is moved to the front and
 * the single registered OnAppsChangedListener is told. getCategories returns the most recently
 * loaded list, which the activity and the ad handlers read.
 */
package fi.jalriria.otherapps;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherAppsManager implements AdProviderFactory {

    private List<ApplicationCategory> categories;
    private Context context;
    private OnAppsChangedListener listener;

    /**
     * Held in a field because SharedPreferences keeps change listeners only by weak reference;
     * without a strong reference it could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (ApplicationCategory.APPS_KEY.equals(key)) {

                reloadCategories();

            }
        }
    };

    private void reloadCategories() {
        // load returns a new list, so callers still holding the previous list keep their copy
        // unchanged.
        categories = ApplicationCategory.load(context);

        // Move own categories first..
        String pkg = context.getPackageName();
        final ApplicationCategory ourCategory = findCategoryForPackage(categories, pkg);

        // The comparator ranks only the own category ahead and treats all other pairs as equal;
        // Collections.sort is stable, so the other categories keep their JSON order. When this app
        // is not listed, ourCategory is null and the order stays as loaded.
        Collections.sort(categories, new Comparator<ApplicationCategory>() {
            @Override
            public int compare(ApplicationCategory o1, ApplicationCategory o2) {
                if (o1.equals(ourCategory)) {
                    return -1;
                } else if (o2.equals(ourCategory)) {
                    return 1;
                }

                return 0;
            }
        });

        if (listener != null) {
            listener.onAppsChanged();
        }
    }

    /**
     * Returns the first category, in list order, holding an app with this package name, or null if
     * none does.
     */
    public static ApplicationCategory findCategoryForPackage(List<ApplicationCategory> categories, String packageName) {
        for (ApplicationCategory category : categories) {
            for (ApplicationItem item : category.getApps()) {
                if (item.getPackageName().equals(packageName)) {
                    return category;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findCategoryForPackage, but returns the matching app itself.
     */
    public static ApplicationItem findItemByPackage(List<ApplicationCategory> categories, String packageName) {
        for (ApplicationCategory category : categories) {
            for (ApplicationItem item : category.getApps()) {
                if (item.getPackageName().equals(packageName)) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public void initialize(Application context) {
        // The Application is kept so that later reloads from the preference listener can reach
        // preferences and assets.
        this.context = context;
        reloadCategories();

        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void configure(Application application, AdConfig.ConfigKey key) {
    }

    public List<ApplicationCategory> getCategories() {
        return categories;
    }

    @Override
    public AdProvider createProvider() {
        // Each call yields a new handler, which receives this manager when its prepare is called.
        return new OtherAppsAdHandler();
    }

    /**
     * Only one listener is kept; setting another replaces it, and null removes it.
     */
    public void setListener(OnAppsChangedListener listener) {
        this.listener = listener;
    }

    public interface OnAppsChangedListener {
        void onAppsChanged();
    }
}
