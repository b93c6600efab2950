/*
 * Simulates water-drop splashes as a fixed pool of 32 drops stored in parallel arrays.
 * createExplosion enables 10 or 20 drops around a field's center, and next moves every enabled
 * drop under gravity and disables it when it lands on certain blocks or falls below the screen.
 */
package com.garnobex.parallelworlds.sprites;

import com.garnobex.parallelworlds.Game;

public class WaterExplosion {
    private static final int MAX_DROPS_COUNT = 32;

    public float[] x = new float[MAX_DROPS_COUNT];
    public float[] y = new float[MAX_DROPS_COUNT];
    public float[] sx = new float[MAX_DROPS_COUNT];
    public float[] sy = new float[MAX_DROPS_COUNT];
    public boolean[] enabled = new boolean[MAX_DROPS_COUNT];
    public int[] bmpX = new int[MAX_DROPS_COUNT];
    public int[] bmpY = new int[MAX_DROPS_COUNT];

    public WaterExplosion() {
        clear();
    }

    public void clear() {
        for (int i = 0; i < MAX_DROPS_COUNT; i++)
            enabled[i] = false;
    }

    public void createExplosion(int fieldX, int fieldY, boolean bigExplosion) {
        int numOfDrops = bigExplosion ? 20 : 10;
        int freeIndex;
        for (int i = 0; i < numOfDrops; i++) {
            freeIndex = -1;
            // Takes the first free slot; when the pool is full, a random slot is overwritten,
            // which can replace a drop created earlier in the same call.
            for (int j = 0; j < MAX_DROPS_COUNT; j++) {
                if (!enabled[j]) {
                    freeIndex = j;
                    break;
                }
            }
            if (freeIndex == -1)
                freeIndex = (int)(Math.random() * MAX_DROPS_COUNT);
            // Each drop takes a 15-pixel cell from a 4x4 grid, so i=5 uses (15, 15).
            bmpX[freeIndex] = (i % 4) * 15;
            bmpY[freeIndex] = ((i / 4) % 4) * 15;
            // Drops fan out by index: for 10 drops, i=0 gives about -50 and i=9 about 40, each
            // with up to 5 of random jitter. Small splashes are then widened by 1.5.
            sx[freeIndex] = (i - numOfDrops / 2) * 10 + (float)(Math.random() * 10 - 5);
            if (!bigExplosion)
                sx[freeIndex] = sx[freeIndex] * 1.5f;
            // Upward speed ranges from -20 down to -60 for small splashes and down to -100 for big
            // ones.
            sy[freeIndex] = -20 - (float)(Math.random() * numOfDrops * 4);
            // Faster drops start farther from the center, at three times their horizontal speed.
            x[freeIndex] = fieldX * 600 + 300 + sx[freeIndex] * 3;
            y[freeIndex] = fieldY * 600 + (float)(Math.random() * 200) - 100;
            enabled[freeIndex] = true;
        }
    }

    public void next(Game game, float timeDelta) {
        byte blockKind;
        for (int i = 0; i < MAX_DROPS_COUNT; i++) {
            if (enabled[i]) {
                x[i] += sx[i] * timeDelta;
                // y is advanced both before and after gravity is applied, so each step moves the
                // drop vertically twice.
                y[i] += sy[i] * timeDelta;
                sy[i] += 8 * timeDelta;
                y[i] += sy[i] * timeDelta;
                // Collisions are checked only while a drop is falling, so rising drops pass
                // through blocks. The block is sampled 600 units above the drop's y.
                if (sy[i] > 0) {
                    blockKind = game.getBlock(game.gameLayer, x[i], y[i] - 600, 0, 0);
                    if ((blockKind == 1) || (blockKind <= -65) || (y[i] - game.scrollY > game.screenHeight))
                        enabled[i] = false;
                }
            }
        }
    }

}
