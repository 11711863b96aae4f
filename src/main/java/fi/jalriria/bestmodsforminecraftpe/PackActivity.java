/*
 * Loads a pack and its install row from the requery store on each resume, fills the detail views,
 * and then chooses the action buttons from the install state. Install, build and subscribe actions
 * go through startActivityForResult, and onActivityResult turns results into WorkManager jobs
 * whose ids are kept in workId. The screen is refreshed from three sources: a local extract-status
 * broadcast, a one-second DownloadManager poll while downloading, and the observer on the current
 * worker. Each refresh runs reloadPack and then updateActionState, in that order, because
 * updateActionState reads only the fields reloadPack sets.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.codemybrainsout.ratingdialog.RatingDialog;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.appdata.Download;
import fi.jalriria.appdata.Downloadable;
import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.Link;
import fi.jalriria.appdata.Pack;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.imageloader.ImageLoader;
import fi.jalriria.intents.IntentFactoryHolder;
import fi.jalriria.minecraft.MinecraftIntents;
import fi.jalriria.minecraft.MinecraftLauncherActivity;
import fi.jalriria.play_iap.R;

import io.requery.sql.RowCountException;
import io.requery.sql.EntityDataStore;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Detail screen for one pack. It shows install, build, play, uninstall and cancel actions driven
 * by the stored install state, and lists similar packs of the same type. Throughout this class,
 * pack.getPackType() holds a PackType ordinal and the install state holds an InstallState ordinal,
 * so reordering either enum changes the meaning of stored rows.
 */
public class PackActivity extends AdActivity implements AlertDialogFragment.AlertDialogListener {

    private ImageView cancelButton;
    private Button actionButton;
    private Button uninstallButton;
    private KenBurnsView packImageView;
    private TextView packNameTextView;
    private TextView packDescriptionTextView;
    /**
     * Id of the most recently enqueued worker (enable, build or uninstall). The cancel button and
     * the Build/Play check both look at this id, so enqueuing a new worker replaces what they
     * track.
     */
    private UUID workId;
    /**
     * Id of the last worker whose finished state observeWork has acted on. Comparing against it
     * keeps a toast or game launch from repeating when LiveData delivers the same finished value
     * again, for example after recreation.
     */
    private UUID finishedWorkId;
    private Button shareButton;
    private Button moreSimilarPacksButton;
    private LinearLayout similarPacksWrapper;
    private ProgressBar progressBar;

    /**
     * Derived by reloadPack from the install row, or NOT_STARTED when no row exists.
     * updateActionState reads this field rather than the database.
     */
    private InstallState packState;
    private ViewGroup progressWrapper;
    /**
     * The single scheduled polling Runnable, kept so it can be removed before a new one starts and
     * in onPause.
     */
    private Runnable progressPoller;
    /**
     * The no-argument Handler binds to the thread that creates it, here the main thread, so the
     * poller may touch views directly.
     */
    private Handler handler;
    private EntityDataStore<Object> dataStore;

