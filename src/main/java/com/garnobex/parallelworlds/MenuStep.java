/*
 * Runs the menu screens and the transition animations between them by reading and writing the
 * shared Game object on each call to next. Game.gameMode holds the state: a negative value asks
 * for the one-time setup of the screen with the same magnitude, which then makes it positive, and
 * a positive value runs that screen's input handling or animation on every call. The blocks are
 * plain consecutive ifs, so a switch to a setup block further down is completed in the same call,
 * while a setup block further up waits for the next call. The island map blocks use
 * limitScrollIsland, resetIslandScrollPosition and setStartScrollYOfIsland to keep the scroll
 * inside the map and centred on a level. Screens hand control back by storing a return mode, such
 * as enteredInShopMode or enteredInErrorMode, before switching away.
 */
package com.garnobex.parallelworlds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.parallelworlds.ads.Ads;

/**
 * Has no fields; every value it reads or changes lives on the Game, Control, Sound and Loader
 * objects passed to its methods, so one instance can serve every call.
 */
public class MenuStep {

    /* Ограничивает прокрутку острова сверху и снизу */
    public final void limitScrollIsland(Game game) {
        // The map may be pulled up to 1500 px above its top edge; the lower limit is the map's
        // pixel height, at 600 px per row, minus one screen height, so the last row ends at the
        // bottom of the screen.
        int maxScrollAboveTop = 1500;
        int islandPixelHeight = game.islandHeight * 600;
        // Nothing changes while the position is in range, so in-range inertia is kept. Example:
        // islandHeight 10 and screenHeight 2000 give an allowed range of -1500..4000; a scroll of
        // 4200 is set back to 4000, and -1600 is set to -1500.
        if (game.islandScrollY < -maxScrollAboveTop || game.islandScrollY > islandPixelHeight - game.screenHeight) {
            /* Ограничение пределов острова */
            if (game.islandScrollY < -maxScrollAboveTop) {
                game.islandScrollY = -maxScrollAboveTop;
            } else {
                game.islandScrollY = islandPixelHeight - game.screenHeight;
            }
            /* Обнуление инерции прокрутки */
            game.islandScrollingEnabled = false;
            game.islandScrollingSpeed = 0;
        }
    }

