/*
 * Connects the search view to skin fetch work and keeps that link across activity recreation.
 * createWork enqueues a fetch for the searched name and records its work id and username.
 * saveState and attach carry both through the saved Bundle, and attach observes the stored work
 * again, so a fetch that finishes around recreation still reaches the listener. Only work that
 * succeeded is delivered, its bitmap decoded from base64 PNG and upgraded by LegacySkinConverter.
 */
package fi.jalriria.skinstealer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import fi.jalriria.play_iap.R;
import fi.jalriria.searchview.SearchView;
import fi.jalriria.skin.LegacySkinConverter;

import java.io.ByteArrayInputStream;
import java.util.UUID;

public class SkinSearchController implements SearchView.WorkCreator {

    private Listener listener;
    private AppCompatActivity activity;
    private SearchView searchView;
    private UUID fetchWorkId;
    private String username;

    public void attach(AppCompatActivity activity, SearchView searchView, Bundle savedInstanceState) {
        // activity must be set before restoreFetch, which observes with it as the lifecycle owner.
        this.activity = activity;

        if (savedInstanceState != null) {
            username = savedInstanceState.getString("loading_username", null);
            fetchWorkId = (UUID) savedInstanceState.getSerializable("fetch_work_id");
            restoreFetch();
        }

        this.searchView = searchView;
        searchView.setWorkCreator(this);
        searchView.attachLifecycleOwner(activity);
    }

    public void saveState(Bundle outState) {
        outState.putSerializable("fetch_work_id", fetchWorkId);
        outState.putString("loading_username", username);
    }

    // Delivers the fetched skin to the listener once the fetch work has succeeded
    private void restoreFetch() {
        if (fetchWorkId != null) {
            // The LiveData is observed with the activity as owner, so updates stop when it is
            // destroyed and the latest state is delivered again each time it becomes started.
            WorkManager.getInstance().getWorkInfoByIdLiveData(fetchWorkId).observe(activity, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    // Only finished states matter; failed or cancelled work is ignored and no skin
                    // is delivered.
                    if (workInfo != null && workInfo.getState().isFinished()) {
                        Data data = workInfo.getOutputData();
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            String skinUrl = data.getString("skin_url");
                            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(data.getString("bitmap"), Base64.DEFAULT)));

                            if (listener != null) {
                                listener.onSkinLoaded(username, skinUrl, LegacySkinConverter.upgrade(bitmap));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public WorkRequest createWork(String search) {
        // Assumes a listener is attached; the previous skin is cleared before the new fetch
        // starts.
        listener.onSkinCleared();
        username = search;
        searchView.setLoadingText(activity.getString(R.string.loading_s, username));
        WorkRequest work = SkinFetchService.enqueueFetch(username);
        fetchWorkId = work.getId();
        restoreFetch();
        return work;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSkinLoaded(String username, String skinUrl, Bitmap skinBitmap);
        void onSkinCleared();
    }
}
