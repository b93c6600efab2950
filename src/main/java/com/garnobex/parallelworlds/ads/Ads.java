/*
 * Wraps the game's drawing view in a layout that adds a corner ad box, holding a Yandex banner and
 * a clickable cross-promotion banner fed by MyAds, and drives both from the game loop.
 * initMainView must run first. It creates the Handler that every later layout change is posted to,
 * sizes the box, and returns the view to display. initAllAds then attaches the Yandex banner. next
 * is called with elapsed time; it ends the post-resume delay and, every 1000 time units, reloads
 * the Yandex banner and, once a load has failed, rotates the promotion banner. Most methods return
 * at once while adsEnabled is false.
 */
package com.garnobex.parallelworlds.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnobex.parallelworlds.Game;
import com.garnobex.parallelworlds.Graphics;
import com.garnobex.parallelworlds.Main;

import java.io.InputStream;

public class Ads {

    public static final int[] RIGHT_BANNERS = {0, 0};

    /**
     * Gates the public methods except the constructor, onFailedLoadBanner and loadNextLeftBanner.
     * The last one is still blocked, because leftAdBanner is only created past this check in
     * initMainView.
     */
    public boolean adsEnabled;

    /**
     * Created in initMainView on the calling thread. Until then it is null, and the posting
     * methods' catch blocks swallow the NullPointerException, so they do nothing.
     */
    public Handler handler;

    public RelativeLayout screen;

    public RelativeLayout adBox;

    public RelativeLayout leftAdBanner;

    public YandexAd yandexAd = null;

    public MyAds myAds = null;

    /**
     * Extra pixels added to both sides of the ad box, taken as game.zoom / 3.
     */
    public int frameWidth;

    /**
     * Banner size in pixels, scaled from 320x50 dp by dpi / 160. For example, at dpi 240 this
     * gives 480x75.
     */
    public int bannerWidth;

    public int bannerHeight;

    public int graphicsHeight;

    /**
     * Read only by next, which shows the box after the resume delay only when this is true.
     */
    public boolean adsVisibleHideStatus;

    public boolean adsVisibleHideOldStatus;

    public String leftBannerUrl;

    /**
     * Index into myAds.apps of the promotion banner shown. A negative value means none is loaded
     * yet, and clicks are ignored.
     */
    public int leftBannerImageIndex;

    /**
     * Countdown in deltaTime units. When it reaches zero or below, next reloads the banners and
     * adds 1000.
     */
    public float leftBannerTime;

    /**
     * While positive and the resume flag is set, requests to show the ad box are ignored.
     */
    public float adsReadyDelayTime;

    /**
     * Set on the first Yandex load failure and never cleared here. From then on next also rotates
     * the promotion banner.
     */
    public boolean banner_load_failed;

