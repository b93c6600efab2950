package com.garnobex.parallelworlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.garnobex.parallelworlds.sprites.Bonus;
import com.garnobex.parallelworlds.sprites.Enemy;
import com.garnobex.parallelworlds.sprites.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dying, plates and the play rules, played through the controls: level 1 holds the plates, level
 * 2 coins, bonuses, the water pit and the enemies, level 3 the boxes, water pool, logs, bricks
 * and teleports. Cells are (column, row); a player on row r of column c stands at
 * (c * 600 + 300, (r + 1) * 600).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class RulesTest {

    private Host host;
    private Game g;
    private Player p;
    private Control c;

    /** Opens the level (1..3) on the island and starts the light or dark world, tapping the given preview zones first. */
    private void play(int level, boolean dark, int... zones) {
        // Written before Host.start so the started game reads it; the stored value is one below
        // the level, so level 1 stores 0.
        Host.prefs().edit().putInt("progress", level - 1).commit();
        host = Host.start();
        g = host.main.game;
        c = host.main.control;
        // openLevel takes the zero-based index, so level 1 opens index 0.
        host.openLevel(level - 1);
        // Zone 10 previews the light world and 11 the dark one; each preview has its own mode, 110
        // or 111.
        host.tapZone(dark ? 11 : 10);
        host.waitMode(dark ? 111 : 110);
        for (int zone : zones) host.tapZone(zone);
        // Zone 70 starts the previewed world, and mode 1 is play, which every test here starts
        // from.
        host.tapZone(70);
        host.waitMode(1);
        p = g.player;
    }

    /** Holds RIGHT; on level 2 the first coin opens the coin tip, which OK closes. */
    private void walkRightPastCoinTip() {
        host.press(c.buttonRightX, c.buttonRightY);
        // The first coin opens the tip in mode 2. RIGHT is pressed again after OK so that the walk
        // goes on.
        host.waitMode(2);
        host.tapZone(28);
        host.waitMode(1);
        host.press(c.buttonRightX, c.buttonRightY);
    }

    /** With RIGHT held: jumps over level 2's water pit once at its edge and lands beyond it. */
    private void jumpThePit() {
        // Taking off here clears the pit (13..14) and comes down before the box at (16, 9), for
        // a run speed that depends on the frame time.
        host.waitUntil("pit edge", 10000, () -> p.x > 7000);
        // Jump is held until the top of the jump, where sy is no longer negative, so the jump has
        // full height. y grows downwards.
        host.holdBoth(c.buttonRightX, c.buttonRightY, c.buttonJumpX, c.buttonJumpY, () -> p.isJumpingY && p.sy >= 0);
        host.waitUntil("landing", 5000, () -> !p.isJumpingY);
        host.release(c.buttonRightX, c.buttonRightY);
    }

    /** Puts the player on cell (col, row) facing the given way; only where walking there is impractical. */
    private void place(int col, int row, boolean right) {
        // The fields below are written only once the game asks for a frame, so a frame never sees
        // half of them.
        host.untilFrameAsked();
        // oldX and oldY are set too, so the jump is not taken as a move. For example, cell (29, 9)
        // gives x 17700 and y 6000, with the feet on the bottom of the cell.
        p.x = p.oldX = col * 600 + 300;
        p.y = p.oldY = (row + 1) * 600;
        p.sx = p.sy = 0;
        p.isMovingX = p.isJumpingY = false;
        p.directionIsRight = right;
        // A few frames let the game settle on the new position before the test goes on.
        host.frames(5);
    }

    /** MAGIC with enough magic: waits for the switch to the given world. */
    private void magic(int layer) {
        host.press(c.buttonMagicX, c.buttonMagicY);
        // First waits for the switch to leave mode 1, then for both the new layer and mode 1.
        // Waiting on the layer alone could pass before play resumes.
        host.waitUntil("teleport", 3000, () -> g.gameMode != 1);
        host.release(c.buttonMagicX, c.buttonMagicY);
        host.waitUntil("world " + layer, 5000, () -> g.gameLayer == layer && g.gameMode == 1);
    }

    /**
     * Counts the bonuses of one kind in one world. These tests wait on kind 0 as health, 1 as
     * magic and 2 as power.
     */
    private int bonuses(int layer, int kind) {
        int n = 0;
        for (Bonus b : g.bonuses) if (b.layer == layer && b.kind == kind) n++;
        return n;
    }

    // ---- jobs ----

    @Test
    public void fallingIntoWaterFailsTheLevelAndRestartReloadsIt() {
        play(2, false);
        walkRightPastCoinTip();
        host.waitUntil("death", 10000, () -> g.gameMode == 11);
        // A column is x / 600. The pit spans columns 13 and 14.
        int col = (int) p.x / 600;
        assertTrue("died in the pit, column " + col, col == 13 || col == 14);
        host.waitMode(117);
        // The track is kept before going away because END, checked next, is the state of a
        // released MediaPlayer.
        MediaPlayer track = host.main.sound.mediaPlayer;  // paused by the death
        host.away(100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(track).getState());
        host.tapZone(21);  // RESTART
        host.waitMode(1);
        // This is the start cell (2, 9): 2 * 600 + 300 = 1500 and (9 + 1) * 600 = 6000.
        assertEquals(1500, p.x, 0);
        assertEquals(6000, p.y, 0);
        assertEquals(50, p.health);
        assertEquals(0, g.levelCoins);
        // field is indexed [layer][row][column].
        assertEquals(9, g.field[0][9][5]);  // the coins are back
        assertEquals(1, bonuses(0, 1));
    }

    @Test
    public void platesShowTheirTextAndTheRatePlateOpensTheStore() {
        // With lang 1 the plates show Russian text, as checked below.
        Host.prefs().edit().putInt("lang", 1).commit();
        Host.network(true);
        play(1, false);
        // Walking left from the start cell (2, 9) reaches the rate plate at (2, 8) before the help
        // plate at (1, 8).
        host.press(c.buttonLeftX, c.buttonLeftY);
        host.waitMode(2);  // the rate plate at (2, 8)
        assertEquals(2, g.selectedPlateX);
        host.tapZone(31);  // RATE NOW
        host.waitMode(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.garnobex.parallelworlds", intent.getDataString());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.garnobex.parallelworlds.storage", 0).getBoolean("rated", false));

        host.press(c.buttonLeftX, c.buttonLeftY);
        host.waitMode(2);  // the help plate at (1, 8), in Russian
        assertEquals(1, g.selectedPlateX);
        assertEquals("Идите вправо к осколку кристалла и нажмите ВЗЯТЬ. Донесите его до сияющего места и снова нажмите ВЗЯТЬ.",
                String.join(" ", g.drawHelpStrings));
        host.tapZone(28);  // OK
        host.waitMode(1);
        assertEquals(0, g.field[0][8][1]);  // shown once
        assertEquals(0, g.field[0][8][2]);

        // A text is cut at six lines, and a long first word takes one line alone.
        String words = String.join(" ", Collections.nCopies(40, "word"));
        assertSixLines(g.createCustomTableStrings(words));
        assertEquals(1, g.createCustomTableStrings("Supercalifragilisticexpialidocious").length);
        host.untilFrameAsked();
        // Set between frames. The same forty words appear twice in the text, so the cut at six
        // lines still applies.
        g.helpStrings = words + "|" + words + ">";
        assertSixLines(g.createTableStrings(g.helpPlatesPositions[0], 0, 1));
    }

    private static void assertSixLines(String[] lines) {
        assertEquals(6, lines.length);
        for (String line : lines) assertEquals("word word word word word", line);
    }

    @Test
    public void playingLevel2CollectsTakesThrowsAndSwitchesWorlds() {
        play(2, false);
        walkRightPastCoinTip();
        jumpThePit();  // on the way: three coins, magic and power
        assertTrue("coins " + g.levelCoins, g.levelCoins >= 3);
        assertEquals(50, p.magic);
        assertTrue(p.powerEnabled);

        host.waitUntil("stop", 5000, () -> !p.isMovingX);
        host.take();  // the plain box at (16, 9)
        // rise[0] is the largest rise from one check to the next and rise[1] the health at the
        // last check. The health bonus may add its health over several frames.
        int[] rise = {0, p.health};
        host.press(c.buttonRightX, c.buttonRightY);
        host.waitUntil("health bonus", 5000, () -> {
            rise[0] = Math.max(rise[0], p.health - rise[1]);
            rise[1] = p.health;
            return bonuses(0, 0) == 0;
        });
        assertTrue("health rose", rise[0] > 0);
        host.release(c.buttonRightX, c.buttonRightY);
        host.waitUntil("stop", 5000, () -> !p.isMovingX);
        Enemy[] target = new Enemy[1];
        host.waitUntil("an enemy in front", 10000, () -> {
            for (Enemy e : g.enemies) {
                // Picks a live enemy that one hit kills and that is not immortal, up to 1000
                // ahead, with feet on the player's row 9 (between 5100 and 6100).
                if (!e.isDead && e.lives == 1 && e.immortalTime <= 0 && e.x - p.x > 0 && e.x - p.x < 1000
                        && e.y > 5100 && e.y < 6100) target[0] = e;
            }
            return target[0] != null;
        });
        host.take();  // dropped in front, onto it
        host.waitUntil("the box kills", 3000, () -> target[0].isDead);

        magic(1);
        // A switch costs 15 magic: 50 - 15 = 35.
        assertEquals(35, p.magic);
    }

    // ---- rules ----

    @Test
    public void ratePlateNoThanksClosesIt() {
        Host.network(true);
        play(1, false);
        host.press(c.buttonLeftX, c.buttonLeftY);
        host.waitMode(2);
        assertEquals(g.ratePlateX, g.selectedPlateX);
        host.tapZone(32);  // NO, THANKS
        host.waitMode(1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(g.gameIsRated);
        assertEquals(0, g.field[0][8][2]);
    }

    @Test
    public void enemiesHurtUntilTheLastHealthFailsTheLevel() {
        play(2, false);
        // The ladybug's stun ends in its turn, also when it runs out exactly at zero.
        host.untilFrameAsked();
        for (Enemy e : g.enemies) {
            if (e.kind != 2) continue;
            boolean turned = !e.directionIsRight;
            // Sixteen steps of 0.5 take timer1 from 8 down to exactly 0, which is the edge case
            // under test.
            e.timer1 = 8;
            e.pendingDirectionIsRight = turned;
            for (int i = 0; i < 16; i++) e.next(g, 0.5f, host.main.sound);
            assertEquals(turned, e.directionIsRight);
        }
        walkRightPastCoinTip();
        jumpThePit();  // then the wasp comes for the player standing between pit and box
        List<Integer> drops = new ArrayList<>();
        int[] last = {p.health};
        host.waitUntil("death", 30000, () -> {
            if (p.health != last[0]) {
                drops.add(last[0] - p.health);
                // Every hit must start a flicker longer than 20, unless the hit ended play.
                assertTrue("flickers after a hit", p.flickeringTime > 20 || g.gameMode != 1);
                last[0] = p.health;
            }
            return g.gameMode != 1;
        });
        assertEquals(0, p.health);
        // The last drop is left out because it is the fatal one and can be less than the damage
        // when less health remained.
        for (int i = 0; i < drops.size() - 1; i++) {
            boolean damage = false;
            for (Enemy e : g.enemies) damage |= e.damage == drops.get(i);
            assertTrue("a hit takes an enemy's damage: " + drops, damage);
        }
        host.waitMode(117);
        host.tapZone(23);  // EXIT
        host.waitMode(103);
    }

    @Test
    public void bonusesAddUpToTheirLimitAndStayWhenUseless() {
        // Both improvements count as bought, and zones 61 and 62 switch them on in the preview.
        Host.prefs().edit().putInt("magic", 1).putInt("power", 1).commit();
        play(2, false, 61, 62);  // magic and power improvements
        assertEquals(50, p.magic);
        assertTrue(p.powerEnabled);
        walkRightPastCoinTip();
        host.waitUntil("past the power bonus", 10000, () -> p.x > 6600);
        host.release(c.buttonRightX, c.buttonRightY);
        // 50 + the magic bonus reaches the limit of 100.
        assertEquals(100, p.magic);
        assertEquals(0, bonuses(0, 1));
        // The power bonus is left in place because power is already on.
        assertEquals(1, bonuses(0, 2));  // power is on already

        magic(1);
        // 100 - 15 for the switch.
        assertEquals(85, p.magic);
        host.press(c.buttonLeftX, c.buttonLeftY);
        host.waitUntil("magic bonus", 5000, () -> bonuses(1, 1) == 0);
        host.release(c.buttonLeftX, c.buttonLeftY);
        // 85 + the bonus is capped at 100.
        assertEquals(100, p.magic);
        assertEquals(1, bonuses(1, 2));
    }

    @Test
    public void coinsCountAndOnlyTheFirstOpensTheTip() {
        play(2, false);
        host.press(c.buttonRightX, c.buttonRightY);
        host.waitMode(2);
        assertEquals("Collect coins. You can buy improvements for the coins", String.join(" ", g.drawHelpStrings));
        host.back();
        host.waitMode(1);
        assertEquals(1, g.levelCoins);
        assertEquals(0, g.field[0][9][5]);
        // The collected coin is cleared in originalField as well as in field.
        assertEquals(0, g.originalField[0][9][5]);
        host.press(c.buttonRightX, c.buttonRightY);
        int[] tips = {0};
        host.waitUntil("past the coins", 10000, () -> {
            // Counts every check taken outside play, so any further tip would show here.
            if (g.gameMode != 1) tips[0]++;
            return p.x > 6000;
        });
        assertEquals(0, tips[0]);
        assertEquals(3, g.levelCoins);
        jumpThePit();
        assertTrue("a coin above the pit, " + g.levelCoins, g.levelCoins >= 4);
    }

    @Test
    public void teleportsSwitchWorldsAndMagicNeedsMagic() {
        play(3, false);
        place(29, 9, true);
        host.press(c.buttonRightX, c.buttonRightY);
        host.waitUntil("teleport", 5000, () -> g.gameMode != 1);
        host.release(c.buttonRightX, c.buttonRightY);
        host.waitUntil("dark world", 5000, () -> g.gameMode == 1);
        assertEquals(1, g.gameLayer);
        assertTrue(g.field[1][9][(int) p.x / 600] > -33);  // landed on a free cell

        host.press(c.buttonLeftX, c.buttonLeftY);  // the dark teleport at (28, 9)
        host.waitUntil("teleport back", 8000, () -> g.gameMode != 1);
        host.release(c.buttonLeftX, c.buttonLeftY);
        host.waitUntil("light world", 5000, () -> g.gameMode == 1);
        assertEquals(0, g.gameLayer);

        // On level 3 nothing has given magic yet, so the tap below must do nothing.
        assertEquals(0, p.magic);
        host.tap(c.buttonMagicX, c.buttonMagicY);
        host.run(500);
        assertEquals(1, g.gameMode);
        assertEquals(0, g.gameLayer);

        // MAGIC held on the teleport that the player stands on neither teleports nor costs magic.
        place(30, 9, true);
        host.untilFrameAsked();
        // Set between frames to more than the 15 a switch costs, so any cost would show.
        p.magic = 30;
        host.hold(c.buttonMagicX, c.buttonMagicY, 500);
        assertEquals(30, p.magic);
        assertEquals(0, g.gameLayer);
    }

    @Test
    public void aLogFallsAfterItIsStoodOn() {
        play(3, false);
        place(24, 9, true);
        host.run(700);
        assertEquals(-63, g.field[0][10][25]);
        host.press(c.buttonRightX, c.buttonRightY);
        host.waitUntil("on the log", 5000, () -> g.field[0][10][25] != -63);
        host.release(c.buttonRightX, c.buttonRightY);
        assertEquals(-64, g.field[0][10][25]);  // still holds for a moment
        host.waitUntil("log falls", 3000, () -> g.field[0][10][25] == 0);
        // Row 11 puts the feet at (11 + 1) * 600 = 7200.
        host.waitUntil("player drops into the pit", 3000, () -> p.y == 7200);
    }

    @Test
    public void aBrickBreaksWhenHitFromBelow() {
        play(3, false);
        place(28, 9, true);
        host.press(c.buttonJumpX, c.buttonJumpY);
        // From (28, 9) the jump reaches the bricks on row 6. At the top of the jump the bump has
        // happened.
        host.waitUntil("bump", 5000, () -> p.isJumpingY && p.sy >= 0);
        host.release(c.buttonJumpX, c.buttonJumpY);
        host.waitUntil("landing", 3000, () -> !p.isJumpingY);
        assertEquals(0, g.field[0][6][28]);
        assertEquals(-61, g.field[0][6][27]);  // the neighbours stay, now single bricks
        assertEquals(-61, g.field[0][6][29]);
    }

    @Test
    public void iceAndWoodFloatInWaterAndStoneSinks() {
        play(3, false);
        place(15, 9, true);
        host.take();  // wood (16, 9)
        place(18, 9, true);
        host.take();  // dropped into the pool (19..21, 11)
        // The thrown box leaves g.boxes once it settles into the field.
        host.waitUntil("wood settles", 3000, () -> g.boxes.isEmpty());
        assertEquals(-94, g.field[0][10][19]);  // on the water
        assertEquals(1, g.field[0][11][19]);

        place(16, 9, true);
        host.take();  // ice (17, 9)
        host.take();  // thrown, it stops at the stone and drops in
        host.waitUntil("ice settles", 3000, () -> g.boxes.isEmpty());
        assertEquals(-96, g.field[0][10][21]);
        assertEquals(1, g.field[0][11][21]);

        place(21, 9, true);  // standing on the ice
        host.take();  // stone (22, 9)
        assertTrue(p.hasBox);
        // The player still stands on row 9, held up by the floating ice.
        assertEquals(6000, p.y, 0);
        place(21, 9, false);
        host.take();  // thrown into (20, 11)
        host.waitUntil("stone sinks", 3000, () -> g.boxes.isEmpty());
        for (byte[] row : g.field[0]) for (byte cell : row) assertTrue(cell != -95);
        assertEquals(0, g.field[0][10][20]);

        place(6, 9, true);
        host.take();  // crystal piece 0 (7, 9)
        host.press(c.buttonRightX, c.buttonRightY);
        host.waitUntil("running", 3000, () -> p.sx != 0);
        host.take();  // dropped on the run: it falls in front, without the run's speed
        assertEquals(0, g.boxes.get(0).sx, 0);
        host.release(c.buttonRightX, c.buttonRightY);
    }
}
