/*
 * Keeps a per-device random number in default shared preferences and uses it to pick a split-test
 * variant index. The index is passed to the ad config along with the reason, and the config's
 * answer is returned as an int.
 */
package fi.jalriria.splittest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonPrimitive;

import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.adconfig.AdConfigProvider;

public class SplitTestVariant{

    private final AdConfig adConfig;
    private final float splitGroup;

    public SplitTestVariant(Context context) {
        this.adConfig = ((AdConfigProvider) context).getConfig();

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The random value in [0, 1) is used only on first run; saving it keeps the device in the
        // same group on later runs.
        splitGroup = preferences
                .getFloat("split_testing_group", (float) Math.random());
        preferences.edit()
                .putFloat("split_testing_group", splitGroup)
                .apply();
    }

    public int getVariant(Object reason, int numberOfVariants) {
        Object[] keys = {AdConfig.AdType.SPLIT_TESTING, reason};
        // Scales the group to an index, e.g. 0.7 with 3 variants gives 2.1, truncated to 2.
        // Math.min caps the index at numberOfVariants - 1.
        return adConfig.get(new JsonPrimitive(Math.min((int) (splitGroup * numberOfVariants), numberOfVariants - 1)), keys)
                .getAsInt();
    }
}