    /**
     * True whenever a default network exists, even if it is not yet connected.
     * getActiveNetworkInfo returns null only when there is none.
     */
    public static boolean isInternetConnectionEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni == null) return false;
        return true;
    }

    /**
     * Copied from forceShowRightAd. When true, showing the ad box waits for adsReadyDelayTime to
     * run out.
     */
    public boolean needShowAdBannerAfterDelayFromOnResume;

    /**
     * MyAds reads the promotion list from assets at once. Its arguments exclude the id "parallel
     * worlds", accept any app type, use density index 0 for list images and 1 for flat banners,
     * allow 16 characters per name line, and set 4 list slots.
     */
    public Ads(Context context, boolean forceShowRightAd) {
        myAds = new MyAds(context, "parallel worlds", "any", 0, 1, 16, 4);
        adsVisibleHideStatus = false;
        adsVisibleHideOldStatus = false;

        needShowAdBannerAfterDelayFromOnResume = forceShowRightAd;

        graphicsHeight = 0;

        leftBannerUrl = "";

        banner_load_failed = false;

        yandexAd = new YandexAd(this);

        // Picks from -1 to size-2, so the first advance in loadNextLeftBanner lands on 0 to
        // size-1. For example, with 5 apps, random*5 truncates to 0..4, then minus 1 gives -1..3.
        leftBannerImageIndex = (int)(Math.random() * myAds.apps.getSize()) - 1; //generateFirstAppIndex
        leftBannerTime = 0;
    }

    /**
     * Posts to the Handler from initMainView, so it must be called after that. The Yandex banner
     * is added into adBox.
     */
    public void initAllAds(final Context context, final Game game) {
        if(!adsEnabled) return;
        try {
            handler.post(new Runnable() {
                public void run() {
                    if(yandexAd != null) {
                        try {
                            yandexAd.initBannerAds(adBox, context);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) { }
    }

    /**
     * Returns the layout to use as the activity content, or the graphics view unchanged when ads
     * are off.
     */
    public View initMainView(final Context context, Graphics graphics, final Game game, Main main) {
        if(!adsEnabled) return graphics;

        handler = new Handler();

        int baselineDpi = 160;
        int bannerHeightDp = 50;
        int bannerWidthDp = 320;
        int dpi = game.dpi;
        frameWidth = game.zoom/3;

        bannerHeight = dpi*bannerHeightDp/baselineDpi;
        bannerWidth = dpi*bannerWidthDp/baselineDpi;

        // Height left for the game when a banner row is taken from the bottom. At dpi 240 on a
        // 1280 px tall screen, this is 1280 - 75 = 1205.
        graphicsHeight = game.realScreenHeight - bannerHeight;

        screen = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        screen.setLayoutParams(params);
        screen.setBackgroundColor(Color.rgb(255, 255, 255));

        // The graphics view fills the whole screen. adBox is added after it, and RelativeLayout
        // draws later children on top, so the box overlays the game.
        graphics.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screen.addView(graphics);

        adBox = new RelativeLayout(context);
        // Box is the banner plus the frame margin in each direction.
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(frameWidth + bannerWidth, frameWidth + bannerHeight);
        adBox.setLayoutParams(adLayoutParams);
        adBox.setBackgroundColor(Color.rgb(255, 255, 255));
        adBox.setGravity(Gravity.TOP | Gravity.RIGHT);
        // Mode 1 puts the box at the bottom left. oldPositionMode starts at -1, so this first call
        // always applies. It is posted, so it runs after adBox joins the screen.
        setPositionOfBanner(1, game);
        screen.addView(adBox);

        //MoreGames
        leftAdBanner = new RelativeLayout(context);
        int bannerWidth = dpi*bannerWidthDp/baselineDpi;
        leftAdBanner.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth,  bannerHeight));
        leftAdBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clicks act only when game.appMode is 3 and a promotion entry has been chosen.
                if(game.appMode == 3 && leftBannerImageIndex >= 0) {

                    game.sound.playClick();

                    boolean hasNetwork = isInternetConnectionEnabled(context);

                    if(hasNetwork) {
                        try {
                            // Opens the current entry's URL with any app that can view it. If
                            // starting the activity throws, for example because no app can handle
                            // it, the "no" sound plays.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(leftBannerUrl));
                            context.startActivity(intent);
                        } catch(Exception ex) {
                            game.sound.playNo();
                        }
                    } else {
                        // With no network, the URL is not opened, and the game is switched into
                        // its error mode instead.
                        game.sound.playNo();
                        showNetworkErrorDialog(game);
                    }

                }
            }
        });

        adBox.addView(leftAdBanner);

        return screen;
    }

    /**
     * Advances to the next entry, wrapping at the list end, and takes its URL on the calling
     * thread. The image is then decoded on the handler thread. For example, with index 4 of 5, the
     * next index is 0.
     */
    public void loadNextLeftBanner(final Context context) {
        if(leftAdBanner == null) return;
        if(myAds == null) return;

        leftBannerImageIndex = (leftBannerImageIndex + 1) % myAds.apps.getSize();
        leftBannerUrl = myAds.apps.getApp(leftBannerImageIndex).url;

        try {
            handler.post(new Runnable() {
                public void run() {
                    if(leftBannerImageIndex >= 0) {
                        try {
                            // First tries a file in app-private storage named "flat_" plus the
                            // flat-banner density prefix plus the entry's image. With density 1
                            // and image "x.png", that is "flat_large_x.png".
                            InputStream is = context.openFileInput("flat_" + MyAds.DENSITY_PREFIX_FOR_IMAGES[myAds.flatBannersDensity] + myAds.apps.getApp(leftBannerImageIndex).image);
                            Drawable d=Drawable.createFromStream(is, "");
                            leftAdBanner.setBackgroundDrawable(d);
                            is.close();
                        } catch (Exception e) {
                            // Falls back to the same name under the bundled moregames asset
                            // folder. If both fail, the previous background stays.
                            try {
                                AssetManager am = context.getAssets();
                                InputStream is = am.open("moregames/flat_" + MyAds.DENSITY_PREFIX_FOR_IMAGES[myAds.flatBannersDensity] + myAds.apps.getApp(leftBannerImageIndex).image);
                                Drawable d=Drawable.createFromStream(is, "");
                                leftAdBanner.setBackgroundDrawable(d);
                                is.close();
                            } catch (Exception e1) {
                            }
                        }
                    }
                }
            });
        } catch (Exception e) { }
    }

    /**
     * Called with elapsed time from the game loop.
     */
    public void next(Context context, Game game, float deltaTime) {
        if(!adsEnabled) return;

        if(needShowAdBannerAfterDelayFromOnResume) {
            if(adsReadyDelayTime > 0) {
                adsReadyDelayTime = adsReadyDelayTime - deltaTime;
                // Fires once, on the frame the delay crosses zero, and only if showing is wanted
                // and the game is not hiding ads.
                if(adsReadyDelayTime <= 0) {
                    if(adsVisibleHideStatus && !game.hideAds) {
                        setVisibilityOfAds(null, true, false);
                    }
                }
            }
        }

        leftBannerTime = leftBannerTime - deltaTime;
        if(leftBannerTime <= 0) {
            // Adding 1000 rather than resetting keeps the overshoot. For example, -16 becomes 984,
            // so the period does not drift.
            leftBannerTime = leftBannerTime + 1000;
            if(banner_load_failed) {
                loadNextLeftBanner(context);
            }
            if(yandexAd != null) {
                yandexAd.manuallyLoadBanner();
            }
        }
    }

    /**
     * Only the first failure loads a promotion banner at once. After that, next rotates it on its
     * timer.
     */
    public void onFailedLoadBanner(Context context) {
        if(!banner_load_failed) {
            loadNextLeftBanner(context);
            banner_load_failed = true;
        }
    }

    /**
     * Last applied position. Repeating the same mode is skipped, so no layout pass is posted.
     */
    public int oldPositionMode = -1;

    /**
     * Marks the promotion list ready even when ads are disabled, then posts a switch of both
     * backgrounds to black.
     */
    public void setBlackColor() {
        myAds.adsReadyForShow = true;
        if(!adsEnabled) return;
        try {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        adBox.setBackgroundColor(Color.rgb(0, 0, 0));
                        screen.setBackgroundColor(Color.rgb(0, 0, 0));
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) { }
    }

    /**
     * Mode 0 places the box at the top-right corner, and any other mode at the bottom-left. For
     * example, on a 1280x720 screen with a 480x75 banner and a 10 px frame, mode 0 puts the box at
     * x 790, y 0.
     */
    public void setPositionOfBanner(final int positionMode, final Game game) {
        if(!adsEnabled) return;
        if(oldPositionMode == positionMode) return;
        oldPositionMode = positionMode;
        try {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        if(positionMode == 0) {
                            setViewPosition(adBox, game.realScreenWidth - bannerWidth - frameWidth, 0);
                            adBox.setGravity(Gravity.TOP | Gravity.RIGHT);
                        } else {
                            setViewPosition(adBox, 0, game.realScreenHeight - bannerHeight - frameWidth);
                            adBox.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) { }
    }

    /**
     * Margins serve as absolute offsets because adBox has no alignment rules. The view must
     * already have RelativeLayout params, or the cast fails.
     */
    public final void setViewPosition(View v, int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        v.setLayoutParams(params);
    }

    /**
     * For showing, the resume delay is checked when the posted task runs, not when it is posted.
     * So a show queued just before the delay ends still runs.
     */
    public void setVisibilityOfAds(Graphics graphics, final boolean visible, boolean temporary) {
        if(!adsEnabled) return;
        try {
            Runnable r;
            if(visible) {
                r = new Runnable() {
                    public void run() {
                        try {
                            if(needShowAdBannerAfterDelayFromOnResume) {
                                if(adsReadyDelayTime > 0) {
                                    return;
                                }
                            }

                            adBox.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                };
            } else {
                r = new Runnable() {
                    public void run() {
                        try {
                            adBox.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                };
            }
            handler.post(r);

        } catch (Exception e) { }
    }

    public void showNetworkErrorDialog(Game game) {
        // Does nothing if the game is already in mode 120 or -120. Otherwise it stores the current
        // mode, negated by absolute value, before switching to -120.
        if(Math.abs(game.gameMode) == 120) return;
        game.enteredInFastErrorMode = -Math.abs(game.gameMode);
        game.switchGameMode(null, -120);
    }

}