    private Pack pack;
    /**
     * Install row for the pack, or null when none exists. Set by reloadPack and used by the
     * cancel, uninstall and polling code.
     */
    private InstallEntity installation;
    private int packId;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered only between onResume and onPause. Each broadcast re-reads the rows and rebinds
     * the buttons.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadPack();
            updateActionState();
        }
    };
    private ViewGroup actionButtonsWrapper;
    private ViewGroup sendFeedbackLayout;
    private ViewGroup reportNotWorkingLayout;
    /**
     * Counts preview images shown so far. loadPreviewImage takes it modulo the link count.
     */
    private int imageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setContentView(R.layout.activity_pack);

        // Reattach to the worker started before the activity was recreated, so its outcome still
        // refreshes the screen and shows the failure toast or the launch, unless already shown.
        if (savedInstanceState != null) {
            workId = (UUID) savedInstanceState.getSerializable("BUILD_UUID");
            finishedWorkId = (UUID) savedInstanceState.getSerializable("FINISHED_UUID");
            observeWork();
        }

        handler = new Handler();

        actionButton = findViewById(R.id.action_button);
        actionButtonsWrapper = findViewById(R.id.action_buttons_wrapper);
        progressBar = findViewById(R.id.progress_bar);
        progressWrapper = findViewById(R.id.progress_wrapper);
        cancelButton = findViewById(R.id.cancel_button);
        uninstallButton = findViewById(R.id.uninstall_button);
        packImageView = findViewById(R.id.pack_image_view);
        packNameTextView = findViewById(R.id.pack_name_text_view);
        packDescriptionTextView = findViewById(R.id.pack_description_text_view);
        shareButton = findViewById(R.id.share_button);
        moreSimilarPacksButton = findViewById(R.id.more_similar_packs_button);
        similarPacksWrapper = findViewById(R.id.similar_packs_wrapper);
        sendFeedbackLayout = findViewById(R.id.send_feedback_layout);
        reportNotWorkingLayout = findViewById(R.id.report_not_working_properly_layout);


        // The value is -1 when the extra is absent; createIntent writes this same key.
        packId = getIntent().getIntExtra("pack_id", -1);

        dataStore = getDataStore();


    }

    /**
     * Keeps the worker id, and the id of the worker whose outcome was shown, across recreation;
     * onCreate reads them back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("BUILD_UUID", workId);
        outState.putSerializable("FINISHED_UUID", finishedWorkId);
        super.onSaveInstanceState(outState);

    }

    /**
     * Re-reads the pack and its install row into pack, installation and packState. The pack row
     * must exist, since its title is read immediately.
     */
    private void reloadPack() {
        pack = dataStore.select(Pack.class)
                .where(PackEntity.ID.eq(packId))
                .get().firstOrNull();

        setTitle(pack.getTitle());

        // Reset first, so that after a download cancel deletes the install row the state reads as
        // NOT_STARTED instead of keeping the old value.
        packState = InstallState.NOT_STARTED;
        installation = dataStore.select(InstallEntity.class)
                .where(InstallEntity.PACK_ID.eq(pack.getId()))
                .get()
                .firstOrNull();
        if (installation != null) {
            packState = InstallState.fromOrdinal(installation.getState());
        }


    }

    /**
     * Shows either the progress area or the action buttons, then rebinds listeners for packState.
     * In-progress states get the cancel button, DONE gets Play/Build plus Uninstall, and any other
     * state gets Install. Listeners are replaced on each call, so repeated calls leave one handler
     * per button.
     */
    private void updateActionState() {
        progressWrapper.setVisibility(packState.isInProgress() ? View.VISIBLE : View.GONE);
        actionButtonsWrapper.setVisibility(packState.isInProgress() ? View.GONE : View.VISIBLE);
        if (packState.isInProgress()) {
            if (packState == InstallState.DOWNLOADING) {
                // The Download row links the install row to its DownloadManager id. Without it, no
                // polling starts and the bar keeps its last value.
                final Downloadable downloadable = dataStore.select(Download.class).where(Download.INSTALL_ID.eq(installation.getId())).get().firstOrNull();

                progressBar.setIndeterminate(false);
                if (downloadable != null) {
                    startProgressPolling(downloadable.getDownloadId());
                }
            } else {
                // Other in-progress states have no byte count to show.
                progressBar.setIndeterminate(true);
            }

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logPackEvent("cancel_download", packId);
                    // Download cancel removes the system download, then the Download and install
                    // rows, so the next reload reads NOT_STARTED. A RowCountException, raised when
                    // a delete affects an unexpected number of rows, is printed and the cancel
                    // continues.
                    if (packState == InstallState.DOWNLOADING) {
                        Download download = dataStore.select(Download.class).where(Download.INSTALL_ID.eq(installation.getId())).get().firstOrNull();
                        if (download != null) {
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            if (downloadManager != null) {
                                downloadManager.remove(download.getDownloadId());
                            }
                            try {
                                dataStore.delete(download);
                            } catch (RowCountException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            dataStore.delete(installation);
                        } catch (RowCountException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Worker cancel stops the tracked worker and sets the install row back to
                        // DONE, so the installed actions show again after the reload.
                        if (workId != null) {
                            WorkManager.getInstance().cancelWorkById(workId);
                            workId = null;
                        }
                        installation.setState(InstallState.DONE.ordinal());
                        dataStore.update(installation);
                    }
                    reloadPack();
                    updateActionState();
                }
            });
        } else if (packState == InstallState.DONE) {
            uninstallButton.setVisibility(View.VISIBLE);
            // Only SCHEMATIC packs need a build step before they are played.
            final boolean needsBuild = pack.getPackType() == PackType.SCHEMATIC.ordinal();

            if (needsBuild && workId != null) {

                // One-shot check: the observer removes itself after the first value. Playing is
                // offered only when the worker tracked by this activity succeeded and was no
                // uninstall; otherwise the button offers Build again.
                final LiveData liveData = WorkManager.getInstance(this).getWorkInfoByIdLiveData(workId);
                liveData.observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo status) {
                        liveData.removeObserver(this);
                        boolean installed = status != null && status.getState() == WorkInfo.State.SUCCEEDED
                                && !status.getTags().contains(UninstallWorker.class.getName());
                        bindInstalledActions(needsBuild, installed);
                    }
                });
            } else {
                // With no tracked worker, for example when the screen is opened anew, a schematic
                // pack shows Build and any other type shows Play.
                bindInstalledActions(needsBuild, false);
            }
        } else {
            uninstallButton.setVisibility(View.GONE);
            actionButton.setText(R.string.install);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Counts install rows in state DONE across all packs, not just this one.
                    int installedCount = dataStore.count(InstallEntity.class).where(InstallEntity.STATE.eq(InstallState.DONE.ordinal())).get().value();
                    // Free users can have at most 3 installed packs at a time
                    if (!isPremiumUser() && installedCount >= 3) {
                        String sku = getAdConfig().getPremiumSkuId();
                        Intent intent = IntentFactoryHolder.getIntentFactory().createSubscribeIntent(PackActivity.this, sku);
                        // onActivityResult handles result 7891: unless it is RESULT_OK, a dialog
                        // explains the three-pack limit.
                        startActivityForResult(intent, 7891);
                    } else {
                        logPackEvent("download", packId);
                        // When DownloadActivity returns RESULT_OK, result 7390 refreshes this
                        // screen.
                        startActivityForResult(DownloadActivity.createIntent(PackActivity.this, packId), 7390);
                    }
                }
            });
        }
    }

    /**
     * The label reads Build only for a schematic not confirmed installed, but the click goes to
     * the game only when installed is true. With needsBuild and installed both false, the label
     * says Play while the click runs the build branch. That branch opens world selection (result
     * 7392) for world-using categories and otherwise starts the launcher.
     */
    private void bindInstalledActions(final boolean needsBuild, final boolean installed) {
        actionButton.setText((needsBuild && !installed) ? R.string.build : R.string.play);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installed) {
                    logPackEvent("play", packId);
                    startActivity(MinecraftLauncherActivity.createIntent(PackActivity.this));
                } else {
                    logPackEvent("build", packId);
                    PackType type = PackType.values()[pack.getPackType()];
                    if (type.getCategory().getUsesWorld()) {
                        startActivityForResult(WorldSelectionActivity.createIntent(PackActivity.this), 7392);
                    } else {
                        startActivity(MinecraftLauncherActivity.createIntent(PackActivity.this));
                    }
                }
            }
        });

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logPackEvent("uninstall", packId);
                // The state is written before the worker is enqueued, so a reload during the
                // uninstall reads UNINSTALLING. observeWork refreshes the screen when the worker
                // finishes and does not launch the game, because of the UninstallWorker tag.
                installation.setState(InstallState.UNINSTALLING.ordinal());
                dataStore.update(installation);

                workId = UninstallWorker.enqueue(installation.getId()).getId();
                observeWork();
            }
        });
    }

    /**
     * Fills the static views, rebuilds the similar-pack strip and ends with updateActionState. It
     * runs on every onResume after reloadPack, so pack must already be loaded.
     */
    private void bindPack() {
        if (pack.getLinks().size() > 1) {
            // Cycle through the pack's images
            packImageView.setTransitionListener(new KenBurnsView.TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    loadPreviewImage(pack);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    //Nothing to do
                }
            });
        }
        // Loads the first image now; with more than one link, each finished pan loads the next
        // image.
        loadPreviewImage(pack);

        packNameTextView.setText(pack.getTitle());
        packDescriptionTextView.setText(pack.getDescription());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logPackEvent("share", packId);
                startActivity(IntentFactoryHolder.getIntentFactory().createShareIntent(PackActivity.this, getApplicationContext().getPackageName(), "app", null, null, "pack-share", null));
            }
        });

        moreSimilarPacksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logPackEvent("view_similar_packs", packId);
                startActivity(PackListActivity.createIntent(PackActivity.this, PackType.values()[pack.getPackType()]));
            }
        });

        // Candidates for the similar list are the packs whose PACK_TYPE equals this pack's
        // type.
        List<PackEntity> list = dataStore
                .select(PackEntity.class)
                .where(PackEntity.PACK_TYPE.eq(pack.getPackType()))
                .get()
                .toList();

        // Cleared first because bindPack runs on each resume and would otherwise append another 16
        // entries.
        similarPacksWrapper.removeAllViews();
        // Seeding with the pack id makes the 16 picks identical each time this pack is shown.
        // Picks are with replacement, so a pack, this one included, can appear more than once.
        Random random = new Random(pack.getId());
        for (int i = 0; i < 16; i++) {

            ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_similar_pack, similarPacksWrapper, false);

            final ImageView imageView = view.findViewById(R.id.pack_image_view);
            TextView nameView = view.findViewById(R.id.pack_name_text_view);
            // nextInt needs a positive bound. The list holds this pack whenever its row is stored
            // under this type.
            final Pack similarPack = list.get(random.nextInt(list.size()));
            final Circle placeholder = new Circle();
            // The spinner runs until the bitmap arrives. On failure it keeps running, because
            // onBitmapFailed does nothing.
            placeholder.start();
            imageView.setImageDrawable(placeholder);
            nameView.setText(similarPack.getTitle());
            // Only the first link's image is used for a similar pack.
            ImageLoader.loadWithFallbacks(Picasso.get(), getAdConfig().getUrls(similarPack.getLinks().get(0).getName()), new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setImageBitmap(bitmap);
                    placeholder.stop();

                }

                @Override
                public void onPrepareLoad(Drawable errorDrawable) {

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }
            }, imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int similarPackId = similarPack.getId();
                    // Opens another PackActivity on top of this one, and the event logs the
                    // similar pack's id.
                    startActivity(createIntent(PackActivity.this, similarPackId));
                    logPackEvent("open_pack", similarPackId);
                }
            });

            similarPacksWrapper.addView(view);
        }

        sendFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string reaches logFeedback together with the submitted comment.
                showFeedbackDialog("pack_feedback");
                logPackEvent("open_feedback_form", packId);
            }
        });

        reportNotWorkingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog("pack_not_working");
                logPackEvent("open_pack_not_working_form", packId);
            }
        });


        updateActionState();
    }

    /**
     * Opens a rating dialog whose form submission logs the comment under feedbackType and thanks
     * the user. The bar is set to one star after show().
     */
    private void showFeedbackDialog(final String feedbackType) {

        RatingDialog dialog = new RatingDialog.Builder(PackActivity.this)
                .threshold(5.0F)
                .formTitle(getString(R.string.submit_feedback))
                .formHint(getString(R.string.tell_us_where_we_can_improve))
                .formSubmitText(getString(R.string.submit))
                .formCancelText(getString(R.string.cancel))
                .ratingBarColor(R.color.yellow)
                .playstoreUrl(IntentFactoryHolder.getIntentFactory().buildShareUrl(getApplicationContext().getPackageName(), "app", null, null, "pack-rating-dialog", null))
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String comment) {
                        logFeedback(comment, feedbackType);
                        Toast.makeText(PackActivity.this, R.string.thanks_for_feedback, Toast.LENGTH_LONG).show();
                    }
                })
                .build();
        dialog.show();
        dialog.getRatingBarView().setRating(1.0F);
    }

    /**
     * Reads the pack's id and type ordinal, so pack must be loaded.
     */
    private void logFeedback(String feedback, String type) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("feedback", feedback);
        bundle.putString("feedback_type", type);
        bundle.putInt("pack_id", pack.getId());
        bundle.putInt("pack_type_id", pack.getPackType());
        analytics.logEvent("pack_feedback_event", bundle);
    }

    /**
     * Picks the link at imageIndex mod link count, then advances the index. With 3 links,
     * successive calls use links 0, 1, 2, 0. The link list must not be empty.
     */
    private void loadPreviewImage(Pack pack) {
        List<Link> links = pack.getLinks();
        final Link link = links.get(imageIndex++ % links.size());
        // A failed load leaves the current image in place.
        ImageLoader.loadWithFallbacks(Picasso.get(), getAdConfig().getUrls(link.getName()), new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                packImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onPrepareLoad(Drawable errorDrawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }
        }, packImageView);
    }

    /**
     * Observes for the lifetime of the activity. Only finished states trigger anything: FAILED
     * shows a toast, SUCCEEDED launches the game (not after an uninstall), and CANCELLED just
     * refreshes. Each worker's outcome is shown once, also across recreation.
     */
    private void observeWork() {
        if (workId != null) {
            // Each call adds a new observer, and observers for older ids stay until the activity
            // is destroyed. finishedWorkId stops any id's outcome from running twice.
            WorkManager.getInstance().getWorkInfoByIdLiveData(workId).observe(PackActivity.this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo status) {
                    Log.d("PackActivity", "work status changed to " + status);
                    // Example: after recreation the restored id is delivered as SUCCEEDED. If
                    // finishedWorkId already equals that id, nothing happens and the game is not
                    // launched again.
                    if (status != null && status.getState().isFinished() && !status.getId().equals(finishedWorkId)) {
                        finishedWorkId = status.getId();
                        if (status.getState() == WorkInfo.State.FAILED) {
                            Toast.makeText(PackActivity.this, R.string.failed_try_again, Toast.LENGTH_LONG).show();
                        } else if (status.getState() == WorkInfo.State.SUCCEEDED
                                && !status.getTags().contains(UninstallWorker.class.getName())) {
                            startActivity(MinecraftIntents.getLaunchIntent(PackActivity.this));
                        }
                        reloadPack();
                        updateActionState();
                    }
                }
            });
        }
    }

    /**
     * Polls DownloadManager for this id immediately and then once a second, updating the bar,
     * until the download ends and the install row has left DOWNLOADING. Any earlier poller is
     * removed first, so only one chain runs.
     */
    private void startProgressPolling(final long downloadId) {
        if (progressPoller != null) {
            handler.removeCallbacks(progressPoller);
        }

        progressPoller = new Runnable() {
            @Override
            public void run() {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                Cursor cursor = downloadManager.query(query.setFilterById(downloadId));
                if (cursor != null) {
                    // If the download is no longer listed, this run neither updates nor
                    // reschedules, so polling stops.
                    if (cursor.moveToFirst()) {
                        long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Example: 512 of 2048 bytes gives 25. A total of 0 with 0 bytes gives
                        // NaN, which the int cast turns into 0.
                        int currentProgress = (int) ((double) bytesSoFar / totalSize * 100);
                        progressBar.setProgress(currentProgress);
                        if (currentProgress == 100) {
                            Log.d("PackActivity", "100% dled");
                        }
                        // A finished download alone does not stop polling: it continues until
                        // reloadPack reads an install state other than DOWNLOADING.
                        boolean downloadDone = status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL;
                        if (downloadDone) {
                            reloadPack();
                            downloadDone = installation.getState() != InstallState.DOWNLOADING.ordinal();
                        }
                        if (downloadDone) {
                            // This rebind does not restart polling, because packState is no longer
                            // DOWNLOADING.
                            updateActionState();
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                    cursor.close();
                }
            }
        };
        handler.post(progressPoller);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered before the reload, so broadcasts sent from then on refresh
        // the screen. reloadPack must precede bindPack, which reads pack.
        localBroadcastManager.registerReceiver(statusReceiver, new IntentFilter("fi.jalriria.intent.action.ACTION_EXTRACT_STATUS_UPDATED"));
        reloadPack();
        bindPack();
    }

    @Override
    protected void onPause() {
        // Stops polling while paused; onResume rebinds and restarts polling if the pack is still
        // downloading.
        if (progressPoller != null) {
            handler.removeCallbacks(progressPoller);
            progressPoller = null;
        }
        localBroadcastManager.unregisterReceiver(statusReceiver);
        super.onPause();

    }

    /**
     * Dispatches on request codes: 7891 subscription, 7390 download screen, 7391, and 7392 world
     * selection. A 7392 result starts a worker whose id replaces workId and is observed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7891) {
            if (resultCode != RESULT_OK) {
                // Offers subscribing again; onPositiveClicked handles the Subscribe button.
                AlertDialogFragment.newInstance(
                        getString(R.string.sorry),
                        getString(R.string.sorry_free_users_can_only_install_3_mods_at_a_time),
                        getString(R.string.subscribe), null,
                        getString(R.string.cancel)
                ).showInActivity(this);
            }
        } else if (requestCode == 7390) {
            if (resultCode == RESULT_OK) {
                logPackEvent("download_started", packId);
                reloadPack();
                updateActionState();
            } else {
                logPackEvent("download_start_failed", packId);
            }

        } else if (requestCode == 7391) {
            if (resultCode == RESULT_OK) {
                // Schematic packs continue to building, so only the screen and the event are
                // updated; other types launch the game directly.
                if (pack.getPackType() == PackType.SCHEMATIC.ordinal()) {
                    reloadPack();
                    updateActionState();
                    logPackEvent("building_started", packId);
                } else {
                    startActivity(MinecraftIntents.getLaunchIntent(this));
                }
            }
        } else if (requestCode == 7392 && resultCode == RESULT_OK) {
            // The chosen world folder is handed to whichever worker is enqueued below.
            String worldFolder = data.getStringExtra("SELECTED_WORLD_FOLDER");
            PackType type = PackType.values()[pack.getPackType()];
            if (type.getCategory() == PackCategory.RESOURCE) {
                workId = EnablePackWorker.enqueue(pack.getId(), worldFolder).getId();
                observeWork();
            } else if (type.getCategory() == PackCategory.SCHEMATIC) {
                // This local row shadows the installation field, which catches up on the next
                // reloadPack. The row must exist, since setState is called on it directly.
                InstallEntity installation = dataStore.select(InstallEntity.class)
                        .where(InstallEntity.PACK_ID.eq(packId))
                        .get().firstOrNull();
                installation.setState(InstallState.BUILDING.ordinal());
                dataStore.update(installation);

                workId = BuildingWorker.enqueue(pack.getId(), worldFolder).getId();
                observeWork();
            } else {
                // Any other category throws here, inside the result callback.
                throw new RuntimeException("Unable to handle packType " + type.toString());
            }
        }
    }

    /**
     * Builds the intent whose pack_id extra onCreate reads back.
     */
    public static Intent createIntent(Context context, int packId) {
        Intent intent = new Intent(context, PackActivity.class);
        intent.putExtra("pack_id", packId);
        return intent;
    }

    /**
     * Logs every pack action as one pack_event, told apart by the event_type and pack_id
     * parameters. packId is a parameter so that opening a similar pack logs that pack's id.
     */
    public void logPackEvent(String event, int packId) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("event_type", event);
        bundle.putInt("pack_id", packId);
        analytics.logEvent("pack_event", bundle);
    }

    /**
     * Subscribe button of the limit dialog shown after result 7891. It starts the subscription
     * without a request code, so no result returns here.
     */
    @Override
    public void onPositiveClicked() {
        String sku = getAdConfig().getPremiumSkuId();
        startActivity(IntentFactoryHolder.getIntentFactory().createSubscribeIntent(this, sku));
    }

    /**
     * The limit dialog is built with no neutral label, and Cancel needs no action here.
     */
    @Override
    public void onNeutralClicked() {

    }

    @Override
    public void onNegativeClicked() {

    }
}
