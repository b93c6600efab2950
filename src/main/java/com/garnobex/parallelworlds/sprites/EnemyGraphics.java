/*
 * Draws the enemies on the canvas, plus the animated portal that appears where a dead enemy comes
 * back. draw walks game.enemies, picks a sprite sheet and a cell in it from the enemy's kind, its
 * death state and an animation frame, and subtracts the game's scroll offsets to turn world
 * coordinates into screen coordinates. drawPortals walks the same list and draws a zoomed, faded
 * teleport animation at each enemy's reborn field. Neither method changes enemy state; the only
 * shared state they change is the alpha of gr.alphaPaint, which drawPortals sets.
 */
package com.garnobex.parallelworlds.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garnobex.parallelworlds.Game;
import com.garnobex.parallelworlds.Graphics;

public class EnemyGraphics {
    public void draw(Game game, Graphics gr, Canvas canvas) {
        Bitmap sheet;
        int enemyKind, srcX, srcY, width, height, frame;
        int dx, dy;
        int scrollX = game.scrollX;
        int scrollY = game.scrollY;
        for (int i = 0; i < game.enemies.size(); i++) {
            Enemy enemy = game.enemies.get(i);
            // While an enemy is immortal it is skipped on every even intTime value, so it blinks.
            if ((enemy.immortalTime > 0) && (game.intTime % 2 == 0))
                continue;
            // Because of operator precedence, a big enemy that fails the big-enemy screen test is
            // still drawn if it passes the small one.
            if ((enemy.isBig && game.inScreenBigEnemyDraw(enemy.x, enemy.y)) || game.inScreenSmallEnemyDraw(enemy.x, enemy.y)) {
                enemyKind = enemy.kind;
                // Kinds with no case here are not drawn at all.
                switch (enemyKind) {
                    case 1:
                        frame = 2;
                        if (enemy.isDead)
                            frame = 3;
                        else if (!enemy.isJumpingY) {
                            // Walking frames follow the x position, so the animation moves with
                            // distance travelled rather than time: x=250 gives 2, while x=350
                            // gives 3, which is remapped to 1. The cycle is 0,1,2,1, and cell 3 is
                            // kept for the dead pose.
                            frame = (int) (enemy.x / 100) % 4;
                            if (frame == 3) frame = 1;
                        }
                        sheet = gr.enemyBug;
                        srcX = frame * 72;
                        // The sheet has one row per facing direction, each row one cell high.
                        srcY = enemy.directionIsRight ? 48 : 0;
                        width = 72;
                        height = 48;
                        // dx is shifted 30 pixels ahead in the facing direction, and dy rises 10
                        // pixels per frame: frame 0 sits 20 lower and the dead frame 3 sits 10
                        // higher than frame 2.
                        dx = (int) enemy.x + (enemy.directionIsRight ? (-scrollX + 30) : (-scrollX - 30));
                        dy = (int) enemy.y - scrollY + 20 - frame * 10;
                        gr.drawBitmap(canvas, sheet, dx, dy, srcX, srcY, width, height, null, 1+2+4);
                        break;

                    case 4:
                    case -4:
                        frame = 2;
                        if (enemy.isDead)
                            frame = 3;
                        else if (!enemy.isJumpingY) {
                            frame = (int) (enemy.x / 60) % 4;
                            if (frame == 3) frame = 1;
                        }
                        // Positive and negative kinds share the frame logic but use separate
                        // sheets.
                        if (enemyKind == 4) sheet = gr.enemyScorpion;
                        else sheet = gr.iEnemyScorpion;
                        srcX = frame * 138;
                        srcY = enemy.directionIsRight ? 78 : 0;
                        width = 138;
                        height = 78;
                        dx = (int) enemy.x - scrollX;
                        dy = (int) enemy.y - scrollY + 80;
                        gr.drawBitmap(canvas, sheet, dx, dy, srcX, srcY, width, height, null, 1+2+4);
                        break;

                    case 5:
                    case -5:
                        frame = 3;
                        if (!enemy.isDead) {
                            // Spider frames follow the vertical position, because spiders move
                            // along y.
                            if (enemyKind == 5) frame = (int) (enemy.y / 60) % 4;
                            else frame = (int) (enemy.y / 50) % 4;
                            if (frame == 3) frame = 1;
                            // web thread above the spider
                            gr.drawBitmap(canvas, gr.spiderWeb, (int) enemy.x - scrollX, 0, 60, (int) enemy.y - scrollY - 300, 0, 0, 6, 30, null, 1);
                        }
                        // A dead spider keeps frame 3 and gets no web thread.
                        if (enemyKind == 5) sheet = gr.enemySpider;
                        else sheet = gr.iEnemySpider;
                        srcX = frame * 66;
                        srcY = 0;
                        width = 66;
                        height = 66;
                        dx = (int) enemy.x - scrollX;
                        dy = (int) enemy.y - scrollY + 40;
                        gr.drawBitmap(canvas, sheet, dx, dy, srcX, srcY, width, height, null, 1+2+4);
                        break;

                    case 3:
                    case -3:
                        if (enemy.isDead)
                            frame = 3;
                        else {
                            // Wasps animate with time rather than position: kind 3 uses intTime
                            // and kind -3 uses globalTime.
                            if (enemyKind == 3) frame = game.intTime % 4;
                            else frame = (int) game.globalTime % 4;
                            if (frame == 3) frame = 1;
                        }
                        if (enemyKind == 3) sheet = gr.enemyWasp;
                        else sheet = gr.iEnemyWasp;
                        srcX = frame * 84;
                        srcY = (enemy.directionIsRight ? 90 : 0);
                        width = 84;
                        height = 90;
                        dx = (int) enemy.x - scrollX;
                        dy = (int) enemy.y - scrollY + 40;
                        // Kind -3 uses smaller 66x54 cells and a 20-pixel rather than 40-pixel
                        // vertical offset, overriding the values set above.
                        if (enemyKind == -3) {
                            srcX = frame * 66;
                            srcY = (enemy.directionIsRight ? 54 : 0);
                            width = 66;
                            height = 54;
                            dy = (int) enemy.y - scrollY + 20;
                        }
                        gr.drawBitmap(canvas, sheet, dx, dy, srcX, srcY, width, height, null, 1+2+4);
                        break;

                    case 2:
                    case -2:
                        frame = 2;
                        if (enemy.isDead)
                            frame = 3;
                        else if (enemyKind == -2) {
                            // Kind -2 cycles 0,1,2 with no remap, and rests on frame 2 while
                            // jumping.
                            if (!enemy.isJumpingY)
                                frame = (int) (enemy.x / 100) % 3;
                        } else {
                            // Kind 2 animates only while timer1 is not positive and it is not
                            // jumping; otherwise it holds frame 2.
                            if ((enemy.timer1 <= 0) && (!enemy.isJumpingY)) {
                                frame = (int) (enemy.x / 100) % 4;
                                if (frame == 3) frame = 1;
                            }
                        }
                        if (enemyKind == 2) sheet = gr.enemyLadyBug;
                        else sheet = gr.iEnemyLadyBug;
                        srcX = frame * 72;
                        srcY = (enemy.directionIsRight ? 60 : 0);
                        width = 72;
                        height = 60;
                        dx = (int) enemy.x - scrollX;
                        dy = (int) enemy.y - scrollY + 10;
                        // Kind 2 uses 54-pixel-high rows and a 20-pixel offset instead of the
                        // 60-pixel rows used by kind -2.
                        if (enemyKind == 2) {
                            srcY = (enemy.directionIsRight ? 54 : 0);
                            height = 54;
                            dy = (int) enemy.y - scrollY + 20;
                        }
                        gr.drawBitmap(canvas, sheet, dx, dy, srcX, srcY, width, height, null, 1+2+4);
                        break;

                    case -1:
                        frame = 2;
                        if (enemy.isDead)
                            frame = 3;
                        else if (!enemy.isJumpingY) {
                            // Kind -1 steps its frame every 50 world units, twice as often as kind
                            // 1.
                            frame = (int) (enemy.x / 50) % 4;
                            if (frame == 3) frame = 1;
                        }
                        sheet = gr.iEnemyBug;
                        srcX = frame * 66;
                        srcY = enemy.directionIsRight ? 54 : 0;
                        width = 66;
                        height = 54;
                        dx = (int) enemy.x - scrollX;
                        dy = (int) enemy.y - scrollY + 20;
                        gr.drawBitmap(canvas, sheet, dx, dy, srcX, srcY, width, height, null, 1+2+4);
                        break;

                }
            }
        }
    }

