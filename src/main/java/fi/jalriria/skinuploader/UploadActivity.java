/*
 * Drives the login-then-upload flow for a skin bitmap passed in the launching intent. The login
 * button enqueues an AuthenticationWorker and observes it by id. On success, the screen stores the
 * remember choice, enqueues an UploadSkinWorker with the bitmap and watches that work. The screen
 * closes with a toast when the upload finishes, or returns to the login form when the upload
 * reports requires_login. Both work ids are saved across recreation so the matching observer is
 * reattached, and setUpLogin runs on every resume to pick the layout from whichever workers are
 * still pending.
 */
package fi.jalriria.skinuploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import fi.jalriria.ads.AdActivity;
import fi.jalriria.play_iap.R;

public class UploadActivity extends AdActivity {
  /**
   * This stays null until authentication succeeds. A non-null value in the restored state means
   * onCreate watches this upload rather than the login.
   */
  private UUID uploadWorkId;
  /**
   * Replaced by each press of the login button and restored after recreation so the login result
   * is still handled.
   */
  private UUID authenticationWorkId;

  private Bitmap skinBitmap;

  private SharedPreferences preferences;

  /**
   * These are the values loaded at creation. A login with any other username or password counts as
   * new credentials.
   */
  private String savedUsername;
  private String savedPassword;

  private LinearLayout statusLayout;
  private LinearLayout loginLayout;
  private TextView forgetPasswordLink;
  private TextView linkDivider;
  private TextView useWebBrowserLink;
  private EditText usernameEditText;
  private EditText passwordEditText;
  private Button loginButton;
  private CheckBox rememberCheckBox;
  private TextView errorTextView;
  private LinearLayout loginProgressLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The ids come back only after recreation. LiveData delivers to these observers once the
    // activity is started, and by then the views below are bound.
    if (savedInstanceState != null) {
      authenticationWorkId = (UUID) savedInstanceState
          .getSerializable("authentication_work_id");

      uploadWorkId = (UUID) savedInstanceState
          .getSerializable("upload_work_id");
      // A login that already started its upload is not run again: the upload is observed instead
      if (uploadWorkId != null) {
        observeUpload();
      } else {
        observeAuthentication();
      }
    }

    skinBitmap = getIntent().getParcelableExtra("skin_bitmap");
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    setContentView(R.layout.activity_upload);

    statusLayout = findViewById(R.id.status_layout);

    loginLayout = findViewById(R.id.login_layout);
    forgetPasswordLink = findViewById(R.id.forget_my_password);
    linkDivider = findViewById(R.id.link_divider);
    useWebBrowserLink = findViewById(R.id.use_web_browser);
    usernameEditText = findViewById(R.id.username_edit_text);
    passwordEditText = findViewById(R.id.password_edit_password);
    loginButton = findViewById(R.id.login_button);
    rememberCheckBox = findViewById(R.id.remember_my_credentials_checkbox);
    errorTextView = findViewById(R.id.error_text_view);
    loginProgressLayout = findViewById(R.id.login_progress_layout);

    // The empty default means a missing value fills the field with nothing. It then matches an
    // empty typed value when credentials are compared.
    savedUsername = preferences.getString("username", "");
    savedPassword = preferences.getString("password", "");

    usernameEditText.setText(savedUsername);
    passwordEditText.setText(savedPassword);

    boolean saveCredentials = preferences.getBoolean("remember_credentials", false);
    rememberCheckBox.setChecked(saveCredentials);

    setUpLogin();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putSerializable("authentication_work_id", authenticationWorkId);
    outState.putSerializable("upload_work_id", uploadWorkId);

