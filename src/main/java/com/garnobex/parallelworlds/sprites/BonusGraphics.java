/*
 * Draws each pickup on the current game layer that passes the game's on-screen check as an
 * animated, bobbing beaker, with one sprite sheet for each kind 0, 1 and 2. Positions are shifted
 * by the scroll offset. When high graphics is on, each beaker is drawn a second time with the
 * shared light paint, whose alpha pulses over time.
 */
package com.garnobex.parallelworlds.sprites;

import android.graphics.Canvas;

import com.garnobex.parallelworlds.Game;
import com.garnobex.parallelworlds.Graphics;

public class BonusGraphics {
    public void draw(Game game, Graphics graphics, Canvas canvas) {
        int xShift = game.scrollX;
        int yShift = game.scrollY;

        for (int i = 0; i < game.bonuses.size(); i++) {
            Bonus b = game.bonuses.get(i);

            if (b.layer != game.gameLayer)
                continue;

            if (!game.inScreenSmallEnemyDraw(b.x, b.y))
                continue;

            if (b.kind == 0) {
                // Health
                int animFrame = (int) (game.globalTime * 0.5f) % 8;

                // Folds the 0–7 cycle into a ping-pong over frames 0–4, so frame 5 becomes 3, 6
                // becomes 2 and 7 becomes 1.
                if (animFrame > 4)
                    animFrame = 8 - animFrame;

                // Bobs up to ±30 units. Adding b.x to the phase puts beakers in different columns
                // out of step with each other.
                int y = (int) (b.y + Math.cos((game.globalTime * 0.6f) + b.x) * 30) - yShift - 20;
                // The source rectangle is frame animFrame of a strip of 54×78 frames, so frame 3
                // starts at x = 162.
                graphics.drawBitmap(canvas, graphics.healthBeaker, (int) b.x - xShift, y, animFrame * 54, 0, 54, 78, null, 7);

                if (game.graphicIsHigh) {
                    // Alpha swings between 0 and 254 around 127. lightPaint is shared, so each
                    // bonus sets it right before its own overlay draw.
                    int alpha = (int) (127 + (Math.sin(game.globalTime * 0.25f) * 127));
                    graphics.lightPaint.setAlpha(alpha);
                    graphics.drawBitmap(canvas, graphics.healthBeaker, (int) b.x - xShift, y, animFrame * 54, 0, 54, 78, graphics.lightPaint, 7);
                }
            } else if (b.kind == 1) {
                // Magic
                int animFrame = (int) (game.globalTime * 0.4f) % 8;

                if (animFrame > 4)
                    animFrame = 8 - animFrame;

                // Magic and power use sine where health uses cosine, so at the same spot they bob
                // out of phase with health.
                int y = (int) (b.y + Math.sin((game.globalTime * 0.6f) + b.x) * 30) - yShift - 20;
                graphics.drawBitmap(canvas, graphics.magicBeaker, (int) b.x - xShift, y, animFrame * 54, 0, 54, 78, null, 7);

                if (game.graphicIsHigh) {
                    int alpha = (int) (127 + (Math.sin(game.globalTime * 0.21f) * 127));
                    graphics.lightPaint.setAlpha(alpha);
                    graphics.drawBitmap(canvas, graphics.magicBeaker, (int) b.x - xShift, y, animFrame * 54, 0, 54, 78, graphics.lightPaint, 7);
                }
            } else if (b.kind == 2) {
                // Power
                int animFrame = (int) (game.globalTime * 0.45f) % 8;

                if (animFrame > 4)
                    animFrame = 8 - animFrame;

                int y = (int) (b.y + Math.sin((game.globalTime * 0.6f) + b.x) * 30) - yShift - 20;
                graphics.drawBitmap(canvas, graphics.powerBeaker, (int) b.x - xShift, y, animFrame * 54, 0, 54, 78, null, 7);

                if (game.graphicIsHigh) {
                    int alpha = (int) (127 + (Math.cos(game.globalTime * 0.23f) * 127));
                    graphics.lightPaint.setAlpha(alpha);
                    graphics.drawBitmap(canvas, graphics.powerBeaker, (int) b.x - xShift, y, animFrame * 54, 0, 54, 78, graphics.lightPaint, 7);
                }

            }
        }
    }
}
