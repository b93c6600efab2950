/*
 * Runs one frame of a tile platformer whose grid is chosen by game.gameLayer: GameStep.next reads
 * the shared Game object, branches on game.gameMode and writes every result back into that object.
 * In play mode it moves the player with acceleration, friction and gravity and resolves collisions
 * against the block grid. It then steps enemies, thrown boxes and bonuses. The other modes only
 * run timed transitions between play, help tables, teleportation, level completion and death. Grid
 * lookups go through game.getBlock and game.getIntBlock, and later statements read the hit cell
 * back from game.tempX, tempY, tempXX and tempYY, so the order of lookups decides which cell a
 * statement acts on. Cells are 600 units square, y grows downward, and block values sort cells: 0
 * and above are passable, -1 and below can be landed on, and -33 and below are solid walls.
 */
package com.garnobex.parallelworlds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.parallelworlds.sprites.Bonus;
import com.garnobex.parallelworlds.sprites.Box;
import com.garnobex.parallelworlds.sprites.Enemy;
import com.garnobex.parallelworlds.sprites.Player;

/**
 * Keeps no state of its own; everything a frame needs arrives through the arguments of next, above
 * all the Game object, which it changes in place.
 */
public class GameStep {
    public GameStep() {
    }

    /**
     * Advances one frame of the game state machine. A negative gameMode is a one-shot setup state
     * that reloads level graphics, sets timers and moves to its positive counterpart, which then
     * runs each frame until its timer ends. Because the mode checks are separate ifs, a switch to a
     * mode whose check comes later in this method (such as -1 to 1) runs that mode's first frame in
     * the same call.
     */
    public void next(Context context, Game game, Loader loader, Sound sound, Control control) {
        // Frame time scale that multiplies every speed, acceleration and timer below, so the game
        // runs at the same pace when the frame rate changes.
        float timeNormalized = game.step;
        // Screen centre, used only to place the buttons of the special table in mode 2.
        int centerX = game.screenWidth / 2;
        int centerY = game.screenHeight / 2;

        // Sets gameMode directly instead of through switchGameMode. The mode 1 check follows, so
        // the first play frame runs in this same call with animationTime already at 4.
        if (game.gameMode == -1) {
            game.ads.setPositionOfBanner(0, game);
            game.gameMode = 1;
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.animationTime = 4;
        }

        if (game.gameMode == 1) {
            // player timers
            if (game.player.throwTime > 0) {
                // Each player timer counts down only while positive and is pinned to -1 when it
                // runs out, so every "> 0" test elsewhere reads it as off. For example, throwTime
                // 5 at step 1 lasts five frames.
                game.player.throwTime -= timeNormalized;
                if (game.player.throwTime <= 0) {
                    game.player.throwTime = -1;
                }
            }
            if (game.player.catchTime > 0) {
                game.player.catchTime -= timeNormalized;
                if (game.player.catchTime <= 0) {
                    game.player.catchTime = -1;
                }
            }
            if (game.player.flickeringTime > 0) {
                game.player.flickeringTime -= timeNormalized;
                if (game.player.flickeringTime <= 0) {
                    game.player.flickeringTime = -1;
                }
            }

            // animation
            if (game.animationTime >= 0) {
                // Counts down the 4 units set on entry to play. Once it passes zero it is held at
                // -1 and stops being decremented.
                game.animationTime -= timeNormalized;
                if (game.animationTime < 0) game.animationTime = -1;
            }

            // Field size in world units. The player dies once y goes one cell past the bottom
            // edge.
            int fullFieldWidth = game.fieldWidth * 600;
            int fullFieldHeight = game.fieldHeight * 600;

            // Jumps only on the press edge of button 2 and only from the ground, so holding the
            // button never starts a second jump in the air.
            if (control.joystickButton == 2 && control.oldJoystickButton != 2
                    && !game.player.isJumpingY) {  // jump
                game.player.isJumpingY = true;
                game.player.sy = game.player.startSySpeed;
                sound.play(sound.sndJump, 0.75f);
            }

            // move with inertia
            if (game.player.isMovingX) {
                // x is advanced here with last frame's speed and again below, after input and
                // friction have changed sx.
                game.player.x += game.player.sx * timeNormalized * game.player.sxSpeed;
            }

            // Pressing right adds axSpeed times the step and caps sx at 5. Pressing while sx is
            // zero or negative counts as turning round, so the throw pose is dropped.
            if (control.joystickDirection == 1) {  // go right
                if (game.player.sx <= 0) {  // turning, cancel the throw
                    game.player.throwTime = -1;
                }
                game.player.sx += game.player.axSpeed * timeNormalized;
                if (game.player.sx > 5) {
                    game.player.sx = 5;
                }
                game.player.isMovingX = true;
                game.player.directionIsRight = true;
            } else if (control.joystickDirection == -1) {  // go left
                if (game.player.sx >= 0) {  // turning, cancel the throw
                    game.player.throwTime = -1;
                }
                game.player.sx -= game.player.axSpeed * timeNormalized;
                if (game.player.sx < -5) {
                    game.player.sx = -5;
                }
                game.player.isMovingX = true;
                game.player.directionIsRight = false;
            }

            // Paralysis runs after input, so it cancels whatever the joystick added this frame and
            // keeps the player still until the timer expires.
            if (game.player.paralyzeTime > 0) {
                game.player.paralyzeTime -= timeNormalized;
                game.player.isMovingX = false;
                game.player.sx = 0;
                if (game.player.paralyzeTime <= 0) {
                    game.player.paralyzeTime = -1;
                }
            }

            // Friction pulls sx toward zero by stopAxSpeed times the step. Crossing zero snaps sx
            // to 0 and clears isMovingX, so the player cannot slide backwards. While a direction
            // is held, the net gain per frame is axSpeed minus stopAxSpeed.
            if (game.player.isMovingX) {
                if (game.player.sx > 0) {
                    game.player.sx -= (game.player.stopAxSpeed * timeNormalized);
                    if (game.player.sx <= 0) {
                        game.player.isMovingX = false;
                        game.player.sx = 0;
                    }
                } else if (game.player.sx < 0) {
                    game.player.sx += (game.player.stopAxSpeed * timeNormalized);
                    if (game.player.sx >= 0) {
                        game.player.isMovingX = false;
                        game.player.sx = 0;
                    }
                }
                game.player.x += game.player.sx * timeNormalized * game.player.sxSpeed;
            }

            // player stuck inside a solid block
            byte block;
            // Probes the cell at head height (601 above the feet) and at foot height (1 above). A
            // value of -33 or below means the player overlaps a wall, for example after a block
            // appeared over them.
            block = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -601);
            byte footBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -1);
            if (footBlock <= -33 || block <= -33) {
                game.player.sx = 0;
                game.player.isMovingX = false;
                // cx, cy and cyy are taken from the cell fields that the two probes above leave on
                // game, before any further lookup overwrites them.
                int cx = game.tempX;
                int cy = game.tempY;
                int cyy = game.tempYY;
                // A side counts as free only when both of its cells, at rows cy and cyy, are
                // non-solid.
                boolean conditionLeft = (game.getIntBlock(game.gameLayer, cx - 1, cy) > -33
                        && game.getIntBlock(game.gameLayer, cx - 1, cyy) > -33);
                boolean conditionRight = (game.getIntBlock(game.gameLayer, cx + 1, cy) > -33
                        && game.getIntBlock(game.gameLayer, cx + 1, cyy) > -33);
                // When both sides are free, the half of the cell the player stands in decides. For
                // example, x = 1950 gives 1950 % 600 = 150, below 300, so the player goes left to
                // x = cx * 600 - 300 = 1500 when cx is 3.
                if (conditionLeft && conditionRight) {
                    conditionRight = game.player.x % 600 >= 300;
                    conditionLeft = !conditionRight;
                }
                if (conditionLeft) {  // left
                    // cx * 600 - 300 is the centre of column cx - 1.
                    game.player.x = cx * 600 - 300;
                } else if (conditionRight) {  // right
                    game.player.x = (cx + 1) * 600 + 300;
                } else {  // for top
                    // With both sides blocked, the player is lifted onto the top of the cell when
                    // the cell above row cyy is free. Otherwise findFreeSpaceForPlayer gets the
                    // cell fields as the repeated lookups leave them.
                    if (game.getIntBlock(game.gameLayer, cx, cyy - 1) > -33) {
                        game.player.y = cy * 600;
                        game.player.isJumpingY = false;
                    } else {
                        block = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -601);
                        footBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -1);
                        game.findFreeSpaceForPlayer(game.gameLayer, game.tempX, game.tempY, game.tempYY);
                    }
                }
            }

            // 300 is the player's half width, checked at foot and head height. On a hit, x is
            // snapped to the centre of the cell left of the wall. For example, a wall at column 4
            // gives x = 2100, whose right edge 2400 touches the wall. Speed is cleared only when
            // moving into the wall.
            if (game.getBlock(game.gameLayer, game.player.x, game.player.y, 300, -1) <= -33
                    || game.getBlock(game.gameLayer, game.player.x, game.player.y, 300, -601) <= -33) {  // collide right
                if (game.player.sx > 0) {
                    game.player.sx = 0;
                    game.player.isMovingX = false;
                }
                game.player.x = game.tempX * 600 - 300;
            }
            // The mirror case: a wall at column 3 gives x = (3 + 1) * 600 + 300 = 2700, whose left
            // edge is 2400.
            if (game.getBlock(game.gameLayer, game.player.x, game.player.y, -300, -1) <= -33
                    || game.getBlock(game.gameLayer, game.player.x, game.player.y, -300, -601) <= -33) {  // collide left
                if (game.player.sx < 0) {
                    game.player.sx = 0;
                    game.player.isMovingX = false;
                }
                game.player.x = (game.tempX + 1) * 600 + 300;
            }

            // jumping handler _y
            if (game.player.isJumpingY) {
                // As with x, y moves once before and once after gravity is applied. sy is capped
                // at 20 when falling. Releasing button 2 while rising faster than -4 cuts sy to
                // -4, so a short press gives a lower jump.
                game.player.y += game.player.sy * timeNormalized * game.player.sySpeed;
                game.player.sy += game.player.aySpeed * timeNormalized;
                if (game.player.sy > 20) game.player.sy = 20;
                if (control.joystickButton != 2 && game.player.sy < -4) game.player.sy = -4;  // short jump when the button is released

                game.player.y += game.player.sy * timeNormalized * game.player.sySpeed;

                // Landing accepts any cell of -1 or below under either foot probe, 200 to each
                // side, but only when y has just crossed into a new 600-unit row. For example,
                // oldY 2950 in row 4 and y 3010 in row 5 lands the player at y = 3000. Both probes
                // share y, so tempY holds that row whichever probe ran last.
                if (game.player.sy >= 0) {  // collide with land when falling
                    byte leftBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, -200, 0);
                    byte rightBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, 200, 0);
                    if ((leftBlock <= -1 || rightBlock <= -1)
                            && (int) game.player.y / 600 > (int) game.player.oldY / 600) {
                        game.player.isJumpingY = false;
                        game.player.y = game.tempY * 600;
                        sound.play(sound.sndPlayerGround, 0.75f);
                    }
                }

                // The roof is probed 900 above the feet at 150 to each side. Only when one probe
                // is solid are breakable bricks (-61 to -58) looked for, first at the centre, then
                // left, then right, and only the first one found is destroyed.
                if (game.player.sy <= 0) {
                    // collide with roof when flying up
                    byte leftRoof = game.getBlock(game.gameLayer, game.player.x, game.player.y, -150, -900);
                    byte rightRoof = game.getBlock(game.gameLayer, game.player.x, game.player.y, 150, -900);
                    if (leftRoof <= -33 || rightRoof <= -33) {
                        // center
                        byte centerBrick = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -900);
                        if (centerBrick >= -61 && centerBrick <= -58) {
                            game.destroyBrick(loader, game.gameLayer, game.tempX, game.tempY, sound);  // destroy center brick
                        } else {
                            // left
                            byte leftBrick = game.getBlock(game.gameLayer, game.player.x, game.player.y, -150, -900);
                            if (leftBrick >= -61 && leftBrick <= -58) {
                                game.destroyBrick(loader, game.gameLayer, game.tempX, game.tempY, sound);
                            } else {
                                // right
                                byte rightBrick = game.getBlock(game.gameLayer, game.player.x, game.player.y, 150, -900);
                                if (rightBrick >= -61 && rightBrick <= -58) {
                                    game.destroyBrick(loader, game.gameLayer, game.tempX, game.tempY, sound); // destroy right brick
                                }
                            }
                        }
                        // Reversing sy turns the upward speed into a fall. y is set so that the
                        // 900-unit head probe lands exactly on the top of the row below the roof:
                        // roof row r gives y - 900 = r * 600 + 600.
                        game.player.sy = -game.player.sy;
                        game.player.y = game.tempY * 600 + 900 + 600;
                        sound.play(sound.sndHead, 0.99f);
                    }
                }
            } else {  // fall down
                // Walking off an edge: when both foot probes are passable (0 or above), the player
                // starts falling from rest by re-entering the jump state with sy 0.
                byte leftBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, -200, 0);
                byte rightBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, 200, 0);
                if (leftBlock >= 0 && rightBlock >= 0) {
                    game.player.isJumpingY = true;
                    game.player.sy = 0;
                }
            }

            // player on the logs
            block = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, 0);
            if (block != -63) {
                byte leftBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, -150, 0);
                byte rightBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, 150, 0);
                // left
                if (leftBlock == -63 && rightBlock >= 0) {
                    game.downLogs.startDown(game, game.gameLayer, game.tempXX, game.tempYY, sound);
                }
                // right
                if (rightBlock == -63 && leftBlock >= 0) {
                    game.downLogs.startDown(game, game.gameLayer, game.tempX, game.tempY, sound);
                }
            } else {
                game.downLogs.startDown(game, game.gameLayer, game.tempX, game.tempY, sound);
            }
            // player into water
            byte oldBlock = game.getBlock(game.gameLayer, game.player.oldX, game.player.oldY, 0, 0);
            if (game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, 0) == 1
                    && oldBlock != 1) {
                game.waterExplosion.createExplosion(game.tempX, game.tempY, true);
                sound.play(sound.sndWater, 0.75f);
            }

            // teleportation
            byte blockToTeleport = game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -450);

            // Cells 30 and 31 teleport on touch. Button 3 teleports by magic at a cost of 15,
            // taken only when a button press starts a teleport.
            boolean magicTeleport = control.joystickButton == 3 && control.oldJoystickButton != 3 && game.player.magic >= 15;
            if (blockToTeleport == 31
                    || blockToTeleport == 30
                    || magicTeleport) {  // teleport to other plate
                // Teleporting needs the previous position to be off cells 30 and 31, so standing
                // on a teleport cell fires it once. Magic is spent only when the teleport actually
                // starts. The second argument is whether button 3 is held.
                byte oldTeleportBlock = game.getBlock(game.gameLayer, game.player.oldX, game.player.oldY, 0, -450);
                if (oldTeleportBlock != 31 && oldTeleportBlock != 30) {
                    if (magicTeleport) game.player.magic -= 15;
                    game.startTeleportation(control, control.joystickButton == 3);
                }
            }

            // help table
            if (game.getBlock(game.gameLayer, game.player.x, game.player.y, 0, -450) == 3) {
                // Value 3 at mid-body opens a help table for column tempX. The plate cell is
                // stored so mode 2 can clear it later. -8 is handled later in this call, yet the
                // rest of the play update still finishes first.
                game.drawHelpStrings = null;
                game.drawHelpStrings = game.createTableStrings(game.tempX, game.gameLayer, game.language);
                game.switchGameMode(control, -8);
                game.selectedPlateX = game.tempX;
                game.selectedPlateY = game.tempY;
                sound.play(sound.sndHelp1, 0.75f);
            }

            // collect coins
            for (int j = -1; j <= 1; j += 2) {
                // Four probes at x ± 120 and y ± 240 (then 450 up) cover the body's corners. Each
                // coin cell is rewritten as soon as it is counted, so two probes in one cell
                // cannot count the same coin twice.
                for (int i = -1; i <= 1; i += 2) {
                    block = game.getBlock(game.gameLayer, i * 120 + game.player.x, j * 240 + game.player.y, 0, -450);
                    if (block == 9 || block == 10) {
                        // The tip appears on the first coin of level index 1 unless
                        // lastCompletedLevel matches. For example, startLayer 0 gives 2 * -1 = -2,
                        // so the tip is skipped only when lastCompletedLevel is 2; startLayer 1
                        // gives 2, skipped when it is -2.
                        if (game.level == 1 && game.levelCoins == 0) {
                            // if player collects the first coin on level index 1 (shown as LEVEL 2)
                            if (((game.level + 1) * (game.startLayer * 2 - 1)) != -game.lastCompletedLevel) {
                                game.switchGameMode(control, -8);
                                game.selectedPlateX = game.tempX;
                                game.selectedPlateY = game.tempY;
                                game.drawHelpStrings = game.createCustomTableStrings(
                                        game.language == 0 ? "Collect coins. You can buy improvements for the coins"
                                                : "Собирайте монеты. Вы можете покупать улучшения за монеты");
                                sound.play(sound.sndHelp1, 0.75f);
                            }
                        }

                        game.levelCoins++;
                        sound.play(sound.sndCoin, 0.75f);
                        // Coin 9 leaves an empty cell (0) and coin 10 leaves block 8, written to
                        // both the live and the original grid.
                        if (block == 9) {
                            game.setBlock(game.gameLayer, game.tempX, game.tempY, (byte) 0);
                            game.setOriginalBlock(game.gameLayer, game.tempX, game.tempY, (byte) 0);
                        } else {
                            game.setBlock(game.gameLayer, game.tempX, game.tempY, (byte) 8);
                            game.setOriginalBlock(game.gameLayer, game.tempX, game.tempY, (byte) 8);
                        }
                    }
                }
            }

            // handler for box, catched or dragged
            if (control.joystickButton == 1 && control.oldJoystickButton != 1) {
                // Button 1 on its press edge throws the held box or, with empty hands, tries to
                // pick one up. The thrown box takes the player's position and current horizontal
                // speed, sx times sxSpeed.
                boolean allowThrow;
                if (game.player.hasBox) {  // thrown the box
                    Box box = new Box(game.gameLayer, game.player.x, game.player.y
                            , game.player.sx * game.player.sxSpeed, game.player.directionIsRight, game.player.boxKind, game.player.isMovingX || game.player.boxKind == -96, true);
                    allowThrow = true;
                    // After the throw is built, tempX and tempY refer to the cell in front of the
                    // box, so aboveFrontBlock is the cell above that front cell.
                    byte frontBlock = game.getBlock(game.gameLayer, box.x, box.y, (game.player.directionIsRight ? 1 : -1) * 200, 0);
                    byte aboveFrontBlock = game.getIntBlock(game.gameLayer, game.tempX, game.tempY - 1);
                    // With open space ahead and a solid cell above it, the box is lowered by half a
                    // block. When both are solid, the throw is blocked and the player keeps the
                    // box.
                    if (frontBlock >= 0 && aboveFrontBlock <= -1) {
                        box.y += 300;
                    } else if (frontBlock <= -33 && aboveFrontBlock <= -33) {
                        allowThrow = false;
                    } else if (frontBlock <= -33 && aboveFrontBlock >= 0) {
                        // With a wall ahead and free space above it, a box thrown from the ground
                        // is raised by 200 units (negative y is up) so it can clear the wall.
                        if (!game.player.isJumpingY) box.y -= 200;
                    }
                    if (allowThrow) {
                        game.boxes.add(box);
                        // After a throw the player's speed is reset and the throw pose lasts 5
                        // units of time. The sound depends on whether the box's speed is below 10.
                        game.player.resetPlayerSpeed();
                        game.player.hasBox = false;
                        game.player.throwTime = 5;
                        sound.play(Math.abs(box.sx) < 10 ? sound.sndThrow1 : sound.sndThrow2, 0.75f);
                    }
                } else {  // catch (drag) the box
                    // 400 units ahead reaches past the player's 300 half width into the
                    // neighbouring column. The probe sits 300 above the feet.
                    int catchOffsetX = game.player.directionIsRight ? 400 : -400;
                    byte catchBlock = game.getBlock(game.gameLayer, game.player.x, game.player.y, catchOffsetX, -300);
                    byte catchBlockAbove1 = game.getIntBlock(game.gameLayer, game.tempX, game.tempY - 1);
                    byte catchBlockAbove2 = game.getIntBlock(game.gameLayer, game.tempX, game.tempY - 1);
                    // Block values -128 to -65 are liftable objects. The cell in front at the feet
                    // is tried first, provided the cell above it is not also an object, and then
                    // the cell above.
                    if (catchBlock >= -128 && catchBlock <= -65
                            && (catchBlockAbove1 < -128 || catchBlockAbove1 > -65)) {
                        game.takeObject(game.gameLayer, game.tempX, game.tempY + 2);
                    } else if (catchBlockAbove1 >= -128 && catchBlockAbove1 <= -65
                            && (catchBlockAbove2 < -128 || catchBlockAbove2 > -65)) {
                        game.takeObject(game.gameLayer, game.tempX, game.tempY + 1);
                    }
                }
            }

            // player dead by falling down
            if (game.player.y > fullFieldHeight + 600) {
                // Death by falling needs y to pass the bottom of the field by one cell. In mode
                // 11, the death sound plays at that same line.
                game.playerDead(sound);
            }

            // Scrolling is computed from the player's final position for this frame, before
            // enemies and boxes move.
            game.calcScrollPosition(fullFieldWidth, fullFieldHeight);

            // update enemies
            for (int i = 0; i < game.enemies.size(); i++) {
                // Each enemy steps first and is then compared only with enemies after it in the
                // list, so each pair is checked once. Two overlapping enemies of kind 3, or two of
                // kind -3, are pushed apart by 20 units per step each.
                Enemy enemy = game.enemies.get(i);
                enemy.next(game, timeNormalized, sound);
                for (int j = i + 1; j < game.enemies.size(); j++) {
                    Enemy enemy2 = game.enemies.get(j);
                    if (enemy.kind == enemy2.kind
                            && (enemy.kind == 3 || enemy.kind == -3)
                            && Math.abs(enemy.x - enemy2.x) < enemy.moveWidth2 + enemy2.moveWidth2) {
                        if (enemy2.y - enemy.y < (enemy2.moveHeight2 * 2)
                                && enemy.y - enemy2.y < (enemy.moveHeight2 * 2)) {
                            if (enemy.x > enemy2.x) {
                                enemy.x += timeNormalized * 20;
                                enemy2.x -= timeNormalized * 20;
                            } else {
                                enemy.x -= timeNormalized * 20;
                                enemy2.x += timeNormalized * 20;
                            }
                        }
                    }
                }

                if (!enemy.isDead) {
                    // Enemies that do not fly die once they drop more than their own height below
                    // the field.
                    if (!enemy.isFlying && enemy.y > fullFieldHeight + (enemy.moveHeight2 * 2)) {
                        enemy.dead(game);
                    }
                    // The hit box is the enemy's half width plus the player's 300, minus 40 of
                    // slack. While flickeringTime is positive the player cannot be hit, and a hit
                    // sets it to 25, which gives a short period of immunity.
                    if (game.player.flickeringTime <= 0
                        && Math.abs(enemy.x - game.player.x) < enemy.moveWidth2 + 300 - 40  // enemy hit
                        && game.player.y - enemy.y < 860
                        && enemy.y - game.player.y < (enemy.moveHeight2 * 2) - 40) {
                        // Health is clamped at 0 before playerDead. For example, 30 health and 50
                        // damage gives -20, which becomes 0 and kills the player.
                        game.player.health -= enemy.damage;
                        game.player.flickeringTime = 25;
                        game.player.sx = 0;
                        // An upward jump is cut to zero on a hit, while a fall is kept.
                        if (game.player.sy < 0) game.player.sy = 0;
                        sound.play(sound.sndEnemy, 0.99f);
                        game.player.isMovingX = false;
                        if (game.player.health <= 0) {
                            game.player.health = 0;
                            game.playerDead(sound);
                        }
                    }
                }
            }

            // update boxes
            for (int i = 0; i < game.boxes.size(); i++) {
                // Removals inside this loop decrement i and continue, so the box that moves into
                // the freed index is not skipped.
                Box box = game.boxes.get(i);
                if (box.horizontalMovingEnabled) {
                    // On the frame a box is created it stays where it is. Later frames move it by
                    // twice its sx.
                    if (!box.firstStep) box.x += box.sx * timeNormalized * 2;
                    // wall ahead
                    byte frontLowBlock = game.getBlock(box.layer, box.x, box.y, box.sx >= 0 ? 200 : -200, -120);
                    // The wall test probes 200 ahead at 120 and 400 units above the box's base.
                    byte frontHighBlock = game.getBlock(box.layer, box.x, box.y, box.sx >= 0 ? 200 : -200, -400);
                    if (frontLowBlock <= -33 || frontHighBlock <= -33) {
                        // The box stops at the centre of the cell before the wall. For example,
                        // moving right into column 7 gives x = 6 * 600 + 300 = 3900.
                        box.x = (game.tempX - (box.sx >= 0 ? 1 : -1)) * 600 + 300;
                        box.horizontalMovingEnabled = false;
                        if (box.layer == game.gameLayer) {
                            sound.play(box.kind == -95 ? sound.sndStoneGround : (
                                    box.kind == -96 ? sound.sndIceGround : (
                                            (box.kind == -94 || box.kind == -93) ? sound.sndWoodGround
                                                    : sound.sndCrystalGround))
                                    , 0.75f);
                        }
                        // A box already sliding on the ground turns into a grid block in the cell
                        // before the wall, one row above its base row. Crystals (-97 and below)
                        // then trigger the completion check, and the box object is removed.
                        if (box.slideInGround) {  // set box in the ground
                            game.tempX -= box.sx >= 0 ? 1 : -1;
                            game.tempY = ((int) box.y / 600) - 1;
                            game.setBlock(box.layer, game.tempX, game.tempY, box.kind);
                            if (game.getIntBlock(box.layer, game.tempX, game.tempY + 1) == -63) {
                                game.downLogs.startDown(game, box.layer, game.tempX, game.tempY, sound);  // lay log into hole
                            }
                            if (box.kind <= -97) {
                                game.checkCrystalComplete(context, control, loader, box.layer, sound);
                            }
                            game.boxes.remove(i);
                            i--;
                            continue;
                        }
                    }
                }
                if (!box.slideInGround) {
                    if (!box.firstStep) {
                        // Falling applies sy once at full scale, adds 2 per step of gravity with a
                        // cap of 20, then applies sy again at ten times the scale.
                        box.y += box.sy * timeNormalized;
                        box.sy += 2 * timeNormalized;
                        if (box.sy > 20) box.sy = 20;
                        box.y += box.sy * timeNormalized * 10;
                    }

                    // box into water
                    byte boxOldBlock = game.getBlock(box.layer, box.oldX, box.oldY, 0, 0);
                    // The old-cell lookup runs before the current one, so tempX and tempY point at
                    // the water cell when the splash is placed. Boxes on the other layer change
                    // state silently.
                    byte boxBlock = game.getBlock(box.layer, box.x, box.y, 0, 0);
                    boolean enteredWater = false;
                    if (boxBlock == 1 && boxOldBlock != 1) {
                        if (box.layer == game.gameLayer) {
                            game.waterExplosion.createExplosion(game.tempX, game.tempY, box.kind != -94 && box.kind != -93 && box.kind != -96);
                            sound.play(sound.sndWater, 0.75f);
                        }
                        enteredWater = true;  // no landing sound on splash
                    }
                    // ice and wood stay on the water surface
                    boolean floats = boxBlock == 1 && (box.kind == -96 || box.kind == -94 || box.kind == -93);
                    // Unlike the player landing check (600-unit rows), the crossing test uses
                    // 200-unit rows, so a box falling onto a non-solid ground cell lands only when
                    // it enters a new row.
                    boolean grounding = boxBlock <= -33 || (boxBlock <= -1 && (int) box.y / 200 > (int) box.oldY / 200);
                    if (grounding || floats) {  // grounding
                        // Landing happens only when the cell above the hit cell is not solid.
                        // Otherwise the box keeps falling.
                        if (game.getIntBlock(box.layer, game.tempX, game.tempY - 1) > -33) {
                            if (!enteredWater && box.layer == game.gameLayer) {
                                sound.play(box.kind == -95 ? sound.sndStoneGround : (
                                                box.kind == -96 ? sound.sndIceGround : (
                                                        (box.kind == -94 || box.kind == -93) ? sound.sndWoodGround
                                                                : sound.sndCrystalGround))
                                        , 0.75f);
                            }
                            // An ice box still moving sideways does not settle. It is put on the
                            // row top and switched to sliding, and that branch moves it until a
                            // wall stops it or the ground ends.
                            if (box.horizontalMovingEnabled && box.kind == -96) {  // if glide down
                                box.y = game.tempYY * 600;
                                box.slideInGround = true;
                            } else {  // hard ground
                                // Any other landing writes the box kind into the grid at tempXX,
                                // tempYY - 1 and deletes the box object.
                                game.setBlock(box.layer, game.tempXX, game.tempYY - 1, box.kind);
                                if (game.getIntBlock(box.layer, game.tempXX, game.tempYY) == -63) {
                                    game.downLogs.startDown(game, box.layer, game.tempX, game.tempY, sound);  // lay log down
                                }
                                if (box.kind <= -97) {
                                    game.checkCrystalComplete(context, control, loader, box.layer, sound);
                                }
                                game.boxes.remove(i);
                                i--;
                                continue;
                            }
                        }
                    }
                } else {  // slide down ahead
                    // While sliding, the box starts falling again with sy 0 once both probes
                    // beneath it are passable. For ice, water beneath also keeps it sliding.
                    byte leftBlock = game.getBlock(box.layer, box.x, box.y, -200, 0);
                    byte rightBlock = game.getBlock(box.layer, box.x, box.y, 200, 0);
                    if (box.kind == -96) {
                        if (leftBlock >= 0 && rightBlock >= 0
                                && leftBlock != 1 && rightBlock != 1
                                && leftBlock != 1 && rightBlock != 1) {
                            box.slideInGround = false;
                            box.sy = 0;
                        }
                    } else {
                        if (leftBlock >= 0 && rightBlock >= 0) {
                            box.slideInGround = false;
                            box.sy = 0;
                        }
                    }
                }
                // Boxes that have fallen a cell below the field are dropped without becoming
                // blocks.
                if (box.y > fullFieldHeight + 600) {
                    game.boxes.remove(i);
                    i--;
                    continue;
                }
                // The old position is stored only after all movement, so next frame's row-crossing
                // and water-entry tests compare against where the box ended this frame.
                box.firstStep = false;
                box.oldX = box.x;
                box.oldY = box.y;
                if (box.layer == game.gameLayer) {
                    // hit to enemies
                    for (int j = 0; j < game.enemies.size(); j++) {
                        Enemy enemy = game.enemies.get(j);
                        // Only boxes on the current layer hurt enemies, and enemies with positive
                        // immortalTime are skipped. The box is not removed, so it can hit several
                        // enemies. Boxes other than kinds -96 and -95 lose half their sideways
                        // speed on each hit.
                        if (!enemy.isDead && enemy.immortalTime <= 0 && Math.abs(enemy.x - box.x) < enemy.moveWidth2 + 300 - 10
                                && enemy.y - box.y < (enemy.moveHeight2 * 2) - 10 && box.y - enemy.y < 590) {
                            if (box.layer == game.gameLayer)
                                sound.play(sound.sndEnemyDead, 0.75f);
                            enemy.wound(game);
                            if (box.kind != -96 && box.kind != -95) {
                                box.sx /= 2.0f;
                            }
                        }
                    }
                }
            }

            // Stored after all player movement, for next frame's landing, water and teleport edge
            // tests.
            game.player.oldX = game.player.x;
            game.player.oldY = game.player.y;

            // pick bonuses
            for (int i = 0; i < game.bonuses.size(); i++) {
                Bonus bonus = game.bonuses.get(i);
                if (bonus.layer == game.gameLayer) {
                    boolean bonusTaken = false;
                    // A bonus is picked up only when it changes something. At full health or
                    // magic, or with power already on, it stays in the world. For example, 80
                    // health plus 50 is capped at 100.
                    if (Math.abs(bonus.x - game.player.x) < bonus.width2 + 300 - 40
                            && game.player.y - bonus.y < 900
                            && bonus.y - game.player.y < (bonus.height2 * 2) - 40) {
                        if (bonus.kind == 0 && game.player.health < 100) {
                            game.player.health += 50;
                            bonusTaken = true;
                            if (game.player.health > 100) game.player.health = 100;
                        } else if (bonus.kind == 1 && game.player.magic < 100) {
                            game.player.magic += 50;
                            bonusTaken = true;
                            if (game.player.magic > 100) game.player.magic = 100;
                        } else if (bonus.kind == 2 && !game.player.powerEnabled) {
                            game.player.powerEnabled = true;
                            bonusTaken = true;
                        }
                    }
                    if (bonusTaken) {
                        sound.play(sound.sndBonus, 0.75f);
                        game.bonuses.remove(i);
                        i--;
                    }
                }
            }

            // touch buttons
            game.clickZone.addPauseButton(game);
            // Pause needs either a tap without movement on zone 2 while mouseMode is 2, or the
            // back key. The -3 setup runs later in this call.
            int clickZone = game.clickZone.getClickZone(control);
            if (((control.mouseMode == 2 && control.mouseNoMoving) || control.keyBack) && (clickZone == 2 || control.keyBack)) {
                game.switchGameMode(control, -3);  // pause game
                sound.playClick();
            }
        }

        // This table shows one button (zone 28), or two (31 and 32) when the selected plate
        // matches the rating plate of layer 0 or layer 1.
        if (game.gameMode == 2) {  // if player in cell of the special table
            game.clickZone.addBackButton(game);
            boolean isRatePlate = (game.ratePlateX == game.selectedPlateX && game.gameLayer == 0) || (game.iRatePlateX == game.selectedPlateX && game.gameLayer == 1);
            if (!isRatePlate)
                game.clickZone.addClickZone(28, centerX, centerY + 1000, 1200, 410);
            else {
                game.clickZone.addClickZone(31, centerX - 1600, centerY + 1000, 1200, 410);
                game.clickZone.addClickZone(32, centerX + 1600, centerY + 1000, 1200, 410);
            }
            int clickZone = game.clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (clickZone == 32 || clickZone == 31) {
                    if (!game.gameIsRated) {
                        game.gameIsRated = true;
                        loader.saveOptions(context);
                    }
                }
                // Any listed choice, or the back key, clears the plate cell in both grids so the
                // table does not open again.
                if (clickZone == 31 || clickZone == 1 || clickZone == 32 || clickZone == 28 || control.keyBack) {
                    game.setBlock(game.gameLayer, game.selectedPlateX, game.selectedPlateY, (byte) 0);
                    game.setOriginalBlock(game.gameLayer, game.selectedPlateX, game.selectedPlateY, (byte) 0);
                    if (clickZone == 31) {  // vote
                        sound.playClick();
                        // Zone 31 opens this app's store page through an ACTION_VIEW intent. If no
                        // activity can take it, a refusal sound plays instead.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (Exception e) {
                            sound.playNo();
                        }
                        game.switchGameMode(control, -1);
                        // Returns at once, so the effects at the end of the method are not stepped
                        // in this frame.
                        return;
                    }
                    // Every other choice leaves through the return animation of mode 9.
                    game.switchGameMode(control, -9);

                    sound.play(sound.sndHelp2, 0.75f);
                    sound.playClick();
                }
            }
        }

        if (game.gameMode == -2) {
            game.ads.setPositionOfBanner(0, game);
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            // Mode 2 is checked earlier in the method, so the table's first interactive frame
            // comes on the next call.
            game.switchGameMode(control, 2);
        }

        if (game.gameMode == 3) {  // animation 1
            // Counts up to 10 and then moves to -105.
            game.animationTime += timeNormalized;
            if (game.animationTime >= 10) {
                game.switchGameMode(control, -105);
            }
        }

        if (game.gameMode == -3) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            // Mode 3 is checked earlier in the method, so the count starts on the next call.
            game.gameMode = 3;
            game.animationTime = 0;
        }

        if (game.gameMode == 5) {
            game.animationTime += timeNormalized;
            if (game.animationTime >= 10) {
                game.switchGameMode(control, -109);
            }
        }

        if (game.gameMode == -5) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 5;
            game.animationTime = 0;
        }

        if (game.gameMode == 4) {
            // Counts down from the 10 set on entry, then hands control back to play through
            // returnToTheGame.
            game.animationTime -= timeNormalized;
            if (game.animationTime <= 0) {
                game.returnToTheGame(context, loader, control);
            }
        }

        if (game.gameMode == -4) {
            game.gameMode = 4;
            game.animationTime = 10;
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
        }

        if (game.gameMode == 6) {  // portalation animation 1
            game.animationTime += timeNormalized;
            // At 7 the world is inverted and -7 is set. The -7 setup comes later in this method,
            // so it runs in the same call and restarts the timer at 7 for the countdown of mode 7.
            if (game.animationTime >= 7) {
                game.invertWorld(context, loader);
                game.switchGameMode(control, -7);
            }
        }

        if (game.gameMode == -6) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 6;
            game.animationTime = 0;
        }

        if (game.gameMode == 7) {  // portalation animation 2
            game.animationTime -= timeNormalized;
            if (game.animationTime <= 0) {
                game.returnToTheGame(context, loader, control);
            }
        }

        if (game.gameMode == -7) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 7;
            game.animationTime = 7;
        }

        if (game.gameMode == 8) {  // help table animation
            // Counts up to 6 and then shows the table through mode 2.
            game.animationTime += timeNormalized;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, 2);
            }
        }

        if (game.gameMode == -8) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 8;
            game.animationTime = 0;
        }

        if (game.gameMode == 9) {  // return animation from special plate
            game.animationTime -= timeNormalized;
            if (game.animationTime <= 0) {
                // Clears horizontal speed after returning so the player does not carry momentum
                // from before the table opened.
                game.returnToTheGame(context, loader, control);
                Player player = game.player;
                player.sx = 0;
                player.isMovingX = false;
            }
        }

        if (game.gameMode == -9) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            // switchGameMode leaves animationTime alone; the timer is set after it.
            game.switchGameMode(control, 9);
            game.animationTime = 6;
        }

        if (game.gameMode == 10) {  // level is complete, calculate time
            // Counts down the 30 set by -10 and then moves to -5. The -5 setup sits earlier in the
            // method, so it runs on the next call.
            game.levelCompleteTime -= timeNormalized;
            if (game.levelCompleteTime <= 0) {
                game.switchGameMode(control, -5);
            }
        }

        if (game.gameMode == -10) {
            game.ads.setPositionOfBanner(0, game);
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 10;
            game.levelCompleteTime = 30;
        }

        if (game.gameMode == 11) {  // player is dead (falling)
            // The dead player keeps falling with the same gravity and speed cap as a jump.
            // isDeadAndDown makes the death sound and music pause happen only once, when the
            // player passes the bottom of the field.
            game.deadTime -= timeNormalized;

            // move with inertia like playing
            game.player.y += game.player.sy * timeNormalized * game.player.sySpeed;
            game.player.sy += game.player.aySpeed * timeNormalized;
            if (game.player.sy > 20) game.player.sy = 20;
            game.player.y += game.player.sy * timeNormalized * game.player.sySpeed;
            if (game.player.y > game.fieldHeight * 600 + 600 && !game.player.isDeadAndDown) {
                sound.pauseMusic();
                sound.play(sound.sndDead, 0.75f);
                game.player.isDeadAndDown = true;
            }

            if (game.deadTime <= 0) {
                // -12 is handled later in this call, so the after-death animation starts at once.
                game.switchGameMode(control, -12);
            }
        }

        if (game.gameMode == -11) {
            game.ads.setPositionOfBanner(0, game);
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 11;
            game.deadTime = 30;
        }

        if (game.gameMode == 12) {  // after death animation
            game.animationTime += timeNormalized;
            // Counts up to 10 and then moves to -117.
            if (game.animationTime >= 10) {
                game.switchGameMode(control, -117);
            }
        }

        if (game.gameMode == -12) {
            loader.loadLevelGraphics(context, game.gameLayer, game.themeOfBlocks, game.themeOfHills, game.textureCrystalIndex);
            game.gameMode = 12;
            game.animationTime = 0;
        }

        // explosions
        game.bricksExplosion.next(game, timeNormalized);
        game.waterExplosion.next(game, timeNormalized);
        game.downLogs.next(game, timeNormalized, sound);
        game.crystalPlace.next(game, timeNormalized);
        game.idle = false;
    }
}
