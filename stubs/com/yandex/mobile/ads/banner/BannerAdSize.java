// Stand-in for the ad service's SDK banner size: holds the requested width only.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {

    public final int width;

    private BannerAdSize(int width) {
        this.width = width;
    }

    /**
     * Ignores the context, unlike the SDK, which also works out a height.
     */
    public static BannerAdSize stickySize(Context context, int width) {
        return new BannerAdSize(width);
    }
}
