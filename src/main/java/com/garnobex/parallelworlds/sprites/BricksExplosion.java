/*
 * Runs a fixed pool of 48 brick fragments. createExplosion breaks one grid cell into a 4×4 set of
 * 16 pieces with spread-out velocities. next moves each live piece under gravity and frees it once
 * it falls below the screen.
 */
package com.garnobex.parallelworlds.sprites;

import com.garnobex.parallelworlds.Game;

public class BricksExplosion {
    public float[] x = new float[48];
    public float[] y = new float[48];
    public float[] sx = new float[48];
    public float[] sy = new float[48];
    public boolean[] enabled = new boolean[48];

    public int[] bmpX = new int[48];
    public int[] bmpY = new int[48];

    public BricksExplosion() {
        clear();
    }

    public void clear() {
        for (int i = 0; i < x.length; i++) {
            enabled[i] = false;
        }
    }

    public void createExplosion(int xNum, int yNum) {
        for (int i = 0; i < 16; i++) {
            int freeIndex = -1;

            for (int n = 0; n < x.length; n++) {
                if (!enabled[n]) {
                    freeIndex = n;
                    break;
                }
            }

            // With all 48 slots busy, a random fragment is overwritten.
            if (freeIndex == -1)
                freeIndex = (int) (Math.random() * x.length);


            // Piece i takes column i % 4 and row i / 4. That is a 15-unit tile of the source image
            // and a 150-unit quarter of the 600-unit cell.
            bmpX[freeIndex] = (i % 4) * 15;
            bmpY[freeIndex] = (i / 4) * 15;

            this.x[freeIndex] = (xNum * 600) + ((i % 4) * 150);
            this.y[freeIndex] = (yNum * 600) + ((i / 4) * 150) + 300;

            // Sideways speed grows toward the outer columns and the lower rows. Column 0, row 3
            // gives about -1.5 × 52 = -78 before the ±0.3 jitter.
            sx[freeIndex] = ((i % 4) + -1.5f + ((float) Math.random() * 0.6f) - 0.3f) * ((i / 4) * 6 + 34);

            // The top row starts at about -100 (upward) and the bottom row at -40, each with about
            // ±6 of jitter.
            sy[freeIndex] = ((i / 4) + -5f + ((float) Math.random() * 0.6f) - 0.3f) * 20;

            enabled[freeIndex] = true;
        }
    }

    public void next(Game game, float delta) {
        for (int i = 0; i < x.length; i++) {
            if (!enabled[i])
                continue;

            x[i] += sx[i] * delta;
            y[i] += sy[i] * delta;
            // Position is advanced by a full step on either side of the gravity update, so it moves
            // by about 2·sy per unit of delta.
            sy[i] += 8 * delta;
            y[i] += sy[i] * delta;

            // A piece is freed only once it is below the visible bottom edge.
            if (y[i] - game.scrollY > game.screenHeight)
                enabled[i] = false;
        }
    }
}
