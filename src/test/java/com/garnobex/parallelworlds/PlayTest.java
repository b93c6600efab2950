package com.garnobex.parallelworlds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.garnobex.parallelworlds.sprites.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/**
 * The island map, the world choice, playing a world to its end, the end of the game and the pause
 * menu, each played through the Host as a user plays them; then the crystal and decoding rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class PlayTest {

    /** From the world choice: the preview (zone 10 light, 11 dark), then START. */
    private static void startWorld(Host host, int preview) {
        host.tapZone(preview);
        // Zone 10 opens preview 110 and zone 11 opens preview 111.
        host.waitMode(preview == 10 ? 110 : 111);
        host.tapZone(70);
        host.waitMode(1);
    }

    /** Holds RIGHT or LEFT until the player stands blocked in column c. */
    private static void walk(Host host, boolean right, int c) {
        Control control = host.main.control;
        int x = right ? control.buttonRightX : control.buttonLeftX;
        Player player = host.main.game.player;
        host.press(x, control.buttonRightY);
        host.waitUntil("player blocked in column " + c, 20000,
                () -> (int) (player.x / 600) == c && player.sx == 0 && !player.isJumpingY);
        host.release(x, control.buttonRightY);
    }

    @Test
    public void islandMapScrollsOpensOpenLevelsAndGivesTheNutsCoin() throws Exception {
        Host host = Host.start();
        Game game = host.main.game;
        host.tapZone(70);
        host.waitMode(102);
        int newest = game.islandScrollY;

        // Waits until the nut is in its catchable window (androidTime 1 to 25) and in a column, so
        // that the tap meets it.
        host.waitUntil("coin nut", 20000, () -> game.androidTime > 0 && game.androidTime <= 25 && game.androidX >= 0);
        int coins = game.totalCoins;
        // Same layout as tapLevel: columns 900 units wide, rows 600 high, and the nut drawn 130
        // units above its point.
        host.tap(game.screenWidth / 2 - (game.islandWidth - 1) * 900 / 2 + game.androidX * 900 + game.androidDX,
                -game.islandScrollY + game.androidY * 600 + game.androidDY - 130);
        assertEquals(coins + 1, game.totalCoins);

        // Drag the map down by 1500 and hold still before lifting, so it does not fling.
        host.drag(4000, 1500, 4000, 3000);
        // With no fling, the scroll moves by exactly the drag distance, 3000 - 1500 = 1500.
        assertEquals(newest - 1500, game.islandScrollY);

        host.tapLevel(1); // level 2 is locked
        host.frames(10);
        assertEquals(102, game.gameMode);

        host.tapZone(3); // LAST
        host.waitUntil("map back at level 1", 5000, () -> game.islandScrollY == newest);
        host.tapLevel(0);
        host.waitMode(103);
        assertEquals(0, game.level);

        host.back();
        host.waitMode(102);
        host.back();
        host.waitMode(101);
    }

    @Test
    public void worldChoiceUsesUpOwnedImprovementsAndStartsTheWorld() {
        // One health and one power are owned, and magic none.
        Host.prefs().edit().putInt("health", 1).putInt("power", 1).commit();
        Host host = Host.start();
        Game game = host.main.game;
        host.openLevel(0);
        host.tapZone(11);
        host.waitMode(111); // the dark world's preview
        host.back();
        host.waitMode(103);
        host.tapZone(10);
        host.waitMode(110); // the light world's preview

        shadowOf(game.sound.soundPool).clearPlayed();
        host.tapZone(61); // magic: none owned
        assertTrue(shadowOf(game.sound.soundPool).wasResourcePlayed(R.raw.no));
        assertFalse(game.magicImprovementEnabled);
        host.tapZone(60);
        // Each enabled improvement is used up at START, so the saved counts go from 1 to 0.
        host.tapZone(62);
        assertTrue(game.healthImprovementEnabled && game.powerImprovementEnabled);

        host.tapZone(70);
        host.waitMode(1);
        assertEquals(0, game.gameLayer);
        // Column 4's centre: 4 * 600 + 300 = 2700. The y of 9 * 600 = 5400 is the top of row 9, on
        // which the player stands.
        assertEquals(4 * 600 + 300, game.player.x, 0); // start cell (4, 8)
        assertEquals(9 * 600, game.player.y, 0);
        assertEquals(100, game.player.health);
        assertTrue(game.player.powerEnabled);
        assertEquals(0, Host.prefs().getInt("health", -1));
        assertEquals(0, Host.prefs().getInt("power", -1));
        assertEquals(game.musicIndex, game.sound.cachedMusicIndex);
        assertTrue(game.sound.isMusicPlaying);
    }

    @Test
    public void finishingBothWorldsOpensTheNextLevelAndSurvivesARestart() {
        Host host = Host.start();
        Game game = host.main.game;
        host.openLevel(0);

        startWorld(host, 10);
        walk(host, true, 7); // past the coin, up to piece 0
        host.take();
        walk(host, true, 17); // up to the place in its niche
        host.take();
        host.waitMode(109);
        assertEquals(1, game.totalCoins);
        assertEquals(0, game.completedLevelsCount); // the dark world is still to do
        assertEquals(1, Host.prefs().getInt("status", 0));

        // The reference is kept because sound.mediaPlayer is replaced by the menu track.
        MediaPlayer levelTrack = game.sound.mediaPlayer; // paused on completion
        host.tapZone(28);
        host.waitMode(103);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelTrack).getState()); // the menu track replaced it
        startWorld(host, 11);
        walk(host, true, 6);
        host.take();
        walk(host, true, 17);
        host.take();
        host.waitMode(109);
        assertEquals(1, game.completedLevelsCount);
        host.tapZone(28);
        host.waitMode(102); // back on the map, where level 2 is open

        host.stop();
        // A new Host reads the saved progress, coins and status back from the preferences.
        Host again = Host.start();
        assertEquals(1, again.main.game.completedLevelsCount);
        assertEquals(0, again.main.game.nextLevelStatus);
        assertEquals(1, again.main.game.totalCoins);
        again.openLevel(1);
        assertEquals(1, again.main.game.level);
    }

    @Test
    public void finishingTheLastLevelShowsTheEnd() {
        // Level 3 is open and its light world done: the dark world is the last one left.
        Host.prefs().edit().putInt("progress", 2).putInt("status", 1).commit();
        Host host = Host.start();
        Game game = host.main.game;
        Control control = host.main.control;
        host.tapZone(70);
        host.waitMode(102);
        host.tapZone(3); // LAST
        // LAST scrolls to the newest open level, level 3. With islandLevelY[2] = 2700, that gives
        // 2700 - screenHeight / 2 - 300.
        host.waitUntil("map at level 3", 5000, () -> game.islandScrollY == game.islandLevelY[2] - game.screenHeight / 2 - 300);
        host.tapLevel(2);
        host.waitMode(103);
        startWorld(host, 11);

        walk(host, true, 7);
        host.take();
        walk(host, true, 11); // against the roof over the place
        host.take();
        // -128 is piece 0, now in the place cell (12, 9) of layer 1.
        host.waitUntil("piece 0 in the place", 5000, () -> game.field[1][9][12] == -128);
        // Hold RIGHT and, with a second finger, JUMP: on to the roof, and from it over piece 1
        // (run off the roof with RIGHT held, the player meets piece 1 just as its feet reach the
        // piece's top, and lands on either side). JUMP is let go after the top of the first jump.
        host.press(control.buttonRightX, control.buttonRightY);
        host.second(true, control.buttonRightX, control.buttonRightY, control.buttonJumpX, control.buttonJumpY);
        // y below 4800 (the top of row 8) is above the roof, and sy >= 0 means the jump's top has
        // passed.
        host.waitUntil("player over the roof", 20000, () -> game.player.y < 4800 && game.player.sy >= 0);
        host.second(false, control.buttonRightX, control.buttonRightY, control.buttonJumpX, control.buttonJumpY);
        host.waitUntil("player on the roof", 5000, () -> game.player.y == 4800 && !game.player.isJumpingY);
        host.second(true, control.buttonRightX, control.buttonRightY, control.buttonJumpX, control.buttonJumpY);
        // y 6000 is the top of row 10, and x over 10200 is column 17 onward (17 * 600).
        host.waitUntil("player past piece 1", 20000,
                () -> game.player.y == 6000 && game.player.x > 10200 && !game.player.isJumpingY);
        host.second(false, control.buttonRightX, control.buttonRightY, control.buttonJumpX, control.buttonJumpY);
        host.release(control.buttonRightX, control.buttonRightY);
        walk(host, false, 17);
        host.take();
        walk(host, false, 14);
        host.take();

        host.waitMode(109);
        assertEquals(3, game.completedLevelsCount);
        host.tapZone(28);
        host.waitMode(122);
        host.back();
        host.waitMode(101);
    }

    @Test
    public void pauseMenuResumesRestartsOpensOptionsAndExits() {
        Host host = Host.start();
        Game game = host.main.game;
        host.openLevel(0);
        startWorld(host, 10);
        walk(host, true, 7);

        host.tapZone(2); // PAUSE
        host.waitMode(105);
        host.tapZone(71); // PLAY
        host.waitMode(1);
        // PLAY resumes at column 7's centre, 7 * 600 + 300 = 4500.
        assertEquals(7 * 600 + 300, game.player.x, 0);

        host.back();
        host.waitMode(105);
        host.tapZone(22); // OPTIONS
        host.waitMode(104);
        host.back();
        host.waitMode(105);
        host.tapZone(21); // RESTART
        host.waitUntil("level restarted", 20000, () -> game.gameMode == 1 && game.player.x == 4 * 600 + 300);

        // RESTART writes no progress, and the pause that follows saves it.
        assertFalse(Host.prefs().contains("progress"));
        host.pause();
        assertEquals(0, Host.prefs().getInt("progress", -1));
        assertEquals(game.totalCoins, Host.prefs().getInt("coins", -1));
        host.controller.resume();
        host.waitMode(105);
        assertEquals(4 * 600 + 300, game.player.x, 0);
        host.tapZone(23); // EXIT
        host.waitMode(103);
    }

    private static boolean complete(Main main, int layer) {
        // gameMode is cleared first, so that -10 can only come from this check.
        main.game.gameMode = 0;
        main.game.checkCrystalComplete(main, main.control, main.loader, layer, main.sound);
        return main.game.gameMode == -10;
    }

    @Test
    public void crystalNeedsItsPiecesInOrderAndBothWorldsOfTheTopLevel() {
        Host host = Host.start();
        // Pausing cancels the game's Timer, so the fields set below are not changed by game steps.
        host.pause(); // only the test drives the game from here
        Main main = host.main;
        Game game = main.game;
        // With two levels done, level index 2 is the top level, where completion counts for
        // progress.
        game.completedLevelsCount = 2;
        game.level = 2;
        main.loader.loadLevel(main, 3, 0);
        game.levelCoins = 4;
        // -128 is piece 0 and -127 piece 1. The place's cells must hold them left to right, 0 then
        // 1.
        game.field[0][9][10] = -127; // the 2x1 place (10..11, 9) holds piece 1, piece 0
        game.field[0][9][11] = -128;
        assertFalse(complete(main, 0));
        game.field[0][9][10] = -128;
        game.field[0][9][11] = -127;
        game.field[1][9][12] = -128;
        game.field[1][9][13] = -127;
        assertFalse(complete(main, 1)); // only the world the level started in counts
        assertTrue(complete(main, 0));
        // levelCoins 4 are added to 0 coins.
        assertEquals(4, game.totalCoins);
        assertEquals(2, game.completedLevelsCount); // the dark world is still to do
        assertEquals(1, Host.prefs().getInt("status", -1));

        main.loader.loadLevel(main, 3, 1);
        game.field[1][9][12] = -128;
        game.field[1][9][13] = -127;
        assertTrue(complete(main, 1));
        assertEquals(3, game.completedLevelsCount);
        assertEquals(0, game.nextLevelStatus);
        // Both worlds of the top level are done: progress 3 is saved and nextLevelStatus goes back
        // to 0.
        assertEquals(3, Host.prefs().getInt("progress", -1));

        game.level = 0; // replaying level 1 adds its coins but no progress
        main.loader.loadLevel(main, 1, 0);
        game.levelCoins = 2;
        game.field[0][8][18] = -128;
        assertTrue(complete(main, 0));
        // The replay adds 2 coins (4 + 2 = 6) but leaves progress at 3.
        assertEquals(6, game.totalCoins);
        assertEquals(3, game.completedLevelsCount);
        assertEquals(0, game.nextLevelStatus);
        assertEquals(3, Host.prefs().getInt("progress", -1));
        assertEquals(0, Host.prefs().getInt("status", -1));
        assertEquals(4, Host.prefs().getInt("coins", -1));
    }

    @Test
    public void levelAndIslandDecoding() {
        Host host = Host.start();
        host.pause();
        Main main = host.main;
        Game game = main.game;
        // main.map, read at start
        assertEquals(7, game.islandWidth);
        assertEquals(16, game.islandHeight);
        assertEquals(32, game.island[15][1]);
        assertEquals(3, game.levelsCount);
        assertArrayEquals(new int[] {3160, 2260, 4060}, Arrays.copyOf(game.islandLevelX, 3));
        assertArrayEquals(new int[] {7500, 5100, 2700}, Arrays.copyOf(game.islandLevelY, 3));
        assertEquals(4, game.islandObjectsCount[0]); // a hill and three trees, sorted by y
        assertArrayEquals(new int[] {7200, 7300, 7600, 7800}, Arrays.copyOf(game.islandObjectY[0], 4));
        assertArrayEquals(new boolean[] {true, false, true, true}, Arrays.copyOf(game.islandObjectIsTree[0], 4));

        // Level 1 started in the dark world: both layers, row by row.
        main.loader.loadLevel(main, 1, 1);
        assertEquals(20, game.fieldWidth);
        assertEquals(11, game.fieldHeight);
        // Column 3's centre: 3 * 600 + 300 = 2100.
        assertEquals(3 * 600 + 300, game.player.x, 0);
        assertEquals(9 * 600, game.player.y, 0);
        for (int c = 0; c < 20; c++) {
            assertTrue(game.field[0][9][c] <= -33 && game.field[1][10][c] <= -33);
        }
        assertEquals(9, game.field[0][8][6]); // the coin
        assertEquals(-128, game.field[1][8][7]); // piece 0
        assertArrayEquals(new int[] {18, 18}, game.crystalStartX);
        assertArrayEquals(new int[] {8, 8}, game.crystalStartY);
        assertArrayEquals(new int[] {1, 2}, game.helpPlatesPositions); // help and rate plate
        assertArrayEquals(new int[] {1}, game.iHelpPlatesPositions);

        // Level 3: a 2x1 place anchored at its bottom-left cell; plates for one start world only.
        main.loader.loadLevel(main, 3, 0);
        assertEquals(2, game.crystalWidth);
        assertEquals(1, game.crystalHeight);
        assertArrayEquals(new int[] {10, 12}, game.crystalStartX);
        assertArrayEquals(new int[] {9, 9}, game.crystalStartY);
        // The plate 3 lies in the start world's layer only, and the other layer holds 0 there.
        assertEquals(3, game.field[0][9][2]);
        assertEquals(0, game.field[1][9][2]);
        main.loader.loadLevel(main, 3, 1);
        assertEquals(0, game.field[0][9][2]);
        assertEquals(3, game.field[1][9][2]);
    }
}
