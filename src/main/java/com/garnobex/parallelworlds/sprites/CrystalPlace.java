/*
 * Animates rising particles over a horizontal strip of cells. reset sizes the strip and seeds the
 * particles. next lifts each particle until it reaches its own end height, then respawns it at a
 * random x on the strip's bottom edge.
 */
package com.garnobex.parallelworlds.sprites;

import com.garnobex.parallelworlds.Game;

public class CrystalPlace {
    public int startX, startY;
    public int width;

    public float[] particleX = new float[32];
    public float[] particleY = new float[32];
    public float[] particleEndY = new float[32];
    public int particlesCount = 0;

    public void next(Game game, float delta) {
        int endX = startX + width;

        // While the strip is wholly off screen horizontally, its particles are not updated and
        // stay frozen.
        if (endX - game.scrollX < 0 || startX - game.scrollX >= game.screenWidth)
            return;

        for (int i = 0; i < particlesCount; i++) {
            particleY[i] -= 20 * delta;
            
            if (particleY[i] <= particleEndY[i]) {
                particleX[i] = (float) (Math.random() * width + startX);
                particleY[i] = startY;
                particleEndY[i] = (float) (startY - Math.random() * 300 - 600);
            }
        }
    }

    public void reset(int x, int y, int length) {
        // Gives 12 particles per cell, capped at the 32-slot arrays: a 2-cell strip gets 24, and 3
        // cells get 32.
        particlesCount = length * 12;
        if (particlesCount > 32)
            particlesCount = 32;

        width = length * 600;
        startX = x * 600;
        startY = (y + 1) * 600;

        for (int i = 0; i < particlesCount; i++) {
            particleX[i] = (float) (Math.random() * width + startX);
            // Start heights are spread over one cell so the particles don't begin as one row. End
            // heights lie 600–900 units above startY.
            particleY[i] = (float) (startY - Math.random() * 600);
            particleEndY[i] = (float) (startY - Math.random() * 300 - 600);
        }
    }
}
