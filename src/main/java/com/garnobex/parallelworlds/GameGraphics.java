/*
 * Renders one full game frame onto an Android Canvas from the state in a Game object, with a
 * Graphics helper doing the bitmap and rectangle drawing and a Control supplying on-screen button
 * state. It first uses gameMode to decide whether the world is painted at all, and for modes 6 and
 * 7 it rotates the canvas. If the world is painted, it draws the sky and parallax background of
 * the current layer, then the visible tiles, crystal shadows, portals and field elements. Outside
 * rotation it also draws the hero, carried box, enemies, loose boxes, particle pools, touch
 * controls and HUD. Mode-specific overlays are drawn on top afterwards, and the rotation save is
 * undone last, followed by a fade to black.
 */
package com.garnobex.parallelworlds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garnobex.parallelworlds.sprites.Box;
import com.garnobex.parallelworlds.sprites.Player;

/**
 * Holds no instance state: each frame's inputs arrive as parameters, so one instance can be reused
 * for every frame.
 */
public class GameGraphics {
    /**
     * Colors for the horizon band of layer 0, indexed by game.themeOfHills; a theme outside 0..4
     * would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] BACKHILL_COLORS =
            {Color.rgb(0 , 120, 160),
             Color.rgb(238, 99 , 0  ),
             Color.rgb(210, 159, 0  ),
             Color.rgb(62 , 165, 0  ),
             Color.rgb(116, 165, 200)};
    /**
     * Fixed fill for the horizon band of the inverted layer, which does not follow the hill theme.
     */
    public static final int I_BACKGROUND_COLOR = Color.rgb(61, 50, 69);

