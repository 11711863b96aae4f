// Stand-in for Google Mobile Ads (play-services-ads 17.x): com.google.android.gms.ads.AdSize.
// Not served by any registry; only the members the app calls. Sizes in dp; -1 = full width.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