    super.onSaveInstanceState(outState);
  }

  /**
   * Called from onCreate, onResume and when an upload asks for login, so the listeners are
   * reinstalled each time. The status layout shows while any upload work is pending, and the
   * progress row shows while any login work is pending.
   */
  private void setUpLogin() {
    // Loaded once per setup and captured by the login listener below.
    AccessData accessData = AccessData.load(preferences);

    showStatusLayout(isWorkRunning(UploadSkinWorker.class));

    linkDivider.setVisibility(View.GONE);
    useWebBrowserLink.setVisibility(View.GONE);

    forgetPasswordLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        logEvent("forget_password");
        startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.mojang.com/password")));
      }
    });

    useWebBrowserLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        logEvent("use_web_browser");
        finish();
      }
    });

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        logEvent("login");
        errorTextView.setVisibility(View.GONE);

        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // For example, with saved username "a" and an empty password, typing "a" and "x" makes the
        // passwords differ, so the stored username and session are cleared before the new login
        // runs.
        boolean differentLoginCredentials =
            !username.equals(savedUsername) || !password.equals(savedPassword);

        // New credentials invalidate the stored ones and the cached session
        if (differentLoginCredentials) {
          preferences.edit()
              .remove("username")
              .remove("password")
              .apply();

          // The client token survives the clear, so the next authenticate still sends the same
          // one.
          accessData.clearCredentials();

          AccessData.save(preferences, accessData);
        }

        authenticationWorkId = AuthenticationWorker.enqueue(username, password).getId();
        // This login starts an upload of its own once it succeeds
        uploadWorkId = null;
        showProgress(true);
        observeAuthentication();
      }
    });

    showProgress(isWorkRunning(AuthenticationWorker.class));
  }

  private void observeAuthentication() {
    if (authenticationWorkId != null) {
      WorkManager.getInstance().getWorkInfoByIdLiveData(authenticationWorkId)
          .observe(this, new Observer<WorkInfo>() {
              @Override
            public void onChanged(WorkInfo workInfo) {
              // LiveData also reports queued and running states. Only a finished state, meaning
              // succeeded, failed or cancelled, is acted on.
              if (workInfo == null || !workInfo.getState().isFinished()) {
                return;
              }

              if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                logEvent("authentication_succeeded");

                SharedPreferences.Editor preferenceEditor = preferences.edit();

                // The password is never kept: a remembered login reuses the session that
                // AuthenticationWorker stored, and only a new username or password asks again
                if (rememberCheckBox.isChecked()) {
                  preferenceEditor
                      .putString("username",
                          usernameEditText.getText().toString())
                      .remove("password");
                } else {
                  preferenceEditor
                      .remove("username")
                      .remove("password");
                }

                preferenceEditor.putBoolean(
                    "remember_credentials", rememberCheckBox.isChecked())
                    .apply();

                startUpload();
                showStatusLayout(true);
              } else {
                logEvent("authentication_failed");
                SharedPreferences.Editor preferenceEditor = preferences.edit();

                // The remember choice is stored even on failure. The username is dropped only when
                // remember is unchecked.
                boolean rememberCredentials = rememberCheckBox.isChecked();
                preferenceEditor.putBoolean(
                    "remember_credentials", rememberCredentials);

                if (!rememberCredentials) {
                  preferenceEditor
                      .remove("username")
                      .remove("password");
                }

                preferenceEditor.apply();

                errorTextView.setVisibility(View.VISIBLE);
                showProgress(false);
              }
            }
          });
    }
  }

  private void observeUpload() {
    if (uploadWorkId != null) {
      WorkManager.getInstance().getWorkInfoByIdLiveData(uploadWorkId)
          .observe(this, new Observer<WorkInfo>() {
              @Override
            public void onChanged(WorkInfo workInfo) {
              if (workInfo == null || !workInfo.getState().isFinished()) {
                return;
              }

              // requires_login is checked before the state because the upload worker sets it on
              // failure results. It sends the user back to the login form instead of closing the
              // screen, and the form shows because no upload is pending any more.
              if (workInfo.getOutputData().getBoolean("requires_login", false)) {
                logEvent("login_required");
                setUpLogin();
              } else if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                logEvent("upload_succesful");
                Toast.makeText(UploadActivity.this,
                    R.string.skin_successfully_updated, Toast.LENGTH_SHORT).show();
                finish();
              } else {
                logEvent("upload_failed");
                Toast.makeText(UploadActivity.this,
                    R.string.skin_update_failed, Toast.LENGTH_SHORT).show();
                finish();
              }
            }
          });
    }
  }

  /**
   * Whether work of this Worker class (WorkManager tags each request with it) is still queued or
   * running. Workers are no services, so the running-service list never holds them.
   */
  private static boolean isWorkRunning(Class<?> workerClass) {
    try {
      // get() blocks the calling thread until WorkManager answers. A failed or interrupted query
      // counts as nothing running.
      for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(workerClass.getName()).get()) {
        if (!info.getState().isFinished()) {
          return true;
        }
      }
    } catch (ExecutionException | InterruptedException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * The login form and the status view are never shown together.
   */
  private void showStatusLayout(boolean show) {
    loginLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    statusLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * The progress row takes the login button's place, so no second login can be started from the
   * button while one is shown as pending.
   */
  private void showProgress(boolean show) {
    loginButton.setVisibility(show ? View.GONE : View.VISIBLE);
    loginProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Setting uploadWorkId here means onSaveInstanceState stores it, so a recreated screen observes
   * the upload instead of the login.
   */
  private void startUpload() {
    uploadWorkId = UploadSkinWorker.enqueue(skinBitmap).getId();

    observeUpload();
  }

  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      intent.getAction();
    }
  };

  @Override
  protected void onResume() {
    super.onResume();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.example.skinuploader.intent.action.ACTION_LOGIN_REQUIRED");
    filter.addAction("com.example.skinuploader.intent.action.SKIN_UPDATED");
    filter.addAction("com.example.skinuploader.intent.action.SKIN_UPLOAD_FAILED");
    filter.addAction("com.example.skinuploader.intent.action.AUTHENTICATION_SUCCEEDED");
    filter.addAction("com.example.skinuploader.intent.action.AUTHENTICATION_FAILED");

    // Rebuilds the layout each time the screen returns to the foreground, so work that started or
    // finished while it was paused is reflected.
    setUpLogin();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Screen steps log under upload_event, with the step name in event_type.
   */
  private void logEvent(String eventType) {
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
    Bundle params = new Bundle();
    params.putString("event_type", eventType);
    analytics.logEvent("upload_event", params);
  }
}
