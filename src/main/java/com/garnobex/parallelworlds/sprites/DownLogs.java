/*
 * Manages up to 16 logs that drop out of the level after a delay. startDown claims a slot, marks
 * the cell with block -64 and plays a sound. next counts down the delay, then clears the cell once
 * and runs the gravity check on it. After that it moves the log down, splashing when the log first
 * enters water, and frees the slot once the log is well below the screen.
 */
package com.garnobex.parallelworlds.sprites;

import com.garnobex.parallelworlds.Game;
import com.garnobex.parallelworlds.Sound;

public class DownLogs {
    public int[] fieldX = new int[16];
    public int[] fieldY = new int[16];
    public int[] layer = new int[16];
    public float[] time = new float[16];

    public float[] x = new float[16];
    public float[] y = new float[16];
    public float[] sy = new float[16];

    public boolean[] enabled = new boolean[16];
    public boolean[] down = new boolean[16];

    public DownLogs() {
        clear();
    }

    public void clear() {
        for (int i = 0; i < 16; i++) {
            enabled[i] = false;
        }
    }

    public void next(Game game, float delta, Sound sound) {
        for (int i = 0; i < 16; i++) {
            if (!enabled[i]) continue;

            // startDown sets time to 10, so the drop begins after 10 units of accumulated delta.
            time[i] -= delta;

            if (time[i] > 0)
                continue;

            // The down flag makes the cell clearing and the throw sound happen only on the first
            // update after the delay.
            if (!down[i]) {
                sound.play(sound.sndThrow1, 0.75f);
                down[i] = true;

                // Both the current and the original block maps are set, just as startDown set both
                // to -64.
                game.setBlock(layer[i], fieldX[i], fieldY[i], (byte) 0);
                game.setOriginalBlock(layer[i], fieldX[i], fieldY[i], (byte) 0);

                game.checkGravityInEmptyBlock(layer[i], fieldX[i], fieldY[i]);
            }

            float oldX = x[i];
            float oldY = y[i];

            // Position advances by sy on both sides of the gravity step, with gravity of 10 per
            // unit of delta.
            y[i] += sy[i] * delta;
            sy[i] += 10 * delta;
            y[i] += sy[i] * delta;

            // Both lookups use the current game layer, not the log's stored layer.
            byte blockBefore = game.getBlock(game.gameLayer, oldX, oldY, 0, 0);
            byte blockAfter = game.getBlock(game.gameLayer, x[i], y[i], 0, 0);

            // Splash when the log enters the water
            if (blockAfter == 1 && blockBefore != 1) {
                game.waterExplosion.createExplosion(game.tempX, game.tempY, false);
                sound.play(sound.sndWater, 0.75f);
            }

            // The log is allowed 300 units past the screen bottom before its slot is freed.
            if (y[i] - game.scrollY > game.screenHeight + 300) {
                enabled[i] = false;
            }
        }
    }

    public void startDown(Game game, int gameLayer, int tempX, int tempY, Sound sound) {
        int freeIndex = -1;

        for (int i = 0; i < 16; i++) {
            if (!enabled[i]) {
                freeIndex = i;
                break;
            }
        }

        // When all 16 slots are busy, a random slot is overwritten.
        if (freeIndex == -1)
            freeIndex = (int) (Math.random() * 16);

        enabled[freeIndex] = true;
        down[freeIndex] = false;
        sy[freeIndex] = 0;
        time[freeIndex] = 10;
        fieldX[freeIndex] = tempX;
        fieldY[freeIndex] = tempY;
        layer[freeIndex] = gameLayer;
        x[freeIndex] = (tempX * 600) + 300;
        y[freeIndex] = (tempY * 600) + 300;

        // Block -64 marks the cell until the delay runs out and next sets it to 0.
        game.setBlock(gameLayer, tempX, tempY, (byte) -64);
        game.setOriginalBlock(gameLayer, tempX, tempY, (byte) -64);

        sound.play(sound.sndBridge, 0.75f);
    }
}