    public void drawPortals(Game game, Graphics gr, Canvas canvas) {
        int scrollX = game.scrollX;
        int scrollY = game.scrollY;
        for (int i = 0; i < game.enemies.size(); i++) {
            Enemy enemy = game.enemies.get(i);
            // Reborn fields are field indices, so they are scaled by 600 into world units, and the
            // portal is drawn at an offset of 300, 200 from that point.
            if (game.inScreenSmallEnemyDraw(enemy.rebornFieldX * 600, enemy.rebornFieldY * 600)) {
                // The portal grows in during the last 20 units of rebornTime while the enemy is
                // dead, then shrinks out while rebornPortalTime counts down.
                if ((enemy.isDead) && (enemy.rebornTime <= 20)) {
                    // The frame runs through 22 cells and plays backwards on game layer 0. On the
                    // 120-pixel sheet with 6 cells per row, frame 13 is column 1, row 2, at source
                    // (120, 240).
                    int frame = (int) (game.globalTime * 0.75f) % 22;
                    if (game.gameLayer == 0) frame = 21 - frame;
                    // rebornTime 20 gives zoom 0, 10 gives 0.5 with alpha 127, and 0 gives full
                    // size and opacity.
                    float zoom = 1f - enemy.rebornTime / 20f;
                    // The shared alphaPaint keeps this alpha after the call.
                    gr.alphaPaint.setAlpha((int)(255f * zoom));
                    gr.drawZoomBitmap(canvas, gr.teleport, zoom, zoom,
                            enemy.rebornFieldX * 600 - scrollX + 300, enemy.rebornFieldY * 600 - scrollY + 200, (frame % 6) * 120, (frame / 6) * 120, 120, 120, gr.alphaPaint, 4);
                } else if (enemy.rebornPortalTime > 0) {
                    int frame = (int) (game.globalTime * 0.75f) % 22;
                    if (game.gameLayer == 0) frame = 21 - frame;
                    // rebornPortalTime 20 gives full size, and the portal shrinks and fades as the
                    // value falls.
                    float zoom = enemy.rebornPortalTime / 20f;
                    gr.alphaPaint.setAlpha((int)(255f * zoom));
                    gr.drawZoomBitmap(canvas, gr.teleport, zoom, zoom,
                            enemy.rebornFieldX * 600 - scrollX + 300, enemy.rebornFieldY * 600 - scrollY + 200, (frame % 6) * 120, (frame / 6) * 120, 120, 120, gr.alphaPaint, 4);
                }
            }
        }
    }
}
