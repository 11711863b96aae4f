/*
 * Runs a login in the background under WorkManager. enqueue passes the username and password as
 * input data. doWork first checks any stored access token against the validate endpoint and falls
 * back to the authenticate endpoint when that check fails. A successful authenticate writes the
 * new access token and profile id into the AccessData, which is saved to preferences whether the
 * work succeeds, fails or throws an IOException. Each step is logged to analytics, and the worker
 * result tells observers whether login succeeded.
 */
package fi.jalriria.skinuploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AuthenticationWorker extends Worker {
  public AuthenticationWorker(
      Context appContext,
      WorkerParameters params) {
    super(appContext, params);
  }

  @Override
  public Result doWork() {
    OkHttpClient client = new OkHttpClient.Builder().build();
    Gson gson = new GsonBuilder().create();

    SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    AccessData data = AccessData.load(preferences);
    Data inputData = getInputData();

    String username = inputData.getString("username");
    String password = inputData.getString("password");

    try {
      boolean didValidateToken = false;
      // With no stored token, validation is skipped and didValidateToken stays false, so the full
      // login runs.
      if (data.hasAccessToken()) {
        didValidateToken = validateAccessToken(client, gson, data);
      }
      logEvent("validate_access_token", didValidateToken);

      // Fall back to a full login when the stored token is missing or no longer valid
      boolean didAuthenticate = didValidateToken;
      if (!didValidateToken) {
        didAuthenticate = authenticate(client, gson, data, username, password);
      }
      logEvent("authenticate", didAuthenticate);

      // An IOException ends in failure, and the finally block still saves whatever was set on data
      // before the error.
      return didAuthenticate ? Result.success() : Result.failure();
    } catch (IOException e) {
      e.printStackTrace();
      return Result.failure();
    } finally {
      AccessData.save(preferences, data);
    }
  }

  /**
   * UploadSkinWorker also calls this. Any 2xx reply counts as a valid token, and the response body
   * is never read.
   */
  public static boolean validateAccessToken(
      OkHttpClient client, Gson gson, AccessData data) throws IOException {
    JsonObject parent = new JsonObject();
    parent.addProperty("accessToken", data.getAccessToken());

    Request request = new Request.Builder()
        .url(System.getProperty("skinapi.auth_url", "https://authserver.mojang.com") + "/validate")
        .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(parent)))
        .build();
    
    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
    response.close();

    return response.isSuccessful();
  }

  private boolean authenticate(
      OkHttpClient client,
      Gson gson,
      AccessData data,
      String username,
      String password) throws IOException {
    // The client token is sent so the new access token is tied to it. This is the same client
    // token that a later refresh sends.
    JsonObject parent = new JsonObject();
    parent.addProperty("username", username);
    parent.addProperty("password", password);
    parent.addProperty("clientToken", data.getClientToken());
    parent.addProperty("requestUser", true);

    JsonObject agent = new JsonObject();
    agent.addProperty("name", "Minecraft");
    agent.addProperty("version", 1);
    parent.add("agent", agent);

    Request request = new Request.Builder()
        .url(System.getProperty("skinapi.auth_url", "https://authserver.mojang.com") + "/authenticate")
        .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(parent)))
        .build();
    
    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

    // On success, the token and the id of the reply's selectedProfile are copied into data. On any
    // other status, data is left unchanged.
    if (response.isSuccessful()) {
      JsonObject jsonResponse = gson.fromJson(response.body().string(), JsonObject.class);
      data.setAccessToken(jsonResponse.get("accessToken").getAsString());
      data.setUuid(jsonResponse.get("selectedProfile").getAsJsonObject()
          .get("id").getAsString());
    }

    response.close();

    return response.isSuccessful();
  }

  /**
   * The only constraint is a connected network, so WorkManager holds the request until one is
   * available. Callers use the returned request's id to observe its state.
   */
  public static WorkRequest enqueue(String username, String password) {
    OneTimeWorkRequest request =
        new OneTimeWorkRequest.Builder(AuthenticationWorker.class)
            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(new Data.Builder()
                .putString("username", username)
                .putString("password", password)
                .build())
                .build();

    WorkManager.getInstance().enqueue(request);

    return request;
  }

  /**
   * Both steps log under one event name and are told apart by event_type and the success flag.
   */
  public void logEvent(String eventType, boolean success) {
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
    Bundle params = new Bundle();
    params.putString("event_type", eventType);
    params.putBoolean("success", success);
    analytics.logEvent("authentication_event", params);
  }
}
