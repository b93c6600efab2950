/*
 * Drives the game from the command line inside a Robolectric test: it starts a Host, then replays
 * steps read from a system property, each step a word with arguments split on colons or commas and
 * sent to a matching Host action. After the start and after each step it lets ten frames run,
 * saves a numbered screenshot and calls report. Three fields carry state from one report to the
 * next (dialogs already printed, whether the finish was printed, sound pools still to read) so
 * that each event is printed once.
 */
package com.garnobex.parallelworlds;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The start command: runs Main on the Host and plays the steps given in -Dstart.args, separated by
 * spaces (README, Start). The screen is saved as target/screens/start-N.png after each step, and
 * what the game hands to Android (activities, the app closing, dialogs, music and sounds) is
 * printed. -Dstart.locale sets the device's language and country, -Dstart.multitouch=false takes
 * multitouch away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class Start {

    public static final String SCREEN = "w800dp-h480dp-land-mdpi";

    private Host host;
    /**
     * Reset on restart, so that the finish of the new Host is printed again.
     */
    private boolean finishPrinted;
    /**
     * ShadowDialog.getShownDialogs keeps returning every dialog shown so far, so this list stops
     * report from printing a dialog twice.
     */
    private final List<Dialog> dialogsPrinted = new ArrayList<>();
    /**
     * Holds the current pool after each report, so a pool replaced during a step is still read
     * once more.
     */
    private final List<SoundPool> pools = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String locale = System.getProperty("start.locale", "").trim();
        // The leading "+" adds the locale to the configured qualifiers instead of replacing them.
        if (!locale.isEmpty()) RuntimeEnvironment.setQualifiers("+" + locale);
        // Only the exact value "false" turns multitouch off; a missing property keeps it on.
        boolean multitouch = !"false".equals(System.getProperty("start.multitouch"));
        host = Host.start(multitouch);
        host.frames(10);
        System.out.println((multitouch ? "main menu: " : "warning: ") + host.save("start-0").getAbsolutePath());
        report();
        String args = System.getProperty("start.args", "").trim();
        int n = 0;
        // An empty property is turned into no steps, because splitting "" would give one empty
        // step and the unknown-step branch would throw.
        for (String step : args.isEmpty() ? new String[0] : args.split("\\s+")) {
            // For example "both:100,200,300,400,1500" gives p = [both, 100, 200, 300, 400, 1500].
            String[] p = step.split("[:,]");
            switch (p[0]) {
                case "zone": host.tapZone(Integer.parseInt(p[1])); break;
                case "tap": host.tap(Integer.parseInt(p[1]), Integer.parseInt(p[2])); break;
                case "hold": host.hold(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Long.parseLong(p[3])); break;
                // Presses the first finger, puts the second down, holds both for p[5] ms, then
                // lifts the second finger before the first.
                case "both": {
                    int x1 = Integer.parseInt(p[1]), y1 = Integer.parseInt(p[2]);
                    int x2 = Integer.parseInt(p[3]), y2 = Integer.parseInt(p[4]);
                    host.press(x1, y1);
                    host.second(true, x1, y1, x2, y2);
                    host.run(Long.parseLong(p[5]));
                    host.second(false, x1, y1, x2, y2);
                    host.release(x1, y1);
                    break;
                }
                case "drag": host.drag(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4])); break;
                case "back": host.back(); break;
                case "wait": host.run(Long.parseLong(p[1])); break;
                case "mode": host.waitMode(Integer.parseInt(p[1])); break;
                case "away": host.away(Long.parseLong(p[1])); break;
                case "offline": Host.network(false); break;
                case "online": Host.network(true); break;
                case "restart":
                    host.stop();
                    host = Host.start(multitouch);
                    finishPrinted = false;
                    break;
                case "button": button(p[1]); break;
                // A misspelled step fails the whole run.
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            host.frames(10);
            System.out.println(step + " -> gameMode " + host.main.game.gameMode + ": "
                    + host.save("start-" + (++n)).getAbsolutePath());
            report();
        }
    }

    /** Presses the button of the showing dialog whose text starts with the given one, case ignored. */
    private void button(String text) {
        // Goes through every alert dialog still showing and stops at the first button that
        // matches, checking positive, negative and neutral buttons in that order.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) continue;
            for (Button b : buttons((AlertDialog) dialog)) {
                // For example "ok" matches a button whose text is " OK" once it is trimmed and
                // lower-cased.
                if (b.getText().toString().trim().toLowerCase().startsWith(text.toLowerCase())) {
                    b.performClick();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no dialog button " + text);
    }

    /** The dialog's positive, negative and neutral buttons that have a text. */
    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> buttons = new ArrayList<>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button b = dialog.getButton(which);
            // Slots with empty text are skipped, so buttons the dialog never set are neither
            // matched nor printed.
            if (b != null && b.getText().length() > 0) buttons.add(b);
        }
        return buttons;
    }

    /** Prints what the game handed to Android since the last report, and what the speaker plays. */
    private void report() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogsPrinted.contains(dialog) || !(dialog instanceof AlertDialog)) continue;
            dialogsPrinted.add(dialog);
            StringBuilder buttons = new StringBuilder();
            for (Button b : buttons((AlertDialog) dialog)) buttons.append(" [").append(b.getText().toString().trim()).append(']');
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
                    + shadowOf((AlertDialog) dialog).getMessage() + " | buttons:" + buttons);
        }
        Intent intent;
        // Reading the queue removes each intent from it, so each started activity is printed once;
        // a chooser carries the shared intent in EXTRA_INTENT, and its text is printed.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("activity: " + intent.getAction() + " " + (shared != null
                    ? "shares \"" + shared.getStringExtra(Intent.EXTRA_TEXT) + "\"" : intent.getDataString()));
        }
        // isFinishing stays true from then on, so the flag prints the close only once.
        if (host.main.isFinishing() && !finishPrinted) {
            finishPrinted = true;
            System.out.println("activity finishes: the app closes");
        }
        Sound sound = host.main.sound;
        if (sound == null) return;
        // Music is named only when the player exists, is marked playing and has a valid index into
        // MUSIC_RES_ID.
        boolean playing = sound.mediaPlayer != null && sound.isMusicPlaying && sound.cachedMusicIndex >= 0;
        System.out.println("music: " + (playing
                ? host.main.getResources().getResourceEntryName(Sound.MUSIC_RES_ID[sound.cachedMusicIndex]) : "none"));
        if (sound.soundPool != null && !pools.contains(sound.soundPool)) pools.add(sound.soundPool);
        Set<String> played = new TreeSet<>();
        for (SoundPool pool : pools) {
            // Checks every raw resource by reflection, because the shadow can only be asked about
            // one resource id at a time.
            for (Field f : R.raw.class.getFields()) {
                if (shadowOf(pool).wasResourcePlayed(f.getInt(null))) played.add(f.getName());
            }
            // Clearing the record means the next report lists only sounds played after this one.
            shadowOf(pool).clearPlayed();
        }
        pools.clear();
        if (sound.soundPool != null) pools.add(sound.soundPool);
        System.out.println("sounds: " + (played.isEmpty() ? "none" : String.join(", ", played)));
    }
}
