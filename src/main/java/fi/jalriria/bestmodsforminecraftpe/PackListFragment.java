/*
 * Lists the packs of one PackType through a PackAdapter that queries on a single-thread executor
 * and filters by the search text. A tap on a pack that still needs buying starts the purchase
 * screen. Otherwise a row tap opens the pack, and the options tap shows a popup whose install,
 * play or status item follows the stored install state. Playing a RESOURCE or SCHEMATIC pack first
 * asks for a world, then enqueues enable or build work; when it ends, the fragment offers to
 * launch the game or shows a failure toast. Ids needed across these round trips are saved in the
 * bundle, and install broadcasts refresh the matching row while the fragment is resumed.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import fi.jalriria.ads.AdFragment;
import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.Pack;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.appdata.PackFavoriteEntity;
import fi.jalriria.billing.ItemType;
import fi.jalriria.minecraft.MinecraftLauncherActivity;
import fi.jalriria.play_iap.R;
import fi.jalriria.purchase.PurchaseItemActivity;

import io.requery.sql.EntityDataStore;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the dialog listener so the success dialog shown from observeWork can launch the game
 * through onPositiveClicked.
 */
public class PackListFragment extends AdFragment implements AlertDialogFragment.AlertDialogListener {
    /**
     * Resolved from the fragment arguments and used as the type name in every analytics event
     * logged from this list.
     */
    private PackType packType;
    private RecyclerView recyclerView;
    private PackAdapter adapter;
    private LocalBroadcastManager broadcastManager;
    private ExecutorService executor;

    /**
     * This is used for remembering which pack is being purchased.
     */
    private int purchasingPackId;
    private boolean triedPurchase;

    /**
     * Holds the pack whose options popup was opened last. The menu listener, onActivityResult and
     * observeWork (when the work is enqueued) read it after control returns, so it is saved in the
     * bundle.
     */
    private int selectedPackId;
    /**
     * Holds the id of the last enqueued enable/build work until it finishes. It is saved so the
     * work can be observed again after the fragment is recreated.
     */
    private UUID workUuid;

