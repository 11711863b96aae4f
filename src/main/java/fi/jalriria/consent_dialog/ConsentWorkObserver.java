/*
 * On every resume, looks up the work whose id comes from the owner. If that work is finished, it
 * calls access$500 on the owner at once; otherwise it waits by observing the work's LiveData, with
 * the activity as lifecycle owner.
 */
package fi.jalriria.consent_dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

class ConsentWorkObserver implements LifecycleObserver {
    /**
     * Both fields are read on each resume, so they must be set before the activity resumes;
     * activity is the lifecycle owner of the observation.
     */
    AppCompatActivity activity;
    ConsentDialogController owner;

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        LiveData<WorkInfo> workInfoLiveData = WorkManager
                .getInstance()
                .getWorkInfoByIdLiveData(ConsentDialogController.access$400(owner));

        // getValue is null until the LiveData has a value. That case is treated like finished
        // work, so the owner proceeds at once.
        WorkInfo info =
                workInfoLiveData
                        .getValue();
        if (info == null || info.getState()
                .isFinished()) {
            ConsentDialogController.access$500(owner);
        } else {
            // Continue only once the pending work has finished
            workInfoLiveData.observe(activity,new Observer<WorkInfo>()
            {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    // Updates that are null or not yet finished are ignored, and delivery ends
                    // when the activity is destroyed.
                    if (workInfo != null && workInfo
                            .getState()
                            .isFinished()) {
                        ConsentDialogController.access$500(owner);
                    }
                }
            });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
    }

}
