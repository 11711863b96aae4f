/*
 * Wraps a search box, a loading panel and a not-found hint in one FrameLayout and runs each search
 * as WorkManager work. Submitting, through the keyboard search action or the icon, asks the
 * WorkCreator for a request built from the typed text and keeps only its id. The view then
 * observes that work's WorkInfo through the attached LifecycleOwner and swaps between the loading
 * panel and the search panel. A FAILED state turns on the not-found hint. The work id and error
 * flag go into the saved instance state, so a recreated view resumes observing the same work.
 * attachLifecycleOwner must have been called before anything observes work.
 */
package fi.jalriria.searchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.UUID;

import fi.jalriria.play_iap.R;

public class SearchView extends FrameLayout implements LifecycleObserver {
    private RelativeLayout loadingWrapper;
    private TextView loadingTextView;
    private LinearLayout notFoundHint;
    private TextView notFoundTextView;
    private RelativeLayout searchWrapper;
    private EditText inputEditText;
    private ImageView cancelImageView;
    private ImageView searchIconImageView;
    private TextInputLayout inputLayout;

    private UUID workId;
    private LiveData<WorkInfo> workInfoLiveData;
    private boolean hasError;
    private LifecycleOwner lifecycleOwner;
    private WorkCreator workCreator;

    /**
     * The XML constructor applies the error, hint and loading texts from attributes; the code-only
     * constructor at 165 just binds views and leaves those texts unset.
     */
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SearchView(Context context) {
        super(context);
        bindViews();
    }

    private void initAttributes(AttributeSet attrs) {
        bindViews();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SearchView);
        String errorText = getStringOrResource(typedArray, R.styleable.SearchView_errorText);
        setErrorText(errorText);

        String hintText = getStringOrResource(typedArray, R.styleable.SearchView_inputHint);
        setHint(hintText);

        String loadingText = getStringOrResource(typedArray, R.styleable.SearchView_loadingText);
        loadingTextView.setText(loadingText);
        // The TypedArray is recycled only after all three reads, since it must not be used once
        // recycled.
        typedArray.recycle();
    }

    public void setErrorText(String errorText) {
        notFoundTextView.setText(errorText);
    }

    public void setHint(String hintText) {
        inputLayout.setHint(hintText);
    }

    /**
     * Literal attribute strings come first; otherwise the resource id is resolved, with -1 meaning
     * absent, and null is returned when neither is present.
     */
    private String getStringOrResource(TypedArray typedArray, int index) {
        String string = typedArray.getString(index);
        if (string == null) {
            int resourceId = typedArray.getResourceId(index, -1);
            if (resourceId != -1) {
                string = getResources().getString(resourceId);
            }
        }

        return string;
    }

    private void bindViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search, this, true);
        loadingWrapper = findViewById(R.id.loading_wrapper_layout);
        loadingTextView = findViewById(R.id.loading_text_view);
        notFoundHint = findViewById(R.id.not_found_hint);
        notFoundTextView = findViewById(R.id.not_found_text_view);
        searchWrapper = findViewById(R.id.search_wrapper_layout);
        inputEditText = findViewById(R.id.input_edit_text);
        cancelImageView = findViewById(R.id.cancel_image_view);
        searchIconImageView = findViewById(R.id.search_icon_image_view);
        inputLayout = findViewById(R.id.input_text_input_layout);

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id makes isWorkRunning report false, so refreshState shows the
                // search panel again; hasError is left untouched, so a visible hint stays visible.
                WorkManager.getInstance().cancelWorkById(workId);
                workId = null;
                refreshState();
            }
        });
    }

    private void submitSearch() {
        // Without a WorkCreator a submit does nothing, not even hiding the keyboard.
        if (workCreator != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            // Cleared before the new search so a hint from an earlier failure disappears.
            hasError = false;
            // Only the request's id is used here; the view does not enqueue the request itself.
            workId = workCreator.createWork(inputEditText.getText().toString()).getId();
            observeWork();
            refreshState();
        }
    }

    private void refreshState() {
        boolean shouldShowLoading = isWorkRunning();
        showLoading(shouldShowLoading);
    }

    private void showLoading(boolean shouldShowLoading) {
        loadingWrapper.setVisibility(shouldShowLoading ? View.VISIBLE : View.GONE);
        searchWrapper.setVisibility(shouldShowLoading ? View.GONE : View.VISIBLE);
        // The hint follows hasError alone, so it can show alongside either panel.
        notFoundHint.setVisibility(hasError ? View.VISIBLE : View.GONE);
    }

    public boolean isWorkRunning() {
        if (workId == null) {
            return false;
        }

        // The work info observed by observeWork: a LiveData fetched afresh holds no value yet.
        if (workInfoLiveData == null) {
            return false;
        }

        WorkInfo workInfo = workInfoLiveData.getValue();
        if (workInfo == null) {
            return false;
        } else {
            // ENQUEUED, RUNNING and BLOCKED count as running; SUCCEEDED, FAILED and CANCELLED do
            // not.
            return !workInfo.getState().isFinished();
        }
    }

    public void attachLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
        // Registering makes resume run on each ON_RESUME, which re-syncs the panels.
        owner.getLifecycle().addObserver(this);
        // Picks up a work id that was already set, such as one restored from saved state.
        observeWork();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        refreshState();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The parent's state is nested under "superState" and unwrapped again in
        // onRestoreInstanceState.
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putBoolean("error", hasError);
        saveWorkId(state);
        return state;
    }

    private void saveWorkId(Bundle state) {
        // Stores null when no search has been made, which restores as "no work".
        state.putSerializable("work_uuid", workId);
    }

    private void restoreWorkId(Bundle state) {
        workId = (UUID) state.getSerializable("work_uuid");
        observeWork();
        hasError = state.getBoolean("error");
    }

    private void observeWork() {
        if (workId != null) {
            workInfoLiveData = WorkManager.getInstance().getWorkInfoByIdLiveData(workId);
            // Each call fetches a fresh LiveData and adds an observer bound to lifecycleOwner.
            workInfoLiveData.observe(lifecycleOwner, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    // Only FAILED raises the error; CANCELLED does not, and this observer never
                    // clears the flag.
                    if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) {
                        hasError = true;
                    }

                    // No info yet, or a finished state, shows the search panel; any other state
                    // shows loading.
                    showLoading(workInfo == null || workInfo.getState().isFinished() ? false : true);
                }
            });
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States that are not a Bundle go straight to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            restoreWorkId(bundle);
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    public void setWorkCreator(WorkCreator workCreator) {
        this.workCreator = workCreator;
    }

    public interface WorkCreator {
        /**
         * Receives the current input text, which may be empty.
         */
        androidx.work.WorkRequest createWork(String query);
    }

    public void setLoadingText(String loadingText) {
        loadingTextView.setText(loadingText);
    }
}
