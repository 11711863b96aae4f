// Stand-in for Firebase Performance Monitoring (firebase-perf, not served): FirebasePerfOkHttpClient.
// The SDK times the call and runs it; this one just runs it.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
