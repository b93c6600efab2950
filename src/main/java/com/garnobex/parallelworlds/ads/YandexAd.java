/*
 * Wraps one Yandex Mobile Ads banner view for Ads. initBanner builds it with a sticky size for a
 * 320 dp width and a listener. initBannerAds adds it to the given layout and requests the first
 * ad. manuallyLoadBanner posts a fresh request, and Ads.next calls it on its timer. Load failures
 * are passed back to Ads.onFailedLoadBanner.
 */
package com.garnobex.parallelworlds.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class YandexAd {

    public BannerAdView banner = null;

    public boolean needUpdateBanner = false;

    public Ads ads;

    public Handler handler;

    /**
     * The Handler binds to the looper of the constructing thread, which is where load requests
     * later run.
     */
    public YandexAd(Ads ads) {

        this.ads = ads;

        handler = new Handler();
    }

    public final BannerAdView initBanner(final Context context) {

        // Создание рекламного блока
        banner = new BannerAdView(context);
        // Установка идентификатора рекламного блока
        banner.setAdUnitId("YOUR_AD_UNIT_ID");

        // Установка оптимального размера блока
        banner.setAdSize(BannerAdSize.stickySize(context, 320));

        needUpdateBanner = true;

        // Установка событий рекламного блока

        banner.setBannerAdEventListener(new BannerAdEventListener() {

            @Override
            public void onAdLoaded() {

                // The context is expected to be an Activity. If that activity was destroyed before
                // the ad arrived, the view is released.
                if (((Activity) context).isDestroyed()) {
                    if (banner != null) {
                        banner.destroy();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                // Lets Ads switch to its own promotion banner.
                ads.onFailedLoadBanner(context);
            }

            @Override
            public void onAdClicked() { }

            @Override
            public void onLeftApplication() { }

            @Override
            public void onReturnedToApplication() { }

            @Override
            public void onImpression(ImpressionData impressionData) { }
        });

        return banner;

    }

    public void initBannerAds(RelativeLayout rootView, Context context) {

        rootView.addView(initBanner(context));
        manuallyLoadBanner();

    }

    public void manuallyLoadBanner() {
        // banner is null until initBanner runs, so earlier calls request nothing.
        if(banner != null) {
            handler.post(new Runnable() {
                public void run() {
                    // A new request is built for each load.
                    final AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    // Запуск загрузки баннера
                    banner.loadAd(adRequest);
                }
            });
        }
    }

}