    /* Menu state machine:
     * gameMode -x sets up the mode x,
     * gameMode x runs the mode (input handling or transition animation) */
    public void next(
            Main main,
            Context context,
            Game game,
            Loader loader,
            Sound sound,
            Control control) {
        // idle is cleared on every call, before any mode is checked. The quarter values are the
        // centres of the left and right halves of the screen, and the click zones below are laid
        // out around them and the screen centre.
        game.idle = false;
        ClickZone clickZone = game.clickZone;
        int centerX = game.screenWidth / 2;
        int left_quarter = game.screenWidth / 4;
        int right_quarter = 3 * game.screenWidth / 4;
        int centerY = game.screenHeight / 2;
        // step is this call's time step; each animation adds it to animationTime or subtracts it,
        // so limits such as 6, 8 or 10 below are in step units, not frames.
        float step = game.step;

        // Screen reached after the end animation. Back leaves through -243, whose setup is further
        // down and so completes in this same call; as on every screen that calls addBackButton,
        // zone 1 and keyBack are checked together.
        if (game.gameMode == +122) {
            clickZone.addBackButton(game);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2
                    || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -243);
                }
            }
        }
        // Setup for 122: hides the ads, raises hideAds, rewinds both music indices to 0 and plays
        // track 0. It comes after the +122 block, so +122 first runs on the next call.
        if (game.gameMode == -122) {
            game.ads.setVisibilityOfAds(game.graphics, false, false);
            game.hideAds = true;
            game.gameMode = +122;
            game.musicIndex = 0;
            game.iMusicIndex = 0;
            sound.playMusic(context, 0, false);
        }

        // Forward animation from 0 to 8. The title loads only on the call where the time crosses
        // 4: with step 0.5, going from 3.5 to 4.0 triggers it and going from 4.0 to 4.5 does not.
        // At 8 the mode becomes -122, whose setup is further up and so runs on the next call.
        if (game.gameMode == +242) {
            float oldAnimationTime = game.animationTime;
            game.animationTime += step;
            if (oldAnimationTime < 4 && game.animationTime >= 4) {
                loader.loadTitle(context, false);
                game.ads.setVisibilityOfAds(game.graphics, false, false);
                game.hideAds = true;
            }
            if (game.animationTime >= 8) {
                game.switchGameMode(control, -122);
            }
        }
        if (game.gameMode == -242) {
            game.gameMode = +242;
            game.animationTime = 0;
        }

        // Reverse of 242, starting at 8. Above 4 it counts down and, when it crosses 4, loads the
        // title with true and shows the ads again; below 4 it only counts down. At 0 it goes to
        // the main menu setup -101, which is further down and completes in the same call.
        if (game.gameMode == +243) {
            if (game.animationTime > 4) {
                game.animationTime -= step;
                if (game.animationTime <= 4) {
                    loader.loadTitle(context, true);
                    game.ads.setVisibilityOfAds(game.graphics, true, false);
                    game.hideAds = false;
                }
            } else {
                game.animationTime -= step;
            }
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -101);
            }
        }
        if (game.gameMode == -243) {
            game.gameMode = +243;
            game.animationTime = 8.0f;
        }

        // Two-button screen: zone 30 returns to the main menu and zone 29 exits through main.exit.
        // Only a mouseMode of 2 is acted on; there is no back button or keyBack check here.
        if (game.gameMode == +119) {
            clickZone.addClickZone(30, centerX - 1260, centerY + 1000, 1200, 410);
            clickZone.addClickZone(29, centerX + 1260, centerY + 1000, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2) {
                if (myclickZone == +30) {
                    game.switchGameMode(control, -101);
                    sound.playClick();
                } else if (myclickZone == +29) {
                    sound.playClick();
                    main.exit();
                }
            }
        }
        // The setup only flips the sign; this screen needs no preparation.
        if (game.gameMode == -119) {
            game.gameMode = +119;
        }

        // Main menu. Zone 70 opens the island through -236, 24 opens the shop through -230 and
        // clears needShowYouHaveImprovements, and 22 opens options through -232. Zone 29 opens the
        // more-apps page through -234 when ads are enabled, after generateFirstAppIndex picks the
        // first app; otherwise it exits at once.
        if (game.gameMode == +101) {
            clickZone.addClickZone(70, centerX - 1260, centerY - 435, 1200, 410);
            clickZone.addClickZone(24, centerX + 1260, centerY - 435, 1200, 410);
            clickZone.addClickZone(22, centerX - 1260, centerY + 455, 1200, 410);
            clickZone.addClickZone(29, centerX + 1260, centerY + 455, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2) {
                if (myclickZone == +70) {
                    sound.playClick();
                    game.switchGameMode(control, -236);
                } else if (myclickZone == +24) {
                    sound.playClick();
                    game.switchGameMode(control, -230);
                    game.needShowYouHaveImprovements = false;
                } else if (myclickZone == +22) {
                    sound.playClick();
                    game.switchGameMode(control, -232);
                } else if (myclickZone == +29) {
                    sound.playClick();
                    if (game.ads.adsEnabled) {
                        game.ads.myAds.generateFirstAppIndex(context);
                        game.switchGameMode(control, -234);
                    } else {
                        main.exit();
                    }
                }
            }
        }
        // Setup for the main menu. It moves the banner, starts menu music 5 and marks the music as
        // menu music. Main.onResumeGame reads that flag to choose the music to restart.
        if (game.gameMode == -101) {
            game.switchGameMode(control, +101);
            game.ads.setPositionOfBanner(1, game);
            game.sound.playMusic(context, 5, false);
            game.musicInMenu = true;
        }

        // Forward transition from the menu to the island, 0 to 8, ending in -102. That setup is
        // further down, so the map screen is ready in the same call.
        if (game.gameMode == +236) {
            game.animationTime += step;
            if (game.animationTime >= 8) {
                game.switchGameMode(control, -102);
            }
        }
        // The map is positioned on entry to the animation, so the scroll is already right during
        // the transition; the -102 setup positions it again when the map screen itself starts.
        if (game.gameMode == -236) {
            game.gameMode = +236;
            /* Initialize the island map position */
            resetIslandScrollPosition(game);
            game.animationTime = +0.0f;
        }

        // Reverse of 236, from 8 down to 0, back to the main menu; the map's back button enters
        // it.
        if (game.gameMode == +237) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -101);
            }
        }
        if (game.gameMode == -237) {
            game.gameMode = +237;
            game.animationTime = +8;
        }

        // Menu-to-shop transition counting down from 6. Before the shop opens it stores -231 as
        // the shop's return mode, and 231 counts back up to the menu.
        if (game.gameMode == +230) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.enteredInShopMode = -231;
                game.switchGameMode(control, -112);
            }
        }
        if (game.gameMode == -230) {
            game.gameMode = +230;
            game.animationTime = +6;
        }
        // Shop-to-menu transition, 0 up to 6; the shop's back button reaches it through
        // enteredInShopMode when the shop was opened from the main menu.
        if (game.gameMode == +231) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -101);
            }
        }
        if (game.gameMode == -231) {
            game.gameMode = +231;
            game.animationTime = 0;
        }

        // Menu-to-options transition, 0 up to 6. It stores -233 as the options return mode, so the
        // options back button plays 233 down to the main menu.
        if (game.gameMode == +232) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.enteredInOptionsMode = -233;
                game.switchGameMode(control, -104);
            }
        }
        if (game.gameMode == -232) {
            game.gameMode = +232;
            game.animationTime = 0;
        }
        // Counts down from 6 to the main menu. The time is set to 0 after the switch because it
        // can overshoot below 0 and the -101 setup does not reset it.
        if (game.gameMode == +233) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -101);
                game.animationTime = 0;
            }
        }
        if (game.gameMode == -233) {
            game.gameMode = +233;
            game.animationTime = 6;
        }

        // Menu-to-more-apps transition, 0 up to 6, ending in -118, the setup that loads the app
        // images.
        if (game.gameMode == +234) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -118);
            }
        }
        if (game.gameMode == -234) {
            game.gameMode = +234;
            game.animationTime = 0;
        }
        // Counts down from 6 to the main menu, as 233 does, and clamps the overshoot the same way.
        if (game.gameMode == +235) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -101);
                game.animationTime = 0;
            }
        }
        if (game.gameMode == -235) {
            game.gameMode = +235;
            game.animationTime = 6;
        }

        // More-apps page with four app tiles, two per row, matched to appIndex1..appIndex4 as
        // zones 90..93. Zone 4 or back ends the activity through main.finish; zone 5 moves to the
        // page of apps after appIndex4 and reloads their images.
        if (game.gameMode == +118) {
            clickZone.addExitButton(game);
            clickZone.addNextButton(game);

            clickZone.addClickZone(90, left_quarter + 40, centerY - 600, 1350, 850);
            clickZone.addClickZone(91, right_quarter - 40, centerY - 600, 1350, 850);
            clickZone.addClickZone(92, left_quarter + 40, centerY + 1160, 1350, 850);
            clickZone.addClickZone(93, right_quarter - 40, centerY + 1160, 1350, 850);

            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2
                    || control.keyBack) {
                if (myclickZone == +4 || control.keyBack) {
                    sound.playClick();
                    main.finish();
                } else if (myclickZone == +5) {
                    sound.playClick();
                    game.ads.myAds.calcNextPageAppIndex(context, game.ads.myAds.appIndex4);
                    game.ads.myAds.loadAppsImages(context, loader, game);
                } else if (myclickZone == +90) {
                    sound.playClick();
                    // A tile opens its app's url with a VIEW intent only when a connection is
                    // reported; if the activity cannot start, the refusal sound plays instead.
                    // Without a connection it runs the error animation -300 and stores -118, so
                    // leaving the error page comes back here.
                    if (Ads.isInternetConnectionEnabled(context)) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(game.ads.myAds.apps.getApp(game.ads.myAds.appIndex1).url)));
                        } catch (Exception e) {
                            sound.playNo();
                        }
                    } else {
                        sound.playNo();
                        game.enteredInErrorMode = -118;
                        game.switchGameMode(control, -300);
                    }
                } else if (myclickZone == +91) {
                    sound.playClick();
                    // Same as zone 90, for appIndex2.
                    if (Ads.isInternetConnectionEnabled(context)) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(game.ads.myAds.apps.getApp(game.ads.myAds.appIndex2).url)));
                        } catch (Exception e) {
                            sound.playNo();
                        }
                    } else {
                        sound.playNo();
                        game.enteredInErrorMode = -118;
                        game.switchGameMode(control, -300);
                    }
                } else if (myclickZone == +92) {
                    sound.playClick();
                    // Same as zone 90, for appIndex3.
                    if (Ads.isInternetConnectionEnabled(context)) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(game.ads.myAds.apps.getApp(game.ads.myAds.appIndex3).url)));
                        } catch (Exception e) {
                            sound.playNo();
                        }
                    } else {
                        sound.playNo();
                        game.enteredInErrorMode = -118;
                        game.switchGameMode(control, -300);
                    }
                } else if (myclickZone == +93) {
                    sound.playClick();
                    // Same as zone 90, for appIndex4.
                    if (Ads.isInternetConnectionEnabled(context)) {
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(game.ads.myAds.apps.getApp(game.ads.myAds.appIndex4).url)));
                        } catch (Exception e) {
                            sound.playNo();
                        }
                    } else {
                        sound.playNo();
                        game.enteredInErrorMode = -118;
                        game.switchGameMode(control, -300);
                    }
                }
            }
        }
        // Setup for the more-apps page: loads the images of the current four apps and hides the
        // ads. The main menu setup -101 moves the banner again.
        if (game.gameMode == -118) {
            game.switchGameMode(control, +118);
            game.ads.myAds.loadAppsImages(context, loader, game);
            game.ads.setVisibilityOfAds(game.graphics, false, false);
            game.hideAds = true;
        }

        /* Island map with the list of levels */
        if (game.gameMode == +102) {
            // Modes 0 and 2 both rebase startScrollY to the current position: for 0 a drag starts
            // from where the map is now, and for 2 the drag ends and the last frames are turned
            // into inertia.
            if (control.mouseMode == 0 || control.mouseMode == 2) {
                game.startScrollY = game.islandScrollY;
                if (control.mouseMode == 2) {
                    // Inertia needs four positive frame steps, which also keeps each division
                    // below away from zero, and a finger that really moved; otherwise the map
                    // stops where it is.
                    if (game.step > 0 && game.step1 > 0 && game.step2 > 0 && game.step3 > 0 && !control.mouseNoMovingSmall) {
                        game.islandScrollingEnabled = true;
                        /* Scrolling speed is averaged over more frames at a higher FPS */
                        if (game.fps < 20) {
                            // Each term is one frame's movement divided by that frame's step.
                            // Example below 20 fps: startScrollY 1000, islandOldScrollY1 960 and
                            // islandOldScrollY2 930, with step and step1 both 1, give (40 + 30) /
                            // 2 = 35; a positive speed keeps moving further down the map.
                            game.islandScrollingSpeed = (game.startScrollY - game.islandOldScrollY1) / game.step + (game.islandOldScrollY1 - game.islandOldScrollY2) / game.step1;
                            game.islandScrollingSpeed = game.islandScrollingSpeed / 2;

                        } else if (game.fps < 35) {
                            game.islandScrollingSpeed = (game.startScrollY - game.islandOldScrollY1) / game.step + (game.islandOldScrollY1 - game.islandOldScrollY2) / game.step1 + (game.islandOldScrollY2 - game.islandOldScrollY3) / game.step2;
                            game.islandScrollingSpeed = game.islandScrollingSpeed / 3;

                        } else {
                            game.islandScrollingSpeed = (game.startScrollY - game.islandOldScrollY1) / game.step + (game.islandOldScrollY1 - game.islandOldScrollY2) / game.step1 + (game.islandOldScrollY2 - game.islandOldScrollY3) / game.step2 + (game.islandOldScrollY3 - game.islandOldScrollY4) / game.step3;
                            game.islandScrollingSpeed = game.islandScrollingSpeed / 4;
                        }

                    } else {
                        /* No inertia without a frame history or after a tap without moving */
                        game.islandScrollingEnabled = false;
                        game.islandScrollingSpeed = 0;
                    }
                } else {
                    /* Mouse is down - stop inertial scrolling*/
                    if (game.islandScrollingEnabled) {
                        // Touching the map while it still glides sets mouseMode to 3, which the
                        // level detection below skips, so the touch that stops the map does not
                        // also pick a level.
                        control.mouseMode = 3;
                    }
                    game.islandScrollingEnabled = false;
                    /* Reset position history */
                    game.islandOldScrollY1 = game.startScrollY;
                    game.islandOldScrollY2 = game.startScrollY;
                    game.islandOldScrollY3 = game.startScrollY;
                    game.islandOldScrollY4 = game.startScrollY;
                }
            }

            /* Shift the history of the positions*/
            game.islandOldScrollY4 = game.islandOldScrollY3;
            game.islandOldScrollY3 = game.islandOldScrollY2;
            game.islandOldScrollY2 = game.islandOldScrollY1;
            game.islandOldScrollY1 = game.islandScrollY;

            /* Process scrolling */
            if (control.mouseMode == 1) {
                // While the finger moves less than the small threshold, startScrollY is rebased so
                // the formula below gives exactly the current position once the threshold is
                // crossed; the map then starts moving without a jump.
                if (control.mouseNoMovingSmall) {
                    /* Small movements are ignored, only the starting coordinate follows the finger */
                    game.startScrollY = game.islandOldScrollY1 - control.mouseStartY + control.mouseY;
                } else {
                    // Dragging cancels inertia. Moving the finger up by 100 px raises
                    // islandScrollY by 100, showing rows further down, and the result is clamped
                    // at once.
                    game.islandScrollingEnabled = false;
                    /* Calculate the position of the scroll */
                    game.islandScrollY = game.startScrollY + control.mouseStartY - control.mouseY;
                    limitScrollIsland(game);
                }
            }
            /* Scrolling with inertia*/
            if (game.islandScrollingEnabled == true) {
                // Inertia moves by speed times step and is clamped; at an edge limitScrollIsland
                // also zeroes the speed and turns inertia off.
                game.islandScrollY = (int) (game.islandScrollY + game.islandScrollingSpeed * step);
                limitScrollIsland(game);

                /* Slow the inertia down */
                if (game.islandScrollingSpeed > 0) {
                    // The speed loses 30 per step unit towards zero in either direction and stops
                    // on reaching or crossing it. Example: 35 with step 1 becomes 5, then would be
                    // -25, so it is set to 0 and inertia ends on the second call.
                    game.islandScrollingSpeed -= 30 * step;
                    if (game.islandScrollingSpeed <= 0) {
                        game.islandScrollingSpeed = 0;
                        game.islandScrollingEnabled = false;
                    }
                } else {
                    game.islandScrollingSpeed += 30 * step;
                    if (game.islandScrollingSpeed >= 0) {
                        game.islandScrollingSpeed = 0;
                        game.islandScrollingEnabled = false;
                    }
                }
            }

            /* Generate "free gold nuts!" */
            float oldAndroidTime = game.androidTime;
            game.androidTime -= step;
            // androidTime counts down, and the figure can be tapped in the last 25 units. When the
            // time crosses 25, the coin timer is reset to -1, clearing any coin left from the
            // previous round.
            if (oldAndroidTime > 25 && game.androidTime <= 25) {
                game.androidCoinTime = -1;
            }
            // At zero or below a new round starts with a countdown of 130 to 260 units. The
            // position is set to -10, -10 first and stays there if no free cell is found; the
            // tapped flag is cleared.
            if (game.androidTime <= 0) {
                game.androidTime = (float) (Math.random() * 130.0 + 130.0);

                game.androidX = -10;
                game.androidY = -10;
                game.androidTapped = false;

                /* Up to 40 attempts to find a free spot*/
                for (int attempt = 0; attempt < 40; attempt++) {
                    /* Randomly select a visible location on the map*/
                    int minY = game.islandScrollY / 600 + 1;
                    // Rows are taken from the visible screen plus 300 px, with one row trimmed at
                    // each end. Example: islandScrollY 1200 and screenHeight 2000 give minY 3 and
                    // maxY 3500 / 600 - 1 = 4. Integer division truncates toward zero, so a scroll
                    // of -1500 gives minY -1, which the clamp raises to 0.
                    int maxY = (game.islandScrollY + game.screenHeight + 300) / 600 - 1;
                    if (minY < 0) {
                        minY = 0;
                    }
                    if (maxY >= game.islandHeight) {
                        maxY = game.islandHeight - 1;
                    }
                    // x runs from 1 to islandWidth - 2, skipping the border columns. y runs from
                    // minY up to but not including maxY, so with minY 3 and maxY 4 it is always 3,
                    // and when minY equals maxY it is minY.
                    int x = 1 + (int) ((game.islandWidth - 2) * Math.random());
                    int y = minY + (int) ((maxY - minY) * Math.random());

                    // Only cells holding 0 or 32 are accepted; after 40 misses the position stays
                    // -10, -10 for this round.
                    if (game.island[y][x] == 0 || game.island[y][x] == 32) {
                        /* The place is free */
                        game.androidX = x;
                        game.androidY = y;
                        /* Random added offset */
                        game.androidDX = (int) (900 * Math.random()) - 900 / 2;
                        game.androidDY = (int) (600 * Math.random()) - 600 / 2;
                        break;
                    }
                }
            }

            /* Apply a touch to "free gold nuts!" */
            if (!game.androidTapped && game.androidTime <= 25 && control.mouseMode == 0) {
                // Converts the cell to screen coordinates. Columns are 900 px wide and centred on
                // the screen, so with islandWidth 5 and centerX 2000 column 0 is at 2000 - 1800 =
                // 200; rows are 600 px and shifted by the scroll.
                int dx = centerX - (game.islandWidth - 1) * 900 / 2;
                int dy = -game.islandScrollY;
                /* Calculate coordinates */
                int x = dx + game.androidX * 900 + (game.androidDX);
                int y = dy + game.androidY * 600 + (game.androidDY);
                // The hit box reaches 300 px each way around a point 130 px above the computed
                // spot.
                if (Math.abs(control.mouseX - x) <= 300 && Math.abs(control.mouseY - y + 130) <= 300) {
                    // A tap shortens the remaining countdown: above 15 the time becomes 25 minus
                    // the time, so 20 becomes 5; above 10 and up to 15 it becomes 10; at 10 or
                    // less it is kept.
                    if (game.androidTime > 15) {
                        game.androidTime = 25 - game.androidTime;
                    } else if (game.androidTime > 10) {
                        game.androidTime = 10;
                    }
                    /* Mark the fact of the tap and give awards */
                    game.androidTapped = true;
                    game.androidCoinTime = 15;
                    // The coin starts 120 px above the tapped spot with 15 units to live, and one
                    // nut is added to totalCoins.
                    game.androidCoinX = x;
                    game.androidCoinY = y - 120;
                    game.totalCoins++;
                    sound.play(sound.sndCoin, 0.75f);
                }
            }

            /* Rise a coin */
            if (game.androidCoinTime > 0) {
                // The coin rises 75 px per step unit, about 1125 px over its 15 units, and is then
                // set to -1, the same value the resets use.
                game.androidCoinTime -= step;
                game.androidCoinY -= 75 * step;
                if (game.androidCoinTime <= 0) {
                    game.androidCoinTime = -1;
                }
            }

            /* Level Detection */
            game.selectedLevel = -1;

            /* While scrolling no level is selected*/
            if (control.mouseMode != 3) {
                // Levels are hit-tested only while the finger has not moved, so a drag never picks
                // one. The origin is 450 px left of and 300 px above the cell grid origin, and
                // each level's islandLevelX/Y is added to it.
                if (control.mouseNoMoving) {
                    int dx = centerX - (game.islandWidth - 1) * 900 / 2 - 450;
                    int dy = -game.islandScrollY - 300;
                    for (int i = 0; i < game.levelsCount; i++) {
                        /* Only opened levels can be selected*/
                        if (game.completedLevelsCount < i) {
                            continue;
                        }
                        int levelX = dx + game.islandLevelX[i];
                        int levelY = dy + game.islandLevelY[i];

                        // The hit box reaches 400 px each way. The loop does not stop at a hit, so
                        // where boxes overlap the highest matching index stays selected; only a
                        // mouseMode of 2 opens it.
                        if (Math.abs(levelX - control.mouseX) <= 400
                                && Math.abs(levelY - control.mouseY) <= 400) {
                            game.selectedLevel = i;
                            if (control.mouseMode == 2) {
                                sound.playClick();
                                game.level = game.selectedLevel;
                                // The loader takes 1-based level numbers, hence level + 1; -200
                                // then plays the 10-unit transition into the preview.
                                loader.loadPreviewLevel(context, game.level + 1);
                                game.switchGameMode(control, -200);
                            }
                        }
                    }

                }
            }

            // The buttons are registered after the map handling. Zone 3 centres the map on
            // completedLevelsCount, which setStartScrollYOfIsland clamps to the last level, and
            // rebases startScrollY so the next drag starts from there.
            clickZone.addBackButton(game);
            clickZone.addScrollButton(game);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -237);
                } else if (myclickZone == +3) {
                    sound.playClick();
                    setStartScrollYOfIsland(game, game.completedLevelsCount);
                    game.startScrollY = game.islandScrollY;
                }
            }
        }
        // Map screen setup: positions the map and fills the four history slots with that position,
        // so the first release cannot give inertia from old values; needReturnToIsland is also
        // cleared here.
        if (game.gameMode == -102) {
            game.gameMode = +102;
            game.ads.setPositionOfBanner(1, game);

            /* Set the map position */
            resetIslandScrollPosition(game);

            game.needReturnToIsland = false;
            game.islandScrollingEnabled = false;
            game.islandScrollingSpeed = 0;
            game.islandOldScrollY1 = game.islandScrollY;
            game.islandOldScrollY2 = game.islandScrollY;
            game.islandOldScrollY3 = game.islandScrollY;
            game.islandOldScrollY4 = game.islandScrollY;
        }

        // Level preview. Zone 10 goes to the layer 0 page through -214 and zone 11 to the layer 1
        // page through -215. needReturnToIsland is part of both conditions, so while it is set the
        // back path is taken without any input.
        if (game.gameMode == +103) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(10, left_quarter - 100, centerY - 400, 1200, 1000);
            clickZone.addClickZone(11, right_quarter + 100, centerY + 400, 1200, 1000);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack || game.needReturnToIsland) {
                if (myclickZone == +1 || control.keyBack || game.needReturnToIsland) {
                    sound.playClick();
                    game.switchGameMode(control, -201);
                } else if (myclickZone == +10) {
                    sound.playClick();
                    game.level = game.selectedLevel;
                    game.switchGameMode(control, -214);
                } else if (myclickZone == +11) {
                    sound.playClick();
                    game.level = game.selectedLevel;
                    game.switchGameMode(control, -215);
                }
            }
        }
        if (game.gameMode == -103) {
            // Setup loads the preview graphics for the current hill theme and crystal texture and
            // moves the banner.
            game.switchGameMode(control, +103);
            loader.loadPreviewGraphics(context, game.themeOfHills, game.textureCrystalIndex);
            game.ads.setPositionOfBanner(1, game);
        }

        /* Transition from the level preview into the level */
        if (game.gameMode == +202) {
            // While the 10-unit transition runs, only the chosen layer's zone is registered, at
            // the upper position for both layers. At 10 the time is clamped, the level is loaded
            // at startLayer, and the mode becomes -1, which no block in this method handles.
            game.animationTime += step;
            if (game.startLayer == 0) {
                clickZone.addClickZone(10, left_quarter - 100, centerY - 400, 1200, 1000);
            } else {
                clickZone.addClickZone(11, right_quarter + 100, centerY - 400, 1200, 1000);
            }
            if (game.animationTime >= 10) {
                game.animationTime = 10;
                loader.loadLevel(context, game.level + 1, game.startLayer);
                game.switchGameMode(control, -1);
                game.switchMode = false;
            }
        }
        if (game.gameMode == -202) {
            game.switchGameMode(control, +202);
            game.animationTime = +0.0f;
        }

        // Island-to-preview transition: counts up to 10, clamps, then goes to the preview setup
        // -103. Its own setup -200 has already loaded the preview graphics, and -103 loads them
        // again.
        if (game.gameMode == +200) {
            game.animationTime += step;
            if (game.animationTime >= 10) {
                game.animationTime = 10;
                game.switchGameMode(control, -103);
            }
        }
        if (game.gameMode == -200) {
            game.gameMode = +200;
            game.animationTime = +0.0f;
            loader.loadPreviewGraphics(context, game.themeOfHills, game.textureCrystalIndex);
        }

        // Preview-to-island transition, 10 down to 0, then the map setup -102.
        if (game.gameMode == +201) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.animationTime = 0;
                game.switchGameMode(control, -102);
            }
        }
        // Before the reverse animation, the map is centred on the level just left, or on the next
        // level when that one was the last opened. Example: level 4 with completedLevelsCount 5
        // targets 5, and with levelsCount 5 that is clamped to 4.
        if (game.gameMode == -201) {
            game.gameMode = +201;
            game.animationTime = +10;
            int targetLevel = game.level;
            /* After the last opened level show the next one */
            if (targetLevel + 1 == game.completedLevelsCount) {
                targetLevel += 1;

                if (targetLevel >= game.levelsCount) {
                    targetLevel = game.levelsCount - 1;
                }
            }
            /* Установить позицию на карте острова*/
            setStartScrollYOfIsland(game, targetLevel);
        }

        // In-level menu: zone 71 and back switch to -4, 21 loads the level again through -203, 22
        // opens options with -206 as the return mode, and 23 starts menu music and returns to the
        // preview through -204.
        if (game.gameMode == +105) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(71, centerX - 1260, centerY - 435, 1200, 410);
            clickZone.addClickZone(21, centerX + 1260, centerY - 435, 1200, 410);
            clickZone.addClickZone(22, centerX - 1260, centerY + 455, 1200, 410);
            clickZone.addClickZone(23, centerX + 1260, centerY + 455, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || myclickZone == +71 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -4);
                } else if (myclickZone == +21) {
                    sound.playClick();
                    game.switchGameMode(control, -203);
                } else if (myclickZone == +22) {
                    sound.playClick();
                    game.enteredInOptionsMode = -206;
                    game.switchGameMode(control, -205);
                } else if (myclickZone == +23) {
                    sound.playClick();
                    game.sound.playMusic(context, 5, false);
                    game.musicInMenu = true;
                    game.switchGameMode(control, -204);
                }
            }
        }
        if (game.gameMode == -105) {
            game.switchGameMode(control, +105);
            game.ads.setPositionOfBanner(1, game);
        }

        // One countdown from 10 serves both 204 and 213, and both end in the preview setup -103.
        if (game.gameMode == +204 || game.gameMode == +213) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.animationTime = 0;
                game.switchGameMode(control, -103);
            }
        }

        // Math.abs turns either setup value into its running mode, so one block handles both.
        if (game.gameMode == -204 || game.gameMode == -213) {
            game.gameMode = Math.abs(game.gameMode);
            game.animationTime = 10.0f;
            loader.loadPreviewGraphics(context, game.themeOfHills, game.textureCrystalIndex);
        }

        // Counts down from 10, then hands over to mode -1, loads the current level again (1-based,
        // at startLayer) with animationTime 4 and switchMode cleared; 228 does the same hand-over.
        if (game.gameMode == +203) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -1);
                loader.loadLevel(context, game.level + 1, game.startLayer);
                game.animationTime = 4;
                game.switchMode = false;
            }
        }
        if (game.gameMode == -203) {
            game.gameMode = +203;
            game.animationTime = +10;
        }

        // Transition into options from the in-level menu, 0 to 6; the return mode -206 was stored
        // when zone 22 was pressed.
        if (game.gameMode == +205) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -104);
            }
        }
        if (game.gameMode == -205) {
            game.gameMode = +205;
            game.animationTime = 0;
        }

        // Options screen with three rows: 40 leads to the sound page, 41 to the graphics page and
        // 42 to the language page, each through its own forward animation. Back saves the options
        // and switches to enteredInOptionsMode: -233 when opened from the main menu, -206 from the
        // in-level menu.
        if (game.gameMode == +104) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(40, centerX, centerY - 850, 1900, 410);
            clickZone.addClickZone(41, centerX, centerY + 20, 1900, 410);
            clickZone.addClickZone(42, centerX, centerY + 890, 1900, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    loader.saveOptions(context);
                    game.switchGameMode(control, game.enteredInOptionsMode);
                } else if (myclickZone == +40) {
                    sound.playClick();
                    game.switchGameMode(control, -207);
                } else if (myclickZone == +41) {
                    sound.playClick();
                    game.switchGameMode(control, -209);
                } else if (myclickZone == +42) {
                    sound.playClick();
                    game.switchGameMode(control, -211);
                }
            }
        }
        if (game.gameMode == -104) {
            game.switchGameMode(control, +104);
        }

        // Reverse of 205, from 6 down to the in-level menu setup -105, clamping the overshoot
        // afterwards.
        if (game.gameMode == +206) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -105);
                game.animationTime = 0;
            }
        }
        if (game.gameMode == -206) {
            game.gameMode = +206;
            game.animationTime = +6;
        }

        // One forward animation, 0 to 6, serves all three option pages; the mode still held at the
        // end picks 106, 107 or 108.
        if (game.gameMode == +207 || game.gameMode == +209 || game.gameMode == +211) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                if (game.gameMode == +207) {
                    game.switchGameMode(control, -106);
                } else if (game.gameMode == +209) {
                    game.switchGameMode(control, -107);
                } else if (game.gameMode == +211) {
                    game.switchGameMode(control, -108);
                }
            }
        }
        if (game.gameMode == -207 || game.gameMode == -209 || game.gameMode == -211) {
            game.gameMode = Math.abs(game.gameMode);
            game.animationTime = 0;
        }

        // Sound page. Zone 43 flips soundEnable and reinitialises the sound system, with a click
        // played before and after the change.
        if (game.gameMode == +106) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(43, centerX, centerY - 435, 1900, 410);
            clickZone.addClickZone(44, centerX, centerY + 455, 1900, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -208);
                } else if (myclickZone == +43) {
                    sound.playClick();
                    game.sound.soundEnable = !(game.sound.soundEnable);
                    game.sound.reinitSound(context);
                    sound.playClick();
                } else if (myclickZone == +44) {
                    sound.playClick();
                    // Music is stopped before the flag is turned off. When it is turned on, the
                    // track depends on where options were opened: from the in-level menu (-206) it
                    // is musicIndex on layer 0 and iMusicIndex otherwise, and from the main menu
                    // it is track 5; musicInMenu follows the choice.
                    if (game.sound.musicEnable) {
                        game.sound.stopMusic();
                    }
                    game.sound.musicEnable = !(game.sound.musicEnable);
                    if (game.sound.musicEnable) {
                        /* Подключили, включить музыку*/
                        int musicTrack;
                        if (game.enteredInOptionsMode == -206) {
                            /* Start music for the game*/
                            if (game.gameLayer == 0) {
                                musicTrack = game.musicIndex;
                            } else {
                                musicTrack = game.iMusicIndex;
                            }
                            game.musicInMenu = false;
                        } else {
                            /* Start music for menu*/
                            musicTrack = 5;
                            game.musicInMenu = true;
                        }
                        game.sound.playMusic(context, musicTrack, true);
                    }
                }
            }
        }
        if (game.gameMode == -106) {
            game.gameMode = +106;
        }

        if (game.gameMode == +107) {
            clickZone.addBackButton(game);
            // Graphics page: with language 0 the zones are 1900 wide, otherwise 2800, and both
            // pairs act the same.
            if (game.language == 0) {
                clickZone.addClickZone(45, centerX, centerY - 435, 1900, 410);
                clickZone.addClickZone(46, centerX, centerY + 455, 1900, 410);
            } else {
                clickZone.addClickZone(85, centerX, centerY - 435, 2800, 410);
                clickZone.addClickZone(86, centerX, centerY + 455, 2800, 410);
            }

            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -210);
                } else if (myclickZone == +45 || myclickZone == +85) {
                    /* Toggle graphics quality */
                    sound.playClick();
                    // Only the flag changes for quality; nothing is reloaded here.
                    game.graphicIsHigh = !(game.graphicIsHigh);

                } else if (myclickZone == +46 || myclickZone == +86) {
                    /* Toggle graphics size */
                    sound.playClick();
                    game.graphicIsBig = !(game.graphicIsBig);
                    // The zoom is refreshed before the dimensions are recomputed from the real
                    // screen size, and only then are the global graphics cleared and reloaded.
                    game.refreshZoom();
                    game.refreshScreenDimensions(control, game.realScreenWidth, game.realScreenHeight);

                    /* Reload the global graphics */
                    loader.clearGlobalGraphics();
                    loader.loadGlobalGraphics(context);

                    /* Options opened from the game: recalculate the field scroll position */
                    if (game.enteredInOptionsMode == -206) {
                        // The field size passed is its cell count times 600 px, so 12 by 8 cells
                        // give 7200 by 4800.
                        game.calcScrollPosition(
                                game.fieldWidth * 600,
                                game.fieldHeight * 600);
                    }
                }
            }
        }
        if (game.gameMode == -107) {
            game.gameMode = +107;
        }

        // Language page: zone 47 sets language 0 and 48 sets language 1. Other screens read
        // game.language directly, such as the graphics page zone widths and the share text, so the
        // choice applies at once.
        if (game.gameMode == +108) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(47, centerX, centerY - 435, 1900, 410);
            clickZone.addClickZone(48, centerX, centerY + 455, 1900, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -212);
                } else if (myclickZone == +47) {
                    sound.playClick();
                    game.language = 0;

                } else if (myclickZone == +48) {
                    sound.playClick();
                    game.language = 1;
                }
            }
        }
        if (game.gameMode == -108) {
            game.gameMode = +108;
        }

        // Shared reverse animation, 6 down to 0, from any of the three option pages back to the
        // options setup -104.
        if (game.gameMode == +208 || game.gameMode == +210 || game.gameMode == +212) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -104);
                game.animationTime = 0;
            }
        }
        if (game.gameMode == -208 || game.gameMode == -210 || game.gameMode == -212) {
            game.gameMode = Math.abs(game.gameMode);
            game.animationTime = 6;
        }

        // Zone 28, zone 1 and back all continue. When every level is completed and the level just
        // played is the last one, the title animation -242 follows; otherwise menu music starts
        // and the preview is entered again through -213.
        if (game.gameMode == +109) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(28, centerX, centerY + 1000, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || myclickZone == +28 || control.keyBack) {
                    sound.playClick();
                    // With levelsCount 30 this needs completedLevelsCount 30 and level 29.
                    if (game.completedLevelsCount == game.levelsCount && game.level == game.levelsCount - 1) {
                        /* The last level is completed */
                        game.switchGameMode(control, -242);
                    } else {
                        game.switchGameMode(control, -213);
                        game.sound.playMusic(context, 5, false);
                    }
                }
            }
        }
        if (game.gameMode == -109) {
            game.switchGameMode(control, +109);
            game.ads.setPositionOfBanner(1, game);
        }

        // Layer 0 page: zones 10 and 70 start the level on layer 0 through -202, 24 opens the shop
        // through -218 and clears needShowYouHaveImprovements, and back returns through -216.
        // Zones 60, 61 and 62 toggle the health, magic and power improvements.
        if (game.gameMode == +110) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(10, left_quarter - 100, centerY - 400, 1200, 1000);
            clickZone.addClickZone(70, left_quarter - 100, centerY + 1000, 1200, 410);
            clickZone.addClickZone(24, right_quarter + 100, centerY + 1000, 1200, 410);

            clickZone.addClickZone(60, right_quarter + 100 - 1130, centerY - 200, 430, 500);
            clickZone.addClickZone(61, right_quarter + 100 - 270, centerY - 200, 430, 500);
            clickZone.addClickZone(62, right_quarter + 100 + 590, centerY - 200, 430, 500);

            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    game.switchGameMode(control, -216);
                    sound.playClick();
                } else if (myclickZone == +10 || myclickZone == +70) {
                    game.startLayer = 0;
                    game.switchGameMode(control, -202);
                    sound.playClick();
                } else if (myclickZone == +24) {
                    game.switchGameMode(control, -218);
                    game.needShowYouHaveImprovements = false;
                    sound.playClick();
                } else if (myclickZone == +60) {
                    // A toggle is allowed only with a positive count, otherwise playNo sounds. The
                    // sound shows the new state: sndBonus when enabled, sndClose when disabled.
                    if (game.healthImprovementsCount <= 0) {
                        sound.playNo();
                    } else {
                        game.healthImprovementEnabled = !(game.healthImprovementEnabled);
                        if (!(game.healthImprovementEnabled)) {
                            sound.play(sound.sndClose, 0.75f);
                        } else {
                            sound.play(sound.sndBonus, 0.75f);
                        }
                    }
                } else if (myclickZone == +61) {
                    if (game.magicImprovementsCount <= 0) {
                        sound.playNo();
                    } else {
                        game.magicImprovementEnabled = !(game.magicImprovementEnabled);
                        if (!(game.magicImprovementEnabled)) {
                            sound.play(sound.sndClose, 0.75f);
                        } else {
                            sound.play(sound.sndBonus, 0.75f);
                        }
                    }
                } else if (myclickZone == +62) {
                    if (game.powerImprovementsCount <= 0) {
                        sound.playNo();
                    } else {
                        game.powerImprovementEnabled = !(game.powerImprovementEnabled);
                        if (!(game.powerImprovementEnabled)) {
                            sound.play(sound.sndClose, 0.75f);
                        } else {
                            sound.play(sound.sndBonus, 0.75f);
                        }
                    }
                }

            }
        }

        // Setup loads the preview graphics and turns all three improvement toggles off, so each
        // entry starts with none chosen.
        if (game.gameMode == -110) {
            game.switchGameMode(control, +110);
            loader.loadPreviewGraphics(context, game.themeOfHills, game.textureCrystalIndex);
            game.healthImprovementEnabled = false;
            game.magicImprovementEnabled = false;
            game.powerImprovementEnabled = false;
        }

        // Mirror of the layer 0 page for layer 1: the level zone 11 is on the right, the two
        // buttons swap sides, and the improvement zones are on the left, 860 px apart as on the
        // other page.
        if (game.gameMode == +111) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(11, right_quarter + 100, centerY - 400, 1200, 1000);
            clickZone.addClickZone(70, right_quarter + 100, centerY + 1000, 1200, 410);
            clickZone.addClickZone(24, left_quarter - 100, centerY + 1000, 1200, 410);

            clickZone.addClickZone(60, left_quarter - 100 - 590, centerY - 200, 430, 500);
            clickZone.addClickZone(61, left_quarter - 100 + 270, centerY - 200, 430, 500);
            clickZone.addClickZone(62, left_quarter - 100 + 1130, centerY - 200, 430, 500);

            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    game.switchGameMode(control, -217);
                    sound.playClick();
                } else if (myclickZone == +11 || myclickZone == +70) {
                    game.startLayer = 1;
                    game.switchGameMode(control, -202);
                    sound.playClick();
                } else if (myclickZone == +24) {
                    game.switchGameMode(control, -219);
                    game.needShowYouHaveImprovements = false;
                    sound.playClick();
                } else if (myclickZone == +60) {
                    if (game.healthImprovementsCount <= 0) {
                        sound.playNo();
                    } else {
                        game.healthImprovementEnabled = !(game.healthImprovementEnabled);
                        if (!(game.healthImprovementEnabled)) {
                            sound.play(sound.sndClose, 0.75f);
                        } else {
                            sound.play(sound.sndBonus, 0.75f);
                        }
                    }
                } else if (myclickZone == +61) {
                    if (game.magicImprovementsCount <= 0) {
                        sound.playNo();
                    } else {
                        game.magicImprovementEnabled = !(game.magicImprovementEnabled);
                        if (!(game.magicImprovementEnabled)) {
                            sound.play(sound.sndClose, 0.75f);
                        } else {
                            sound.play(sound.sndBonus, 0.75f);
                        }
                    }
                } else if (myclickZone == +62) {
                    if (game.powerImprovementsCount <= 0) {
                        sound.playNo();
                    } else {
                        game.powerImprovementEnabled = !(game.powerImprovementEnabled);
                        if (!(game.powerImprovementEnabled)) {
                            sound.play(sound.sndClose, 0.75f);
                        } else {
                            sound.play(sound.sndBonus, 0.75f);
                        }
                    }
                }
            }
        }
        // Same setup as -110.
        if (game.gameMode == -111) {
            game.switchGameMode(control, +111);
            loader.loadPreviewGraphics(context, game.themeOfHills, game.textureCrystalIndex);
            game.healthImprovementEnabled = false;
            game.magicImprovementEnabled = false;
            game.powerImprovementEnabled = false;
        }

        // Layer 0 entry animation, 0 to 5, keeping zone 10 registered in place, then the layer 0
        // page setup -110.
        if (game.gameMode == +214) {
            game.animationTime += step;
            clickZone.addClickZone(10, left_quarter - 100, centerY - 400, 1200, 1000);
            if (game.animationTime >= 5) {
                game.switchGameMode(control, -110);
            }
        }
        if (game.gameMode == -214) {
            game.gameMode = +214;
            game.animationTime = 0;
        }

        if (game.gameMode == +215) {
            game.animationTime += step;
            // The zone slides from centerY+400 up by as much as 800 px over 5 units. At
            // animationTime 2.5, slideY is -400.
            int slideY = (int) (-800 * (game.animationTime / 5));
            clickZone.addClickZone(11, right_quarter + 100, centerY + 400 + slideY, 1200, 1000);
            if (game.animationTime >= 5) {
                game.switchGameMode(control, -111);
            }
        }
        if (game.gameMode == -215) {
            game.gameMode = +215;
            game.animationTime = 0;
        }

        // Reverse of 214, from 5 down to 0, back to the preview setup -103.
        if (game.gameMode == +216) {
            game.animationTime -= step;
            clickZone.addClickZone(10, left_quarter - 100, centerY - 400, 1200, 1000);
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -103);
            }
        }
        if (game.gameMode == -216) {
            game.gameMode = +216;
            game.animationTime = 5;
        }

        // Reverse of 215: the time falls from 5, so slideY starts at -800 and returns to 0 as the
        // zone slides back to centerY + 400.
        if (game.gameMode == +217) {
            game.animationTime -= step;
            int slideY = (int) (-800 * (game.animationTime / 5));
            clickZone.addClickZone(11, right_quarter + 100, centerY + 400 + slideY, 1200, 1000);
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -103);
            }
        }
        if (game.gameMode == -217) {
            game.gameMode = +217;
            game.animationTime = 5;
        }

        // Shop. Zones 25, 26 and 27 buy health, magic and power improvements for 50, 85 and 100
        // nuts. Zone 49 goes to page 113, whose zone 50 opens the free nuts page. Back returns to
        // enteredInShopMode.
        if (game.gameMode == +112) {
            clickZone.addBackButton(game);
            // The three buy buttons stack in the left column at -850, +20 and +890 from the
            // centre, the same rows as the options page; zone 49 shares the bottom row on the
            // right.
            clickZone.addClickZone(25, left_quarter - 250, centerY - 850, 1200, 410);
            clickZone.addClickZone(26, left_quarter - 250, centerY + 20, 1200, 410);
            clickZone.addClickZone(27, left_quarter - 250, centerY + 890, 1200, 410);
            clickZone.addClickZone(49, right_quarter - 380, centerY + 890, 1900, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    // The first improvement bought raises needShowYouHaveImprovements. If it is
                    // still set when leaving, the notice page 121 comes first through -238;
                    // otherwise the stored enteredInShopMode is used directly.
                    if (game.needShowYouHaveImprovements) {
                        game.switchGameMode(control, -238);
                    } else {
                        game.switchGameMode(control, game.enteredInShopMode);
                    }
                } else if (myclickZone == +25) {
                    // A purchase with too few nuts does nothing, not even a sound. The
                    // first-purchase check sums all three counts before the increment, so only a
                    // purchase from zero raises the flag. Example: 60 nuts buy one health
                    // improvement and leave 10.
                    if (game.totalCoins < 50) {
                        /* pass */
                    } else {
                        if (game.healthImprovementsCount + game.magicImprovementsCount + game.powerImprovementsCount == 0) {
                            game.needShowYouHaveImprovements = true;
                        }
                        game.healthImprovementsCount++;
                        game.totalCoins -= 50;
                        sound.play(sound.sndShop, 0.75f);
                    }
                } else if (myclickZone == +26) {
                    if (game.totalCoins < 85) {
                        /* pass */
                    } else {
                        if (game.healthImprovementsCount + game.magicImprovementsCount + game.powerImprovementsCount == 0) {
                            game.needShowYouHaveImprovements = true;
                        }
                        game.magicImprovementsCount++;
                        game.totalCoins -= 85;
                        sound.play(sound.sndShop, 0.75f);
                    }
                } else if (myclickZone == +27) {
                    if (game.totalCoins < 100) {
                        /* pass */
                    } else {
                        if (game.healthImprovementsCount + game.magicImprovementsCount + game.powerImprovementsCount == 0) {
                            game.needShowYouHaveImprovements = true;
                        }
                        game.powerImprovementsCount++;
                        game.totalCoins -= 100;
                        sound.play(sound.sndShop, 0.75f);
                    }
                } else if (myclickZone == +49) {
                    game.switchGameMode(control, -222);
                    sound.playClick();
                }
            }
        }
        if (game.gameMode == -112) {
            game.switchGameMode(control, +112);
        }

        // Leaves the shop for the notice page, counting down from 6.
        if (game.gameMode == +238) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -121);
            }
        }
        if (game.gameMode == -238) {
            game.gameMode = +238;
            game.animationTime = 6;
        }

        // After the notice page, 240 and 239 count up over 5 units to the layer 1 and layer 0
        // pages, and 241 counts down from 6 to the main menu.
        if (game.gameMode == +240) {
            game.animationTime += step;
            if (game.animationTime >= 5) {
                game.switchGameMode(control, -111);
            }
        }
        if (game.gameMode == -240) {
            game.gameMode = +240;
            game.animationTime = 0;
        }

        if (game.gameMode == +239) {
            game.animationTime += step;
            if (game.animationTime >= 5) {
                game.switchGameMode(control, -110);
            }
        }
        if (game.gameMode == -239) {
            game.gameMode = +239;
            game.animationTime = 0;
        }

        if (game.gameMode == +241) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -101);
            }
        }
        if (game.gameMode == -241) {
            game.gameMode = +241;
            game.animationTime = 6;
        }

        // Notice page: any exit picks the follow-up from enteredInShopMode, -220 for the layer 0
        // page, -221 for the layer 1 page, and anything else, such as the main menu's -231, for
        // the menu.
        if (game.gameMode == +121) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(28, centerX, centerY + 1000, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || myclickZone == +28 || control.keyBack) {
                    sound.playClick();
                    if (game.enteredInShopMode == -220) {
                        game.switchGameMode(control, -239);
                    } else if (game.enteredInShopMode == -221) {
                        game.switchGameMode(control, -240);
                    } else {
                        game.switchGameMode(control, -241);
                    }
                }
            }
        }
        if (game.gameMode == -121) {
            game.gameMode = +121;
        }

        // Layer 0 page to the shop, 5 down to 0; the stored -220 makes the shop's back button
        // count up again to the layer 0 page.
        if (game.gameMode == +218) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -112);
                game.enteredInShopMode = -220;
            }
        }
        if (game.gameMode == -218) {
            game.gameMode = +218;
            game.animationTime = 5;
        }

        if (game.gameMode == +220) {
            game.animationTime += step;
            if (game.animationTime >= 5) {
                game.switchGameMode(control, -110);
            }
        }
        if (game.gameMode == -220) {
            game.gameMode = +220;
            game.animationTime = 0;
        }

        // Same as 218 for the layer 1 page, storing -221.
        if (game.gameMode == +219) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -112);
                game.enteredInShopMode = -221;
            }
        }
        if (game.gameMode == -219) {
            game.gameMode = +219;
            game.animationTime = 5;
        }

        if (game.gameMode == +221) {
            game.animationTime += step;
            if (game.animationTime >= 5) {
                game.switchGameMode(control, -111);
            }
        }
        if (game.gameMode == -221) {
            game.gameMode = +221;
            game.animationTime = 0;
        }

        // Shop to the offer page 113, 0 up to 6; 223 is the way back, from 6 down to the shop.
        if (game.gameMode == +222) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -113);
            }
        }
        if (game.gameMode == -222) {
            game.gameMode = +222;
            game.animationTime = 0;
        }
        if (game.gameMode == +223) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -112);
            }
        }
        if (game.gameMode == -223) {
            game.gameMode = +223;
            game.animationTime = 6;
        }

        // Offer page: zone 50 goes on to the free nuts list through -224, and back returns to the
        // shop through -223.
        if (game.gameMode == +113) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(50, centerX, centerY + 10, 1900, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -223);
                } else if (myclickZone == +50) {
                    sound.playClick();
                    game.switchGameMode(control, -224);
                }
            }
        }
        if (game.gameMode == -113) {
            game.switchGameMode(control, +113);
        }

        if (game.gameMode == +224) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -114);
            }
        }
        if (game.gameMode == -224) {
            game.gameMode = +224;
            game.animationTime = 0;
        }

        // Reverse from the free nuts list to the offer page, 6 down to 0.
        if (game.gameMode == +226) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -113);
            }
        }
        if (game.gameMode == -226) {
            game.gameMode = +226;
            game.animationTime = 6;
        }

        // Free nuts list with three offers, each open until its flag is set: freeVideoWatched,
        // freeTellAFriendCompleted and freeMoreGamesInstalled. A tap on an offer already claimed
        // is ignored without a sound.
        if (game.gameMode == +114) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(80, centerX, centerY - 850 + 300, 2800, 410);
            clickZone.addClickZone(82, centerX, centerY + 20 + 300, 2800, 410);
            clickZone.addClickZone(81, centerX, centerY + 890 + 300, 2800, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -226);
                } else if (myclickZone == +80) {
                    // Zone 80 needs a connection. Once the VIEW intent has started,
                    // setNewGoldNutsOnResume is called with 200, 5000 and 1; the -114 setup below
                    // pays a pending reward and marks pack 1 as freeVideoWatched.
                    if (game.improvements.freeVideoWatched == false) {
                        sound.playClick();
                        if (Ads.isInternetConnectionEnabled(context)) {
                            try {
                                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=WuMv54JPVbo")));
                                game.improvements.setNewGoldNutsOnResume(200, 5000, 1);
                            } catch (Exception e) {
                                sound.playNo();
                            }
                        } else {
                            sound.playNo();
                            // Without a connection the error animation starts and -114 is stored
                            // as the page to come back to. enteredInErrorMode is read only when
                            // the error page is left, so storing it after the switch is still in
                            // time.
                            game.switchGameMode(control, -300);
                            game.enteredInErrorMode = -114;
                        }
                    }
                } else if (myclickZone == +82) {
                    if (game.improvements.freeTellAFriendCompleted == false) {
                        sound.playClick();
                        // Sharing needs no connection check. The subject, text and chooser title
                        // follow game.language, and the pending reward is set with 200, 4000 and
                        // pack 3.
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            if (game.language == 0) {
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "PARALLEL WORLDS for Android");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Install game Parallel Worlds. https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                context.startActivity(Intent.createChooser(sendIntent, "Share game"));
                            } else {
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ПАРАЛЛЕЛЬНЫЕ МИРЫ для Андроид");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Установи игру Параллельные Миры. https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                context.startActivity(Intent.createChooser(sendIntent, "Поделиться игрой"));
                            }
                            game.improvements.setNewGoldNutsOnResume(200, 4000, 3);
                        } catch (Exception e) {
                            sound.playNo();
                        }
                    }
                } else if (myclickZone == +81) {
                    if (game.improvements.freeMoreGamesInstalled == false) {
                        sound.playClick();
                        // Same pattern as zone 80, with 300, 5000 and pack 2, and its own VIEW
                        // target.
                        if (Ads.isInternetConnectionEnabled(context)) {
                            try {
                                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:ExampleStudio")));
                                game.improvements.setNewGoldNutsOnResume(300, 5000, 2);
                            } catch (Exception e) {
                                sound.playNo();
                            }
                        } else {
                            sound.playNo();
                            game.switchGameMode(control, -300);
                            game.enteredInErrorMode = -114;
                        }
                    }
                }
            }
        }
        if (game.gameMode == -114) {
            /* Reward for a free pack when the user came back after enough time */
            if (game.improvements.countOfNewGoldNutsOnResume > 0
                    && game.improvements.onResumeTime - game.improvements.savedOnPauseTime >= game.improvements.delayMSOfNewFreeGoldNutsOnResume) {
                // Example: a pending 200 with a 5000 ms delay is paid when onResumeTime -
                // savedOnPauseTime is 6000, not when it is 3000. The pack id decides which offer
                // is marked done, and the options and level state are both saved at once.
                game.totalCoins += game.improvements.countOfNewGoldNutsOnResume;
                if (game.improvements.idOfFreePackOnResume == 2) {
                    game.improvements.freeMoreGamesInstalled = true;
                } else if (game.improvements.idOfFreePackOnResume == 1) {
                    game.improvements.freeVideoWatched = true;
                } else if (game.improvements.idOfFreePackOnResume == 3) {
                    game.improvements.freeTellAFriendCompleted = true;
                }
                loader.saveOptions(context);
                loader.saveLevelState(context);
            }
            // The pending reward is cleared whether paid or not, so it is paid at most once; a
            // return before the delay pays nothing, but the offer stays open because its flag was
            // not set.
            game.improvements.countOfNewGoldNutsOnResume = 0;
            game.improvements.idOfFreePackOnResume = 0;
            game.switchGameMode(control, +114);
        }

        // Error page reached from 300: its exits run the 301 animation, which ends in
        // enteredInErrorMode, -118 or -114 in this class.
        if (game.gameMode == +116) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(28, centerX, centerY + 1000, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || myclickZone == +28 || control.keyBack) {
                    game.switchGameMode(control, -301);
                    sound.playClick();
                }
            }
        }
        if (game.gameMode == -116) {
            game.switchGameMode(control, +116);
        }

        // Fast error page: it has no animations and switches straight to enteredInFastErrorMode.
        if (game.gameMode == +120) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(28, centerX, centerY + 1000, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || myclickZone == +28 || control.keyBack) {
                    game.switchGameMode(control, game.enteredInFastErrorMode);
                    sound.playClick();
                }
            }
        }
        if (game.gameMode == -120) {
            game.ads.setPositionOfBanner(1, game);
            game.switchGameMode(control, +120);
        }

        // Into the error page, 0 up to 6; 301 is the way out, from 6 down to 0 and then to the
        // stored return mode.
        if (game.gameMode == +300) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -116);
            }
        }
        if (game.gameMode == -300) {
            game.gameMode = +300;
            game.animationTime = 0;
        }
        if (game.gameMode == +301) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, game.enteredInErrorMode);
            }
        }
        if (game.gameMode == -301) {
            game.gameMode = +301;
            game.animationTime = 6;
        }

        // 225 counts up from 0 to 6 into -115, and 227 counts down from 6 back to the offer page.
        if (game.gameMode == +225) {
            game.animationTime += step;
            if (game.animationTime >= 6) {
                game.switchGameMode(control, -115);
            }
        }
        if (game.gameMode == -225) {
            game.gameMode = +225;
            game.animationTime = 0;
        }

        if (game.gameMode == +227) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -113);
            }
        }
        if (game.gameMode == -227) {
            game.gameMode = +227;
            game.animationTime = 6;
        }

        // Zone 21, zone 1 and back load the current level again through -228; zone 23 starts menu
        // music and returns to the preview through -229. The -117 setup marks the music as menu
        // music.
        if (game.gameMode == +117) {
            clickZone.addBackButton(game);
            clickZone.addClickZone(21, centerX - 1260, centerY + 20, 1200, 410);
            clickZone.addClickZone(23, centerX + 1260, centerY + 20, 1200, 410);
            int myclickZone = clickZone.getClickZone(control);
            if (control.mouseMode == 2 || control.keyBack) {
                if (myclickZone == +1 || myclickZone == +21 || control.keyBack) {
                    sound.playClick();
                    game.switchGameMode(control, -228);
                } else if (myclickZone == +23) {
                    sound.playClick();
                    game.switchGameMode(control, -229);
                    game.sound.playMusic(context, 5, false);
                }
            }
        }
        if (game.gameMode == -117) {
            game.switchGameMode(control, +117);
            game.musicInMenu = true;
        }

        // Same hand-over into the level as 203: 10 down to 0, switch to -1, load the level 1-based
        // at startLayer, with animationTime 4 and switchMode cleared.
        if (game.gameMode == +228) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -1);
                loader.loadLevel(context, game.level + 1, game.startLayer);
                game.animationTime = 4;
                game.switchMode = false;
            }
        }
        if (game.gameMode == -228) {
            game.gameMode = +228;
            game.animationTime = +10;
        }

        // Reverse into the preview, 10 down to 0, ending in the setup -103.
        if (game.gameMode == +229) {
            game.animationTime -= step;
            if (game.animationTime <= 0) {
                game.switchGameMode(control, -103);
            }
        }
        if (game.gameMode == -229) {
            game.gameMode = +229;
            game.animationTime = 10;
        }
    }

    /* Scrolls the island to the current level, or to the next one after the last opened level */
    public final void resetIslandScrollPosition(Game game) {
        // Clearing selectedLevel and setting both timers to -1 makes the next map call start a new
        // round of the figure at once, since androidTime is at or below 0, with no coin shown.
        game.selectedLevel = -1;
        game.androidTime = -1;
        game.androidCoinTime = -1;
        int targetLevel = game.level;
        // Same target rule as the -201 setup: the next level when the current one is the last
        // opened, never past levelsCount - 1.
        if (targetLevel + 1 == game.completedLevelsCount) {
            targetLevel += 1;
            /* Не более всех уровней*/
            if (targetLevel >= game.levelsCount) {
                targetLevel = game.levelsCount - 1;
            }
        }
        /* Установить позицию на карте острова*/
        setStartScrollYOfIsland(game, targetLevel);
        // startScrollY follows the new position, so the next drag starts from it.
        game.startScrollY = game.islandScrollY;
    }

    /* Centers the island scroll on the given level */
    public final void setStartScrollYOfIsland(Game game, int level) {
        game.islandScrollY = -1500;
        // The level is clamped first: -2 becomes 0, and levelsCount becomes levelsCount - 1, which
        // covers the map's zone 3 passing completedLevelsCount.
        if (level < 0) {
            level = 0;
        } else if (level >= game.levelsCount) {
            level = game.levelsCount - 1;
        }
        // Puts the level at the screen centre (the map draws it 300 above its y), then clamps.
        // With islandLevelY 3000 and screenHeight 2000 this gives 3000-1000-300 = 1700.
        game.islandScrollY = game.islandLevelY[level] - game.screenHeight / 2 - 300;
        limitScrollIsland(game);
    }
}
