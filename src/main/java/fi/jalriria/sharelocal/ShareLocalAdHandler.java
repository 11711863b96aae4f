/*
 * Shows the app's own share-for-coins offer as an ad, either as a banner built with BannerHolder
 * or as an interstitial dialog. Both lead to ShareActivityForRewardActivity and differ only in the
 * content tag they pass. canShow gates the offer on a cooldown end time kept per package in the
 * default shared preferences; ShareActivityForRewardActivity restarts it after a reward. The
 * preload, hide and release hooks do nothing.
 */
package fi.jalriria.sharelocal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonPrimitive;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.ads.AdActivity;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.interstitial.InterstitialDialogFragment;
import fi.jalriria.play_iap.R;

import java.util.Locale;

class ShareLocalAdHandler implements AdProvider {

    private ShareLocalAdModule module;

    @Override
    public void initialize(Context context) {

    }

    @Override
    public void prepare(Activity activity, AdProviderFactory factory) {
        // The cast fails with ClassCastException if any factory other than ShareLocalAdModule is
        // passed.
        module = (ShareLocalAdModule) factory;
    }

    @Override
    public void preload(Activity activity) {

    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey type) {
        // Activities that are not an AdActivity get nothing, since the reward amount comes from
        // AdActivity's config.
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;

            int coins = adActivity.getAdConfig().get(new JsonPrimitive(5), AdConfig.AdType.SHARE_LOCAL, AdConfig.ConfigKey.REWARD).getAsInt();
            String coinsText = activity.getString(R.string.earn_d_coins, coins);
            if (type == AdConfig.ConfigKey.BANNER) {
                // The banner path delegates to createView with the activity's container.
                createView(activity, adActivity.getContainer(), true);
            } else if (type == AdConfig.ConfigKey.INTERSTITIAL) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // replaces its extras; FLAG_IMMUTABLE stops the receiver from altering the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        activity,
                        0,
                        ShareActivityForRewardActivity.createIntent(activity, "app", null, null, "share-local-interstitial", null),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                InterstitialDialogFragment
                        .newInstance(
                                null,
                                activity.getString(R.string.share_the_fun),
                                coinsText,
                                activity.getString(R.string.share),
                                null,
                                -1,
                                null,
                                pendingIntent)
                        .showDialog(adActivity);
            }
        }
    }

    @Override
    public void hide(Activity activity) {

    }

    @Override
    public View createView(Activity activity, ViewGroup container, boolean isBanner) {
        if (activity instanceof AdActivity) {
            AdActivity adActivity = (AdActivity) activity;

            int coins = adActivity.getAdConfig().get(new JsonPrimitive(5), AdConfig.AdType.SHARE_LOCAL, AdConfig.ConfigKey.REWARD).getAsInt();
            String coinsText = activity.getString(R.string.earn_d_coins, coins);
            BannerHolder holder = new BannerHolder(activity, container, isBanner);
            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(ShareActivityForRewardActivity.createIntent(activity, "app", null, null, "share-local-banner", null));
                }
            });
            // getApplicationIcon throws NameNotFoundException if the package lookup fails; the
            // holder's root is then returned without bound content.
            try {
                holder.bindImage(
                        activity.getString(R.string.share_the_fun),
                        activity.getPackageManager().getApplicationIcon(activity.getApplicationContext().getPackageName()),
                        coinsText,
                        null
                );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return holder.getRoot();
        } else {
            // Without an AdActivity there is no config for the reward text, so no view is made.
            return null;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey type) {
        // The ad type is ignored, so banner and interstitial share one cooldown.
        return isCooldownOver(activity);
    }

    public static boolean isCooldownOver(Context context) {
        // The default of 0 means a cooldown never started counts as over.
        long cooldown = PreferenceManager.getDefaultSharedPreferences(context).getLong(cooldownKey(context), 0);
        // The stored value is an end time, and it counts as over only once the current time is
        // strictly past it.
        return cooldown < System.currentTimeMillis();
    }

    private static String cooldownKey(Context context) {
        // The package name is part of the key, so each app package keeps its own cooldown, for
        // example "REWARDED_SHARE_COOLDOWN_" followed by that package name.
        return String.format(Locale.getDefault(), "REWARDED_SHARE_COOLDOWN_%s", context.getApplicationContext().getPackageName());
    }

    public static void startCooldown(AdActivity activity) {
        // End time = now + the configured cooldown, with one day in milliseconds passed as the
        // first argument; for example 86,400,000 ms makes isCooldownOver false until a day from
        // now.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(cooldownKey(activity), System.currentTimeMillis() + activity.getAdConfig().get(
                        new JsonPrimitive(DateUtils.DAY_IN_MILLIS),
                        AdConfig.AdType.SHARE_FACEBOOK,
                        AdConfig.ConfigKey.COOLDOWN)
                        .getAsLong())
                .apply();
    }
}