    /**
     * Many steps change the alpha or color of shared paints in gr, so each overlay sets its paint
     * before drawing. Screen positions are world position minus scroll, and the world is a grid of
     * 600-unit cells.
     */
    public void draw(Graphics gr, Game game, Canvas canvas, Control control) {
        boolean draw;
        int gameMode = game.gameMode;
        // Offset that puts the parallax layers at the bottom of the field. For example,
        // fieldHeight 10 and screenHeight 1080 give 4920, so when scrollY is 4920 the half-speed
        // and quarter-speed vertical scrolls below are both 0.
        int cameraDY = game.fieldHeight * 600 - game.screenHeight; //camera korrekciya
        // Modes 6 and 7 rotate the whole scene. The save here is paired with the restore near the
        // end, and both use the same rotationMode test so the canvas stack stays balanced.
        boolean rotationMode = gameMode == 6 || gameMode == 7;
        int cx = game.screenWidth / 2;
        int cy = game.screenHeight / 2;
        // Three-frame counter that advances once every two time units; for example, globalTime 7.9
        // gives (int)3.95 = 3, and 3 % 3 = 0.
        int cadr3 = ((int) (game.globalTime / 2)) % 3;
        // Modes 8 to 10 draw the world without rotation. In modes 3, 4, 5 and 12 the world is
        // dropped once animationTime passes 5, because full-screen overlays then take over.
        switch (gameMode) {
            case 8:
            case 9:
            case 10:
                draw = true; break;
            default:
                if (rotationMode) {
                    canvas.save();
                    // The angle grows linearly to 180 at animationTime 7, so 3.5 gives 90. Its
                    // sign follows the hero's facing and is flipped again in mode 7.
                    int angle = (int) (180f * game.animationTime / 7);
                    angle *= game.player.directionIsRight ? 1 : -1;
                    if (gameMode == 7) angle = -angle;
                    gr.rotate(canvas, angle, cx, cy);
                    draw = true;
                } else
                    draw = !((gameMode == 3 || gameMode == 4 || gameMode == 5
                        || gameMode == 12) && game.animationTime > 5);
        }
        // Any mode above 99 hides the world, overriding the choice made above.
        if (gameMode > 99) draw = false;
        if (draw) {
            int layer = game.gameLayer, scrollX = game.scrollX, scrollY = game.scrollY;
            // The hills move at half the camera speed and the horizon band at a quarter. Both are
            // measured from cameraDY, so they line up when the camera is at the bottom of the
            // field.
            int scrollX2 = scrollX/2, scrollY2 = (-scrollY + cameraDY)/2;
            int scrollX4 = scrollX/4, scrollY4 = (-scrollY + cameraDY)/4;
            //background
            Bitmap bmp;
            // Layer 0 uses the daytime branch. Any other layer takes the inverted branch, with its
            // own sky color, stars and silhouettes.
            if (layer == 0) {
                canvas.drawColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));//фон
                if (game.graphicIsHigh) {
                    for (int i = 0; i < game.cloudsCount; i++) {//облака
                        // Clouds scroll at one eighth of camera speed, the slowest layer.
                        int i_x = game.cloudX[i] - (int) (0.125f * scrollX);
                        int i_y = game.cloudY[i] - (int) (0.125f * scrollY);
                        // Indices 0 and 1 choose a bitmap and reach the shared draw after the
                        // switch. Indices 2 to 4 draw directly and continue, and any other index
                        // draws nothing.
                        switch (game.cloudTextureIndex[i]) {
                            case 0: bmp = gr.cloud0; break;
                            case 1: bmp = gr.cloud1; break;
                            case 2: gr.drawBitmap(canvas, gr.cloud2, i_x, i_y, null, 4); continue;
                            case 3: gr.drawBitmap(canvas, gr.cloud3, i_x, i_y, null, 4); continue;
                            case 4: gr.drawBitmap(canvas, gr.cloud4, i_x, i_y, null, 4); continue;
                            default: continue;
                        }
                        gr.drawBitmap(canvas, bmp, i_x, i_y, null, 4);
                    }
                }
                // The top of the horizon band is the screen bottom minus horizontHeight, shifted
                // by the quarter-speed vertical scroll.
                int yHorizontOffset = scrollY4 + game.screenHeight - game.horizontHeight;//полоска на заднике
                gr.colorPaint.setColor(BACKHILL_COLORS[game.themeOfHills]);
                gr.drawRect(canvas, 0, yHorizontOffset, game.screenWidth, game.screenHeight-yHorizontOffset+9, gr.colorPaint);
                // Start x for tiling the horizon bitmap. Java's % keeps the sign of the dividend,
                // so for a positive scroll the result is zero or negative. For example, scrollX
                // 10000 and repeat width 2400 give -2500 % 2400 = -100, and copies are drawn at
                // -100, 2300, 4700 and so on until they pass the screen width.
                int bmpXOffset = -scrollX4 % game.horizontRepeatWidth;//задник
                while (bmpXOffset < game.screenWidth) {
                    gr.drawBitmap(canvas, gr.background1, bmpXOffset, yHorizontOffset, null, 6);
                    bmpXOffset += game.horizontRepeatWidth;
                }
                if (game.graphicIsHigh) {
                    // Hills are placed 500 above the screen bottom, moved by the half-speed
                    // vertical scroll and by each hill's own hillY.
                    int yMountainOffset = game.screenHeight - 500 + scrollY2;
                    for (int i = 0; i < game.hillsCount; i++) {//горы
                        int l_x = game.hillX[i] - scrollX2;
                        int l_y = yMountainOffset + game.hillY[i];
                        gr.drawBitmap(canvas, gr.background0, l_x, l_y, null, 7);
                    }
                }
            } else { //invert
                canvas.drawColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
                if (game.graphicIsHigh) {
                    for (int i = 0; i < game.iStarsCount; i++) {//звездзы
                        int i_x = game.iStarX[i] - (int) (0.125f * scrollX);
                        int i_y = game.iStarY[i] - (int) (0.125f * scrollY);
                        // Twinkle frame: a 0..9 counter, phase-shifted per star by 2.3*i, folded
                        // into 0..5..0 so that frames play forward and then back. For example,
                        // counter 7 becomes 3, read from source x 36 of the 12-wide star strip.
                        int i_cadr = (int) (game.globalTime * 0.33f + i * 2.3f) % 10;
                        if (i_cadr > 5) i_cadr = 10 - i_cadr;
                        gr.drawBitmap(canvas, gr.iStars, i_x, i_y, i_cadr*12, 0, 12, 12, null, 4);
                    }
                }
                // The inverted band uses a fixed 1900 height and a 2400 repeat width instead of
                // the per-level horizontHeight and horizontRepeatWidth.
                int yHorizontOffset = scrollY4 + game.screenHeight - 1900;//полоска на заднике
                gr.colorPaint.setColor(I_BACKGROUND_COLOR);
                gr.drawRect(canvas, 0, yHorizontOffset, game.screenWidth, game.screenHeight-yHorizontOffset+9, gr.colorPaint);
                int bmpXOffset = -scrollX4 % 2400;//задник
                while (bmpXOffset < game.screenWidth) {
                    gr.drawBitmap(canvas, gr.iBackground1, bmpXOffset, yHorizontOffset, null, 6);
                    bmpXOffset += 2400;
                }
                if (game.graphicIsHigh) {
                    int yMountainOffset = game.screenHeight - 500 + scrollY2;
                    for (int i = 0; i < game.daleksCount; i++) {//НЛО
                        int l_x = game.dalekX[i] - scrollX2;
                        int l_y = yMountainOffset + game.dalekY[i];
                        gr.drawBitmap(canvas, gr.iBackground0, l_x, l_y, null, 7);
                    }
                    // The beam alpha follows a sine of time and ranges from 127-127 = 0 up to 254.
                    gr.alphaPaint.setAlpha((int)(127.0+127*Math.sin(0.1f*game.globalTime)));
                    for (int i = 0; i < game.daleksCount; i++) {//свет от НЛО
                        int l_x = game.dalekX[i] - scrollX2;
                        // Beams are drawn 2560 above each silhouette. They are drawn in a second
                        // loop, after every silhouette, so they lie over all of them.
                        int l_y = yMountainOffset + game.dalekY[i] - 2560;
                        gr.drawBitmap(canvas, gr.iLight, l_x, l_y, gr.alphaPaint, 7);
                    }
                }
            }
            // Visible cell range: the first cell is scroll/600, and the last adds the screen size
            // in cells, rounded up. For example, scrollX 1300 and screenWidth 1920 give xd1 2 and
            // xd2 2519/600 + 2 = 6. Both ends are then clamped to at most size-1 and at least 0,
            // so the grid loops below stay inside the field arrays.
            int xd1 = game.scrollX / 600, xd2 = (game.screenWidth+600-1)/600 + xd1;
            int yd1 = game.scrollY / 600, yd2 = (game.screenHeight+600-1)/600 + yd1;
            if (yd1 < 0) yd1 = 0;
            if (yd1 >= game.fieldHeight-1) yd1 = game.fieldHeight-1;
            if (xd1 < 0) xd1 = 0;
            if (xd1 >= game.fieldWidth-1) xd1 = game.fieldWidth-1;
            if (yd2 < 0) yd2 = 0;
            if (yd2 >= game.fieldHeight-1) yd2 = game.fieldHeight-1;
            if (xd2 < 0) xd2 = 0;
            if (xd2 >= game.fieldWidth-1) xd2 = game.fieldWidth-1;
            // Every branch below that leaves l_tile at 0 or more assigns bmp first, so no
            // background bitmap reaches the tile draw.
            bmp = null;
            //sky and ground image
            for (int i = yd1; i <= yd2; i++) {
                int l_y = i*600 - scrollY;
                for (int j = xd1; j <= xd2; j++) {
                    // Tiles are read from originalField, while crystals and boxes further down are
                    // read from field. A value of 0 is skipped.
                    int l_tile = game.originalField[layer][i][j];
                    if (l_tile != 0) {
                        int l_x = j*600 - scrollX;
                        // mod is the number of 60-unit columns per sheet row, used to split a tile
                        // index into source x and y. The value 256 keeps indices below 256 on the
                        // first row.
                        int mod = 256;
                        // Value ranges choose the sheet: -64..-33 are solid blocks, -32..-1 are
                        // gravity blocks, 0..31 are sky tiles, and any other value draws nothing.
                        if (l_tile < -64 || l_tile > -33)//NOT solid blocks
                            if (l_tile >= -32 && l_tile <= -1) {
                                // Gravity values -32..-1 become sheet indices 0..31.
                                l_tile += 32;
                                bmp = gr.gravityBlocks;
                            } else if (l_tile >= 0 && l_tile <= 31) {
                                bmp = gr.skyBlocks;
                                // Tiles 1 and 2 animate from cadr3: tile 1 cycles frames 0, 1, 2
                                // and tile 2 cycles 5, 4, 3, so the two run in opposite
                                // directions.
                                if (l_tile == 1) l_tile = cadr3;
                                else if (l_tile == 2) l_tile = 5 - cadr3;
                                else if (l_tile == 9) {
                                    // Coin frame from cell position and time. The sum mod 15 gives
                                    // 0..14, and mod 14 turns 14 into 0, so frame 0 shows for two
                                    // of every fifteen steps. For example, j 3, i 2 and time 9
                                    // give 17 % 15 = 2, which is frame 2. The coin is drawn 300
                                    // into the cell, and l_tile -1 skips the regular tile draw.
                                    int coinIndex = (j * 2 + i + (int) game.globalTime) % 15 % 14;
                                    gr.drawBitmap(canvas, gr.coins, l_x + 300, l_y + 300, coinIndex*48, 0, 48, 48, null, 4);
                                    l_tile = -1;
                                } else if (l_tile == 10) {
                                    int coinIndex = (j * 2 + i + (int) game.globalTime) % 15 % 14;
                                    // Tile 10 first draws column 11 (source x 660) of the sky
                                    // sheet, then the coin on top of it.
                                    gr.drawBitmap(canvas, bmp, l_x, l_y, 660, 0, 60, 60, null, 0);
                                    gr.drawBitmap(canvas, gr.coins, l_x + 300, l_y + 300, coinIndex*48, 0, 48, 48, null, 4);
                                    l_tile = -1;
                                } else if (l_tile == 30) l_tile = 11;//invisible teleport
                                else if (l_tile == 31) l_tile = -1;//invisible teleport
                                else l_tile += 3;//постоянные тайлы
                            } else l_tile = -1;
                        else //solid blocks
                            if (l_tile == -64) {
                                // Value -64 draws the first solid tile with a new random shift
                                // every frame: -20..+20 horizontally and -10..+30 vertically.
                                gr.drawBitmap(canvas, gr.solidBlocks, l_x + (int)(Math.random()*40-20), l_y + (int)(Math.random()*40-10), 0, 0, 60, 60, null, 0);
                                l_tile = -1;
                            } else {
                                // Under theme 1 the solid sheet is 10 tiles wide; under every
                                // other theme it is 11 wide.
                                mod = game.themeOfBlocks == 1 ? 10 : 11;
                                bmp = gr.solidBlocks;
                                // Value -63 maps to index 0, and other solid values map to
                                // value+62. So -62 also lands on 0, -61 on 1, -60 on 2 and -33 on
                                // 29.
                                if (l_tile == -63) l_tile = 0;
                                else {
                                    l_tile += 64;//потому что в Java отрицательные числа
                                    l_tile -= 2;//нужно прпоускать "три белые полоски фона"
                                }
                            }
                        // The source cell is column l_tile % mod and row l_tile / mod, 60 units
                        // each. For example, index 23 with mod 11 reads column 1, row 2, at (60,
                        // 120).
                        if (l_tile > -1) gr.drawBitmap(canvas, bmp, l_x, l_y, (l_tile%mod)*60, (l_tile/mod)*60, 60, 60, null, 0);
                    }
                }
            }
            // Bonuses are drawn above the tiles and below the crystal shadows, and are skipped
            // while the scene rotates.
            if (!rotationMode) gr.bonusGraphics.draw(game, gr, canvas);
            //draw crystal shadows on ground
            for (int i = yd1; i <= yd2; i++) {
                int l_y = i*600 - scrollY;
                for (int j = xd1; j <= xd2; j++) {
                    // Crystal pieces are stored in field as -128..-97. Adding 128 gives a piece
                    // index inside a crystalWidth by crystalHeight block.
                    int blockKind = game.field[layer][i][j];
                    if (blockKind >= -128 && blockKind <= -97) {//кристаллы в поле
                        int l_x = j*600 - scrollX;
                        int ix = 0;
                        blockKind += 128;
                        // The four corner pieces get shadow frames 2, 3, 0 and 1, and every other
                        // piece gets 4; the first matching test wins. For example, with width 3
                        // and height 2, pieces 0, 2, 3 and 5 are the corners and pieces 1 and 4
                        // are central. Each 72-wide shadow is drawn 60 up and 60 left of its cell.
                        if (blockKind == 0) ix = 2; //top left
                        else if (blockKind == game.crystalWidth-1) ix = 3;//top right
                        else if (blockKind == game.crystalWidth*(game.crystalHeight-1)) ix = 0; //bottom left
                        else if (blockKind == game.crystalWidth*game.crystalHeight-1) ix = 1;//bottom right
                        else ix = 4;//central part
                        gr.drawBitmap(canvas, gr.crystalShadow, l_x - 60, l_y - 60, ix * 72, 0, 72, 72, null, 0);
                    }
                }
            }
            //отрисовка порталов
            int cadr = (int) (0.75f * game.globalTime) % 21;
            // The portal frame counts 0..20 and runs in reverse as 21..1 on layer 1, so 5 becomes
            // 16. Frame f is read from column f % 6, row f / 6 of 120-unit cells.
            cadr = game.gameLayer == 1 ? (21 - cadr) : cadr;
            // The glow alpha is only set when the glow pass below will run; both use the same
            // condition.
            if (game.graphicIsHigh && !rotationMode) gr.lightPaint.setAlpha((int)(127.0 + 127*Math.sin(0.75f * game.globalTime)));
            for (int i = yd1; i <= yd2; i++) {
                int l_y = (i + 1)*600 - scrollY + 60;//плюс 60, чтобы прикрепить к дну блока телепорта
                for (int j = xd1; j <= xd2; j++) {
                    byte inv = game.originalField[layer][i][j];
                    // Values 30 and 31 are teleports. The tile pass drew 30 as sky tile 11 and 31
                    // as nothing, and here both get the portal animation.
                    if (inv == 31 || inv == 30) {
                        int l_x = j * 600 - scrollX + 300;
                        gr.drawBitmap(canvas, gr.teleport, l_x, l_y, (cadr % 6) * 120, (cadr / 6) * 120, 120, 120, null, 7);
                        // Draws the same frame again with the pulsing lightPaint to add a glow.
                        if (game.graphicIsHigh && !rotationMode) gr.drawBitmap(canvas, gr.teleport, l_x, l_y, (cadr % 6) * 120, (cadr / 6) * 120, 120, 120, gr.lightPaint, 7);
                    }
                }
            }
            //отрисовка элементов
            for (int i = yd1; i <= yd2; i++) {
                int l_y = i*600 - scrollY;
                for (int j = xd1; j <= xd2; j++) {
                    int l_element = game.field[layer][i][j];
                    // Only values of -65 or below are elements. Boxes (-96..-65) and crystals
                    // (-128..-97) are drawn; anything else keeps l_cadr at -1 and draws nothing.
                    if (l_element > -65) continue;
                    int l_x = j*600 - scrollX;
                    int l_cadr = -1;
                    if (l_element >= -128 && l_element <= -97) {//кристаллы в поле
                        l_element += 128;
                        // The source row is flipped, counted up from the sheet's last row. For
                        // example, width 3, height 2 and piece 4 read column 4 % 3 = 1 and row
                        // 2-1-1 = 0.
                        gr.drawBitmap(canvas, gr.crystalBlocks, l_x, l_y, (l_element%game.crystalWidth)*60, (game.crystalHeight-1-(l_element/game.crystalWidth))*60, 60, 60, null, 0);
                    } else {
                        if (l_element >= -96 && l_element <= -65) {
                            // Box values -96..-65 become frames 0..31 along the single row of the
                            // box sheet.
                            l_cadr = l_element + 96;
                            bmp = gr.boxBlocks;
                        }
                        if (l_cadr > -1) gr.drawBitmap(canvas, bmp, l_x, l_y, l_cadr*60, 0, 60, 60, null, 0);
                    }
                }
            }
            // While rotating, only a teleport animation at the hero's position is drawn in place
            // of the hero, enemies, particles and HUD.
            if (rotationMode) {
                if (game.userTeleportation) {
                    cadr = (int) (0.75f * game.globalTime) % 21;
                    cadr = game.gameLayer == 1 ? (21 - cadr) : cadr;
                    int l_y = (int) (game.player.y - scrollY);
                    int l_x = (int) (game.player.x - scrollX);
                    gr.drawBitmap(canvas, gr.teleport, l_x, l_y, (cadr % 6) * 120, (cadr / 6) * 120, 120, 120, null, 7);
                }
            } else {
                int anim_skin = 0;
                // anim_skin gates the walking frames. Under block theme 2 the hero animates only
                // while the joystick is pushed.
                if (game.themeOfBlocks != 2 || control.joystickDirection != 0) anim_skin = 1;
                Player player = game.player;
                int catchOffsetScreen = player.directionIsRight ? 30 : -30;
                //отрисовка героя
                int facingOffsetY = 0, frameOffset = 0;
                // frameOffset is a frame index times 84. Throwing and the late part of a catch use
                // frame 14 (1176); carrying uses 9..12; jumping uses 7, 13 or 8; walking uses
                // 0..4; and standing uses 5, or 6 on one step of every twenty.
                if (player.throwTime > 0) {
                    frameOffset = 1176;
                } else if (player.hasBox) {
                    if (player.catchTime > 1.25f) {
                        frameOffset = 1176;
                    } else if (player.isJumpingY) {
                        frameOffset =  player.directionIsRight ? 10*84 : 12*84;
                    } else if (player.isMovingX && anim_skin != 0) {
                         // Carrying walk cycle: cadr4 runs 0..3 from x scaled by sxSpeed, giving
                         // frames 9..12.
                         int cadr4 = (int)(player.x * 0.07f / player.sxSpeed)%4;
                        frameOffset = (9 + cadr4)*84;
                    } else {
                        frameOffset = 9*84;
                    }
                } else if (player.isJumpingY) {
                    // Jump frame by vertical speed: sy of -2 or less uses frame 7, sy above -2 up
                    // to 4 uses frame 13, and anything faster uses frame 8.
                    if (player.sy <= -2) frameOffset = 7*84;
                    else if (player.sy <= 4) frameOffset = 13*84;
                    else frameOffset = 8*84;
                } else if (player.isMovingX && anim_skin != 0) {
                     // Walking frame: x*0.0075 mod 8, folded into 0..4..0. For example, x 800
                     // gives 6, which folds to 2.
                     int cadr2 = (int)(player.x * 0.0075f) % 8;
                     if (cadr2 > 4) cadr2 = 8 - cadr2;
                    frameOffset = 84*cadr2;
                } else {
                    if ((int)(0.5f*game.globalTime)%20 == 19) frameOffset = 6*84;
                    else frameOffset = 5*84;
                }
                // Right-facing frames sit 102 lower. Left and right rows alternate in the sheet,
                // which is why each frame row advances 204 below.
                if (player.directionIsRight) facingOffsetY += 102;
                boolean drawHero = true;
                // flickeringTime of 20 or more shows frame 15 (1260). Below 20 the hero is drawn
                // only on odd intTime ticks.
                if (player.flickeringTime > 0) {
                    if (player.flickeringTime >= 20) {
                        frameOffset = 1260;
                    } else drawHero = game.intTime%2==1;
                }
                if (drawHero) {
                    // Source rectangle: x is frameOffset % 672 (8 frames per row), and y is the
                    // facing offset plus (frameOffset / 672) * 204. For example, frame 14 facing
                    // right reads (504, 306). The hero is also shifted 30 toward the way it faces.
                    gr.drawBitmap(canvas, gr.player, catchOffsetScreen + ((int) player.x - game.scrollX), ((int) player.y - game.scrollY + 20), (frameOffset)%672, facingOffsetY+(frameOffset)/672*(102*2), 84, 102, null, 7);
                }
                //отрисовка коробки у героя
                if (player.hasBox) {
                    // Box bob while walking on the ground: the x-driven cycle 0, 1, 2, 3 maps 3
                    // back to 1 and is multiplied by 10, giving vertical offsets 0, 10, 20, 10.
                    cadr = 0;
                    if (!player.isJumpingY && (game.themeOfBlocks != 2 || control.joystickDirection != 0)) {
                        cadr = (int)(player.x * 0.07f / player.sxSpeed) % 4;
                        if (cadr == 3) cadr = 1;
                        cadr *= 10;
                    }
                    catchOffsetScreen = 0;
                    // the carried box bobs while walking unless it is being caught
                    int catchOffsetJump = cadr;
                    if (player.catchTime > 0) {
                        // While catching, the box is shifted toward the caught block in proportion
                        // to catchTime/2.5. At 2.5 it sits on the block, and at 0 it sits above
                        // the hero. For example, a block 600 to the right at catchTime 1.25 gives
                        // +300, and this replaces the bob.
                        catchOffsetScreen = (int)((player.catchBlockX - (int)player.x)*player.catchTime/2.5f);
                        catchOffsetJump = (int)((player.catchBlockY - (int)player.y)*player.catchTime/2.5f);
                    }
                    byte boxKind = player.boxKind;
                    // Values of -96 and above are plain boxes, read from column kind+96 of the box
                    // sheet. Lower values are crystal pieces, drawn with their shadow the same way
                    // as in the field. Either way the box is drawn 180 above the hero.
                    if (boxKind >= -96) {
                        gr.drawBitmap(canvas, gr.boxBlocks, (int) player.x - game.scrollX + catchOffsetScreen, (int) player.y - game.scrollY - 180 + catchOffsetJump, (boxKind - -96)*60, 0, 60, 60, null, 7);
                    } else {
                        int ix = 0;
                        boxKind += 128;
                        if (boxKind == 0) ix = 2; //top left
                        else if (boxKind == game.crystalWidth-1) ix = 3;//top right
                        else if (boxKind == game.crystalWidth*(game.crystalHeight-1)) ix = 0; //bottom left
                        else if (boxKind == game.crystalWidth*game.crystalHeight-1) ix = 1;//bottom right
                        else ix = 4;//central part
                        gr.drawBitmap(canvas, gr.crystalShadow, (int) player.x - game.scrollX + catchOffsetScreen, (int) player.y - game.scrollY - 180 + 60 + catchOffsetJump, ix * 72, 0, 72, 72, null, 7);
                        // Reads player.boxKind again because the local boxKind has already been
                        // shifted by 128.
                        gr.drawBitmap(canvas, gr.crystalBlocks, (int) player.x - game.scrollX + catchOffsetScreen, (int) player.y - game.scrollY - 180 + catchOffsetJump, ((player.boxKind + 128) % game.crystalWidth)*60, (game.crystalHeight - 1 - ((player.boxKind - -128) / game.crystalWidth))*60, 60, 60, null, 7);
                    }
                }
                // Enemy portals and enemies are drawn after the hero, so they appear in front of
                // it.
                gr.enemyGraphics.drawPortals(game, gr, canvas);
                gr.enemyGraphics.draw(game, gr, canvas);
                for (int i = 0; i < game.boxes.size(); i++) {
                    Box box = game.boxes.get(i);
                    // Boxes on another layer, or outside the area checked by
                    // inScreenSmallEnemyDraw, are skipped.
                    if (box.layer == game.gameLayer && game.inScreenSmallEnemyDraw(box.x, box.y)) {
                        byte boxKind = box.kind;
                        if (boxKind >= -96) {
                            gr.drawBitmap(canvas, gr.boxBlocks, (int) box.x - game.scrollX, (int) box.y - game.scrollY, (boxKind - -96)*60, 0, 60, 60, null, 7);
                        } else {
                            int ix = 0;
                            boxKind += 128;
                            if (boxKind == 0) ix = 2; //top left
                            else if (boxKind == game.crystalWidth-1) ix = 3;//top right
                            else if (boxKind == game.crystalWidth*(game.crystalHeight-1)) ix = 0; //bottom left
                            else if (boxKind == game.crystalWidth*game.crystalHeight-1) ix = 1;//bottom right
                            else ix = 4;//central part
                            gr.drawBitmap(canvas, gr.crystalShadow, (int) box.x - game.scrollX, (int) box.y - game.scrollY + 60, ix * 72, 0, 72, 72, null, 7);
                            gr.drawBitmap(canvas, gr.crystalBlocks, (int) box.x - game.scrollX, (int) box.y - game.scrollY, ((box.kind + 128) % game.crystalWidth)*60, (game.crystalHeight - 1 - ((box.kind - -128) / game.crystalWidth))*60, 60, 60, null, 7);
                        }
                    }
                }
                // The crystal placement effect shows only on the start layer. It also needs its
                // cells to overlap the visible range: columns cx1..cx1+width-1 against xd1..xd2,
                // and rows cy1-1..cy1 against yd1..yd2.
                if (game.gameLayer == game.startLayer) {
                    int cx1 = game.crystalStartX[game.gameLayer];
                    if (cx1 + game.crystalWidth - 1>= xd1 && cx1 <= xd2) {
                        int cy1 = game.crystalStartY[game.gameLayer];
                        if (cy1 >= yd1 && cy1 - 1 <= yd2) {
                            for (int i = 0; i < game.crystalPlace.particlesCount; i++) {
                                // Particle frame 0..6 from the particle's progress between startY
                                // and particleEndY, times 12 for 12-unit frames. For example,
                                // halfway gives (int)3.0 = 3, which is source x 36.
                                cadr = (int)((game.crystalPlace.particleY[i] - game.crystalPlace.startY) *6 / (game.crystalPlace.particleEndY[i] - game.crystalPlace.startY))*12;
                                gr.drawBitmap(canvas, gr.crystalPlace, (int) game.crystalPlace.particleX[i] - game.scrollX, (int) game.crystalPlace.particleY[i] - game.scrollY, cadr, 0, 12, 12, null, 4);
                            }
                            // The alpha pulses between 127-80 = 47 and 127+80 = 207.
                            gr.lightPaint.setAlpha((int) (127 + 80 * Math.sin(game.globalTime/5)));
                            gr.drawBitmap(canvas, gr.crystalPlace, game.crystalStartX[game.gameLayer]*600 - game.scrollX, (game.crystalStartY[game.gameLayer]+1)*600 - game.scrollY, game.crystalWidth*600, 120, 72, 0, 60, 12, gr.lightPaint, 6);
                        }
                    }
                }
                int bmp_x, bmp_y;
                // The particle pools have fixed sizes: 48 brick fragments, 16 logs and 32 water
                // drops, and a slot draws only while it is enabled. Brick fragments take 15x15
                // pieces of the solid sheet, starting at source x 180.
                for (int i = 0; i < 48; i++) {
                    if (game.bricksExplosion.enabled[i]) {
                        bmp_y = game.bricksExplosion.bmpY[i];
                        bmp_x = 180 + game.bricksExplosion.bmpX[i];
                        gr.drawBitmap(canvas, gr.solidBlocks, (int) game.bricksExplosion.x[i] - game.scrollX, (int) game.bricksExplosion.y[i] - game.scrollY, bmp_x, bmp_y, 15, 15, null, 6);
                    }
                }
                for (int i = 0; i < 16; i++) {//падающие бревна
                    // A log is drawn only while it is falling, on the current layer and inside the
                    // checked screen area.
                    if (!game.downLogs.enabled[i] || !game.downLogs.down[i]) continue;
                    if (game.gameLayer == game.downLogs.layer[i] && game.inScreenSmallEnemyDraw(game.downLogs.x[i], game.downLogs.y[i]))
                        gr.drawBitmap(canvas, gr.solidBlocks, (int) game.downLogs.x[i] - game.scrollX, (int) game.downLogs.y[i] - game.scrollY, 0, 0, 60, 60, null, 4);
                }
                for (int i = 0; i < 32; i++) {
                    if (game.waterExplosion.enabled[i]) {
                        bmp_x = game.waterExplosion.bmpX[i];
                        bmp_y = game.waterExplosion.bmpY[i];
                        gr.drawBitmap(canvas, gr.skyBlocks, (int) game.waterExplosion.x[i] - game.scrollX, (int) game.waterExplosion.y[i] - game.scrollY, bmp_x, bmp_y, 10, 10, null, 4);
                    }
                }
                //отрисовка управления
                if (gameMode == 1) {
                    // Each button reads its own 96-wide column of the joystick sheet and switches
                    // to the row at y 96 while its direction or button code is active. The magic
                    // button appears only once magic reaches 15.
                    gr.drawBitmap(canvas, gr.joystick, control.buttonLeftX, control.buttonLeftY, 0, control.joystickDirection == -1 ? 96 : 0, 96, 96, null, 4);
                    gr.drawBitmap(canvas, gr.joystick, control.buttonRightX, control.buttonRightY, 96, control.joystickDirection == 1 ? 96 : 0, 96, 96, null, 4);
                    gr.drawBitmap(canvas, gr.joystick, control.buttonJumpX, control.buttonJumpY, 288, control.joystickButton == 2 ? 96 : 0, 96, 96, null, 4);
                    gr.drawBitmap(canvas, gr.joystick, control.buttonFireX, control.buttonFireY, 192, control.joystickButton == 1 ? 96 : 0, 96, 96, null, 4);
                    if (game.player.magic >= 15)
                        gr.drawBitmap(canvas, gr.joystick, control.buttonMagicX, control.buttonMagicY, 384, control.joystickButton == 3 ? 96 : 0, 96, 96, null, 4);
                }
                //score & health
                int offsetX, offsetY1, offsetY2;
                // With ads on, the magic bar sits at (660, 340) and health at (660, 40). Without
                // ads, the magic bar moves right (2520 below a 7190 screen width, 3300 otherwise)
                // and both bars sit at y 80.
                if (game.ads.adsEnabled) {
                    offsetX = 660;
                    offsetY1 = 340;
                    offsetY2 = 40;
                } else {
                    offsetX = game.screenWidth < 7190 ? 2520 : 3300;
                    offsetY1 = 80;
                    offsetY2 = 80;
                }
                int w1, w2, w3, bgWidth;
                // Bar tiers: w1 is the source x in healthLine, bgWidth the frame width, w2 the
                // full bar width and w3 the scale for partial bars. Ads push a given screen width
                // down one tier.
                if (game.screenWidth < 7190 && game.ads.adsEnabled) {
                    w1 = 0; w2 = 84; w3 = 76; bgWidth = 84;
                } else if (game.screenWidth < 7990 && game.ads.adsEnabled || game.screenWidth < 7190) {
                    w1 = 84; w2 = 162; w3 = 154; bgWidth = 164;
                } else {
                    w1 = 246; w2 = 240; w3 = 232; bgWidth = 240;
                }
                gr.drawBitmap(canvas, gr.healthLine, offsetX, offsetY1, w1, 0, bgWidth, 24, null, 0);
                int barWidth = game.player.magic;
                if (barWidth > 0) {
                    // Values below 100 scale to w3 plus 4; 100 or more uses the full w2. For
                    // example, magic 50 in the middle tier gives 50*154/100 + 4 = 81. The magic
                    // fill is read from source row 24 and the health fill from row 48.
                    barWidth = barWidth < 100 ? barWidth * w3 / 100 + 4 : w2;
                    gr.drawBitmap(canvas, gr.healthLine, offsetX, offsetY1, w1, 24, barWidth, 24, null, 0);
                }
                // The health bar always sits at x 660; only its y depends on whether ads are on.
                gr.drawBitmap(canvas, gr.healthLine, 660, offsetY2, w1, 0, bgWidth, 24, null, 0);
                barWidth = game.player.health;
                if (barWidth > 0) {
                    barWidth = barWidth < 100 ? barWidth * w3 / 100 + 4 : w2;
                    gr.drawBitmap(canvas, gr.healthLine, 660, offsetY2, w1, 48, barWidth, 24, null, 0);
                }
                int coinTextX, coinTextY, coinAlign;
                if (game.ads.adsEnabled) {
                    offsetX = 230;
                    int offsetY = 780;
                    // With power enabled, the coin shifts 450 to make room for the half-scale
                    // beaker, which is read from source x 108.
                    if (game.player.powerEnabled) {
                        offsetX += 450;
                        gr.drawZoomBitmap(canvas, gr.powerBeaker, 0.5f, 0.5f, 200, 740, 108, 0, 54, 78, game.graphicIsHigh ? gr.smoothPaint : null, 4);
                    }
                    gr.drawBitmap(canvas, gr.coin, offsetX, offsetY, null, 4);
                    offsetX += 210;
                    // The coin count is placed 210 past the coin icon. Alignment codes 3 and 5 are
                    // passed through to drawSmallAlphabetText unchanged.
                    coinTextX = offsetX; coinTextY = offsetY; coinAlign = 3;
                } else {
                    offsetX = game.screenWidth - 230;
                    offsetY1 = 240;
                    if (game.player.powerEnabled) {
                        offsetX -= 450;
                        gr.drawZoomBitmap(canvas, gr.powerBeaker, 0.5f, 0.5f, game.screenWidth - 200, 240, 108, 0, 54, 78, game.graphicIsHigh ? gr.smoothPaint : null, 4);
                    }
                    gr.drawBitmap(canvas, gr.coin, offsetX, offsetY1, null, 4);
                    offsetX -= 210;
                    coinTextX = offsetX; coinTextY = offsetY1; coinAlign = 5;
                }
                gr.drawSmallAlphabetText(canvas, "" + game.levelCoins, coinTextX, coinTextY, 30, 200, null, coinAlign);
                // Darkens the screen in proportion to animationTime/4; for example, 2 gives alpha
                // 127.
                if (gameMode == 1 && game.animationTime > 0) {
                    gr.colorPaint.setColor(Color.argb((int)(255*game.animationTime/4.0f), 0, 0, 0));
                    gr.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, gr.colorPaint);
                }
            }
            }
        // A tinted rectangle grows from the top-left corner of the selected 600-unit cell to the
        // full screen as animationTime goes from 0 to 6. At 3, each edge lies halfway between that
        // corner and the matching screen edge.
        if (gameMode == 8 ||
            gameMode == 9) {
            int colorA = (int)(160.0f * game.animationTime / 6);
            gr.colorPaint.setColor(Color.argb(colorA, 0, 32, 64));
            int selectedX = 600 * game.selectedPlateX - game.scrollX;
            int selectedY = 600 * game.selectedPlateY - game.scrollY;
            gr.drawRectXYXY(canvas, (int)(selectedX - selectedX*game.animationTime/6.0f),
                                    (int)(selectedY - selectedY*game.animationTime/6),
                                    (int)(selectedX + (game.screenWidth-selectedX)*game.animationTime/6.0f),
                                    (int)(selectedY + (game.screenHeight-selectedY)*game.animationTime/6.0f), gr.colorPaint);
            // The buttons move 1000 below centre and fade and scale in with the same 0..6
            // progress.
            int y = (int)(cy + 1000.0f*game.animationTime/6.0f);
            gr.alphaPaint.setAlpha((int)(255 * game.animationTime/6.0f));
            float scale = game.animationTime/6.0f;
            // If the selected plate is the rating plate for the current layer, two buttons spread
            // 1600 either side of centre; otherwise one button is centred.
            if (game.ratePlateX == game.selectedPlateX && game.gameLayer == 0 ||
                game.iRatePlateX == game.selectedPlateX && game.gameLayer == 1) {
                int x = (int)(1600.0f*game.animationTime/6.0f);
                gr.drawZoomBitmap(canvas, gr.buttonOrange, scale, scale, cx-x, y, gr.alphaPaint, 4);
                gr.drawZoomBitmap(canvas, gr.buttonOrange, scale, scale, cx+x, y, gr.alphaPaint, 4);
            } else gr.drawZoomBitmap(canvas, gr.buttonOrange, scale, scale, cx, y, gr.alphaPaint, 4);
        }
        if (gameMode == 2) {
            gr.colorPaint.setColor(Color.argb(160, 0, 32, 64));
            gr.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, gr.colorPaint);
            // The help lines start n*200+200 above cy and are spaced 400 apart; for example, three
            // lines sit at cy-800, cy-400 and cy.
            int l_y = cy - game.drawHelpStrings.length*200 - 200;
            for (int i = 0; i < game.drawHelpStrings.length; i++) {
                gr.drawSmallAlphabetText(canvas, game.drawHelpStrings[i], cx, l_y, 20, 200, null, 4);
                l_y += 400;
            }
        }
        int xd, yd, animationOffset;
        // For its first 5 time units, each of these transitions fades in a full-screen color.
        // After that, the split background slides in and the buttons fade from alpha 0 at time 5
        // to 255 at time 10.
        if ((gameMode == 3 || gameMode == 5) && game.animationTime < 5) {
            gr.colorPaint.setColor(Graphics.COLOR_LIGHT_WORLD);
            gr.colorPaint.setAlpha((int)(game.animationTime * 255 / 5.0f));
            gr.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, gr.colorPaint);
        } else if (gameMode == 3 || gameMode == 5) {
            game.ads.setPositionOfBanner(1, game);
            // The offset shrinks from 0.75 of the screen width at time 5 to 0 at time 10, so the
            // panel enters from the right. Modes 4 and 12 use time-10 instead and enter from the
            // left.
            animationOffset = ((int)((10 - game.animationTime)*game.screenWidth*0.75f/5));
            gr.drawLightAndDarkBackground(canvas, game, animationOffset, false);
            gr.alphaPaint.setAlpha((int) (255*(game.animationTime - 5)/5.0f));
            if (gameMode == 3) {
                xd = cx - 1260 + animationOffset; yd = cy - 435;
                gr.drawBitmap(canvas, gr.buttonGreen, xd, yd, gr.alphaPaint, 4);
                xd = cx + 1260 + animationOffset; yd = cy - 435;
                gr.drawBitmap(canvas, gr.buttonOrange, xd, yd, gr.alphaPaint, 4);
                xd = cx - 1260 + animationOffset; yd = cy + 455;
                gr.drawBitmap(canvas, gr.buttonOrange, xd, yd, gr.alphaPaint, 4);
                xd = cx + 1260 + animationOffset; yd = cy + 455;
                gr.drawBitmap(canvas, gr.buttonOrange, xd, yd, gr.alphaPaint, 4);
            } else if (gameMode == 5) {
                xd = cx + animationOffset; yd = cy + 1000;
                gr.drawBitmap(canvas, gr.buttonOrange, xd, yd, gr.alphaPaint, 4);
            }
        }
        if (gameMode == 4) {
            if (game.animationTime < 5) {
                game.ads.setPositionOfBanner(0, game);
                gr.colorPaint.setColor(Graphics.COLOR_DARK_WORLD);
                gr.colorPaint.setAlpha((int)(255*game.animationTime/5.0f));
                gr.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, gr.colorPaint);
            } else {
                animationOffset = (int)((game.animationTime - 10)*game.screenWidth*0.75f/5);
                gr.drawLightAndDarkBackground(canvas, game, animationOffset, false);
                gr.alphaPaint.setAlpha((int)(255*(game.animationTime - 5)/5.0f));
                xd = cx - 1260 + animationOffset; yd = cy - 435;
                gr.drawBitmap(canvas, gr.buttonGreen, xd, yd, gr.alphaPaint, 4);
                xd = cx + 1260 +  animationOffset; yd = cy - 435;
                gr.drawBitmap(canvas, gr.buttonOrange, xd, yd, gr.alphaPaint, 4);
                xd = cx - 1260 + animationOffset; yd = cy + 455;
                gr.drawBitmap(canvas, gr.buttonOrange, xd, yd, gr.alphaPaint, 4);
                // The fourth button sits 2520 right of the third, the same gap as between cx-1260
                // and cx+1260.
                gr.drawBitmap(canvas, gr.buttonOrange, xd + 2520, yd, gr.alphaPaint, 4);
            }
        }
        if (gameMode == 12) {
            if (game.animationTime < 5) {
                gr.colorPaint.setColor(Graphics.COLOR_DARK_WORLD);
                gr.colorPaint.setAlpha((int)(255*game.animationTime/5.0f));
                gr.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, gr.colorPaint);
            } else {
                game.ads.setPositionOfBanner(1, game);
                animationOffset = ((int)((game.animationTime - 10)*game.screenWidth*0.75f/5));
                gr.drawLightAndDarkBackground(canvas, game, animationOffset, false);
                gr.alphaPaint.setAlpha((int)(255*(game.animationTime - 5)/5.0f));
                gr.drawBitmap(canvas, gr.buttonOrange, cx - 1260 + animationOffset, cy + 20, gr.alphaPaint, 4);
                gr.drawBitmap(canvas, gr.buttonOrange, cx + 1260 + animationOffset, cy + 20, gr.alphaPaint, 4);
            }
        }
        // The fade is drawn after the restore, so it is not rotated. Its alpha grows with time
        // squared and reaches 255 at time 7; for example, 3.5 gives 63.
        if (rotationMode) {
            canvas.restore();
            float time = game.animationTime;
            gr.colorPaint.setColor(Color.argb((int)(255 * time * time / 49.0f), 0, 0, 0));
            gr.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, gr.colorPaint);
        }
    }
}
