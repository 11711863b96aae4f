/*
 * Base dialog that lists this app's own activities answering the subclass's intent action and
 * starts the one the user picks. onCreateDialog queries the package manager, drops filtered
 * entries, entries whose dependency is missing and entries from other packages, then sorts by an
 * order meta-data value and binds the list to a RecyclerView. A click leads to a purchase, a
 * permission request or a direct launch. Request codes are 8900 or 7900 plus the item index, so
 * onActivityResult can map each result back to the list. The host must be an InventoryActivity;
 * while resumed, the dialog listens for premium changes and redraws the lock state.
 */
package fi.jalriria.dialogchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.permissions.PermissionActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.system.SystemChecks;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class ChooserDialog extends DialogFragment implements InventoryActivity.PremiumStatusListener {

    /**
     * This is the filtered and sorted list. Its positions are the item indexes encoded in request
     * codes, so results map back through this same order.
     */
    private List<ResolveInfo> resolveInfos;
    private RecyclerView.Adapter<ItemHolder> adapter;
    private RecyclerView recyclerView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast throws ClassCastException unless the host activity is an InventoryActivity.
        final InventoryActivity activity = (InventoryActivity) getActivity();

        final PackageManager pm = activity.getPackageManager();
        Intent mainIntent = new Intent(getAction());
        // MATCH_DEFAULT_ONLY keeps only activities that declare the DEFAULT category.
        // GET_META_DATA is needed for the order, premium, dependency and permission keys read
        // below.
        int flags = PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_META_DATA;

        resolveInfos = pm.queryIntentActivities(mainIntent, flags);

        // Removal goes through the iterator, so the list can be pruned while it is being walked.
        for (Iterator<ResolveInfo> iterator = resolveInfos.iterator(); iterator.hasNext(); ) {
            ResolveInfo resolveInfo = iterator.next();

            if (getArguments() != null) {
                // Optional list of activity class names to exclude, matched against the full
                // activityInfo.name.
                List<String> filters = getArguments().getStringArrayList("filter_activitys");

                if (filters != null) {
                    if (filters.contains(resolveInfo.activityInfo.name)) {
                        iterator.remove();
                        continue;
                    }
                }
            }

            Bundle metaData = resolveInfo.activityInfo.metaData;
            if (metaData != null) {
                // An entry naming a package in application_dependency is hidden when that package
                // is not installed.
                String dependency = metaData.getString("application_dependency", null);

                if (dependency != null) {
                    if (!SystemChecks.isPackageInstalled(getActivity(), dependency)) {
                        iterator.remove();

                        continue;
                    }
                }
            }

            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // Only activities from this app's own package stay, whatever other apps answer the
            // same action.
            if (!packageName.equals(activity.getApplicationContext().getPackageName())) {
                iterator.remove();
            }
        }

        // Sorts ascending by the order meta-data, with a missing order counting as 0.
        // Collections.sort is stable, so equal orders keep the package manager's order. For
        // example, orders 5, none and -1 end up as -1, none, 5.
        Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo o1, ResolveInfo o2) {

                int order1 = 0;
                int order2 = 0;

                if (o1.activityInfo.metaData != null) {
                    order1 = o1.activityInfo.metaData.getInt("order", 0);
                }

                if (o2.activityInfo.metaData != null) {
                    order2 = o2.activityInfo.metaData.getInt("order", 0);
                }

                return compareOrder(order1, order2);
            }
        });

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_skin, null);

        TextView textView = view.findViewById(R.id.title);
        textView.setText(getTitle());

        recyclerView = view.findViewById(R.id.items);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter = new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_skin, parent, false);

                return new ItemHolder(view);
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                // The index captured here is the one that launchItem and both request-code offsets
                // use for this row.
                final int itemIndex = holder.getAdapterPosition();
                final ResolveInfo chosen = resolveInfos.get(itemIndex);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle metaData = chosen.activityInfo.metaData;

                        if (metaData != null) {
                            boolean premium = metaData.getBoolean("premium", false);

                            // A premium item tapped by a user without premium opens the purchase
                            // flow for the config's premium SKU instead of launching. After a
                            // purchase, the premium listener redraws the rows.
                            if (premium && !activity.isPremiumUser()) {
                                ChooserDialog.this.startActivity(IntentFactoryHolder.getIntentFactory().createPurchaseIntent(activity, activity.getAdConfig().getPremiumSkuId()));
                            } else {

                                // required_permissions and permission_morales name string-array
                                // resources, and -1 means a key is absent. If either key is
                                // missing, the item launches with no permission step.
                                int permissionsRes = metaData.getInt("required_permissions", -1);
                                int descriptionRes = metaData.getInt("permission_morales", -1);

                                if (permissionsRes != -1 && descriptionRes != -1) {
                                    String[] permissions = ChooserDialog.this.getResources().getStringArray(permissionsRes);
                                    String[] descriptions = ChooserDialog.this.getResources().getStringArray(descriptionRes);

                                    // Item index 3 gets request code 8903, and onActivityResult
                                    // subtracts 8900 to launch item 3 once the permission screen
                                    // returns.
                                    ChooserDialog.this.startActivityForResult(PermissionActivity.createIntent(ChooserDialog.this.getActivity(), permissions, descriptions), itemIndex + 8900);
                                    return;
                                }
                                launchItem(itemIndex);
                            }
                        } else {
                            launchItem(itemIndex);
                        }
                    }
                });

                holder.bind(resolveInfos.get(position), activity.isPremiumUser());
            }

            @Override
            public int getItemCount() {
                return resolveInfos.size();
            }
        };

        recyclerView.setAdapter(adapter);

        // The listener is registered only between resume and pause, so the activity does not call
        // back into a paused dialog. The refresh on resume catches any premium change made while
        // paused.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void resume() {
                activity.addPremiumListener(ChooserDialog.this);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void pause() {
                activity.removePremiumListener(ChooserDialog.this);
            }
        });

        return new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // onChooserCancelled also runs from onCancel and the overridden dismiss
                        // methods, so a subclass can receive it more than once for a single close.
                        onChooserCancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        onChooserCancelled();
                    }
                })
                .show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onChooserCancelled();

        super.onCancel(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // This is also the path taken after a launched item returns, so onChooserCancelled runs
        // after onItemResult as well.
        onChooserCancelled();

        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        onChooserCancelled();

        super.dismiss();
    }

    protected abstract void onChooserCancelled();

    protected abstract String getAction();

    protected abstract String getTitle();

    /**
     * Starts the chosen activity by explicit package and class name, adding the subclass's extras
     * when it supplies any. For example, item index 2 uses request code 7902.
     */
    private void launchItem(int itemIndex) {
        final ResolveInfo item = resolveInfos.get(itemIndex);

        Intent launchIntent = new Intent();
        launchIntent.setClassName(item.activityInfo.packageName, item.activityInfo.name);

        Bundle extras = getExtras();
        if (extras != null) {
            launchIntent.putExtras(extras);
        }

        startActivityForResult(launchIntent, itemIndex + 7900);
    }

    protected abstract Bundle getExtras();


    protected abstract void onItemResult(int requestCode, int resultCode, Intent data);

    // Request codes from 7900 come back from launched items, from 8900 from permission requests
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.crashlytics.android.Crashlytics.log("chooserDialogFramgnet requestCode: " + requestCode + " resultCode: " + resultCode);

        // Codes from 7900 up to, but not including, 7900 plus the list size are item launches.
        // Only RESULT_OK reaches onItemResult, but the dialog closes on any result. With 4 items,
        // 7903 is an item result and 7904 falls through to super.
        if (requestCode >= 7900 && requestCode < 7900 + resolveInfos.size()) {
            if (resultCode == Activity.RESULT_OK) {
                onItemResult(requestCode, resultCode, data);
            }
            dismissAllowingStateLoss();
        } else if (requestCode >= 8900 && requestCode < 8900 + resolveInfos.size()) {
            // A permission result launches its item whatever the result code is.
            launchItem(requestCode - 8900);
        }

        // Every result is forwarded, including codes this dialog has already handled.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void showDialog(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), "choose-skin-base-dialog-fragment");
    }

    public void addChooser(Fragment container) {
        // The container becomes the target fragment (request code 0), where getCallback finds it.
        setTargetFragment(container, 0);
        show(container.getParentFragmentManager(), "choose-skin-base-dialog-fragment");
    }

    /**
     * The target fragment when it implements the type, else the host activity when it does; may
     * be null.
     */
    protected <T> T getCallback(Class<T> type) {
        if (type.isInstance(getTargetFragment())) {
            return type.cast(getTargetFragment());
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    /**
     * The refresh is posted to the UI thread because the adapter must be touched there. It is
     * skipped when getActivity() yields null.
     */
    @Override
    public void onPremiumStatusChanged(boolean premium) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Holds the views for one row: the icon, the label and a lock shown on premium entries when
     * the user is not premium.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private ImageView lockView;

        public ItemHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            lockView = itemView.findViewById(R.id.lock);
        }

        public void bind(ResolveInfo resolveInfo, boolean premium) {
            Bundle metaData = resolveInfo.activityInfo.metaData;

            String dependency = null;

            if (metaData != null) {
                dependency = metaData.getString("application_dependency", null);
            }

            if (dependency != null) {
                try {
                    // An entry with a dependency shows that app's icon. If the package lookup
                    // fails, the icon view is left as it was.
                    Drawable drawable = ChooserDialog.this.getActivity().getPackageManager().getApplicationIcon(dependency);

                    iconView.setImageDrawable(drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                iconView.setImageDrawable(resolveInfo.loadIcon(ChooserDialog.this.getActivity().getPackageManager()));
            }

            // Entries not marked premium are always unlocked, and premium ones are unlocked only
            // for a premium user. Locked rows are drawn at half opacity with the lock visible.
            boolean isUnlocked = true;
            if (metaData != null && metaData.getBoolean("premium", false)) {
                isUnlocked = premium;
            }

            itemView.setAlpha(isUnlocked ? 1f : 0.5f);
            lockView.setVisibility(!isUnlocked ? View.VISIBLE : View.GONE);

            titleView.setText(resolveInfo.loadLabel(ChooserDialog.this.getActivity().getPackageManager()));
        }
    }

    /**
     * Gives the same result as Integer.compare, returning -1, 0 or 1. Comparing instead of
     * subtracting means extreme order values cannot overflow.
     */
    private int compareOrder(int order1, int order2) {
        if (order1 < order2) {
            return -1;
        } else if (order1 == order2) {
            return 0;
        } else {
            return 1;
        }
    }
}
