/*
 * Uploads a skin image as a background WorkManager job. enqueue compresses the bitmap to PNG and
 * passes it Base64-encoded as input data. doWork decodes it, checks the stored session by
 * validating the token and, if that fails, refreshing it, then sends the image as a multipart PUT
 * to the profile's skin endpoint. Every path that finds no usable session returns failure with
 * requires_login set, which the upload screen reads to show the login form again. The AccessData,
 * possibly updated, is saved on every return path.
 */
package fi.jalriria.skinuploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadSkinWorker extends Worker {
  public UploadSkinWorker(
      Context appContext,
      WorkerParameters params) {
    super(appContext, params);
  }

  public static final MediaType FORM_MEDIA_TYPE =
      MediaType.parse("application/x-www-form-urlencoded");

  @Override
  public Result doWork() {
    OkHttpClient client = new OkHttpClient.Builder().build();
    Gson gson = new GsonBuilder().create();

    SharedPreferences preferences =
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    Data inputData = getInputData();

    // With no slim key in the input, slimSkin is false and the model field is sent as an empty
    // string.
    boolean slimSkin = inputData.getBoolean("slim", false);

    // Reverses the Base64 encoding done in enqueue to recover the PNG bytes.
    byte[] skinBytes = Base64.decode(inputData.getString("skin_bitmap"), Base64.DEFAULT);
    Data.Builder outputData = new Data.Builder();
    boolean uploadedSkin = true;

    AccessData accessData = AccessData.load(preferences);
    try {
      if (accessData.hasAccessToken()) {
        // Because of the short-circuit below, refresh is only attempted when this validation
        // fails.
        boolean didValidateToken = AuthenticationWorker.validateAccessToken(client, gson, accessData);

        // An expired token may still be refreshable
        didValidateToken = didValidateToken || refreshAccessToken(client, gson, accessData);

        // This is reached only when validation and refresh both failed. The refresh has then
        // already cleared the token and uuid, and the finally block saves that, so the next run
        // goes straight to requires_login.
        if (!didValidateToken) {
          logEvent("authentication_invalid");
          outputData.putBoolean("requires_login", true);
          return Result.failure(outputData.build());
        }

        logEvent("authentication_validated");

        uploadedSkin = uploadSkin(client, accessData, skinBytes, slimSkin);
      } else {
        outputData.putBoolean("requires_login", true);
        return Result.failure(outputData.build());
      }

      if (uploadedSkin) {
        logEvent("upload_success");
        return Result.success(outputData.build());
      } else {
        logEvent("upload_failed");
        return Result.failure(outputData.build());
      }
    } catch (IOException e) {
      e.printStackTrace();
      return Result.failure(outputData.build());
    } finally {
      // Runs on every return, including the early requires_login ones, so a refreshed or cleared
      // session is stored.
      AccessData.save(preferences, accessData);
    }
  }

  /**
   * The URL joins the API base, which the skinapi.api_url system property can override, with the
   * profile uuid. The access token goes in a bearer header, and only the HTTP status decides the
   * result.
   */
  private boolean uploadSkin(OkHttpClient client, AccessData data, byte[] skinBytes, boolean slimSkin)
      throws IOException {
    Request request = new Request.Builder()
        .url(String.format("%s/user/profile/%s/skin", System.getProperty("skinapi.api_url", "https://api.mojang.com"), data.getUuid()))
        .header("Authorization", "Bearer " + data.getAccessToken())
        .put(new MultipartBody.Builder()
                  .setType(MultipartBody.FORM)
                  .addFormDataPart("model", slimSkin ? "slim" : "")
                  .addFormDataPart("file", "skin.png",
                      RequestBody.create(MediaType.parse("image/png"), skinBytes))
                  .build())
        .build();

    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
    response.close();

    return response.isSuccessful();
  }

  /**
   * Sends the current access token together with the client token it was issued for. On success,
   * both the token and the profile id are replaced. On any other status the session is cleared,
   * which forces a full login next time.
   */
  private boolean refreshAccessToken(
      OkHttpClient client,
      Gson gson,
      AccessData data) throws IOException {
    JsonObject parent = new JsonObject();
    parent.addProperty("accessToken", data.getAccessToken());
    parent.addProperty("clientToken", data.getClientToken());
    parent.addProperty("requestUser", true);

    Request request = new Request.Builder()
        .url(System.getProperty("skinapi.auth_url", "https://authserver.mojang.com") + "/refresh")
        .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(parent)))
        .build();
    
    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

    if (response.isSuccessful()) {
      JsonObject jsonResponse = gson.fromJson(response.body().string(), JsonObject.class);
      data.setAccessToken(jsonResponse.get("accessToken").getAsString());
      data.setUuid(jsonResponse.get("selectedProfile").getAsJsonObject()
          .get("id").getAsString());
    } else {
      data.clearCredentials();
    }

    response.close();

    return response.isSuccessful();
  }

  /**
   * Upload steps log under upload_skin_event, with the step name in event_type.
   */
  private void logEvent(String eventType) {
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
    Bundle params = new Bundle();
    params.putString("event_type", eventType);
    analytics.logEvent("upload_skin_event", params);
  }

  /**
   * The bitmap is compressed to PNG, which is lossless, so the quality argument of 100 has no
   * effect. The bytes are carried as a Base64 string because the input data holds strings.
   */
  public static OneTimeWorkRequest enqueue(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

    OneTimeWorkRequest request =
        new OneTimeWorkRequest.Builder(UploadSkinWorker.class)
            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(new Data.Builder()
                .putString("skin_bitmap",
                    Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT))
                .build())
            .build();

    WorkManager.getInstance().enqueue(request);

    return request;
  }
}
