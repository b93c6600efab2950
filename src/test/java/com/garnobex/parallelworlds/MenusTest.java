/*
 * Issue 4 tests covering the shop, the free-coin offers, options, music and the exit page, played
 * through Host taps and back presses. Each test seeds preferences or the network state before
 * start(). start() launches the game to the main menu and stores host and game, which the helpers
 * below then use. Offers are "watched" by sending the activity away for a measured time with
 * Host.away and then waiting for the offers page to come back. tearDown closes any Host still
 * open, so every test begins with a fresh activity.
 */
package com.garnobex.parallelworlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.garnobex.parallelworlds.ads.MyAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** Issue 4: shop, free coins, options, the exit page and music, played through the Host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class MenusTest {

    private Host host;
    private Game game;
    /**
     * Set by frameWhen just before it draws, and read by offerPixel, so the rotation angle matches
     * the frame that was drawn.
     */
    private float shownTime;

    // ---- shop ----

    @Test
    public void shopSellsFromTheMainMenuAndShowsTheNoteOnce() {
        // The coins are written before start so that the game reads them on launch.
        Host.prefs().edit().putInt("coins", 120).commit();
        start();
        host.tapZone(24);
        host.waitMode(112);
        host.tapZone(25);
        // 120 coins fall to 70, so health costs 50 here.
        host.waitUntil("health bought", 5000, () -> game.totalCoins == 70);
        assertEquals(1, game.healthImprovementsCount);
        host.back();
        host.waitMode(121);
        host.tapZone(28);
        host.waitMode(101);
        // The note comes after the first purchase only.
        host.tapZone(24);
        host.waitMode(112);
        // On this second visit back goes straight to mode 101, without the mode 121 step of the
        // first purchase.
        host.back();
        host.waitMode(101);
    }

    @Test
    public void shopPricesAndTooFewCoinsFromTheWorldChoice() {
        // 234 coins cover power (100, leaving 134) and then magic (85, leaving 49), after which
        // health at 50 is one coin short.
        Host.prefs().edit().putInt("coins", 234).commit();
        start();
        openWorldChoice();
        host.tapZone(24);
        host.waitMode(112);
        host.tapZone(27);
        host.waitUntil("power bought", 5000, () -> game.totalCoins == 134);
        assertEquals(1, game.powerImprovementsCount);
        host.tapZone(26);
        host.waitUntil("magic bought", 5000, () -> game.totalCoins == 49);
        assertEquals(1, game.magicImprovementsCount);
        host.tapZone(25);
        host.frames(5);
        // The refused purchase changes neither the coin count nor the health count.
        assertEquals(49, game.totalCoins);
        assertEquals(0, game.healthImprovementsCount);
        host.back();
        host.waitMode(121);
        // The first back leaves the note shown after purchase; the second returns to the light
        // world's preview.
        host.back();
        host.waitMode(110);
    }

    // ---- free coins ----

    @Test
    public void watchedVideoPaysOnceAfterItsDelayAndStaysGreyed() {
        Host.network(true);
        start();
        openOffers();
        host.tapZone(80);
        Intent video = waitStarted("the video");
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=WuMv54JPVbo", video.getDataString());
        // Coming back after 5.5 s is past the offer's delay, so the 200 coins are both credited
        // and saved, together with the "youtube" flag.
        host.away(5500);
        waitOffers();
        assertEquals(200, game.totalCoins);
        assertEquals(200, Host.prefs().getInt("coins", 0));
        assertTrue(Host.prefs().getBoolean("youtube", false));
        host.tapZone(80);
        host.frames(5);
        // Once the video has paid, tapping it again starts nothing.
        assertNull(started());
        // Leaving the offers turns the page back (226): the watched video is dimmed there too,
        // unlike TELL A FRIEND, on the same background.
        host.back();
        Bitmap frame = frameWhen("offers turning back", () -> game.gameMode == 226 && game.animationTime >= 4.5f);
        // The pixels at the two button centres must differ in the rotated frame; equal pixels
        // would mean both buttons are drawn alike.
        assertNotEquals(offerPixel(frame, 590), offerPixel(frame, -280));
        host.waitMode(113);
    }

    @Test
    public void offerPaysOnlyAfterItsDelayAndOnlyOnce() {
        Host.network(true);
        start();
        openOffers();
        host.tapZone(82);
        Intent chooser = waitStarted("the share chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.garnobex.parallelworlds"));
        // Back before the delay: nothing, and the offer is not paid on a later return either.
        host.away(0);
        waitOffers();
        assertEquals(0, game.totalCoins);
        // 4.5 s still falls short of the delay, while the 5.5 s used elsewhere passes it, so the
        // needed wait lies between the two.
        host.away(4500);
        waitOffers();
        assertEquals(0, game.totalCoins);
        assertFalse(game.improvements.freeTellAFriendCompleted);

        host.tapZone(81);
        Intent store = waitStarted("the store search");
        assertEquals("market://search?q=pub:ExampleStudio", store.getDataString());
        host.away(5500);
        waitOffers();
        // The store search pays 300 and sets the "games" flag; the away(0) that follows adds
        // nothing.
        assertEquals(300, game.totalCoins);
        assertTrue(Host.prefs().getBoolean("games", false));
        host.away(0);
        waitOffers();
        assertEquals(300, game.totalCoins);
        host.tapZone(81);
        host.frames(5);
        assertNull(started());
    }

    @Test
    public void offersWithoutNetworkShowNetworkError() {
        Host.network(false);
        start();
        openOffers();
        host.tapZone(80);
        // Offline, either offer switches to mode 116. Zone 28 or back returns to the offers
        // without starting any activity.
        host.waitMode(116);
        host.tapZone(28);
        host.waitMode(114);
        host.tapZone(81);
        host.waitMode(116);
        host.back();
        host.waitMode(114);
        assertNull(started());
        // No reward is left pending for the next resume after an offline attempt.
        assertEquals(0, game.improvements.countOfNewGoldNutsOnResume);
    }

    // ---- options and music ----

    @Test
    public void optionsAreSavedOnLeavingAndReadBackAfterRestart() {
        start();
        Sound sound = game.sound;
        host.tapZone(22);
        host.waitMode(104);
        host.tapZone(40);
        host.waitMode(106);
        host.tapZone(43);
        host.waitUntil("sound off", 5000, () -> !sound.soundEnable);
        // Turning sound off leaves the menu music (track 5) playing; only zone 44 controls music.
        assertPlaying(5);
        host.tapZone(44);
        host.waitUntil("music off", 5000, () -> !sound.musicEnable);
        assertSilent();
        host.tapZone(44);
        host.waitUntil("music on", 5000, () -> sound.musicEnable);
        assertPlaying(5);
        host.tapZone(44);
        host.waitUntil("music off", 5000, () -> !sound.musicEnable);
        host.back();
        host.waitMode(104);

        host.tapZone(41);
        host.waitMode(107);
        int zoom = game.zoom;
        // The zoom and a bitmap are captured so that a graphics reload can be detected by object
        // identity and a zoom change.
        Bitmap button = host.main.graphics.buttonOrange;
        host.tapZone(45);
        host.waitUntil("low detail", 5000, () -> !game.graphicIsHigh);
        host.tapZone(46);
        host.waitUntil("graphics reloaded", 5000, () -> host.main.graphics.buttonOrange != button);
        assertFalse(game.graphicIsBig);
        assertNotEquals(zoom, game.zoom);
        host.back();
        host.waitMode(104);

        host.tapZone(42);
        host.waitMode(108);
        host.tapZone(48);
        host.waitUntil("Russian", 5000, () -> game.language == 1);
        host.back();
        host.waitMode(104);
        host.back();
        host.waitMode(101);
        // The keys are read exactly as the game writes them; the defaults are the opposite of the
        // expected values, so a key that was never written fails the check.
        SharedPreferences prefs = Host.prefs();
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("music", true));
        assertFalse(prefs.getBoolean("delail", true));
        assertFalse(prefs.getBoolean("zoom", true));
        assertEquals(1, prefs.getInt("lang", 0));

        close();
        // A fresh activity must restore every option from preferences, and with music off no track
        // plays.
        start();
        assertFalse(game.sound.soundEnable);
        assertFalse(game.sound.musicEnable);
        assertFalse(game.graphicIsHigh);
        assertEquals(game.smallZoom, game.zoom);
        assertEquals(1, game.language);
        assertSilent();
    }

    @Test
    public void menusPlayTheMenuTrackAndALevelItsOwnUnlessMusicIsOff() {
        start();
        assertPlaying(5);
        openWorldChoice();
        host.tapZone(70);
        host.waitMode(1);
        // Level 1 uses music index 0, which is different from the menu's track 5.
        assertEquals(0, game.musicIndex);
        assertPlaying(0);

        // Options from the pause menu: music off, back to the pause menu, a restarted level is
        // silent; music on again plays the level's track, not the menu's.
        openPauseOptionsSound();
        host.tapZone(44);
        host.waitUntil("music off", 5000, () -> !game.sound.musicEnable);
        assertSilent();
        host.back();
        host.waitMode(104);
        host.back();
        host.waitMode(105);
        host.tapZone(21);
        host.waitMode(1);
        // RESTART from the pause menu keeps music off.
        assertSilent();
        openPauseOptionsSound();
        host.tapZone(44);
        host.waitUntil("music on", 5000, () -> game.sound.musicEnable);
        // Turning music back on inside the level resumes the level's track, not the menu's.
        assertPlaying(0);
        assertFalse(game.musicInMenu);
    }

    // ---- exit ----

    @Test
    public void exitShowsRecommendedAppsThenBackCloses() {
        Host.network(true);
        start();
        host.tapZone(29);
        host.waitMode(118);
        MyAds myAds = game.ads.myAds;
        assertEquals(4, myAds.apps.getSize());
        // The test waits for the last of the four tile images; once it has loaded the first is
        // expected to be loaded too.
        host.waitUntil("the apps' images", 5000, () -> myAds.appBitmap4 != null);
        assertNotNull(myAds.appBitmap1);
        String url = myAds.apps.getApp(myAds.appIndex1).url;
        host.tapZone(90);
        Intent tile = waitStarted("the app's link");
        assertEquals(Intent.ACTION_VIEW, tile.getAction());
        assertEquals(url, tile.getDataString());
        // The index is worked out before paging; with 4 apps and appIndex4 at 3, the next page
        // starts at (3 + 1) % 4 = 0.
        int next = (myAds.appIndex4 + 1) % myAds.apps.getSize();
        Bitmap image = myAds.appBitmap1;
        host.tapZone(5);
        // The page change is detected through a new bitmap object in the first slot.
        host.waitUntil("next page", 5000, () -> myAds.appBitmap1 != image);
        assertEquals(next, myAds.appIndex1);
        assertFalse(host.main.isFinishing());
        host.back();
        host.waitUntil("the app closing", 5000, () -> host.main.isFinishing());
    }

    @Test
    public void appsPageWithoutNetworkShowsNetworkErrorAndExitCloses() {
        Host.network(false);
        start();
        host.tapZone(29);
        host.waitMode(118);
        // Offline, zone 92 switches to mode 116 instead of starting an activity, and zone 4 then
        // closes the app.
        host.tapZone(92);
        host.waitMode(116);
        host.tapZone(28);
        host.waitMode(118);
        assertNull(started());
        host.tapZone(4);
        host.waitUntil("the app closing", 5000, () -> host.main.isFinishing());
    }

    @Test
    public void exitWithAdsOffClosesAtOnce() {
        Host.prefs().edit().putBoolean("ads", false).commit();
        start();
        host.tapZone(29);
        host.waitUntil("the app closing", 5000, () -> host.main.isFinishing());
        // With "ads" false, EXIT finishes the activity while gameMode is still 101, with no apps
        // page.
        assertEquals(101, game.gameMode);
    }

    // ---- the device's side ----

    @After
    public void tearDown() {
        // A test that already called close has set host to null, so the activity is not stopped
        // twice.
        if (host != null) close();
    }

    private void start() {
        host = Host.start();
        game = host.main.game;
    }

    /** Ends the activity as a restart does, once the game's Timer has stopped itself. */
    private void close() {
        host.stop();
        // Nulling host marks the activity as closed for tearDown and for a following start.
        host = null;
    }

    private void waitOffers() {
        // The game must be back at appMode 3 with the offers shown; the 20 s limit covers the
        // return from the background.
        host.waitUntil("the offers again", 20000, () -> game.appMode == 3 && game.gameMode == 114);
    }

    private void openOffers() {
        host.tapZone(24);
        host.waitMode(112);
        // From the shop, zone 49 leads to mode 113 and zone 50 to the offers in mode 114.
        host.tapZone(49);
        host.waitMode(113);
        host.tapZone(50);
        host.waitMode(114);
    }

    /** Island map, the first level, then its left world: the preview with the shop button. */
    private void openWorldChoice() {
        host.openLevel(0);
        host.tapZone(10);
        host.waitMode(110);
    }

    private void openPauseOptionsSound() {
        host.tapZone(2);
        host.waitMode(105);
        host.tapZone(22);
        host.waitMode(104);
        host.tapZone(40);
        host.waitMode(106);
    }

    private void assertPlaying(int track) {
        Sound sound = game.sound;
        // Both the game's flags and the MediaPlayer must agree: the track cached in Sound and an
        // actual playing state.
        host.waitUntil("music track " + track, 5000, () -> sound.cachedMusicIndex == track && sound.isMusicPlaying);
        assertTrue(sound.mediaPlayer.isPlaying());
    }

    private void assertSilent() {
        host.frames(3);
        Sound sound = game.sound;
        // A missing player counts as silence, as does a player that exists but is stopped.
        assertTrue(sound.mediaPlayer == null || !sound.mediaPlayer.isPlaying());
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent waitStarted(String what) {
        Intent[] intent = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals; each check also takes that intent off the queue.
        host.waitUntil(what, 5000, () -> (intent[0] = started()) != null);
        return intent[0];
    }

    /**
     * Draws the frame that the game asked for once it shows the given state. While a frame waits
     * to be drawn the game's Timer does not step, so the state is checked on the frame drawn;
     * its animationTime is kept in shownTime.
     */
    private Bitmap frameWhen(String what, BooleanSupplier state) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass waits until a frame is requested, tests the state while the Timer is held, and
        // draws only when the state has not been reached yet.
        for (host.untilFrameAsked(); !state.getAsBoolean(); host.untilFrameAsked()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no frame with " + what);
            host.frame();
        }
        // animationTime is recorded before drawing, because once the frame is drawn the Timer may
        // step again.
        shownTime = game.animationTime;
        host.frame();
        // A copy is returned because host.screen is redrawn, and may be replaced, on the next
        // frame.
        return host.screen.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The pixel at the centre of an offer button in the turning page of modes 224/226, drawn
     * at (centerX, centerY + dy) in a canvas rotated by 180 * animationTime / 6 about the screen centre.
     */
    private int offerPixel(Bitmap frame, int dy) {
        // For example, shownTime 4.5 gives 180 * 4.5 / 6 = 135 degrees.
        double angle = Math.toRadians(180 * shownTime / 6);
        float d = dy * game.zoom / 60f;
        int x = (int) (game.screenWidth / 2 * game.zoom / 60 - d * Math.sin(angle));
        // At zoom 60, dy 590 and 135 degrees, d is 590, so the point is about 417 pixels left of
        // and 417 pixels above the screen centre.
        int y = (int) (game.screenHeight / 2 * game.zoom / 60 + d * Math.cos(angle));
        return frame.getPixel(x, y);
    }
}
