/*
 * Shows a loading screen while SetLocalSkinWorker applies the incoming "skin_bitmap", then either
 * asks whether to start the launcher or reports failure. The work id is kept across recreation
 * through the saved state, so a recreated activity observes the same work instead of enqueuing
 * another. Observation is tied to this activity's lifecycle. On success the dialog's yes and no
 * answers both finish with RESULT_OK.
 */
package fi.jalriria.skincollection;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import fi.jalriria.alertdialog.AlertDialogFragment;
import fi.jalriria.minecraft.MinecraftLauncherActivity;
import fi.jalriria.play_iap.R;

import java.util.UUID;

public class UseMCPEActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener {


    /**
     * Identifies the enqueued work and is saved under "set_skin_work_id" so it survives
     * recreation.
     */
    private UUID workId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_loading);

        if(savedInstanceState != null) {
            workId = (UUID) savedInstanceState.getSerializable("set_skin_work_id");
        } else {
            // Only a fresh start enqueues work. A recreated activity takes the saved id instead.
            workId = SetLocalSkinWorker.enqueueSkinWork(getIntent().getParcelableExtra("skin_bitmap")).getId();
        }
        observeWork();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("set_skin_work_id", workId);
    }

    private void observeWork() {
        if(workId != null) {
            WorkManager.getInstance().getWorkInfoByIdLiveData(workId).observe(this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    // The LiveData can deliver null when WorkManager has no record for this id.
                    if (workInfo == null) {
                        return;
                    }

                    // Unfinished states such as ENQUEUED or RUNNING are ignored. FAILED and
                    // CANCELLED both count as failure.
                    if (workInfo.getState().isFinished()) {
                        boolean success = workInfo.getState() == WorkInfo.State.SUCCEEDED;
                        if (success) {
                            // The activity stays open until the dialog answers through
                            // onPositiveClicked or onNegativeClicked.
                            AlertDialogFragment.newInstance(R.string.skin_successfully_updated_would_you_like_to_play, R.string.yes, R.string.no).showInActivity(UseMCPEActivity.this);
                        } else {
                            Toast.makeText(UseMCPEActivity.this, R.string.skin_update_failed, Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPositiveClicked() {
        // Both answers report success, because the skin has already been applied by the time the
        // dialog appears.
        setResult(RESULT_OK);
        finish();
        startActivity(MinecraftLauncherActivity.createIntent(this));
    }

    @Override
    public void onNegativeClicked() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNeutralClicked() {

    }
}
