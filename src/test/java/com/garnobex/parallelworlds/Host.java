package com.garnobex.parallelworlds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part for the game under Robolectric: builds Main, idles the main looper, draws each
 * frame that the game asks for, and gives it taps and back presses. Positions are in game units
 * (pixel = unit * zoom / 60), as ClickZone uses them.
 */
public class Host {

    public final ActivityController<Main> controller;
    public final Main main;
    public Bitmap screen;

    public Host(boolean multitouch) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, multitouch);
        // Every music track is known to the media player, so the game's music can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The system feature is set before setup(), so Main already sees it as it starts.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    /** Starts the game on a device with multitouch and waits for the main menu. */
    public static Host start() {
        return start(true);
    }

    /** Starts the game and waits for the main menu, or without multitouch for its warning (119). */
    public static Host start(boolean multitouch) {
        Host host = new Host(multitouch);
        host.waitMode(multitouch ? 101 : 119);
        return host;
    }

    /** The game's own preferences: progress, coins, improvements and options. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.garnobex.parallelworlds.storage", 0);
    }

    /** The device is online (a connected Wi-Fi network) or has no network at all. */
    public static void network(boolean present) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(present ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Android pauses the app: the game's Timer task saves the level state and cancels itself. */
    public void pause() {
        controller.pause();
        waitUntil("the game's timer to stop", 10000, () -> main.timerCancelled);
    }

    /** The user leaves for another app (or home) and comes back after the given milliseconds. */
    public void away(long millis) {
        pause();
        run(millis);
        controller.resume();
    }

    /** The app is closed, as before a restart. */
    public void stop() {
        // stop() may follow an explicit pause(). Pausing twice is skipped, since pause() waits for
        // a timer that is already cancelled.
        if (!main.isPaused) pause();
        controller.stop().destroy();
    }

    /** One device frame: the main looper runs its posts and a frame that the game asked for is drawn. */
    public void frame() {
        try {
            // The real sleep matters besides looper time: the game's Timer counts real time, and
            // looper idling alone would not advance it.
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Advances the paused main looper by one frame of 16 ms and runs the posts that are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Graphics graphics = main.graphics;
        // graphics is null until Main creates it. drawComplete true means no frame is waiting, so
        // nothing is drawn.
        if (graphics != null && !graphics.drawComplete) {
            // Bitmap.createBitmap rejects a width or height of 0, which the real screen size may
            // be before layout.
            int width = Math.max(1, main.game.realScreenWidth), height = Math.max(1, main.game.realScreenHeight);
            // The bitmap is kept between frames and made again only when the screen size changes,
            // as after a zoom option.
            if (screen == null || screen.getWidth() != width || screen.getHeight() != height) {
                screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // A hardware canvas, as the game's view is drawn on, has no density: bitmaps are drawn
            // at their own pixel size. The whole window is drawn, with the banner over the game.
            Canvas canvas = new Canvas(screen);
            canvas.setDensity(Bitmap.DENSITY_NONE);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Waits, without drawing, until the game asks for a frame: until it is drawn, the game's Timer
     * does not step, so its state holds still.
     */
    public void untilFrameAsked() {
        // Polls every 1 ms and fails after 10 s of real time. The looper is not idled, so nothing
        // else moves meanwhile.
        long end = System.currentTimeMillis() + 10000;
        while (main.graphics.drawComplete) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no frame asked for (gameMode " + main.game.gameMode + ")");
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Draws count frames, each at least 16 ms of real time, whether or not the game asked for one.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Runs frames until the condition holds; fails after the given milliseconds. */
    public void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (gameMode " + main.game.gameMode + ")");
            }
            frame();
        }
    }

    /**
     * Allows 20 s, enough for loading screens between modes.
     */
    public void waitMode(int mode) {
        waitUntil("gameMode " + mode, 20000, () -> main.game.gameMode == mode);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        int zoom = main.game.zoom;
        // At zoom 30, a game x of 4000 becomes 2000 px. Float keeps the fraction that integer
        // division would drop.
        MotionEvent event = MotionEvent.obtain(now, now, action, x * zoom / 60.0f, y * zoom / 60.0f, 0);
        // Through the activity's window, as on a device: the view under the finger gets it.
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the game's Timer run two ticks, so that it has read the last touch. */
    public void ticks() {
        int start = main.game.intTime;
        // intTime wraps at 65536, and adding 65536 before the modulo keeps the step count
        // positive: start 65535, now 1 gives (1 - 65535 + 65536) % 65536 = 2.
        waitUntil("the game's ticks", 10000, () -> (main.game.intTime - start + 65536) % 65536 >= 2);
    }

    public void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        ticks();
    }

    public void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
        ticks();
    }

    public void tap(int x, int y) {
        press(x, y);
        release(x, y);
    }

    /** Holds a finger on (x, y) for the given milliseconds. */
    public void hold(int x, int y, long millis) {
        // The raw DOWN, without ticks(), makes the held time start at once. release() then waits
        // for the Timer.
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(millis);
        release(x, y);
    }

    /** Runs frames for the given milliseconds of real time, as the game's Timer counts it. */
    public void run(long millis) {
        // Counts real time, not looper time, because the game's Timer measures real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) frame();
    }

    /** Taps the centre of the click zone with this id once the current screen offers it. */
    public void tapZone(int id) {
        // An array lets the lambda hand back the centre that it found when the zone appeared.
        int[] at = new int[2];
        waitUntil("click zone " + id, 10000, () -> {
            ClickZone zones = main.game.clickZone;
            for (int i = 0; i < zones.count; i++) {
                if (zones.id[i] == id) {
                    at[0] = zones.zone[i].centerX();
                    at[1] = zones.zone[i].centerY();
                    return true;
                }
            }
            return false;
        });
        tap(at[0], at[1]);
    }

    /** Taps level i where MenuStep's level detection looks for it on the island map. */
    public void tapLevel(int i) {
        Game game = main.game;
        // Island columns are 900 units wide and centred. For islandWidth 7, the left edge is
        // screenWidth / 2 - 2700 - 450 = centre - 3150, and islandLevelX is added to it.
        tap(game.screenWidth / 2 - (game.islandWidth - 1) * 900 / 2 - 450 + game.islandLevelX[i], levelY(i));
    }

    /** Where tapLevel touches level i on the screen, vertically. */
    private int levelY(int i) {
        return -main.game.islandScrollY - 300 + main.game.islandLevelY[i];
    }

    /**
     * From the main menu: START, then level i on the island map, which opens its world choice. A
     * level off the screen is brought on it first by LAST, which scrolls to the newest open level.
     */
    public void openLevel(int i) {
        tapZone(70);
        waitMode(102);
        // The level counts as shown when its tap point lies between 0 and screenHeight.
        BooleanSupplier shown = () -> levelY(i) >= 0 && levelY(i) < main.game.screenHeight;
        if (!shown.getAsBoolean()) {
            tapZone(3);
            waitUntil("level " + i + " on the screen", 5000, shown);
        }
        tapLevel(i);
        waitMode(103);
    }

    /** Presses TAKE until the player has taken or dropped (or thrown) what is in front. */
    public void take() {
        Control control = main.control;
        com.garnobex.parallelworlds.sprites.Player player = main.game.player;
        boolean had = player.hasBox;
        // TAKE stays pressed until hasBox flips, so the action is not cut short by an early
        // release.
        press(control.buttonFireX, control.buttonFireY);
        waitUntil(had ? "drop" : "take", 5000, () -> player.hasBox != had);
        release(control.buttonFireX, control.buttonFireY);
    }

    public void back() {
        // BACK goes to onKeyUp directly, and ticks() lets the Timer read it.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ticks();
    }

    /** Saves the last drawn frame as target/screens/NAME.png. */
    public File save(String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        // Needs a drawn frame: screen is null until frame() has drawn once.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A finger goes down on (x1, y1), moves to (x2, y2) and holds still before lifting, so nothing flings. */
    public void drag(int x1, int y1, int x2, int y2) {
        press(x1, y1);
        move(x2, y2);
        // About 240 ms of stillness at the end, so the finger's speed is zero on lifting.
        frames(15);
        release(x2, y2);
    }

    /** Moves the finger that is down to (x, y), as in a drag. */
    public void move(int x, int y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
        ticks();
    }

    /**
     * A second finger goes down on (x2, y2) (down true) or lifts from it, while the first finger
     * stays on (x1, y1): one MotionEvent with two pointers, as a device sends it.
     */
    public void second(boolean down, int x1, int y1, int x2, int y2) {
        long now = SystemClock.uptimeMillis();
        float k = main.game.zoom / 60.0f;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        int[][] at = {{x1, y1}, {x2, y2}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0] * k;
            coords[i].y = at[i][1] * k;
        }
        // Pointer index 1 in the action bits marks the second finger as the one going down or up.
        int action = (down ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Two pointers, no meta or button state, precision 1, device 0, no edge flags, from the
        // touchscreen.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
        ticks();
    }

    /**
     * While a first finger stays down on (x1, y1), a second one goes down on (x2, y2), frames run
     * until the condition holds or 5 s pass, and the second finger goes up again.
     */
    public void holdBoth(int x1, int y1, int x2, int y2, BooleanSupplier until) {
        second(true, x1, y1, x2, y2);
        long end = System.currentTimeMillis() + 5000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) frame();
        second(false, x1, y1, x2, y2);
    }
}
