/*
 * Holds the session credentials that the two workers and the upload screen share, and stores them
 * in SharedPreferences under the keys accessToken, clientToken and uuid. Callers load it, change
 * the token or uuid after a server call, and then save it back. Clearing credentials drops the
 * token and uuid but keeps the client token.
 */
package fi.jalriria.skinuploader;

import android.content.SharedPreferences;

import java.util.UUID;

public class AccessData {
  private String accessToken;
  private String clientToken;
  private String uuid;

  public AccessData(String accessToken, String clientToken, String uuid) {
    this.accessToken = accessToken;
    this.clientToken = clientToken;
    this.uuid = uuid;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getClientToken() {
    return clientToken;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String toString() {
    return "AccessData{" +
        "accessToken='" + accessToken + '\'' +
        ", clientToken='" + clientToken + '\'' +
        ", uuid='" + uuid + '\'' +
        '}';
  }

  public boolean hasAccessToken() {
    return this.accessToken != null;
  }

  public static AccessData load(SharedPreferences prefs) {
    String accessToken = prefs.getString("accessToken", null);
    String clientToken;

    // A missing client token gets a fresh random UUID. It is only kept once save runs, so until
    // then each load returns a different one.
    if (prefs.contains("clientToken")) {
      clientToken = prefs.getString("clientToken", null);
    } else {
      clientToken = UUID.randomUUID().toString();
    }

    String uuid = prefs.getString("uuid", null);

    return new AccessData(accessToken, clientToken, uuid);
  }

  public static void save(SharedPreferences prefs, AccessData accessData) {
    prefs.edit()
        .putString("accessToken", accessData.getAccessToken())
        .putString("clientToken", accessData.getClientToken())
        .putString("uuid", accessData.getUuid())
        .apply();
  }

  public void clearCredentials() {
    accessToken = null;
    uuid = null;
  }
}
