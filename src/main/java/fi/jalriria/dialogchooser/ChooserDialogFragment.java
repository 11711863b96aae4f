/*
 * Shows a dialog listing this app's own activities that answer the action from getIntentAction,
 * lets the user pick one, and hands the outcome to the subclass. onCreateDialog queries the
 * package manager, drops entries named in the filter_activitys argument, entries whose
 * application_dependency package is not installed and entries from other packages, then sorts the
 * rest by their order meta-data and feeds them to a RecyclerView adapter. A tap opens the purchase
 * flow for a locked premium entry, asks for permissions first through PermissionActivity, or
 * launches the entry directly. onActivityResult maps request codes back to list positions. The
 * host activity must be an InventoryActivity, since onCreateDialog casts to it, and it pushes
 * premium changes here while the fragment is resumed.
 */
package fi.jalriria.dialogchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.intents.Intents;
import fi.jalriria.utils.PackageUtils;
import fi.jalriria.inventoryactivity.InventoryActivity;
import fi.jalriria.permissions.PermissionActivity;
import fi.jalriria.play_iap.Ids;
import fi.jalriria.play_iap.Layouts;
import fi.jalriria.play_iap.Strings;
import fi.jalriria.play_iap.Styles;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply the action, title, extras, result handling and close handling; everything else
 * is shared.
 */
