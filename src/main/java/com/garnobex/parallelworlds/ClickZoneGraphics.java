/*
 * Draws the click zones held in a ClickZone onto an Android Canvas, choosing each zone's look from
 * the numeric range its id falls in. Those looks include promo app icons, small icon buttons,
 * improvement beakers, menu and shop buttons, settings toggles, free-coin offers and two animated
 * world previews. The one draw method walks the zone arrays in order, reads Game state for labels,
 * prices, language and timers, and hands every pixel to Graphics helpers. A pressed button is
 * shown by drawing the same bitmap a second time with graphics.lightPaint. Graphics' shared paints
 * change alpha in place, so branches set the alpha they need right before using one.
 */
package com.garnobex.parallelworlds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garnobex.parallelworlds.ads.MyAds;

/**
 * Holds no fields, so one instance can draw any number of ClickZone lists, frame after frame.
 */
public class ClickZoneGraphics {

    /**
     * Zones are painted in array order, so a later zone covers an earlier one where they overlap.
     * Ids outside every handled range (0, 12 to 19, 100 and up, negatives) draw nothing, and so do
     * unlisted ids inside a range, such as 6 to 9 or 63 to 69. Every canvas.save() below is
     * matched by a restore(), so the canvas matrix and clip are the same on return as on entry.
     */
    public void draw(Graphics graphics, Game game, final ClickZone clickZone, Canvas canvas) {
        int selectedId = clickZone.selectedId;
        // Shared across zones: only the free-coins and shop buttons assign it
        Paint paint = null;
        int x;
        int y;
        for (int index = 0; index < clickZone.count; index++) {
            // The id, x and y arrays are parallel and read at the same index; entries at or beyond
            // count are ignored.
            int id = clickZone.id[index];
            x = clickZone.x[index];
            y = clickZone.y[index];
            // Highlighting needs both the current selection and the id pressed on touch-down to
            // match, so a finger that slides off its starting button leaves it unlit.
            boolean selected = selectedId == id && clickZone.buttonIdOnDown == id;

            // promo app icon
            if (id >= 90 && id <= 99) {
                // The icon is raised 140 units. The name label is positioned from this raised y,
                // so it lands 640 units below the zone's stored y.
                y -= 140;
                MyAds myAds = game.ads.myAds;
                // Ids 90 to 92 use promo slots 1 to 3, and every other id from 93 to 99 falls
                // through to slot 4. The slot-1 starting value therefore survives only for id 90.
                int appIndex = myAds.appIndex1;
                Bitmap bitmap;
                if (id == 90) {
                    bitmap = myAds.appBitmap1;
                } else if (id == 91) {
                    appIndex = myAds.appIndex2;
                    bitmap = myAds.appBitmap2;
                } else if (id == 92) {
                    appIndex = myAds.appIndex3;
                    bitmap = myAds.appBitmap3;
                } else {
                    appIndex = myAds.appIndex4;
                    bitmap = myAds.appBitmap4;
                }
                // A missing or recycled bitmap skips only the icon; the app name below is drawn
                // either way, because that call sits outside this check.
                if (bitmap != null && !bitmap.isRecycled()) {
                    graphics.drawBitmap(canvas, bitmap, x, y, null, 4);
                    if (selected) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, bitmap, x, y, graphics.lightPaint, 4);
                    }
                }
                graphics.drawSmallAlphabetText(canvas, game.ads.myAds.apps.getApp(appIndex).name1, x, y + 780, 15, 150, null, 4);

            } else if (id >= 1 && id <= 9) {
                // Small buttons are half transparent (alpha 128) when idle and fully opaque while
                // pressed. No separate highlight layer is drawn for them.
                Paint alphaPaint = graphics.alphaPaint;
                if (selected) {
                    alphaPaint.setAlpha(255);
                } else {
                    alphaPaint.setAlpha(128);
                }

                // Each small button is one 48x48 cell of the smallButtons strip. Source x is 0 for
                // id 1, 48 for id 2, 96 for id 3, 144 for id 5 and 192 for id 4.
                if (id == 2) {
                    graphics.drawBitmap(canvas, graphics.smallButtons, x, y, 48, 0, 48, 48, alphaPaint, 4);
                } else if (id == 1) {
                    graphics.drawBitmap(canvas, graphics.smallButtons, x, y, 0, 0, 48, 48, alphaPaint, 4);
                } else if (id == 3) {
                    graphics.drawBitmap(canvas, graphics.smallButtons, x, y, 96, 0, 48, 48, alphaPaint, 4);
                } else if (id == 5) {
                    graphics.drawBitmap(canvas, graphics.smallButtons, x, y, 144, 0, 48, 48, alphaPaint, 4);
                } else if (id == 4) {
                    graphics.drawBitmap(canvas, graphics.smallButtons, x, y, 192, 0, 48, 48, alphaPaint, 4);
                }

            } else if (id >= 60 && id <= 69) {
                // Ids 60, 61 and 62 run the same steps for the health, magic and power
                // improvements. Only the counter, the enabled flag, the beaker bitmap and the
                // frame cell differ.
                if (id == 60) {
                    if (game.healthImprovementsCount > 0) {
                        if (game.healthImprovementEnabled) {
                            // The frame cells sit side by side in improvementsFrame, each 86 units
                            // wide: x 14 for health, 100 for magic and 186 for power.
                            graphics.drawBitmap(canvas, graphics.improvementsFrame, x, y, 14, 128, 86, 86, null, 4);
                        }
                        graphics.drawBitmap(canvas, graphics.healthBeaker, x, y - 10, 108, 0, 54, 78, null, 4);
                        // The enabled glow and the pressed glow are separate passes, so an enabled
                        // beaker that is also pressed gets two lighten layers.
                        if (game.healthImprovementEnabled) {
                            graphics.lightPaint.setAlpha(255);
                            graphics.drawBitmap(canvas, graphics.healthBeaker, x, y - 10, 108, 0, 54, 78, graphics.lightPaint, 4);
                        }
                        if (selected) {
                            graphics.lightPaint.setAlpha(255);
                            graphics.drawBitmap(canvas, graphics.healthBeaker, x, y - 10, 108, 0, 54, 78, graphics.lightPaint, 4);
                        }
                        // An enabled improvement counts as one in use, so the number shows what
                        // remains. For example, count 3 and enabled gives "2", and count 1 and
                        // enabled gives "0".
                        String s = "" + (game.healthImprovementsCount - (game.healthImprovementEnabled ? 1 : 0));
                        graphics.drawSmallAlphabetText(canvas, s, x + 370, y + 250, 30, 0, null, 5);
                    } else {
                        // With no improvements owned, the beaker is drawn alone at alpha 64, with
                        // no frame, glow or number.
                        graphics.alphaPaint.setAlpha(64);
                        graphics.drawBitmap(canvas, graphics.healthBeaker, x, y - 10, 108, 0, 54, 78, graphics.alphaPaint, 4);
                    }

                } else if (id == 61) {
                    if (game.magicImprovementsCount > 0) {
                        if (game.magicImprovementEnabled) {
                            graphics.drawBitmap(canvas, graphics.improvementsFrame, x, y, 100, 128, 86, 86, null, 4);
                        }
                        graphics.drawBitmap(canvas, graphics.magicBeaker, x, y - 10, 108, 0, 54, 78, null, 4);
                        if (game.magicImprovementEnabled) {
                            graphics.lightPaint.setAlpha(255);
                            graphics.drawBitmap(canvas, graphics.magicBeaker, x, y - 10, 108, 0, 54, 78, graphics.lightPaint, 4);
                        }
                        if (selected) {
                            graphics.lightPaint.setAlpha(255);
                            graphics.drawBitmap(canvas, graphics.magicBeaker, x, y - 10, 108, 0, 54, 78, graphics.lightPaint, 4);
                        }
                        String s = "" + (game.magicImprovementsCount - (game.magicImprovementEnabled ? 1 : 0));
                        graphics.drawSmallAlphabetText(canvas, s, x + 370, y + 250, 30, 0, null, 5);
                    } else {
                        graphics.alphaPaint.setAlpha(64);
                        graphics.drawBitmap(canvas, graphics.magicBeaker, x, y - 10, 108, 0, 54, 78, graphics.alphaPaint, 4);
                    }

                } else if (id == 62) {
                    if (game.powerImprovementsCount > 0) {
                        if (game.powerImprovementEnabled) {
                            graphics.drawBitmap(canvas, graphics.improvementsFrame, x, y, 186, 128, 86, 86, null, 4);
                        }
                        graphics.drawBitmap(canvas, graphics.powerBeaker, x, y - 10, 108, 0, 54, 78, null, 4);
                        if (game.powerImprovementEnabled) {
                            graphics.lightPaint.setAlpha(255);
                            graphics.drawBitmap(canvas, graphics.powerBeaker, x, y - 10, 108, 0, 54, 78, graphics.lightPaint, 4);
                        }
                        if (selected) {
                            graphics.lightPaint.setAlpha(255);
                            graphics.drawBitmap(canvas, graphics.powerBeaker, x, y - 10, 108, 0, 54, 78, graphics.lightPaint, 4);
                        }
                        String s = "" + (game.powerImprovementsCount - (game.powerImprovementEnabled ? 1 : 0));
                        graphics.drawSmallAlphabetText(canvas, s, x + 370, y + 250, 30, 0, null, 5);
                    } else {
                        graphics.alphaPaint.setAlpha(64);
                        graphics.drawBitmap(canvas, graphics.powerBeaker, x, y - 10, 108, 0, 54, 78, graphics.alphaPaint, 4);
                    }
                }

            } else if (id >= 20 && id <= 39) {
                // Ids 25, 26 and 27 are the priced improvement buttons. The rest of 20 to 39 are
                // plain orange buttons, labelled only if their id appears in the list below.
                if (id != 25 && id != 26 && id != 27) {
                    graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, null, 4);
                    if (selected) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, graphics.lightPaint, 4);
                    }
                    // Ids 20 and 33 to 39 get the orange button with no text.
                    if (id == 21 || id == 22 || id == 23 || id == 24 || id == 28 || id == 29 || id == 30 || id == 31 || id == 32) {
                        String s = id == 21 ? "RESTART" : id == 22 ? "OPTIONS" : id == 23 ? "EXIT" : id == 24 ? "SHOP" : id == 28 ? "OK" : id == 29 ? "EXIT" : id == 30 ? "CONTINUE" : id == 31 ? "RATE NOW" : "NO, THANKS";
                        // Longer labels get tighter spacing and width. For example, id 31 uses
                        // spacing 20 and width 150, and id 32 uses 20 and 100. CONTINUE uses
                        // spacing 20 in English and 0 in Russian.
                        int spacing = (id == 31 || id == 32) ? 20 : id == 30 ? (game.language == 0 ? 20 : 0) : 30;
                        int spaceWidth = id == 32 ? 100 : id == 31 ? 150 : 200;
                        // The Russian labels follow the same id order as the English ones. The two
                        // strings go together to drawSmallEngRusText along with game.language.
                        String s2 = id == 21 ? "ЗАНОВО" : id == 22 ? "ОПЦИИ" : id == 23 ? "ВЫХОД" : id == 24 ? "МАГАЗИН" : id == 28 ? "OK" : id == 29 ? "ВЫХОД" : id == 30 ? "ПРОДОЛЖИТЬ" : id == 31 ? "ОЦЕНИТЬ" : "ПОЗЖЕ";
                        graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, spacing, spaceWidth, null, 4);
                    }
                } else {
                    // The alpha is only reset here when pressed. lightPaint is only used below
                    // when selected is true, so an unset alpha is never drawn.
                    if (selected) {
                        graphics.lightPaint.setAlpha(255);
                    }
                    // Prices are 50, 85 and 100 coins. With totalCoins at 70, for example, id 25
                    // draws normally, while ids 26 and 27 draw every layer through
                    // smoothAlphaPaint at alpha 92.
                    if (id == 25) {
                        if (game.totalCoins >= 50) {
                            paint = null;
                        } else {
                            graphics.smoothAlphaPaint.setAlpha(92);
                            paint = graphics.smoothAlphaPaint;
                        }
                        graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, paint, 4);
                        // Pressed feedback is only shown on a purchase the player can afford.
                        if (selected && paint == null) {
                            graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, graphics.lightPaint, 4);
                        }
                        graphics.drawBitmap(canvas, graphics.coin, x + 600, y + 10, paint, 4);
                        graphics.drawSmallAlphabetText(canvas, "50", x + 390, y, 30, 200, paint, 5);
                        // Zoomed beakers need filtering, so an affordable button swaps the null
                        // paint for smoothPaint. The faded paint is already the smooth alpha
                        // paint.
                        graphics.drawZoomBitmap(canvas, graphics.healthBeaker, 0.7f, 0.7f, x - 570, y, 108, 0, 54, 78, paint == null ? graphics.smoothPaint : paint, 4);
                        // improvementsText is a grid of 84x18 cells. The row (0, 18 or 36) picks
                        // health, magic or power, and the column game.language * 84 picks the
                        // language.
                        graphics.drawBitmap(canvas, graphics.improvementsText, x - 570, y + 0 + 20, game.language * 84, 0, 84, 18, paint, 4);
                    } else if (id == 26) {
                        if (game.totalCoins >= 85) {
                            paint = null;
                        } else {
                            graphics.smoothAlphaPaint.setAlpha(92);
                            paint = graphics.smoothAlphaPaint;
                        }
                        graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, paint, 4);
                        if (selected && paint == null) {
                            graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, graphics.lightPaint, 4);
                        }
                        graphics.drawBitmap(canvas, graphics.coin, x + 600, y + 10, paint, 4);
                        graphics.drawSmallAlphabetText(canvas, "85", x + 390, y, 30, 200, paint, 5);
                        graphics.drawZoomBitmap(canvas, graphics.magicBeaker, 0.7f, 0.7f, x - 570, y, 108, 0, 54, 78, paint == null ? graphics.smoothPaint : paint, 4);
                        graphics.drawBitmap(canvas, graphics.improvementsText, x - 570, y + 0 + 20, game.language * 84, 18, 84, 18, paint, 4);
                    } else {
                        if (game.totalCoins >= 100) {
                            paint = null;
                        } else {
                            graphics.smoothAlphaPaint.setAlpha(92);
                            paint = graphics.smoothAlphaPaint;
                        }
                        graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, paint, 4);
                        if (selected && paint == null) {
                            graphics.drawBitmap(canvas, graphics.buttonOrange, x, y, graphics.lightPaint, 4);
                        }
                        graphics.drawBitmap(canvas, graphics.coin, x + 600, y + 10, paint, 4);
                        graphics.drawSmallAlphabetText(canvas, "100", x + 390, y, 30, 200, paint, 5);
                        graphics.drawZoomBitmap(canvas, graphics.powerBeaker, 0.7f, 0.7f, x - 570, y, 108, 0, 54, 78, paint == null ? graphics.smoothPaint : paint, 4);
                        graphics.drawBitmap(canvas, graphics.improvementsText, x - 570, y + 0 + 20, game.language * 84, 36, 84, 18, paint, 4);
                    }
                }
            } else if (id >= 70 && id <= 79) {
                // Every id from 70 to 79 gets the green button and its highlight, but only 70
                // (START) and 71 (PLAY) carry text.
                graphics.drawBitmap(canvas, graphics.buttonGreen, x, y, null, 4);
                if (selected) {
                    graphics.lightPaint.setAlpha(255);
                    graphics.drawBitmap(canvas, graphics.buttonGreen, x, y, graphics.lightPaint, 4);
                }
                if (id == 71) {
                    graphics.drawSmallEngRusText(canvas, game.language, "PLAY", "ИГРАТЬ", x, y, 30, 200, null, 4);
                } else if (id == 70) {
                    graphics.drawSmallEngRusText(canvas, game.language, "START", "СТАРТ", x, y, 30, 200, null, 4);
                }
            } else if (id >= 40 && id <= 59) {
                graphics.drawBitmap(canvas, graphics.buttonOrangeLong, x, y, null, 4);
                if (selected) {
                    graphics.lightPaint.setAlpha(255);
                    graphics.drawBitmap(canvas, graphics.buttonOrangeLong, x, y, graphics.lightPaint, 4);
                }
                // Every id from 40 to 59 draws the long orange button. Ids 40 to 51 add a label,
                // and 52 to 59 stay blank.
                if (id == 40) {
                    graphics.drawSmallEngRusText(canvas, game.language, "SOUND AND MUSIC", "ЗВУКИ И МУЗЫКА", x, y, 20, 150, null, 4);
                } else if (id == 41) {
                    graphics.drawSmallEngRusText(canvas, game.language, "DISPLAY", "ГРАФИКА", x, y, 30, 200, null, 4);
                } else if (id == 42) {
                    graphics.drawSmallEngRusText(canvas, game.language, "LANGUAGE", "ЯЗЫК", x, y, 30, 200, null, 4);
                } else if (id == 43) {
                    // Toggle labels are rebuilt every frame from live Game and sound state, so
                    // they show the current setting without extra bookkeeping.
                    String s = "SOUNDS " + (game.sound.soundEnable ? "ON" : "OFF");
                    String s2 = "ЗВУКИ " + (game.sound.soundEnable ? "ДА" : "НЕТ");
                    graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, 30, 200, null, 4);
                } else if (id == 44) {
                    String s = "MUSIC " + (game.sound.musicEnable ? "ON" : "OFF");
                    String s2 = "МУЗЫКА " + (game.sound.musicEnable ? "ДА" : "НЕТ");
                    graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, 30, 200, null, 4);
                } else if (id == 45) {
                    String s = "QUALITY " + (game.graphicIsHigh ? "HIGH" : "LOW");
                    String s2 = "КАЧЕСТВО " + (game.graphicIsHigh ? "ВЫСОКОЕ" : "НИЗКОЕ");
                    graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, 30, 200, null, 4);
                } else if (id == 46) {
                    String s = "SCALE " + (game.graphicIsBig ? "LARGE" : "SMALL");
                    String s2 = "МАСШТАБ " + (game.graphicIsBig ? "БОЛЬШОЙ" : "МАЛЫЙ");
                    graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, 30, 200, null, 4);
                } else if (id == 47) {
                    // Language names are drawn with drawSmallAlphabetText, so each always appears
                    // in its own script, whatever language is active.
                    graphics.drawSmallAlphabetText(canvas, "ENGLISH", x, y, 30, 200, null, 4);
                    // The check mark, the first 27x26 cell of textComplete, appears 1150 units
                    // left of the button that matches game.language: 0 for English and 1 for
                    // Russian.
                    if (game.language == 0) {
                        graphics.drawBitmap(canvas, graphics.textComplete, x - 1150, y, 0, 0, 27, 26, null, 4);
                    }
                } else if (id == 48) {
                    graphics.drawSmallAlphabetText(canvas, "РУССКИЙ", x, y, 30, 200, null, 4);
                    if (game.language == 1) {
                        graphics.drawBitmap(canvas, graphics.textComplete, x - 1150, y, 0, 0, 27, 26, null, 4);
                    }
                } else if (id == 49) {
                    graphics.drawSmallEngRusText(canvas, game.language, "GET MORE COINS", "НУЖНЫ МОНЕТЫ?", x, y, 20, 150, null, 4);
                } else if (id == 50) {
                    graphics.drawSmallEngRusText(canvas, game.language, "FREE", "БЕСПЛАТНО", x, y, 30, 150, null, 4);
                } else if (id == 51) {
                    graphics.drawSmallEngRusText(canvas, game.language, "PAID", "ПЛАТНО", x, y, 30, 150, null, 4);
                }
            } else if (id >= 80 && id <= 89) {
                if (id == 80) {
                    // Once an offer has been claimed, the button, its label, coin and reward are
                    // faded to alpha 92 through alphaPaint. An unclaimed offer draws at full
                    // opacity.
                    if (game.improvements.freeVideoWatched) {
                        paint = graphics.alphaPaint;
                        paint.setAlpha(92);
                    } else {
                        paint = null;
                    }
                    graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, paint, 4);
                    // An already claimed offer never lights up when pressed.
                    if (selected && paint == null) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, graphics.lightPaint, 4);
                    }
                    graphics.drawSmallEngRusText(canvas, game.language, "WATCH A VIDEO", "ПРОСМОТРЕТЬ ВИДЕО", x - 580, y, 20, 150, paint, 4);
                    graphics.drawBitmap(canvas, graphics.coin, x + 2210, y + 10, paint, 4);
                    // The reward amount is drawn 2000 units right of the zone with a coin icon
                    // beside it. The video and tell-a-friend offers both show 200.
                    graphics.drawSmallAlphabetText(canvas, "200", x + 2000, y, 20, 150, paint, 5);
                } else if (id == 82) {
                    if (game.improvements.freeTellAFriendCompleted) {
                        paint = graphics.alphaPaint;
                        paint.setAlpha(92);
                    } else {
                        paint = null;
                    }
                    graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, paint, 4);
                    if (selected && paint == null) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, graphics.lightPaint, 4);
                    }
                    graphics.drawSmallEngRusText(canvas, game.language, "TELL A FRIEND", "РАССКАЗАТЬ ДРУГУ", x - 580, y, 20, 150, paint, 4);
                    graphics.drawBitmap(canvas, graphics.coin, x + 2210, y + 10, paint, 4);
                    graphics.drawSmallAlphabetText(canvas, "200", x + 2000, y, 20, 150, paint, 5);
                } else if (id == 81) {
                    // Id 81 is listed after 82, but branch order does not matter because each id
                    // matches only one branch.
                    if (game.improvements.freeMoreGamesInstalled) {
                        paint = graphics.alphaPaint;
                        paint.setAlpha(92);
                    } else {
                        paint = null;
                    }
                    graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, paint, 4);
                    if (selected && paint == null) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, graphics.lightPaint, 4);
                    }
                    // This label is the longest of the offers, so its spacing and width drop to 10
                    // and 100 from the usual 20 and 150.
                    graphics.drawSmallEngRusText(canvas, game.language, "INSTALL OTHER GAMES", "УСТАНОВИТЬ ЕЩЁ ИГРЫ", x - 580, y, 10, 100, paint, 4);
                    graphics.drawBitmap(canvas, graphics.coin, x + 2210, y + 10, paint, 4);
                    // Installing other games shows a reward of 300.
                    graphics.drawSmallAlphabetText(canvas, "300", x + 2000, y, 20, 150, paint, 5);
                } else if (id == 85) {
                    graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, paint, 4);
                    if (selected) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, graphics.lightPaint, 4);
                    }
                    // Ids 85 and 86 show the same quality and scale toggles as 45 and 46, on the
                    // extra-long button. The label always uses a null paint, so its text is never
                    // faded.
                    String s = "QUALITY " + (game.graphicIsHigh ? "HIGH" : "LOW");
                    String s2 = "КАЧЕСТВО " + (game.graphicIsHigh ? "ВЫСОКОЕ" : "НИЗКОЕ");
                    graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, 30, 200, null, 4);
                } else if (id == 86) {
                    graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, paint, 4);
                    if (selected) {
                        graphics.lightPaint.setAlpha(255);
                        graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, x, y, graphics.lightPaint, 4);
                    }
                    String s = "SCALE " + (game.graphicIsBig ? "LARGE" : "SMALL");
                    String s2 = "МАСШТАБ " + (game.graphicIsBig ? "БОЛЬШОЙ" : "МАЛЫЙ");
                    graphics.drawSmallEngRusText(canvas, game.language, s, s2, x, y, 30, 200, null, 4);
                }
            } else if (id == 10) {
                // In game mode 202 the whole light preview, frame included, grows as the animation
                // runs. This outer save is undone only after the frame is drawn.
                if (game.gameMode == 202) {
                    canvas.save();
                    float clampedTime = game.animationTime > 10.0f ? 10.0f : game.animationTime < 0.0f ? 0.0f : game.animationTime;
                    // The time is clamped to 0..10, so the scale goes from 1 up to screenWidth /
                    // 2000. For example, with screenWidth 4000 and an animation time of 5, scale =
                    // 5 * (2 - 1) / 10 + 1 = 1.5, and it holds at 2 from time 10 on.
                    float scale = (clampedTime * ((game.screenWidth / 2000) - 1)) / 10.0f;
                    scale += 1.0f;
                    // The pivot is 59% of the way from the left edge to x and 95% of y, so the
                    // preview grows toward the left side of the screen.
                    graphics.scale(canvas, scale, scale, (int) (x * 0.59f), (int) (y * 0.95f));
                }
                if (game.gameMode == 103) {
                    // In mode 103 the LIGHT caption sits 1060 units left of and 1100 units below
                    // the preview's centre.
                    graphics.drawSmallEngRusText(canvas, game.language, "LIGHT", "СВЕТЛЫЙ", x - 1060, y + 1100, 30, 100, null, 3);
                }
                // This second save exists only to hold the clip. Its restore comes before the
                // frame is drawn, so the frame itself is never clipped.
                canvas.save();
                // The preview window is 2040x1500, centred on the zone. The sky, hills, islands
                // and blocks below are cut to it, so swaying art never spills outside.
                graphics.clipRect(canvas, x - 1020, y - 750, x + 1020, y + 750);
                int left = x - 1020;
                int top = y - 750;
                int right = x + 1020;
                int bottom = y + 750;
                // Sky first, then clouds, distant hills, near hill fill, islands, blocks and
                // crystals. Each layer covers the ones before it, so this order is the depth
                // order.
                graphics.colorPaint.setColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));
                graphics.drawRectXYXY(canvas, left, top, right, bottom, graphics.colorPaint);
                graphics.drawZoomBitmap(canvas, graphics.cloud0, 0.4f, 0.4f, x - 300, y - 600, null, 4);
                graphics.drawZoomBitmap(canvas, graphics.cloud3, 0.333f, 0.333f, x + 840, y - 320, null, 4);
                // swayX ranges from -240 to 0 and swayY from 0 to 80, so the scene only drifts
                // left and down from its rest position.
                int swayX = (int) ((Math.sin(game.globalTime * 0.1f) * 120.0d) - 120.0d);
                int swayY = (int) ((Math.cos(game.globalTime * 0.063f) * 40.0d) + 40.0d);
                // Nearer layers move further: distant hills take a quarter of the sway, near hills
                // half, islands two thirds, and the block row the full amount. That gives a
                // parallax effect.
                graphics.drawZoomBitmap(canvas, graphics.background1, 0.5f, 0.5f, x + (swayX / 4), y + (swayY / 4), null, 7);
                graphics.colorPaint.setColor(GameGraphics.BACKHILL_COLORS[game.themeOfHills]);
                // The bottom half of the window, from y down, is filled with the hill colour for
                // game.themeOfHills, covering the lower part of the distant hills.
                graphics.drawRectXYXY(canvas, left, y, right, bottom, graphics.colorPaint);
                // Whether the preview has water changes where the two near hills are placed.
                if (game.previewWaterEnabled[0]) {
                    graphics.drawZoomBitmap(canvas, graphics.background0, 0.5f, 0.5f, (x - 400) + (swayX / 2), (y + 920) + (swayY / 2), null, 7);
                    graphics.drawZoomBitmap(canvas, graphics.background0, 0.5f, 0.5f, x + 600 + (swayX / 2), y + 800 + (swayY / 2), null, 7);
                } else {
                    graphics.drawZoomBitmap(canvas, graphics.background0, 0.5f, 0.5f, x + 700 + (swayX / 2), (y + 980) + (swayY / 2), null, 7);
                    graphics.drawZoomBitmap(canvas, graphics.background0, 0.5f, 0.5f, (x - 500) + (swayX / 2), y + 800 + (swayY / 2), null, 7);
                }
                int islandX = x + ((swayX * 2) / 3);
                int islandY = y + 300 + swayY;
                // islandTrees holds two 54-wide cells per block theme: trees, then mushrooms.
                // Theme 1, for example, gives source x 108 for trees and 162 for mushrooms. Trees
                // win if both flags are set.
                if (game.previewTreesEnabled[0]) {
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX, islandY, game.themeOfBlocks * 54 * 2, 0, 54, 84, null, 7);
                    // The second plant is moved to the other side with water (650 units left) than
                    // without (650 units right), 250 units lower.
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX + (game.previewWaterEnabled[0] ? -650 : 650), islandY + 250, game.themeOfBlocks * 54 * 2, 0, 54, 84, null, 7);
                } else if (game.previewMushroomsEnabled[0]) {
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX, islandY, (game.themeOfBlocks * 2 + 1) * 54, 0, 54, 84, null, 7);
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX + (game.previewWaterEnabled[0] ? -650 : 650), islandY + 250, (game.themeOfBlocks * 2 + 1) * 54, 0, 54, 84, null, 7);
                }
                int blocksY = y + 270 + swayY;
                int blocksX = (x - 1040) + swayX;
                // Five 48x48 block cells are drawn 480 units apart, starting 1040 units left of
                // centre. Together they span the window even at the far left of the sway.
                for (int blockIndex = 0; blockIndex < 5; blockIndex = blockIndex + 1) {
                    // Without water all five blocks use variant 0. With water the pattern is 0, 0,
                    // 1, 2, 2, read from columns 3 to 5 of the theme's six. For theme 0 that gives
                    // source x 144, 144, 192, 240, 240.
                    int blockVariant = (blockIndex < 2 || !game.previewWaterEnabled[0]) ? 0 : blockIndex != 2 ? 2 : 1;
                    graphics.drawBitmap(canvas, graphics.previewBlocks, blocksX, blocksY, ((game.themeOfBlocks * 6) + 3 + blockVariant) * 48, 0, 48, 48, null, 0);
                    blocksX += 480;
                }
                // The crystal appears once the selected level is behind the completed count, or
                // when bit 1 of nextLevelStatus marks the light world as done.
                if (game.completedLevelsCount > game.selectedLevel || (game.nextLevelStatus & 1) == 1) {
                    if (game.gameMode == 103) {
                        // At zoom 3 or zoom 6 and above, a black rounded panel sits under the
                        // crystal, sized crystal size * 30 / zoom. For example, a 100-wide bitmap
                        // at zoom 6 gives width 500, and the panel adds 40.
                        if (game.zoom == 3 || game.zoom >= 6) {
                            graphics.colorPaint.setColor(Color.rgb(0, 0, 0));
                            int width = (graphics.crystalBlocks.getWidth() * 30) / game.zoom;
                            int height = (graphics.crystalBlocks.getHeight() * 30) / game.zoom;
                            graphics.drawRoundRect(canvas, 80 + (x + swayX - width), (y + swayY) - height + 250, width + 40, height + 40, graphics.colorPaint, null, 60.0f);
                        }
                        graphics.drawZoomBitmap(canvas, graphics.crystalBlocks, 0.5f, 0.5f, x + swayX + 100, y + swayY + 270, graphics.smoothPaint, 8);
                        // The complete banner is a 150x24 row of textComplete, picked by
                        // game.language * 24, drawn 540 units above centre.
                        graphics.drawBitmap(canvas, graphics.textComplete, x - 140, y - 540, 0, game.language * 24, 150, 24, null, 4);
                    } else if (game.gameMode == 214 || game.gameMode == 216) {
                        // In modes 214 and 216 the crystal fades out over five time units: alpha
                        // is 255 at time 0, 127 at 2.5 and 0 at 5.
                        int alpha = (int) ((5.0f - game.animationTime) * 255.0f / 5.0f);
                        graphics.smoothAlphaPaint.setAlpha(alpha);
                        graphics.drawZoomBitmap(canvas, graphics.crystalBlocks, 0.5f, 0.5f, x + swayX + 100, y + swayY + 270, graphics.smoothAlphaPaint, 8);
                    }
                }
                // Removes the clip, so the frame drawn next can overlap the window's edges. Any
                // mode-202 scale is still in effect here.
                canvas.restore();
                graphics.drawBitmap(canvas, graphics.previewFrame, x, y, null, 4);
                if (selected) {
                    graphics.lightPaint.setAlpha(255);
                    graphics.drawBitmap(canvas, graphics.previewFrame, x, y, graphics.lightPaint, 4);
                }
                // Matches the mode-202 save above. Without it, the scale would carry over to every
                // zone drawn after this one.
                if (game.gameMode == 202) {
                    canvas.restore();
                }
            } else if (id == 11) {
                // The dark preview pivots at the mirror image of the light one, measured from the
                // right edge. For example, with screenWidth 4000 and x 3000 the pivot x is 4000 -
                // 1000 * 0.59 = 3410.
                if (game.gameMode == 202) {
                    canvas.save();
                    float scale = (game.animationTime * ((game.screenWidth / 2000) - 1)) / 10.0f;
                    scale += 1.0f;
                    graphics.scale(canvas, scale, scale, (int) (game.screenWidth - ((game.screenWidth - x) * 0.59f)), (int) (y * 0.95f));
                }
                if (game.gameMode == 103) {
                    // The DARK caption mirrors the LIGHT one, 1060 units right of and 1100 units
                    // above centre.
                    graphics.drawSmallEngRusText(canvas, game.language, "DARK", "ТЁМНЫЙ", x + 1060, y - 1100, 30, 100, null, 5);
                }
                canvas.save();
                graphics.clipRect(canvas, x - 1020, y - 750, x + 1020, y + 750);
                int left = x - 1020;
                int top = y - 750;
                int right = x + 1020;
                int bottom = y + 750;
                graphics.colorPaint.setColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
                graphics.drawRectXYXY(canvas, left, top, right, bottom, graphics.colorPaint);
                // Slightly different sway rates than the light preview (0.12 and 0.059 instead of
                // 0.1 and 0.063) keep the two previews moving out of step.
                int swayX = (int) ((Math.sin(game.globalTime * 0.12f) * 120.0d) - 120.0d);
                int swayY = (int) ((Math.cos(game.globalTime * 0.059f) * 40.0d) + 40.0d);
                // The distant dark hills are tiled twice, 1200 units apart from the window's left
                // edge, to cover its width.
                graphics.drawZoomBitmap(canvas, graphics.iBackground1, 0.5f, 0.5f, left + (swayX / 4), (y + 100) + (swayY / 4), null, 6);
                graphics.drawZoomBitmap(canvas, graphics.iBackground1, 0.5f, 0.5f, left + 1200 + (swayX / 4), (y + 100) + (swayY / 4), null, 6);
                graphics.colorPaint.setColor(GameGraphics.I_BACKGROUND_COLOR);
                // The dark lower fill starts 100 units below centre, not at centre as in the light
                // preview.
                graphics.drawRectXYXY(canvas, left, y + 100, right, bottom, graphics.colorPaint);
                graphics.drawZoomBitmap(canvas, graphics.iBackground0, 0.5f, 0.5f, x + 700 + (swayX / 2), (y + 980) + (swayY / 2), null, 7);
                graphics.drawZoomBitmap(canvas, graphics.iBackground0, 0.5f, 0.5f, (x - 350) + (swayX / 2), (y + 1300) + (swayY / 2), null, 7);
                int islandX = x + ((swayX * 2) / 3);
                int islandY = y + 300 + swayY;
                if (game.previewTreesEnabled[1]) {
                    // Dark plants use cells 6 and 7 past the theme's pair, so theme 0 trees read
                    // source x 324. The second plant goes 800 units right with water and 550 units
                    // left without.
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX + 150, islandY, (game.themeOfBlocks * 2 + 6) * 54, 0, 54, 84, null, 7);
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX + (game.previewWaterEnabled[1] ? 800 : -550), islandY + 250, (game.themeOfBlocks * 2 + 6) * 54, 0, 54, 84, null, 7);
                } else if (game.previewMushroomsEnabled[1]) {
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX + 150, islandY, (game.themeOfBlocks * 2 + 7) * 54, 0, 54, 84, null, 7);
                    graphics.drawBitmap(canvas, graphics.islandTrees, islandX + (game.previewWaterEnabled[1] ? 800 : -550), islandY + 250, (game.themeOfBlocks * 2 + 7) * 54, 0, 54, 84, null, 7);
                }
                int blocksY = y + 270 + swayY;
                int blocksX = (x - 1040) + swayX;
                for (int blockIndex = 0; blockIndex < 5; blockIndex = blockIndex + 1) {
                    // Without water all five blocks use variant 2. With water the pattern is 0, 0,
                    // 1, 2, 2, read from columns 0 to 2 of the theme's six, while the light
                    // preview uses columns 3 to 5.
                    int blockVariant = (blockIndex > 2 || !game.previewWaterEnabled[1]) ? 2 : blockIndex != 2 ? 0 : 1;
                    graphics.drawBitmap(canvas, graphics.previewBlocks, blocksX, blocksY, ((game.themeOfBlocks * 6) + blockVariant) * 48, 0, 48, 48, null, 0);
                    blocksX += 480;
                }
                // Bit 2 of nextLevelStatus marks the dark world as done, just as bit 1 does for
                // the light one.
                if (game.completedLevelsCount > game.selectedLevel || (game.nextLevelStatus & 2) == 2) {
                    if (game.gameMode == 103) {
                        if (game.zoom == 3 || game.zoom >= 6) {
                            graphics.colorPaint.setColor(Color.rgb(0, 0, 0));
                            int width = (graphics.crystalBlocks.getWidth() * 30) / game.zoom;
                            int height = (graphics.crystalBlocks.getHeight() * 30) / game.zoom;
                            // Here the panel starts 180 units right of the swayed centre, while
                            // the light preview sets its panel to the left by the panel width.
                            graphics.drawRoundRect(canvas, x + swayX + 180, (y + swayY) - height + 250, width + 40, height + 40, graphics.colorPaint, null, 60.0f);
                        }
                        graphics.drawZoomBitmap(canvas, graphics.crystalBlocks, 0.5f, 0.5f, x + swayX + 200, y + swayY + 270, graphics.smoothPaint, 6);
                        graphics.drawBitmap(canvas, graphics.textComplete, x - 140, y - 540, 0, game.language * 24, 150, 24, null, 4);
                    } else if (game.gameMode == 215 || game.gameMode == 217) {
                        // Modes 215 and 217 fade the dark crystal with the same curve as modes 214
                        // and 216 use for the light one.
                        int alpha = (int) ((5.0f - game.animationTime) * 255.0f / 5.0f);
                        graphics.smoothAlphaPaint.setAlpha(alpha);
                        graphics.drawZoomBitmap(canvas, graphics.crystalBlocks, 0.5f, 0.5f, x + swayX + 200, y + swayY + 270, graphics.smoothAlphaPaint, 6);
                    }
                }
                // Removes the clip before the frame, as in the light preview.
                canvas.restore();
                graphics.drawBitmap(canvas, graphics.previewFrame, x, y, null, 4);
                if (selected) {
                    graphics.lightPaint.setAlpha(255);
                    graphics.drawBitmap(canvas, graphics.previewFrame, x, y, graphics.lightPaint, 4);
                }
                if (game.gameMode == 202) {
                    // Undoes the mode-202 scale, so the next zone draws at normal size.
                    canvas.restore();
                }
            }
        }
    }
}
