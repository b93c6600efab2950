/*
 * Robolectric tests that start the game through Host and check the start-up path, the multitouch
 * warning, the GDPR notice and the in-house banner. Each test builds its own Host, which idles the
 * main looper and draws the frames the game asks for. Waits poll gameMode or appMode until they
 * match, with a timeout, instead of sleeping for a fixed time. Tests that restart call stop on the
 * old Host before building a new one. State that outlives a restart is kept in SharedPreferences
 * and in the application's queue of started activities.
 */
package com.garnobex.parallelworlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.garnobex.parallelworlds.ads.Ads;
import com.garnobex.parallelworlds.ads.MyAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/** Start, the multitouch warning, the GDPR notice and the banner (issue 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class AppTest {

    @Test
    public void startShowsLogoThenLoadsIntoMainMenu() {
        Host host = new Host(true);
        Game game = host.main.game;
        host.waitUntil("logo splash", 5000, () -> game.appMode == 1);
        host.waitMode(101);
        assertEquals(3, game.appMode);
        host.frames(5);
        int[] ids = new int[game.clickZone.count];
        for (int i = 0; i < ids.length; i++) ids[i] = game.clickZone.id[i];
        // START, SHOP, OPTIONS and EXIT
        assertEquals("[70, 24, 22, 29]", java.util.Arrays.toString(ids));
        // the frame shows the green START button left of its label
        int x = (game.screenWidth / 2 - 1260 - 1000) * game.zoom / 60, y = (game.screenHeight / 2 - 435) * game.zoom / 60;
        int pixel = host.screen.getPixel(x, y);
        // Green must beat both other channels, so a grey or missing button fails even when some
        // pixel is drawn there.
        assertTrue(Color.green(pixel) > Color.red(pixel) && Color.green(pixel) > Color.blue(pixel));
    }

    @Test
    public void withoutMultitouchTheWarningGoesOnOrExits() {
        Host host = new Host(false);
        host.waitMode(119);
        host.tapZone(30);
        host.waitMode(101);

        // The first activity is stopped and destroyed before the second Host is built, so only one
        // game is live at a time.
        host.stop();
        host = new Host(false);
        host.waitMode(119);
        host.tapZone(29);
        assertTrue(host.main.isFinishing());
    }

    private static int gdpr() {
        // The result is 0 when the key was never written; the tests expect 11 after the notice is
        // shown and 1 when it is skipped.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gdprStorage", Context.MODE_PRIVATE).getInt("gdpr", 0);
    }

    @Test
    @Config(qualifiers = "de-rDE-" + Start.SCREEN)
    public void gdprNoticeShowsOnceInTheEu() {
        Host host = Host.start();
        host.frames(3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Parallel Worlds", shadowOf(dialog).getTitle().toString());
        // The value is already 11 while the dialog is still open, so it is stored before the user
        // answers.
        assertEquals(11, gdpr());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.frames(1);
        // getNextStartedActivity takes the oldest started intent off the queue and returns null
        // when the queue is empty.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With a German locale the link ends in -en, while the Russian test below ends in -ru.
        assertTrue(intent.getDataString().endsWith("privacy-policy-en.html"));

        host.stop();
        Host.start().frames(3);
        // The second launch creates no dialog of its own, so the latest dialog is still the one
        // from the first run.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "ru-rEE-" + Start.SCREEN)
    public void gdprPolicyLinkFollowsTheGameLanguage() {
        Host host = Host.start();
        host.frames(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.frames(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getDataString().endsWith("privacy-policy-ru.html"));
    }

    @Test
    @Config(qualifiers = "en-rUS-" + Start.SCREEN)
    public void gdprNoticeIsNotShownOutsideTheEu() {
        TimeZone zone = TimeZone.getDefault();
        // A US zone is set together with the en-US locale; the finally block restores the previous
        // zone so later tests in the same JVM keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Host.start().frames(3);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(1, gdpr());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void inHouseBannerOpensItsAppOrShowsNetworkError() {
        Host host = Host.start();
        Ads ads = host.main.ads;
        // the stand-in SDK fails every load, so Ads shows its own banner
        host.waitUntil("in-house banner", 5000, () -> ads.banner_load_failed && ads.leftAdBanner.getBackground() != null);
        MyAds.App app = ads.myAds.apps.getApp(ads.leftBannerImageIndex);
        // The banner's URL must match the app at the image index the banner chose.
        assertEquals(app.url, ads.leftBannerUrl);

        ads.leftAdBanner.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.url, intent.getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) host.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for the next banner click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ads.leftAdBanner.performClick();
        host.waitMode(120);
        assertTrue(shadowOf(host.main.sound.soundPool).wasResourcePlayed(R.raw.no));
        // The offline click starts no activity; it plays the "no" sound and switches to mode 120
        // instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        host.tapZone(28);
        host.waitMode(101);
        assertNotNull(host.screen);
    }
}
