// Stand-in for Firebase Performance Monitoring (firebase-perf, not served): FirebasePerfUrlConnection.
// The SDK times the request and runs it; this one just runs it.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
