/*
 * Screen that lists the other apps grouped by category, with a title row for each category
 * followed by its non-hidden apps. It takes the shared OtherAppsManager from the application and
 * subscribes to its change callback, so a refreshed list is pushed into the adapter. It drops that
 * subscription in onDestroy. Tapping an app row opens the app if it is installed, or its store
 * page otherwise. The static helpers for launch intents and for the per-package rewarded flag are
 * also used by OtherAppsAdHandler, so both share the same preference keys.
 */
package fi.jalriria.otherapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.jalriria.adapters.ProviderFactoryLookup;
import fi.jalriria.adconfig.AdConfig;
import fi.jalriria.banner.BannerHolder;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.play_iap.R;
import fi.jalriria.system.SystemChecks;

import java.util.ArrayList;
import java.util.List;

public class OtherAppsActivity extends AppCompatActivity {

    /**
     * Application-wide manager; its listener points at this activity only between onCreate and
     * onDestroy.
     */
    private OtherAppsManager appsManager;
    private AppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstial_list);
        RecyclerView recycler = findViewById(R.id.apps_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        adapter = new AppsAdapter();
        // The application must implement ProviderFactoryLookup and return an OtherAppsManager for
        // OTHER_APPS, or these casts throw.
        appsManager = (OtherAppsManager) ((ProviderFactoryLookup) getApplication()).getFactory(AdConfig.AdType.OTHER_APPS);
        // The listener is set before the categories are read, so an update arriving after this
        // point still reaches the adapter.
        appsManager.setListener(new OtherAppsManager.OnAppsChangedListener() {
            @Override
            public void onAppsChanged() {
                adapter.setCategories(appsManager.getCategories());
            }
        });
        List<ApplicationCategory> categories = appsManager.getCategories();

        adapter.setCategories(categories);

        recycler.setAdapter(adapter);
        recycler.getAdapter().notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the long-lived manager from calling into this destroyed
        // activity's adapter.
        appsManager.setListener(null);

        super.onDestroy();
    }

    public static void launchApp(Context context, ApplicationItem item) {
        context.startActivity(getLaunchOrInstallIntent(context, item));
    }

    /**
     * For an installed app with a launcher activity the package manager supplies the launch intent.
     * Otherwise a store intent is built, passing this app's own list entry name, or null when this
     * app is not listed.
     */
    public static Intent getLaunchOrInstallIntent(Context context, ApplicationItem item) {
        if (SystemChecks.isPackageInstalled(context, item.getPackageName())
                && context.getPackageManager().getLaunchIntentForPackage(item.getPackageName()) != null) {
            return context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
        } else {
            OtherAppsManager manager = (OtherAppsManager) ((ProviderFactoryLookup) context.getApplicationContext())
                    .getFactory(AdConfig.AdType.OTHER_APPS);

            List<ApplicationCategory> categories = manager.getCategories();
            ApplicationItem ownItem = OtherAppsManager.findItemByPackage(categories, context.getApplicationContext().getPackageName());

            return IntentFactoryHolder.getIntentFactory()
                    .createStoreIntent(item.getPackageName(), "app", ownItem != null ? ownItem.getName() : null, null, "other-apps", null);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, OtherAppsActivity.class);
    }

    /**
     * The flag is stored per package as "rewarded_" plus the package name and defaults to false.
     */
    public static boolean isRewarded(Context context, String app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("rewarded_" + app, false);
    }

    /**
     * Sets the flag to true; claimRewards in OtherAppsAdHandler calls this as it grants coins, so
     * each package pays out once.
     */
    public static void markRewarded(Context context, String app) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("rewarded_" + app, true).apply();
    }

    /**
     * Receives adapter positions from BannerViewHolder clicks; title rows use CategoryViewHolder,
     * which sets no click handler, so these positions are app rows.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            ApplicationItem item = adapter.getItem(position);

            launchApp(OtherAppsActivity.this, item);
            Log.d("OtherAppsActivity", item.toString());
        }
    };

    /**
     * Flattens the category list into one sequence of rows. sectionStarts holds the row index of
     * each category's title and itemCount the total number of rows; setCategories rebuilds both
     * together.
     */
    public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ApplicationCategory> categories;
        private int itemCount = 0;
        private List<Integer> sectionStarts = new ArrayList<>();

        /**
         * Example: categories with apps (visible, hidden, visible) and (visible) give
         * sectionStarts [0, 3] and itemCount 5, where rows 0 and 3 are titles and rows 1, 2 and 4
         * are apps.
         */
        public void setCategories(List<ApplicationCategory> categories) {
            this.categories = categories;
            sectionStarts.clear();
            itemCount = 0;

            // Each category takes one title row followed by its visible apps
            for (ApplicationCategory category : categories) {
                int sectionStart = itemCount;
                sectionStarts.add(sectionStart);
                itemCount++;

                for (ApplicationItem item : category.getApps()) {
                    if (!item.isHide()) {
                        itemCount++;
                    }
                }
            }

            notifyDataSetChanged();
        }

        public ApplicationItem getItem(int position) {
            int sectionIndex = getSectionIndex(position);
            // Offset from the title row, minus one for the title itself; in the example above, row
            // 4 gives 4 - 3 - 1 = 0, the first visible app of the second category.
            int itemIndex = position - sectionStarts.get(sectionIndex) - 1;

            int count = 0;

            // Hidden apps are skipped while counting, so itemIndex counts visible apps only,
            // matching how setCategories counted rows.
            for (ApplicationItem item : categories.get(sectionIndex).getApps()) {
                if (!item.isHide()) {
                    if (count++ == itemIndex) {
                        return item;
                    }
                }
            }

            // Reached for a title row, whose itemIndex of -1 never matches a count.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            int sectionIdx = getSectionIndex(position);

            // Type 0 is a category title and type 1 an app row; onCreateViewHolder uses the same
            // numbers.
            return position - sectionStarts.get(sectionIdx) == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(OtherAppsActivity.this);

            if (viewType == 0) {
                return new CategoryViewHolder(inflater.inflate(R.layout.view_category_title, parent, false));
            } else if (viewType == 1) {
                return new BannerViewHolder(inflater.inflate(R.layout.view_banner, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int sectionIdx = getSectionIndex(position);
            int sectionStart = sectionStarts.get(sectionIdx);

            if (position - sectionStart == 0) {
                ((CategoryViewHolder) holder).bind(categories.get(sectionIdx));
            } else {
                ApplicationItem item = getItem(position);

                // Install state is checked on each bind, so a row shows the device's state at the
                // time it is bound.
                boolean installed = SystemChecks.isPackageInstalled(OtherAppsActivity.this, item.getPackageName());
                // Reward text is shown only for apps that are neither installed nor already
                // rewarded.
                boolean showReward = !installed && !isRewarded(OtherAppsActivity.this, item.getPackageName());

                ((BannerViewHolder) holder).bind(item, installed, showReward);
            }
        }

        /**
         * Linear scan for the section whose start is at or below position and whose next start is
         * above it; any position from the last start onward maps to the last section.
         */
        public int getSectionIndex(int position) {
            for (int i = 0; i < sectionStarts.size() - 1; i++) {
                Integer current = sectionStarts.get(i);
                Integer next = sectionStarts.get(i + 1);

                if (position >= current && position < next) {
                    return i;
                }
            }

            return sectionStarts.size() - 1;
        }


        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Expects the root of the inflated title layout to be a TextView.
         */
        public void bind(ApplicationCategory category) {
            ((TextView) itemView).setText(category.getName());
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private BannerHolder appView;

        public BannerViewHolder(View itemView) {
            super(itemView);

            appView = new BannerHolder(itemView);
            appView.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position in the adapter at the moment of
                    // the click, not at bind time.
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }

        public void bind(ApplicationItem item, boolean installed, boolean showReward) {

            // The coin string is formatted with the item's reward; when no reward is due the text
            // passed is null.
            appView.bindImageUrl(item.getName(), item.getIcon(),
                    showReward ? itemView.getContext().getString(R.string.earn_d_coins, item.getReward()) : null,
                    null);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
