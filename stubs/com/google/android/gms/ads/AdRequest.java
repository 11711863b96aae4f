// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.AdRequest.
// Not served by any registry; only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