    /**
     * Looks up the install named by the broadcast's install_id (-1 when the extra is absent) and
     * redraws its pack's row only if that row is currently bound; rows that are not bound pick up
     * the change when they bind again.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int installId = intent.getIntExtra("install_id", -1);
            final InstallEntity install = getDatabase().select(InstallEntity.class).where(InstallEntity.ID.eq(installId)).get().firstOrNull();
            if(install != null) {
                // The adapter's item ids are pack ids, as the click handlers below also assume, so
                // the install's pack id finds the row.
                final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(install.getPack().getId());
                if (viewHolder != null) {
                    adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pack_list, container, false);
        // The search menu of onCreateOptionsMenu is only shown when asked for.
        setHasOptionsMenu(true);
        // The restored work is observed before the adapter exists; LiveData calls back only once
        // the fragment is started, and by then recyclerView and adapter are set below.
        if(savedInstanceState != null) {
            // -1 is the default when no value was saved.
            purchasingPackId = savedInstanceState.getInt("PURCHASING_PACK_ID", -1);
            triedPurchase = savedInstanceState.getBoolean("tried_purchase", false);
            selectedPackId = savedInstanceState.getInt("selected_pack_id");
            workUuid = (UUID) savedInstanceState.getSerializable("work_uuid");

            observeWork();
        }
        broadcastManager = LocalBroadcastManager.getInstance(getContext());

        // Needs the argument written by newInstance; without it the -1 default makes values()[-1]
        // throw.
        packType = PackType.values()[getArguments().getInt("pack_type", -1)];
        recyclerView = view.findViewById(R.id.pack_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PackAdapter(getDatabase(), getAdManager(), getAdConfig(), packType);
        // A new executor is made for each view and shut down in onDestroyView().
        executor = Executors.newSingleThreadExecutor();
        adapter.setExecutor(executor);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new PackAdapter.PackClickListener() {
            @Override
            public void onPackClick(int position) {
                // The row's item id is the pack id, and the holder is looked up by position, so
                // the row must still be laid out when the click arrives.
                int packId = (int) recyclerView.findViewHolderForAdapterPosition(position).getItemId();
                PackEntity pack = getDatabase().select(PackEntity.class).where(PackEntity.ID.eq(packId)).get().firstOrNull();
                // A pack needs buying only when ads are off, prices are on, its sort order is
                // nonzero and no PACK purchase is recorded for its id. A pack with sort order 0
                // therefore always opens directly.
                if (!isAdsEnabled() && arePricesEnabled() && pack.getSortOrder() != 0 && !getAdManager().isPurchased(ItemType.PACK, packId)) {
                    logPackEvent(packType.name(), "request_purchase", pack.getId());
                    purchasePack(pack);
                } else {
                    logPackEvent(packType.name(), "open_pack", pack.getId());
                    startActivity(PackActivity.createIntent(getContext(), packId));
                }
            }

            @Override
            public void onFavoriteClick(int position) {
                int packId = (int) recyclerView.findViewHolderForAdapterPosition(position).getItemId();
                EntityDataStore<Object> dataStore = getDatabase();
                // Toggles the favorite: an existing favorite row for this pack id is deleted,
                // otherwise a new one linked to the pack is inserted.
                PackFavoriteEntity existingFavorite = dataStore.select(PackFavoriteEntity.class).where(PackFavoriteEntity.PACK_ID.eq(packId)).get().firstOrNull();
                if (existingFavorite != null) {
                    logPackEvent(packType.name(), "pack_favorite_removed", packId);
                    dataStore.delete(existingFavorite);
                } else {
                    logPackEvent(packType.name(), "pack_favorite_added", packId);
                    PackEntity pack = dataStore.select(PackEntity.class).where(PackEntity.ID.eq(packId)).get().firstOrNull();
                    PackFavoriteEntity packFavoriteEntity = new PackFavoriteEntity();
                    packFavoriteEntity.setPack(pack);
                    dataStore.insert(packFavoriteEntity);
                }
                // Redraws only the tapped row so it reflects the new favorite state.
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onOptionsClick(int position) {
                selectedPackId = ((int) recyclerView.findViewHolderForAdapterPosition(position).getItemId());
                EntityDataStore<Object> dataStore = getDatabase();
                PackEntity pack = dataStore.select(PackEntity.class).where(PackEntity.ID.eq(selectedPackId)).get().firstOrNull();
                // Uses the same purchase gate as onPackClick, so the options of an unbought pack
                // lead to the purchase screen instead of the popup.
                if (!isAdsEnabled() && arePricesEnabled() && pack.getSortOrder() != 0 && !getAdManager().isPurchased(ItemType.PACK, selectedPackId)) {
                    logPackEvent(packType.name(), "request_purchase", pack.getId());
                    purchasePack(pack);
                } else {
                    PackAdapter.PackViewHolder holder = (PackAdapter.PackViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    ImageView iconView = holder.getOptionsIcon();
                    // The popup is anchored on the row's options icon.
                    PopupMenu popup = new PopupMenu(getContext(), iconView);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Handles the three context items; returning false for any other item
                            // leaves the click unhandled.
                            int itemId = menuItem.getItemId();
                            if (itemId == R.id.install) {
                                logPackEvent(packType.name(), "install_requested", selectedPackId);
                                startActivity(DownloadActivity.createIntent(getContext(), selectedPackId));
                                return true;
                            } else if (itemId == R.id.play) {
                                logPackEvent(packType.name(), "play", selectedPackId);
                                // The pack's type is read as a PackType ordinal.
                                PackType selectedPackType = PackType.values()[pack.getPackType()];
                                // Example: a TEXTURE pack maps to RESOURCE, which uses a world, so
                                // world selection opens under request 7392 and onActivityResult
                                // continues from there. MAP and SKIN packs launch the game
                                // directly.
                                boolean usesWorld = selectedPackType.getCategory().getUsesWorld();
                                if (usesWorld) {
                                    Intent intent = WorldSelectionActivity.createIntent(getContext());
                                    startActivityForResult(intent, 7392);
                                } else {
                                    Intent mcActivityIntent = MinecraftLauncherActivity.createIntent(getContext());
                                    startActivity(mcActivityIntent);
                                }
                                return true;
                            } else if (itemId == R.id.status) {
                                // The status item only shows a label, so its click is consumed
                                // with no action.
                                return true;
                            }
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.pack_context_menu, menu);

                    // Update dynamic options
                    InstallEntity existingInstall =
                            dataStore.select(InstallEntity.class).where(InstallEntity.PACK_ID.eq(selectedPackId)).get().firstOrNull();

                    // A pack with no install record counts as NOT_STARTED; otherwise the stored
                    // state is read as an InstallState ordinal.
                    InstallState installState = InstallState.NOT_STARTED;
                    if (existingInstall != null) {
                        installState = InstallState.values()[existingInstall.getState()];
                    }

                    // At most one item is visible: install before any install starts, play when
                    // DONE, and the status label for any other state that has one. A state without
                    // a label leaves no visible item.
                    MenuItem installItem = menu.findItem(R.id.install);
                    boolean showInstall = installState == InstallState.NOT_STARTED;
                    installItem.setVisible(showInstall);

                    MenuItem playItem = menu.findItem(R.id.play);
                    boolean showPlay = installState == InstallState.DONE;
                    playItem.setVisible(showPlay);

                    MenuItem statusItem = menu.findItem(R.id.status);
                    boolean showStatus = !showInstall && !showPlay && installState.hasLabel();
                    statusItem.setVisible(showStatus);

                    if (showStatus) {
                        statusItem.setTitle(installState.getLabelRes());
                    }
                    popup.show();
                }
            }
        });
        adapter.queryAsync();
        return view;
    }

    /**
     * Starts the purchase screen for the pack under request 7391 and remembers its id, so
     * onActivityResult can open the pack once the purchase returns RESULT_OK. Storing the id after
     * the start call is enough because the result can only arrive later on the main thread.
     */
    private void purchasePack(Pack selectedPack) {
        Intent purchasePackIntent = PurchaseItemActivity.createIntent(getContext(),
                ItemType.PACK.ordinal(),
                selectedPack.getId(),
                1,
                selectedPack.getTitle(),
                selectedPack.getSortOrder());
        startActivityForResult(purchasePackIntent, 7391);
        purchasingPackId = selectedPack.getId();
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read in onCreateView; a null workUuid is saved and
        // restored as null.
        bundle.putInt("PURCHASING_PACK_ID", purchasingPackId);
        bundle.putBoolean("tried_purchase", triedPurchase);
        bundle.putInt("selected_pack_id", selectedPackId);
        bundle.putSerializable("work_uuid", workUuid);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pack_list_menu, menu);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // Without a SearchManager the search item is still inflated but gets no searchable info
        // and no query listener.
        if (searchManager != null) {
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            // Opens the search field expanded instead of as an icon.
            searchView.setIconified(false);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.setFilter(query);
                    logFilterEvent(packType.name(), query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every text change filters and logs, so each keystroke, and the empty string
                    // when the field is cleared, becomes a filter event.
                    adapter.setFilter(newText);
                    logFilterEvent(packType.name(), newText);
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause(), so install updates refresh rows only between
        // those calls.
        broadcastManager.registerReceiver(installReceiver, new IntentFilter("fi.jalriria.intent.action.ACTION_EXTRACT_STATUS_UPDATED"));
        // Queries again on every resume, in addition to the query made when the view is created.
        adapter.queryAsync();
    }

    @Override
    public void onPause() {
        broadcastManager.unregisterReceiver(installReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        executor.shutdown();
        adapter.close();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the world selection result. The pack is found again through selectedPackId,
        // which is restored from the bundle if the fragment was recreated meanwhile.
        if (requestCode == 7392) {
            if(resultCode == Activity.RESULT_OK) {
                String selectedWorldFolder = data.getStringExtra("SELECTED_WORLD_FOLDER");

                EntityDataStore<Object> dataStore = getDatabase();
                PackEntity pack = dataStore.select(PackEntity.class).where(PackEntity.ID.eq(selectedPackId)).get().firstOrNull();
                PackType selectedPackType = PackType.values()[pack.getPackType()];
                // RESOURCE packs get EnablePackWorker and SCHEMATIC packs get BuildingWorker. Only
                // these two categories use a world, so no other pack can start request 7392 from
                // the popup; any other category throws.
                if (selectedPackType.getCategory() == PackCategory.RESOURCE) {
                    // Replaces any earlier work id. observeWork then captures selectedPackId as
                    // the pack this work belongs to.
                    workUuid = EnablePackWorker.enqueue(pack.getId(), selectedWorldFolder).getId();
                    observeWork();
                } else if (selectedPackType.getCategory() == PackCategory.SCHEMATIC) {
                    InstallEntity installEntity =
                            dataStore.select(InstallEntity.class).where(InstallEntity.PACK_ID.eq(selectedPackId)).get().firstOrNull();
                    // Marks the install BUILDING before the worker runs, so the stored state is no
                    // longer DONE and the popup stops offering play meanwhile. An install record
                    // is expected here because play was only offered when it was DONE.
                    installEntity.setState(InstallState.BUILDING.ordinal());
                    dataStore.update(installEntity);

                    workUuid = BuildingWorker.enqueue(pack.getId(), selectedWorldFolder).getId();
                    observeWork();
                } else {
                    throw new RuntimeException("Unable to handle packType " + selectedPackType.toString());
                }

                // Success is logged with the selected pack's own type, while failure below uses
                // the list's type.
                logPackEvent(selectedPackType.name(), "pack_enable_success", selectedPackId);
            } else {
                // Any result other than RESULT_OK, including a cancelled selection, is logged as a
                // failure.
                logPackEvent(packType.name(), "pack_enable_failed", selectedPackId);
            }
            return;
        } else if (requestCode == 7391 && resultCode == Activity.RESULT_OK) {
            // Redirect to purchased item
            startActivity(PackActivity.createIntent(getContext(), purchasingPackId));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends one pack_list_event to Firebase Analytics with the type name, event name and pack id
     * as parameters.
     */
    public void logPackEvent(String packType, String eventType, int packId) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("pack_type", packType);
        bundle.putString("event_type", eventType);
        bundle.putInt("pack_id", packId);
        analytics.logEvent("pack_list_event", bundle);
    }



    /**
     * Sends the query text as typed under the list's type name.
     */
    public void logFilterEvent(String packType, String filter) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString("pack_type", packType);
        bundle.putString("filter", filter);
        analytics.logEvent("pack_list_filter_event", bundle);
    }



    /**
     * Observes with this fragment as lifecycle owner and reacts only once the work is finished.
     * Feedback appears only if the row of the pack selected when observing is on screen.
     */
    private void observeWork() {
        // Captured now so that a later options tap on another pack does not change which row the
        // result belongs to.
        final int workPackId = selectedPackId;
        if (workUuid != null) {
            // WorkManager.getInstance() with no argument returns the default instance. Because
            // this fragment is the lifecycle owner, the observer is removed when the fragment is
            // destroyed.
            WorkManager.getInstance().getWorkInfoByIdLiveData(workUuid).observe(this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo != null && workInfo.getState().isFinished()) {
                        // Clears workUuid only if it still names this work, so a newer enqueue
                        // that replaced it keeps its id and is still saved.
                        if (workInfo.getId().equals(workUuid)) {
                            workUuid = null;
                        }
                        // No dialog or toast appears when the pack's row is not bound, for example
                        // after scrolling it away.
                        final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(workPackId);
                        if (viewHolder != null) {
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                // Success asks whether to play; a yes answer reaches
                                // onPositiveClicked. FAILED and CANCELLED both lead to the toast
                                // below.
                                AlertDialogFragment.newInstance(R.string.success_would_you_like_to_play,
                                        R.string.yes,
                                        R.string.no)
                                        .showFromFragment(PackListFragment.this);
                            } else {
                                Toast.makeText(getContext().getApplicationContext(),
                                        R.string.failed_try_again,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                            adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPositiveClicked() {
        Intent mcActivityIntent = MinecraftLauncherActivity.createIntent(getContext());
        startActivity(mcActivityIntent);
    }

    @Override
    public void onNegativeClicked() {

    }

    @Override
    public void onNeutralClicked() {

    }

    /**
     * Stores the type as its ordinal, which onCreateView turns back into a PackType.
     */
    public static Fragment newInstance(PackType packType) {
        PackListFragment fragment = new PackListFragment();
        Bundle args = new Bundle();
        args.putInt("pack_type", packType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }
}