public abstract class ChooserDialogFragment extends DialogFragment implements InventoryActivity.PremiumListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<ChooserViewHolder> adapter;
    /**
     * Filled and sorted in onCreateDialog. The adapter, launchChoice and onActivityResult all
     * index into it, so a list position is also the offset used in request codes.
     */
    private List<ResolveInfo> resolveInfos;

    public class ChooserViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private ImageView icon;
        private ImageView premiumLock;

        public ChooserViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(Ids.icon);
            label = (TextView) itemView.findViewById(Ids.title);
            premiumLock = (ImageView) itemView.findViewById(Ids.premiumIcon);

        }

        /**
         * Uses the icon of the application named by application_dependency when that meta-data is
         * present, else the activity's own icon; if the package lookup fails the icon view keeps
         * whatever drawable it already had.
         */
        public void bind(ResolveInfo info, boolean premium) {
            Bundle metaData = info.activityInfo.metaData;
            String applicationDependency = null;
            if (metaData != null) {
                applicationDependency = metaData.getString("application_dependency", null);
            }

            if (applicationDependency != null) {

                try {
                    icon.setImageDrawable(ChooserDialogFragment.this.getActivity().getPackageManager().getApplicationIcon(applicationDependency));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                icon.setImageDrawable(info.loadIcon(ChooserDialogFragment.this.getActivity().getPackageManager()));
            }

            // Example: premium meta-data true with premium false gives canUse false, alpha 0.5 and
            // a visible lock; without meta-data requiresPremium is false, so the row is always
            // usable.
            final boolean requiresPremium = metaData != null && metaData.getBoolean("premium", false);
            final boolean canUse = !requiresPremium || premium;
            itemView.setAlpha( canUse ? 1f : .5f);
            premiumLock.setVisibility(canUse ? View.GONE : View.VISIBLE);

            label.setText(info.loadLabel(ChooserDialogFragment.this.getActivity().getPackageManager()));
        }

    }

    /**
     * Posts the rebind to the UI thread, where adapter notifications must run; with no attached
     * activity the change is ignored, and the resume observer notifies the adapter again anyway.
     */
    @Override
    public void onPremiumStatusChanged(boolean premium) {
        final Activity activity = getActivity();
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

    public void showInActivity(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), "choose-skin-base-dialog-fragment");
    }

    public void showInFragment(Fragment fragment) {
        x2(fragment, "choose-skin-base-dialog-fragment", 0);
    }

    /**
     * Lets the subclass react before the dialog goes; onActivityResult reaches this after any
     * result from a launched choice.
     */
    @Override
    public void dismissAllowingStateLoss() {
        onChooserClosed();
        super.dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        InventoryActivity activity = (InventoryActivity) getActivity();
        PackageManager pm = activity.getPackageManager();

        Intent intent = new Intent(getIntentAction());
        // GET_META_DATA is needed, or activityInfo.metaData would be null and every premium,
        // order, permission and dependency check would fall to its default; MATCH_DEFAULT_ONLY
        // keeps only activities declaring the DEFAULT category.
        resolveInfos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_META_DATA);

        // Removing through the iterator lets entries be dropped while walking the list; an entry
        // goes if its class name is in the filter list, its dependency package is missing, or it
        // belongs to another package.
        Iterator<ResolveInfo> iterator = resolveInfos.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            List<String> filters = null;
            final Bundle arguments = getArguments();
            if (arguments != null) {
                filters = arguments.getStringArrayList("filter_activitys");
                if (filters != null && filters.contains(info.activityInfo.name)) {
                    iterator.remove();
                    continue;
                }
            }

            Bundle metaData = info.activityInfo.metaData;
            if (metaData != null) {
                String applicationDependency = metaData.getString("application_dependency", null);
                if (applicationDependency != null && !PackageUtils.isInstalled(getActivity(), applicationDependency)) {
                    iterator.remove();
                    continue;
                }
            }

            // Keeps only activities from this app's package, so another app answering the same
            // action never appears.
            if (!info.activityInfo.applicationInfo.packageName.equals(activity.getApplicationContext().getPackageName())) {
                iterator.remove();
            }
        }

        // Collections.sort is stable, so entries with equal order, including those without order
        // meta-data, which count as 0, keep the query's order. Example: orders 5, none and -1 sort
        // as -1, none, 5.
        Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo skin1, ResolveInfo skin2) {
                int orderSkin1 = skin1.activityInfo.metaData != null ? skin1.activityInfo.metaData.getInt("order", 0) : 0;
                int orderSkin2 = skin2.activityInfo.metaData != null ? skin2.activityInfo.metaData.getInt("order", 0) : 0;
                return compareOrder(orderSkin1, orderSkin2);
            }
        });

        final LayoutInflater inflater = LayoutInflater.from(activity);
        View inflate = inflater.inflate(Layouts.dialogChooser, null);

        TextView titleView = (TextView) inflate.findViewById(Ids.title);
        titleView.setText(getTitleText());

        recyclerView = (RecyclerView) inflate.findViewById(Ids.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter reads resolveInfos directly, so its item count and rows always follow the
        // filtered, sorted list.
        adapter = new RecyclerView.Adapter<ChooserViewHolder>() {
            @Override
            public void onBindViewHolder(ChooserViewHolder holder, int i) {
                // The position is captured by the click listener, which later uses it for
                // launchChoice and for the 8900-based permission request code.
                final int position = holder.getAdapterPosition();
                final ResolveInfo resolveInfo = resolveInfos.get(position);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle metaData = resolveInfo.activityInfo.metaData;
                        // Without meta-data an entry can require neither premium nor permissions,
                        // so it launches straight away.
                        if (metaData == null) {
                            launchChoice(position);
                            return;
                        }

                        final boolean requiresPremium = metaData.getBoolean("premium", false);
                        // Premium is checked again at tap time, so a purchase made after binding
                        // unlocks the entry even before the row is rebound.
                        final boolean canUse = !requiresPremium || activity.isPremium();
                        if (!canUse) {
                            final Context context = ChooserDialogFragment.this.getContext();
                            if (context != null) {
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                firebaseAnalytics.logEvent("premium_skin_action", new Bundle());
                            }
                            startActivity(Intents.get().createPurchaseIntent(activity, activity.getAdConfig().getPremiumSkuId()));
                            return;
                        } else {
                            // Both string-array resource ids must be present; if either is
                            // missing, read as -1, the permission step is skipped and the entry
                            // launches directly.
                            final int permissionsResId = metaData.getInt("required_permissions", -1);
                            final int permissionMotivesResId = metaData.getInt("permission_morales", -1);
                            if (permissionsResId == -1 || permissionMotivesResId == -1) {
                                launchChoice(position);
                                return;
                            }

                            final String[] permissions = ChooserDialogFragment.this.getResources().getStringArray(permissionsResId);
                            final String[] permissionMorales = ChooserDialogFragment.this.getResources().getStringArray(permissionMotivesResId);
                            // The result comes back as 8900 + position, and onActivityResult then
                            // launches that same entry whatever the permission result; for example
                            // position 2 uses 8902.
                            startActivityForResult(PermissionActivity.createIntent(ChooserDialogFragment.this.getActivity(), permissions, permissionMorales), position + 8900);
                        }
                    }
                });
                // Reruns after every notifyDataSetChanged, so dimming and locks follow the current
                // premium state.
                holder.bind(resolveInfos.get(i), activity.isPremium());
            }

            @Override
            public ChooserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(Layouts.chooserItem, viewGroup, false);
                return new ChooserViewHolder(inflate);
            }

            @Override
            public int getItemCount() {
                return resolveInfos.size();
            }
        };
        recyclerView.setAdapter(adapter);


        // The fragment listens for premium changes only between resume and pause; resume also
        // rebinds the rows, since premium may have changed while paused.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void pause() {
                activity.removePremiumListener(ChooserDialogFragment.this);
            }
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void resume() {
                activity.addPremiumListener(ChooserDialogFragment.this);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return new AlertDialog.Builder(getActivity(), Styles.dialogTheme).setView(inflate)
                .setNegativeButton(Strings.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onChooserClosed();
                    }
                })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                onChooserClosed();
                            }
                        }).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onChooserClosed();
        super.onCancel(dialog);
    }

    /**
     * Builds an explicit intent from the entry's package and class, copies the subclass's extras
     * when not null, and starts it for a result with code 7900 + position, for example 7903 for
     * the fourth entry.
     */
    private void launchChoice(int position) {
        ResolveInfo resolveInfo = resolveInfos.get(position);
        Intent intent = new Intent();
        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        Bundle extras = getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, position + 7900);
    }

    // Request codes 7900 + index come from a launched choice, 8900 + index from its permission request
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both ranges are bounded by the list size and stay apart only while there are at most
        // 1000 entries: 7900 + 1000 reaches 8900. Any result from a choice calls dismissAllowingStateLoss, but
        // onChoiceResult sees only RESULT_OK.
        if (requestCode >= 7900 && requestCode < 7900 + resolveInfos.size()) {
            if (resultCode == Activity.RESULT_OK) {
                onChoiceResult(requestCode, resultCode, data);
            }
            dismissAllowingStateLoss();
        } else if (requestCode >= 8900 && requestCode < resolveInfos.size() + 8900) {
            // Subtracting the base gives the list position back: 8902 launches entry 2.
            launchChoice(requestCode - 8900);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from the cancel button, the dialog's cancel listener, onCancel and dismissAllowingStateLoss.
     * Implementations should expect more than one call for a single closing.
     */
    protected abstract void onChooserClosed();

    /**
     * Action used to query candidate activities; each entry must declare it with the DEFAULT
     * category to be found.
     */
    protected abstract String getIntentAction();

    protected abstract String getTitleText();

    /**
     * Copied into every launched choice; null adds no extras.
     */
    protected abstract Bundle getExtras();

    /**
     * Receives only RESULT_OK results; requestCode still carries the 7900 base, so subtracting
     * 7900 gives the list position.
     */
    protected abstract void onChoiceResult(int requestCode, int resultCode, Intent data);

    /**
     * A three-way comparison instead of subtraction, so extreme order values cannot wrap:
     * Integer.MIN_VALUE minus 1 would overflow to a positive result.
     */
    private int compareOrder(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 :  1);
    }

}
