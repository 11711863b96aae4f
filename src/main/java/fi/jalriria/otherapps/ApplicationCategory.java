/*
 * Holds one named group of apps as Gson fills it from JSON, and loads or stores the whole list of
 * groups as JSON. load prefers the string saved under APPS in the default shared preferences and
 * falls back to the bundled apps.json asset. save writes the list back under the same key, which
 * AppsUpdateWorker calls after fetching a newer list. equals and hashCode compare both name and
 * apps, which OtherAppsManager relies on to find and sort this app's own category.
 */
package fi.jalriria.otherapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fi.jalriria.fileio.StreamUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class ApplicationCategory {

    /**
     * Preference key for the saved JSON; OtherAppsManager watches this key and reloads when it
     * changes.
     */
    public static final String APPS_KEY = "APPS";
    public static final String APPS_JSON_FILENAME = "apps.json";

    /**
     * Filled by Gson from the JSON; the class has no setters.
     */
    private String name;

    private List<ApplicationItem> apps;

    public String getName() {
        return name;
    }

    public List<ApplicationItem> getApps() {
        return apps;
    }

    /**
     * Saved preferences take priority over the bundled apps.json. If neither gives any text, the
     * text stays null and Gson returns null, so callers can receive null.
     */
    public static List<ApplicationCategory> load(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String json = preferences.getString(APPS_KEY, null);

        if (json == null) {
            try {
                json = StreamUtils.readString(context.getAssets().open(APPS_JSON_FILENAME));
            } catch (IOException e) {
                // A missing or unreadable asset is only logged, leaving json null.
                e.printStackTrace();
            }
        }

        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<ApplicationCategory>>() {
        }.getType();

        return gson.fromJson(json, type);
    }

    public static void save(Context context, List<ApplicationCategory> categories) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        Gson gson = new GsonBuilder().create();

        editor.putString(APPS_KEY, gson.toJson(categories));
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationCategory that = (ApplicationCategory) o;

        // Two categories match only when both name and app list are equal, with two nulls counting
        // as equal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return apps != null ? apps.equals(that.apps) : that.apps == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (apps != null ? apps.hashCode() : 0);
        return result;
    }
}
