package fi.jalriria.consent_dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.c;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.e;
import androidx.lifecycle.g;
import androidx.lifecycle.p;
import androidx.lifecycle.q;
import androidx.work.n;
import androidx.work.o;

import java.util.UUID;

/**
 * Shows the consent dialog until it is accepted, and only while the stored "is_eu" flag is true.
 */
public class ConsentManager {
    private String termsUrl;
    private String privacyUrl;
    private c activity;
    private UUID workUuid;
    private SharedPreferences prefs;

    public ConsentManager(String termsUrl, String privacyUrl) {
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
    }

    public void start(final c activity, Bundle savedInstanceState) {
        this.activity = activity;

        if (savedInstanceState != null) {
            // Restoring the id lets a recreated activity follow work already queued instead of
            // enqueueing it again.
            workUuid = (UUID) savedInstanceState.getSerializable("is_eu_work_uuid");
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        boolean eulaAccepted = prefs.getBoolean("EULA_ACCEPTED_KEY", false);
        // With no previous check, lastCheck is 0, so the first start always queues a check.
        long lastCheck = prefs.getLong("last_eu_check", 0);
        long currentTime = System.currentTimeMillis();

        long diff = currentTime - lastCheck;

        if (!eulaAccepted) {
            // Check the EU status again at most once a day
            if (diff > 24 * 60 * 60 * 1000) {
                // Stored before the work runs, so even a failed lookup waits a day before the next
                // one.
                prefs.edit().putLong("last_eu_check", currentTime).apply();

                if (workUuid == null) {
                    workUuid = IsEuWorker.enqueueCheck().a();
                }
                activity.k_().a(new g() {
                    @q(a = e.a_2.ON_RESUME)
                    public void resume() {
                        LiveData<n> data = o.a()
                                .b(workUuid);

                        n workInfo = data.a();

                        if (workInfo == null || workInfo.a().a()) {
                            showDialog();
                        } else if (!workInfo.a().a()) {
                            data.a(activity, new p<n>() {
                                @Override
                                public void a(n updatedInfo) {
                                    if (updatedInfo != null && updatedInfo.a().a()) {
                                        showDialog();
                                    }
                                }
                            });
                        }
                    }

                    @q(a = e.a_2.ON_PAUSE)
                    public void pause() {

                    }
                });
            } else {
                // Within the day, the last stored result decides at once.
                showDialog();
            }
        }
    }

    private void showDialog() {
        // Checked again here because this can run on every resume and every work update, possibly
        // after acceptance.
        if (prefs.getBoolean("EULA_ACCEPTED_KEY", false) == false) {
            if (prefs.getBoolean("is_eu", true)) {
                ConsentDialog.newInstance(termsUrl, privacyUrl).b(activity.m(), "consent-dialog");
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putSerializable("is_eu_work_uuid", workUuid);
    }
}
