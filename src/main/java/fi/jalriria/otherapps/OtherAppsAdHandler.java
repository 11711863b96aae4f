/*
 * Ad provider that promotes the other apps in place of third-party ads, for activities that are an
 * InventoryActivity. prepare stores the manager, queues a background refresh of the apps list and
 * pays out coins once for each listed app the user has installed. show and createView pick one
 * visible, not yet installed app by weighted random choice and present it. That app appears as a
 * banner or an interstitial dialog, or the full list page opens instead. prepare must run first,
 * since it is the only place the manager is set.
 */
package fi.jalriria.otherapps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fi.jalriria.adapters.AdProvider;
import fi.jalriria.adapters.AdProviderFactory;
import fi.jalriria.adapters.ContainerHolder;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.interstitial.InterstitialDialogFragment;
import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.system.SystemChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OtherAppsAdHandler implements AdProvider {

    /**
     * Assigned only in prepare; pickRandomItem reads it, so show, createView and canShow depend on
     * prepare having run.
     */
    private OtherAppsManager manager;

    @Override
    public void prepare(Activity activity, AdProviderFactory factory) {
        if (activity instanceof InventoryActivity) {
            InventoryActivity ia = (InventoryActivity) activity;
            manager = (OtherAppsManager) factory;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Time of the last queued refresh, 0 by default, so the first prepare queues one.
            long prev = prefs.getLong("last_ad_update_ms", 0);
            long now = System.currentTimeMillis();

            // Refresh the apps list in the background at most once an hour
            if (Math.abs(now - prev) > DateUtils.HOUR_IN_MILLIS) {
                // WorkManager holds the job until a network connection is available.
                OneTimeWorkRequest updateRequest = new OneTimeWorkRequest.Builder(AppsUpdateWorker.class).setConstraints(
                        new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                ).build();

                WorkManager.getInstance().enqueue(updateRequest);
                // The time is recorded when the request is queued, not when the refresh succeeds.
                prefs.edit().putLong("last_ad_update_ms", now).apply();
            }

            int toReward = claimRewards(activity, manager.getCategories());

            if (toReward > 0) {
                ia.getInventory().addCoins(toReward);
            }
        }
    }

    /**
     * Adds up the rewards of listed apps that are installed, carry a positive reward and are not
     * yet marked rewarded. Each app is marked as it is counted, so a later call skips it. Example:
     * installed apps with rewards 50 and 20, where the 20 one is already marked, return 50.
     */
    private int claimRewards(Activity activity, List<ApplicationCategory> categories){

        int toReward = 0;

        for (ApplicationCategory category : categories) {
            for (ApplicationItem app : category.getApps()) {
                String pkg = app.getPackageName();

                // This app's own entry is skipped, since it is always installed.
                if (!pkg.equals(activity.getApplication().getPackageName())) {

                    if (app.getReward() > 0 && SystemChecks.isPackageInstalled(activity, pkg)) {
                        if (!OtherAppsActivity.isRewarded(activity, pkg)) {
                            toReward += app.getReward();
                            OtherAppsActivity.markRewarded(activity, pkg);
                        }

                    }
                }
            }
        }

        return toReward;
    }

    @Override
    public void show(Activity activity, AdConfig.ConfigKey key) {
        if (activity instanceof InventoryActivity) {
            InventoryActivity ia = (InventoryActivity) activity;
            // This pick only checks that a candidate exists; the banner path picks again inside
            // createView.
            final ApplicationItem item = pickRandomItem(ia);

            if (item != null) {
                if (key == AdConfig.ConfigKey.BANNER) {
                    createView(activity, ((ContainerHolder) ia).getContainer(), true);
                } else if (key == AdConfig.ConfigKey.INTERSTITIAL) {

                    // Half of the time show a single app as an interstitial,
                    // the other half open the page listing all apps
                    if (Math.random() < 0.5) {
                        String packageName = item.getPackageName();

                        boolean installed = SystemChecks.isPackageInstalled(activity, packageName);

                        // The dialog shows reward text only for a positive reward on an app that
                        // is neither installed nor already rewarded; otherwise it gets an empty
                        // string.
                        boolean showReward = item.getReward() > 0
                                && !installed
                                && !OtherAppsActivity.isRewarded(activity, packageName);

                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot
                        // and replaces its extras with this app's intent; FLAG_IMMUTABLE keeps
                        // others from altering it.
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, OtherAppsActivity.getLaunchOrInstallIntent(activity, item), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        InterstitialDialogFragment.newInstance(
                                item.getName(),
                                activity.getString(R.string.install_for_free),
                                showReward ? activity.getString(R.string.earn_d_coins, item.getReward()) : "",
                                activity.getString(installed ? R.string.open : R.string.download),
                                item.getYoutube(),
                                -1,
                                item.getIcon(),
                                pendingIntent).showDialog((AppCompatActivity) activity);

                    } else {
                        activity.startActivity(OtherAppsActivity.createIntent(activity));
                    }

                }
            }

        }
    }

    @Override
    public View createView(final Activity activity, ViewGroup container, boolean attach) {
        if (activity instanceof InventoryActivity) {
            InventoryActivity ia = (InventoryActivity) activity;
            final ApplicationItem item = pickRandomItem(ia);

            if (item != null) {
                BannerHolder holder = new BannerHolder(activity, container, attach);
                holder.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OtherAppsActivity.launchApp(activity, item);
                    }
                });

                // The coin text is always set, and it shows 0 once the package has been marked
                // rewarded.
                holder.bindImageUrl(
                        item.getName(),
                        item.getIcon(),
                        activity.getString(R.string.earn_d_coins, OtherAppsActivity.isRewarded(activity, item.getPackageName()) ? 0 : item.getReward()),
                        null
                );

                return holder.getRoot();
            }
        }

        // null when the activity is not an InventoryActivity or no app was picked.
        return null;
    }

    // Picks a random visible app that is not installed yet; apps shown fewer times
    // and apps from this app's own category are more likely to be picked
    public ApplicationItem pickRandomItem(InventoryActivity ia) {

        // One roll in [0, 1), matched below against the apps' shares laid end to end.
        double roll = Math.random();

        List<ApplicationCategory> categories = manager.getCategories();
        ApplicationCategory selfCategory = OtherAppsManager.findCategoryForPackage(categories, ia.getApplicationContext().getPackageName());

        Map<ApplicationItem, Double> showProbabilities = new HashMap<>();

        double total = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ia);

        for (ApplicationCategory category : categories) {

            boolean isSelfCategory = selfCategory != null && selfCategory.equals(category);

            for (ApplicationItem app : category.getApps()) {
                String pkg = app.getPackageName();

                if (!SystemChecks.isPackageInstalled(ia, pkg)) {
                    if (!app.isHide()) {
                        int probability;

                        String key = String.format(Locale.getDefault(), "TIMES_%s_SHOWN", pkg);
                        int timesShown = prefs.getInt(key, 0);

                        if (isSelfCategory) {
                            // Lower weights become more likely after the inversion below, so with
                            // equal show counts an own-category app is ten times as likely as
                            // another.
                            probability = timesShown + 1;
                        } else {
                            probability = (timesShown + 1) * 10;
                        }

                        showProbabilities.put(app, (double) probability);

                        total += probability;
                    }
                }
            }
        }

        // Each weight w becomes total / w, so an app's share is proportional to 1 / w. Example: an
        // own-category app with weight 1 and another with weight 10 (total 11) get inverses 11 and
        // 1.1 and shares of about 0.91 and 0.09.
        double inverseTotal = 0;

        for (Map.Entry<ApplicationItem, Double> entry : showProbabilities.entrySet()) {
            double weight = entry.getValue();
            double prob = weight / total;
            double inverse = 1 / prob;

            entry.setValue(inverse);

            inverseTotal += inverse;
        }

        double sum = 0.0;

        // Shares are laid out from 0 in map iteration order, and the entry whose range contains
        // roll is picked.
        for (Map.Entry<ApplicationItem, Double> entry : showProbabilities.entrySet()) {
            double inverse = entry.getValue();

            double share = inverse / inverseTotal;

            if (roll >= sum && roll < sum + share) {
                return entry.getKey();
            }

            sum += share;
        }


        // Reached when the map is empty, because no visible, not installed app exists.
        return null;
    }

    @Override
    public boolean canShow(Activity activity, AdConfig.ConfigKey key) {
        if (activity instanceof InventoryActivity) {
            InventoryActivity ia = (InventoryActivity) activity;

            // Runs a full random pick, so true needs at least one visible app that is not
            // installed.
            return pickRandomItem(ia) != null;
        }

        return false;
    }

    @Override
    public void initialize(Context context) {
        // No-op
    }

    @Override
    public void preload(Activity activity) {
        // No-op
    }

    @Override
    public void hide(Activity activity) {
        // No-op
    }

    @Override
    public void release() {
        // No-op
    }
}
