/*
 * Decides when to show ConsentDialog. start reads the stored acceptance flag and the time of the
 * last EU check. If terms are unaccepted and that check is more than a day old, it enqueues
 * IsEuWorker and, on each resume, shows the dialog once that work has finished; otherwise it shows
 * the dialog at once from the stored result. saveState belongs in the activity's
 * onSaveInstanceState, with the same bundle passed back to start, so a recreated activity follows
 * the work already queued instead of enqueuing another.
 */
package fi.jalriria.consent_dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.UUID;

public class ConsentManager {
    private String termsUrl;
    private String privacyUrl;
    private AppCompatActivity activity;
    /**
     * Id of the queued IsEuWorker request, carried across activity recreation through saveState
     * and start.
     */
    private UUID workUuid;
    private SharedPreferences prefs;

    public ConsentManager(String termsUrl, String privacyUrl) {
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
    }

    public void start(final AppCompatActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        if (savedInstanceState != null) {
            workUuid = (UUID) savedInstanceState.getSerializable("is_eu_work_uuid");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        boolean eulaAccepted = prefs.getBoolean("EULA_ACCEPTED_KEY", false);
        // A missing timestamp reads as 0, so the first launch always counts as more than a day old
        // and triggers a check.
        long lastCheck = prefs.getLong("last_eu_check", 0);
        long currentTime = System.currentTimeMillis();

        long diff = currentTime - lastCheck;

        if (!eulaAccepted) {
            // Check the EU status again at most once a day
            if (diff > DateUtils.DAY_IN_MILLIS) {
                // The time is stamped before the work runs, so a lookup that fails is not retried
                // until a day later.
                prefs.edit().putLong("last_eu_check", currentTime).apply();

                if (workUuid == null) {
                    workUuid = IsEuWorker.enqueueCheck().getId();
                }
                activity.getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    public void resume() {
                        LiveData<WorkInfo> data = WorkManager.getInstance()
                                .getWorkInfoByIdLiveData(workUuid);

                        WorkInfo workInfo = data.getValue();

                        // The LiveData may hold no value right after it is fetched. A missing or
                        // unfinished state therefore falls back to observing until a finished
                        // state (succeeded, failed or cancelled) arrives.
                        if (workInfo != null && workInfo.getState().isFinished()) {
                            showDialog();
                        } else {
                            data.observe(activity, new Observer<WorkInfo>() {
                                @Override
                                public void onChanged(WorkInfo updatedInfo) {
                                    if (updatedInfo != null && updatedInfo.getState().isFinished()) {
                                        showDialog();
                                    }
                                }
                            });
                        }
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    public void pause() {

                    }
                });
            } else {
                showDialog();
            }
        }
    }

    private void showDialog() {
        // Checked again here because this can run on every resume and every work update, possibly
        // after acceptance or while the dialog is already shown.
        if (prefs.getBoolean("EULA_ACCEPTED_KEY", false) == false) {
            // is_eu defaults to true, so the dialog shows unless IsEuWorker has stored false.
            if (prefs.getBoolean("is_eu", true) && activity.getSupportFragmentManager().findFragmentByTag("consent-dialog") == null) {
                // showNow adds the fragment synchronously, so the tag lookup on the next call
                // already finds it.
                ConsentDialog.newInstance(termsUrl, privacyUrl).showNow(activity.getSupportFragmentManager(), "consent-dialog");
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putSerializable("is_eu_work_uuid", workUuid);
    }
}
