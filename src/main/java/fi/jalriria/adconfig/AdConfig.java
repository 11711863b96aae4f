/*
 * Wraps a parsed JSON tree of ad settings and reads it by walking nested object members, where
 * each key is an enum constant's name or a plain string. AdConfig.load takes the JSON from default
 * shared preferences under AD_CONFIG_KEY, or from the bundled adconfig.json asset when nothing is
 * stored there, and save writes it back to the same place; AdConfigUpdateWorker uses both around a
 * network fetch. The typed getters and rollAdType read fixed paths such as
 * GENERAL.SUBSCRIPTIONS.ACTIVE through the default-taking get, so a missing branch yields the
 * default instead of an exception. Download addresses are built by appending a file suffix to root
 * URLs taken from a system property or a fixed host.
 */
package fi.jalriria.adconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.jalriria.fileio.StreamUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdConfig {

    /**
     * Lets the caller of rollAdType narrow the draw: it is asked only about types that already
     * have the key, and returning false drops that type.
     */
    public interface AdTypeFilter {
        boolean matches(AdType adType, ConfigKey configKey);
    }

    public enum AdType {
        GENERAL, ADMOB, AMAZON, TAPJOY, OTHER_APPS, SHARE_LOCAL, SHARE_FACEBOOK, SUBSCRIBE, PURCHASE_PACK, FCM, SALE, SALE_AD, TAPJOY_OFFER_WALL, TAPJOY_VIDEO, RATE_AD, SPLIT_TESTING;

        /**
         * Linear exact-case match on the constant names; an unknown or null name gives null, where
         * valueOf would throw.
         */
        public static AdType fromName(String name) {
            for(AdType at : values()) {
                if(at.name().equals(name)) {
                    return at;
                }
            }
            return null;
        }
    }

    public enum ConfigKey {
        ENABLED, INTERSTITIAL_COOL_DOWN, ID, SHOW_RATE, VIDEO, INTERSTITIAL, OFFER_WALL, BANNER, IAP_ABANDON, COOLDOWN, PRICES_ENABLED, SDK_ID, REWARD, SUBSCRIPTIONS, ACTIVE, IS_THIRD_PARTY,AVAILABLE, MS_TIL_FIRST_SHOW, SALES, CODE_REWARDS, ROOT_URLS, CONTACT_EMAIL, VARIATIONS;

        /**
         * Same exact-match lookup as AdType.fromName, returning null when nothing matches.
         */
        public static ConfigKey fromName(String name) {
            for(ConfigKey key : values()) {
                if(key.name().equals(name)) {
                    return key;
                }
            }
            return null;
        }
    }

    public static final String ADCONFIG_JSON_FILENAME = "adconfig.json";
    public static final String AD_CONFIG_KEY = "AD_CONFIG";
    private static final String TAG = "AdConfig";

    private static final boolean USE_DEBUG_ROOT_URL = true;
    public static final String DEFAULT_DEBUG_ROOT_URL = "https://config-host.example/processed/";
    public static final String DEFAULT_ROOT_URL = "https://storage.googleapis.com/sample-bucket/processed/";
    private static final boolean USE_OWN_ROOT_URL = true;
    public static final String OWN_ROOT_URL = "https://config-host.example/processed/";

    /**
     * Root of the tree; it is null when load found no JSON, and then every lookup returns null or
     * its default.
     */
    private JsonElement data;

    /**
     * Reads GENERAL.SUBSCRIPTIONS.ACTIVE and falls back to an empty string when the path is
     * absent; if a JSON object sits there, getAsString throws.
     */
    public String getPremiumSkuId() {
        JsonPrimitive defChoice = new JsonPrimitive("");
        return get(defChoice, AdType.GENERAL, ConfigKey.SUBSCRIPTIONS, ConfigKey.ACTIVE).getAsString();
    }

    public AdConfig(JsonElement data) {
        this.data = data;
    }

    public JsonElement getData() {
        return data;
    }

    /**
     * Returns the root that follows the one url starts with, so a caller can move to the next host
     * in the list. The loop stops one short of the end because the last root has no successor.
     * With the single-entry list from getRootUrls, nothing is checked and null is returned.
     */
    public String getRootUrl(String url) {
        List<String> urls = getRootUrls();
        for(int i = 0; i < (urls.size() - 1); ++i) {
            String rootUrl = urls.get(i);
            if(url.startsWith(rootUrl)) {
                return urls.get(i + 1);
            }
        }

        return null;
    }

    /**
     * A new mutable list on each call, so getUrls can overwrite its entries in place. The system
     * property adconfig.root_url points the app at another config host (e.g. a local stand-in).
     */
    public List<String> getRootUrls() {
        return new ArrayList<>(Arrays.asList(System.getProperty("adconfig.root_url", OWN_ROOT_URL)));
    }

    /**
     * Same root that getUrls puts first.
     */
    public String getRootUrl() {
        return getRootUrls().get(0);
    }

    /**
     * Appends postfix to each entry of the fresh list in place. For example, root R and postfix
     * config-locations.json give R followed by config-locations.json.
     */
    public List<String> getUrls(String postfix) {
        List<String> rootUrls = getRootUrls();
        for(int i = 0; i < rootUrls.size(); ++i) {
            rootUrls.set(i, rootUrls.get(i) + postfix);
        }
        return rootUrls;
    }

    public List<String> getAllPremiumSkus() {
        List<String> skus = new ArrayList<>();
        // An absent AVAILABLE node gives an empty array and so an empty list; a present node that
        // is not an array makes getAsJsonArray throw.
        JsonElement availableNode = get(new JsonArray(), AdType.GENERAL, ConfigKey.SUBSCRIPTIONS, ConfigKey.AVAILABLE);
        JsonArray array = availableNode.getAsJsonArray();
        for(JsonElement sku : array) {
            skus.add(sku.getAsString());
        }

        return skus;
    }

    /**
     * Weighted pick among types that have the key, each weighted by its SHOW_RATE (default 0.0).
     * The roll in [0,1) is scaled by the total when the total exceeds 1 or forceScale is set, so the
     * weights become shares. Otherwise they are absolute chances and the rest returns null. E.g.
     * rates 0.2 and 0.3 without forceScale: a roll of 0.7 passes 0.5 and gives null. With forceScale
     * the roll stays below 0.5.
     */
    public AdType rollAdType(ConfigKey key, boolean forceScale, AdTypeFilter filter) {
        double total = 0;
        Map<AdType, Double> rates = new HashMap<>();

        // Candidates are the types whose node holds a child named after key, and the filter is
        // consulted only for those.
        for(AdType type : AdType.values()) {
            if (has(type, key.toString())){
                if (filter == null || filter.matches(type, key)) {
                    // The rate is read at type.key.SHOW_RATE, for example
                    // ADMOB.INTERSTITIAL.SHOW_RATE. It is parsed from its string form, so a
                    // non-numeric value throws NumberFormatException.
                    double adRate = Double.parseDouble(get(new JsonPrimitive("0.0"), type, key, ConfigKey.SHOW_RATE).getAsString());
                    rates.put(type, adRate);
                    total += adRate;
                }
            }
        }
        double roll = Math.random();
        if(total > 1.0 || forceScale) {
            roll = roll * total;
        }
        double current = 0;

        // Slots are laid out in HashMap iteration order, not enum order, and both bounds are
        // inclusive, so a roll exactly on a boundary goes to whichever slot comes first.
        for(Map.Entry<AdType, Double> entry : rates.entrySet()) {
            if(roll >= current && roll <= entry.getValue() + current)
                return entry.getKey();
            current += entry.getValue();
        }

        // Reached when no type qualified, or when an unscaled roll lies above the total of the
        // rates.
        return null;
    }

    /**
     * True when the whole path exists, even if the final member is JSON null.
     */
    public boolean has(Object... keys) {
        return get(keys) != null;
    }

    /**
     * Walks data one level per key, using each key's toString as the member name. A missing member
     * or a non-object step gives null, and with no keys the result is data itself.
     */
    public JsonElement get(Object... keys) {
        JsonElement current = data;
        for(Object o : keys) {
            if(current != null && current.isJsonObject() && current.getAsJsonObject().has(o.toString())) {
                current = current.getAsJsonObject().get(o.toString());
            } else {
                return null;
            }
        }

        return current;
    }

    /**
     * Same walk as the single-argument get, but returns defaultValue instead of null. Calls that
     * pass a JsonElement first resolve here because this overload is the more specific match.
     */
    public JsonElement get(JsonElement defaultValue, Object... keys) {
        JsonElement current = data;
        for(Object o : keys) {
            if(current != null && current.isJsonObject() && current.getAsJsonObject().has(o.toString())) {
                current = current.getAsJsonObject().get(o.toString());
            } else {
                return defaultValue;
            }
        }

        return current;
    }

    /**
     * A stored preference string always wins over the asset, so once save has run, the asset is
     * read only if that entry is removed.
     */
    public static AdConfig load(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String dataString = preferences.getString(AdConfig.AD_CONFIG_KEY, null);

        // If the string was not loaded from shared preferences, load from assets
        if(dataString == null) {
            try {
                dataString = StreamUtils.readString(context.getAssets().open(ADCONFIG_JSON_FILENAME));
            } catch(IOException e) {
                // The failure is only printed. dataString stays null, Gson returns null for it,
                // and the config is built with null data.
                e.printStackTrace();
            }
        }

        return new AdConfig(new GsonBuilder().create().fromJson(dataString, JsonObject.class));
    }

    /**
     * Stores the tree as compact JSON under AD_CONFIG_KEY, replacing any earlier value.
     */
    public static void save(Context context, AdConfig adConfig) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Write string to shared preferences
        String dataString = new GsonBuilder().create().toJson(adConfig.getData());
        if(dataString != null) {
            editor.putString(AdConfig.AD_CONFIG_KEY, dataString);
        } else {
            editor.remove(AdConfig.AD_CONFIG_KEY);
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously
        // without blocking.
        editor.apply();
        Log.d(TAG, "Updated ad config to " + dataString);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdConfig adConfig = (AdConfig) o;

        // Delegates to JsonElement equality, which compares trees by content; the worker relies on
        // this to tell whether a fetch changed anything.
        return data != null ? data.equals(adConfig.data) : adConfig.data == null;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }
}
