/*
 * Background WorkManager job that turns a player username into a skin image. doWork posts the name
 * to the profile lookup endpoint, takes the first profile's id, reads that profile from the
 * session endpoint, base64-decodes its "textures" property and follows the SKIN url, falling back
 * to a default template when there is none. The image is downloaded synchronously, re-encoded as
 * PNG and returned base64 in the output Data together with its url; failure results carry only the
 * username. Callers start it through enqueueFetch, which waits for a network connection, and each
 * step is reported to analytics through logFetchEvent.
 */
package fi.jalriria.skinstealer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SkinFetchService extends Worker {

    public SkinFetchService(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Gson gson = new GsonBuilder().create();

        Data.Builder outputData = new Data.Builder();

        Data inputData = getInputData();
        String username = inputData.getString("username");
        // The username is put into the output first, so failure results also carry it.
        outputData.putString("username", username);
        JsonArray profilesRequest = new JsonArray();
        profilesRequest.add(username);
        Crashlytics.log("requesting skin with username \"" + username + "\"");
        try {
            // Base URLs can be overridden through system properties and otherwise default to the
            // public services; the request body is a JSON array holding the one name.
            Response profileResponse = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(System.getProperty("skinapi.api_url", "https://api.mojang.com") + "/profiles/minecraft").post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(profilesRequest))).build()));
            String profileResponseString = profileResponse.body().string();
            Crashlytics.log("profile response string \"" + profileResponseString + "\"");
            JsonArray profileResponseJson = gson.fromJson(profileResponseString, JsonArray.class);
            profileResponse.close();
            // An empty array means no account has this name.
            boolean profilesSuccessful = profileResponseJson.size() > 0;
            
            logFetchEvent(username, "fetch_profiles", profilesSuccessful);

            if (!profilesSuccessful) {
                return ListenableWorker.Result.failure(outputData.build());
            }

            // Only the first returned profile is used.
            JsonObject profile = profileResponseJson.get(0).getAsJsonObject();
            String id = profile.get("id").getAsString();
            Crashlytics.log("profile id \"" + id + "\"");

            Request profileRequest = new Request.Builder().url(String.format(Locale.getDefault(), "%s/session/minecraft/profile/%s", System.getProperty("skinapi.session_url", "https://sessionserver.mojang.com"), id)).get().build();

            Response skinResponse = FirebasePerfOkHttpClient.execute(client.newCall(profileRequest));
            // The try/finally closes the session response on every exit, including the early
            // failure returns inside it.
            try {
                // Only status 200 counts; any other status, even another 2xx, fails the work.
                boolean skinResponseSuccessful = skinResponse.code() == 200;
                logFetchEvent(username, "fetch_profile", skinResponseSuccessful);
                
                if (!skinResponseSuccessful) {
                    return ListenableWorker.Result.failure(outputData.build());
                }
                String skinResponseString = skinResponse.body().string();
                JsonObject profileResponseObject = gson.fromJson(skinResponseString, JsonObject.class);
                JsonArray properties = profileResponseObject.getAsJsonArray("properties");
                JsonObject textureValue = null;
                // If several properties are named "textures", the last one wins.
                for (JsonElement property : properties) {
                    JsonObject propertyObject = property.getAsJsonObject();
                    String propertyName = propertyObject.get("name").getAsString();
                    if (propertyName.equals("textures")) {
                        textureValue = propertyObject;
                    }
                }
                boolean hasTextures = textureValue != null;
                logFetchEvent(username, "fetch_texture", hasTextures);
                if (!hasTextures) {
                    return ListenableWorker.Result.failure(outputData.build());
                }
                String base64Value = textureValue.get("value").getAsString();
                // The property value is base64 JSON whose textures.SKIN object holds the skin url.
                String decoded = new String(Base64.decode(base64Value, Base64.DEFAULT));
                JsonObject decodedJson = gson.fromJson(decoded, JsonObject.class);
                JsonObject skin = decodedJson.getAsJsonObject("textures").getAsJsonObject("SKIN");
                boolean validSkinObject = skin != null;
                logFetchEvent(username, "parse_skin", validSkinObject);
                // A missing SKIN entry still succeeds, returning the default template image and
                // its url.
                String urlString = validSkinObject ?
                        skin.get("url").getAsString() :
                        System.getProperty("skinapi.assets_url", "http://assets.mojang.com") + "/SkinTemplates/steve.png";

                // Picasso's get() blocks, which is allowed here because a Worker's doWork runs off
                // the main thread.
                Bitmap bitmap = Picasso.get().load(urlString).get();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encoding as PNG (the quality value is ignored for PNG) gives bytes the search
                // controller decodes back with BitmapFactory.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                outputData.putString("skin_url", urlString);
                outputData.putString("bitmap", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
            } finally {
                skinResponse.close();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure(outputData.build());
        } catch (IOException e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure(outputData.build());
        }

        return ListenableWorker.Result.success(outputData.build());
    }

    /**
     * Enqueues a one-time request and returns it so the caller can track its id.
     */
    public static WorkRequest enqueueFetch(String username) {
        OneTimeWorkRequest fetchWorkRequest = buildRequest(username);
        WorkManager.getInstance().enqueue(fetchWorkRequest);
        return fetchWorkRequest;
    }

    public static OneTimeWorkRequest buildRequest(String username) {
        // The CONNECTED constraint keeps the work pending until a network is available.
        return new OneTimeWorkRequest.Builder(SkinFetchService.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder()
                    .putString("username", username)
                    .build())
                .build();
    }

    /**
     * Every step logs the same analytics event name, told apart by event_type and a success flag.
     */
    public void logFetchEvent(String username, String eventName, boolean success) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("event_type", eventName);
        bundle.putBoolean("success", success);
        firebaseAnalytics.logEvent("fetch_skin_event", bundle);
    }
}
