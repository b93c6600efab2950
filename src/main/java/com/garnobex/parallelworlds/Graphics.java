/*
 * Renders the game onto a SurfaceView in one of two ways. With hardware acceleration on, it draws
 * in onDraw; otherwise redrawView locks the surface holder's canvas. Both paths first apply any
 * pending size change and then call draw, which picks the loading, menu or game renderer from the
 * app and game modes. Every helper takes positions and sizes in logical units and turns them into
 * pixels by multiplying by zoom and dividing by 60, while sprite-sheet source rectangles use zoom
 * / 6, so one sprite unit is ten logical units. One alignment number sets the anchor: alignment /
 * 3 picks top, middle or bottom, and alignment % 3 picks left, centre or right.
 */
package com.garnobex.parallelworlds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garnobex.parallelworlds.sprites.BonusGraphics;
import com.garnobex.parallelworlds.sprites.EnemyGraphics;

public class Graphics extends SurfaceView {

    /**
     * Start offset of each glyph cell in the large alphabet sheet, indexed by the character id the
     * text methods compute. The entry after an id marks the end of its cell, so this table has one
     * more entry than ALPHABET_WIDTH.
     */
    public static final int[] ALPHABET_POSITIONS = new int[] {
            0, 42, 78, 114, 150, 186, 222, 258, 294, 318, 342, 378, 408, 450, 486, 522, 558, 594, 630, 666, 702, 738,
            780, 834, 870, 912, 948, 990, 1026, 1062, 1092, 1134, 1170, 1224, 1260, 1296, 1332, 1368, 1404, 1446, 1482,
            1518, 1554, 1590, 1626, 1662, 1704, 1752, 1788, 1830, 1866, 1914, 1962, 2004, 2052, 2088, 2124, 2172, 2208,
            2244, 2280, 2304, 2334, 2370, 2406, 2442, 2478, 2508, 2544, 2580, 2598, 2616, 2634, 2670, 2700, 2730};
    /**
     * Advance width per glyph. The text methods multiply it by 10 to move x in logical units,
     * while the drawn cell width comes from the gap between neighbouring ALPHABET_POSITIONS
     * entries.
     */
    public static final int[] ALPHABET_WIDTH = new int[] {
            32, 29, 27, 29, 26, 26, 29, 29, 18, 19, 29, 26, 36, 29, 30, 29, 30, 29, 29, 29, 30, 32, 43, 28, 31, 27, 32,
            29, 29, 26, 35, 26, 46, 28, 29, 29, 29, 32, 36, 29, 30, 29, 29, 27, 29, 32, 38, 28, 32, 29, 41, 44, 36, 39,
            29, 27, 40, 30, 26, 28, 17, 26, 27, 29, 27, 27, 26, 29, 27, 10, 10, 10, 26, 20, 21};

    /**
     * Same layout as ALPHABET_POSITIONS but for the small sheet, whose rows are 36 tall instead of
     * 60; it also has one entry more than SMALL_ALPHABET_WIDTH.
     */
    public static final int[] SMALL_ALPHABET_POSITIONS = new int[] {
            0, 30, 54, 78, 102, 126, 150, 174, 198, 216, 234, 258, 282, 312, 336, 360, 384, 408, 432, 456, 480, 504, 534,
            570, 594, 618, 642, 672, 696, 720, 744, 774, 798, 834, 858, 882, 906, 930, 954, 984, 1008, 1032, 1056, 1080,
            1104, 1128, 1158, 1188, 1212, 1236, 1260, 1290, 1326, 1356, 1386, 1410, 1434, 1464, 1488, 1512, 1536, 1554,
            1578, 1602, 1626, 1650, 1674, 1698, 1722, 1746, 1758, 1770, 1782, 1806, 1824, 1842, 1866, 1878
    };
    public static final int[] SMALL_ALPHABET_WIDTH = new int[] {
            20, 19, 17, 19, 17, 17, 19, 18, 11, 12, 18, 17, 23, 18, 19, 19, 19, 19, 18, 18, 19, 20, 28, 18, 20, 17, 20,
            19, 19, 17, 23, 17, 30, 18, 18, 18, 18, 20, 23, 18, 19, 18, 19, 17, 18, 20, 24, 18, 21, 18, 26, 28, 23, 25,
            19, 17, 26, 19, 17, 18, 11, 16, 17, 19, 17, 17, 17, 18, 17, 6, 6, 6, 17, 13, 13, 20, 6
    };
    /**
     * Fill colour for the light side in drawLightAndDarkBackground, drawn over the
     * COLOR_DARK_WORLD base.
     */
    public static final int COLOR_LIGHT_WORLD = Color.rgb(255, 223, 0);
    public static final int COLOR_DARK_WORLD = Color.rgb(128, 128, 255);

    /**
     * Within this class only sides, alphabet and smallAlphabet are read: sides by the background,
     * the other two by the text methods.
     */
    public Bitmap sides, gravityBlocks, iBackground0, iBackground1, iEnemySpider, iEnemyBug, iEnemyScorpion, iEnemyLadyBug, iEnemyWasp, iStars,
            ozzed, solidBlocks, skyBlocks, island, sidesAnimation, islandLevel, islandTrees, islandHills, title, coins, background0, background1,
            buttonGreen, buttonOrange, buttonOrangeLong, buttonOrangeXLong, smallButtons, sea, alphabet, smallAlphabet, player, cloud0, cloud1, cloud2, cloud3, cloud4, joystick,
            improvementsText, improvementsFrame, previewFrame, previewBlocks, coin, titleText, textComplete, garnobex, lock, crystalPlace, crystalBlocks,
            healthBeaker, healthLine, magicBeaker, powerBeaker, teleport, boxBlocks, spiderWeb, enemyWasp, enemySpider, enemyBug, enemyScorpion,
            enemyLadyBug, android_2, crystalShadow, iLight;

    /**
     * Fixed at construction; it decides whether frames come through onDraw or through redrawView.
     */
    public boolean hardwareAccelerated;
    /**
     * Set only when hardware acceleration is off, so redrawView needs the non-accelerated mode.
     */
    public SurfaceHolder surfaceHolder = null;
    /**
     * Pixel scale for every helper: a logical value v becomes v * zoom / 60, so with zoom 30 a
     * logical x of 1200 lands at pixel 600. drawZoomBitmap divides by it, so it must not be zero.
     */
    public int zoom;
    /**
     * Set to true at construction and again after each frame from onDraw or redrawView.
     */
    public boolean drawComplete;

    public GameGraphics gameGraphics;
    public EnemyGraphics enemyGraphics;
    public BonusGraphics bonusGraphics;
    public LoadingGraphics loadingGraphics;
    public MenuGraphics menuGraphics;
    public ClickZoneGraphics clickZoneGraphics;

    /**
     * The light variants blend with SCREEN, which can only brighten the destination, and the dark
     * variants with MULTIPLY, which can only darken it. The smooth variants add bitmap filtering,
     * and some add anti-aliasing and dither.
     */
    public Paint lightPaint, darkPaint, smoothLightPaint, smoothDarkPaint, smoothPaint, smoothAlphaPaint;
    public Paint colorPaint, alphaPaint;
    public Control control;
    public Game game;

    /**
     * Written by onSizeChanged and consumed by the next onDraw or redrawView, which pass the
     * stored size to calcScreenDimensions.
     */
    public boolean screenSizeChanged;
    public int screenSizeChangedWidth;
    public int screenSizeChangedHeight;

    public Graphics(Context context, boolean hardAcc) {
        super(context);
        hardwareAccelerated = hardAcc;
        // A SurfaceView skips onDraw by default; clearing the will-not-draw flag lets invalidation
        // reach onDraw in accelerated mode.
        if (hardwareAccelerated) {
            setWillNotDraw(false);
        } else {
            // In software mode frames are drawn by locking this holder's canvas in redrawView
            // instead of through onDraw.
            surfaceHolder = getHolder();
        }
        drawComplete = true;
        menuGraphics = new MenuGraphics();
        gameGraphics = new GameGraphics();
        loadingGraphics = new LoadingGraphics();
        enemyGraphics = new EnemyGraphics();
        bonusGraphics = new BonusGraphics();
        lightPaint = new Paint();
        PorterDuffXfermode pdxLight = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        lightPaint.setXfermode(pdxLight);
        darkPaint = new Paint();
        PorterDuffXfermode pdxDark = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        darkPaint.setXfermode(pdxDark);
        smoothDarkPaint = new Paint();
        PorterDuffXfermode pdxSmoothDark = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        smoothDarkPaint.setXfermode(pdxSmoothDark);
        smoothDarkPaint.setFilterBitmap(true);
        smoothAlphaPaint = new Paint();
        smoothAlphaPaint.setFilterBitmap(true);
        smoothAlphaPaint.setDither(true);
        alphaPaint = new Paint();
        smoothPaint = new Paint();
        smoothPaint.setAntiAlias(true);
        smoothPaint.setFilterBitmap(true);
        smoothPaint.setDither(true);
        PorterDuffXfermode smoothPdxLight = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        smoothLightPaint = new Paint();
        smoothLightPaint.setXfermode(smoothPdxLight);
        smoothLightPaint.setAntiAlias(true);
        smoothLightPaint.setFilterBitmap(true);
        smoothLightPaint.setDither(true);
        colorPaint = new Paint();
        screenSizeChanged = false;
        clickZoneGraphics = new ClickZoneGraphics();
    }

    /**
     * Picks the renderer by appMode: 1 and 2 show loading, 3 shows menus or the game, and any
     * other value draws nothing.
     */
    public void draw(Canvas canvas, Game game_, Control control_) {
        switch (game_.appMode) {
            case 1:
            case 2:
                loadingGraphics.draw(this, game_, canvas);
                break;
            case 3:
                boolean sceneDrawn = false;
                // gameMode 100 and up goes to menus and 1 to 99 to the game. A gameMode of 0 or
                // below draws no scene, and the whole screen is filled black.
                if (game_.gameMode >= 100) {
                    menuGraphics.draw(this, game_, canvas);
                    sceneDrawn = true;
                } else if (game_.gameMode >= 1 && game_.gameMode <= 99) {
                    gameGraphics.draw(this, game_, canvas, control_);
                    sceneDrawn = true;
                }

                if (sceneDrawn) {
                    clickZoneGraphics.draw(this, game_, game_.clickZone, canvas);

                    // Only gameMode 202 with animationTime at least 5 goes on to the fade overlay;
                    // every other drawn scene returns here after the click zones.
                    if (game_.gameMode != 202 || !(game_.animationTime >= 5)) {
                        return;
                    }
                    // The black overlay's alpha grows with time past 5. For example, animationTime
                    // 7 gives (2 * 255 / 10) * 2 = 102.
                    colorPaint.setColor(Color.argb((int)((game_.animationTime - 5) * 255 / 10 * 2), 0, 0, 0));
                } else {
                    colorPaint.setColor(Color.rgb(0, 0, 0));
                }
                // Width and height are logical screen sizes; drawRect scales them by zoom / 60
                // like every other shape.
                drawRect(canvas, 0, 0, game_.screenWidth, game_.screenHeight, colorPaint);
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only records the new size; the dimension recalculation waits for the next frame so it
        // happens on the drawing path.
        super.onSizeChanged(w, h, oldw, oldh);
        screenSizeChangedWidth = w;
        screenSizeChangedHeight = h;
        screenSizeChanged = true;
    }

    @Override
    public boolean performClick() {
        // Calls the View implementation and always reports the click as handled.
        super.performClick();
        return true;
    }

    @Override
    public void onDraw(Canvas c) {
        // In software mode frames come through redrawView, so this callback does nothing.
        if (!hardwareAccelerated) {
            return;
        }
        // The flag is cleared before recalculating, so one size change is applied only once.
        if (screenSizeChanged) {
            screenSizeChanged =false;
            // Reads the game and control fields, so setGlobal must have run before the first
            // onDraw.
            game.calcScreenDimensions(getContext(), screenSizeChangedWidth, screenSizeChangedHeight, control);
            game.lockZoomChanging = true;
        }
        // Any exception during drawing is dropped, so drawComplete is still set afterwards.
        try {
            draw(c, game, control);
        } catch (Exception e) {
        }
        drawComplete = true;
    }

    /**
     * Software-mode frame: it applies a pending size change, then draws into a locked surface
     * canvas and posts it.
     */
    public void redrawView(Game game_, Control control_) {
        if (screenSizeChanged) {
            screenSizeChanged =false;
            game_.calcScreenDimensions(getContext(), screenSizeChangedWidth, screenSizeChangedHeight, control_);
            game_.lockZoomChanging = true;
        }
        // Skips drawing while the surface is not valid, and lockCanvas may still return null, so
        // both are checked.
        if (surfaceHolder.getSurface().isValid()) {
            Canvas canvas = surfaceHolder.lockCanvas(null);
            if (canvas != null) {
                try {
                    draw(canvas, game_, control_);
                } catch (Exception e) {
                }
                // Posting sits after the try, so a canvas that was locked is posted even when
                // drawing throws.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
        drawComplete = true;
    }

    /**
     * Stores the game and control objects that onDraw passes to draw; redrawView gets them as
     * arguments instead.
     */
    public void setGlobal(Game game_, Control control_) {
        game = game_;
        control = control_;
    }

    public void drawTitle(Canvas canvas, Game game, String text, String textRu) {
        // Alignment 4 (4 / 3 = 1, 4 % 3 = 1) centres the title both ways on the screen's
        // horizontal middle, a ninth of the way down.
        int x = game.screenWidth / 2;
        int y = game.screenHeight / 9;
        drawEngRusTitle(canvas, game.language, text, textRu, x, y, 30, 200, 400, 700, null, 4);
    }

    public void drawTitle2(Canvas canvas, Game game, String text, String textRu) {
        int x = game.screenWidth / 2;
        // Same centre as drawTitle but 890 logical units lower, drawn as plain text without the
        // shadow box.
        int y = game.screenHeight / 9 + 890;
        drawEngRusText(canvas, game.language, text, textRu, x, y, 30, 200, null, 4);
    }

    /**
     * Paints the dark colour over the screen, then light bands to the left of a staircase that
     * steps 2110 right and 1620 up from the centre (mirrored left and down). It then draws the
     * sides bitmap centred on each step. levelMoveX shifts the staircase horizontally.
     */
    public void drawLightAndDarkBackground(Canvas canvas, Game game, int levelMoveX, boolean directTransition) {
        colorPaint.setColor(COLOR_DARK_WORLD);
        // A direct transition widens the painted area by 2400 logical units to the left and 1620
        // upward, and keeps the loop running one band further.
        int xDirectMod = 2400 * (directTransition ? 1 : 0);
        int yDirectMod = 1620 * (directTransition ? 1 : 0);
        drawRectXYXY(canvas, 0, 0, game.screenWidth + xDirectMod + 10, game.screenHeight + yDirectMod + 10, colorPaint);
        int x = game.screenWidth / 2 + levelMoveX;
        int xr = x;
        int y = game.screenHeight / 2;
        int yr = y;
        colorPaint.setColor(COLOR_LIGHT_WORLD);
        // Example: with screenHeight 1620, y starts at 810. Without directTransition one band is
        // drawn and y then drops to -810, ending the loop. With it, the limit becomes -2430, so
        // two bands are drawn.
        while (y > -810 - yDirectMod) {
            drawRectXYXY(canvas, -10 - xDirectMod, y - 810 - 10, x - 1200 + 10, y + 810 + 10, colorPaint);
            // On the first pass xr equals x, so the mirrored band would repeat the same rectangle
            // and is skipped.
            if (xr != x) {
                drawRectXYXY(canvas, -10 - xDirectMod, yr - 810 - 10, xr - 1200 + 10, yr + 810 + 10, colorPaint);
            }
            x += 2110;
            xr -= 2110;
            y -= 1620;
            yr += 1620;
        }
        // The positions are reset and walked again so the sides bitmaps go on top of every band
        // fill.
        x = game.screenWidth / 2 + levelMoveX;
        xr = x;
        y = game.screenHeight / 2;
        yr = y;
        while (y > -810 - yDirectMod) {
            drawBitmap(canvas, sides, x, y, null, 4);
            if (xr != x) {
                drawBitmap(canvas, sides, xr, yr, null, 4);
            }
            x += 2110;
            xr -= 2110;
            y -= 1620;
            yr += 1620;
        }
    }

    public void rotate(Canvas canvas, float degrees, int x, int y) {
        // Only the pivot is converted to pixels; the angle is used as given.
        canvas.rotate(degrees, x * zoom / 60, y * zoom / 60);
    }

    public void scale(Canvas canvas, float scaleX, float scaleY, int x, int y) {
        // Scale factors pass through unchanged; only the pivot point is converted to pixels.
        canvas.scale(scaleX, scaleY, x * zoom / 60, y * zoom / 60);
    }

    public void drawBitmap(Canvas canvas, Bitmap b, int x, int y, Paint paint, int alignment) {
        // Offsets use the bitmap's pixel size while the position is in logical units. For example,
        // zoom 30, x 1200, a 100-pixel-wide bitmap and alignment 4 give a left edge of 600 - 50 =
        // 550.
        int yOffset = alignment / 3 == 1 ? b.getHeight() / 2 : alignment / 3 == 2 ? b.getHeight() : 0;
        int xOffset = alignment % 3 == 1 ? b.getWidth() / 2 : alignment % 3 == 2 ? b.getWidth() : 0;
        canvas.drawBitmap(b, x * zoom / 60 - xOffset, y * zoom / 60 - yOffset, paint);
    }

    /**
     * The source rectangle is in raw bitmap pixels, and the destination size is logical width and
     * height scaled by zoom / 60, so the part is stretched to fit.
     */
    public void drawAbsoluteBitmap(Canvas canvas, Bitmap b, int x, int y, int width, int height, int fromX, int fromY, int partWidth, int partHeight, Paint paint, int alignment) {
        int bWidth = width * zoom / 60;
        int bHeight = height * zoom / 60;
        int yOffset = alignment / 3 == 1 ? bHeight / 2 : alignment / 3 == 2 ? bHeight : 0;
        int xOffset = alignment % 3 == 1 ? bWidth / 2 : alignment % 3 == 2 ? bWidth : 0;
        int xx = x * zoom / 60 - xOffset;
        int yy = y * zoom / 60 - yOffset;
        canvas.drawBitmap(b, new Rect(fromX, fromY, fromX + partWidth, fromY + partHeight), new Rect(xx, yy, xx + bWidth, yy + bHeight), paint);
    }

    // source part is given in sprite units and scaled by zoom / 6
    public void drawBitmap(Canvas canvas, Bitmap b, int x, int y, int fromX, int fromY, int partWidth, int partHeight, Paint paint, int alignment) {
        // Source and destination use the same pixel size, so the part is copied unstretched. For
        // example, partWidth 24 at zoom 30 is 120 pixels on both sides.
        int bWidth = partWidth * zoom / 6;
        int bHeight = partHeight * zoom / 6;
        int srcX = fromX * zoom / 6;
        int srcY = fromY * zoom / 6;
        int yOffset = alignment / 3 == 1 ? bHeight / 2 : alignment / 3 == 2 ? bHeight : 0;
        int xOffset = alignment % 3 == 1 ? bWidth / 2 : alignment % 3 == 2 ? bWidth : 0;
        int xx = x * zoom / 60 - xOffset;
        int yy = y * zoom / 60 - yOffset;
        canvas.drawBitmap(b, new Rect(srcX, srcY, srcX + bWidth, srcY + bHeight), new Rect(xx, yy, xx + bWidth, yy + bHeight), paint);
    }

    /**
     * Like the sprite-unit overload, but the destination size is given separately in logical
     * units, so the part can be stretched.
     */
    public void drawBitmap(Canvas canvas, Bitmap b, int x, int y, int width, int height, int fromX, int fromY, int partWidth, int partHeight, Paint paint, int alignment) {
        int bWidth = width * zoom / 60;
        int bHeight = height * zoom / 60;
        int srcWidth = partWidth * zoom / 6;
        int srcHeight = partHeight * zoom / 6;
        int srcX = fromX * zoom / 6;
        int srcY = fromY * zoom / 6;
        int yOffset = alignment / 3 == 1 ? bHeight / 2 : alignment / 3 == 2 ? bHeight : 0;
        int xOffset = alignment % 3 == 1 ? bWidth / 2 : alignment % 3 == 2 ? bWidth : 0;
        int xx = x * zoom / 60 - xOffset;
        int yy = y * zoom / 60 - yOffset;
        canvas.drawBitmap(b, new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight), new Rect(xx, yy, xx + bWidth, yy + bHeight), paint);
    }

    public void drawZoomAbsoluteBitmap(Canvas canvas, Bitmap b, float zoomX, float zoomY, int x, int y, Paint paint, int alignment) {
        // Multiplying by 10 turns pixels into logical units sized for zoom 6. For example, a
        // 50-pixel bitmap with zoomX 1 at zoom 6 becomes 500 logical units, which maps back to 50
        // pixels.
        drawAbsoluteBitmap(canvas, b, x, y, (int)(b.getWidth() * zoomX * 10), (int)(b.getHeight() * zoomY * 10), 0, 0, b.getWidth(), b.getHeight(), paint, alignment);
    }

    public void drawZoomBitmap(Canvas canvas, Bitmap b, float zoomX, float zoomY, int x, int y, int fromX, int fromY, int partWidth, int partHeight, Paint paint, int alignment) {
        // Part sizes are in sprite units; multiplying by 10 turns them into logical units before
        // zoomX and zoomY stretch the result.
        drawBitmap(canvas, b, x, y, (int)(partWidth * zoomX * 10), (int)(partHeight * zoomY * 10), fromX, fromY, partWidth, partHeight, paint, alignment);
    }

    public void drawZoomBitmap(Canvas canvas, Bitmap b, float zoomX, float zoomY, int x, int y, Paint paint, int alignment) {
        // Converts the bitmap's pixel size back to sprite units. For example, 120 pixels at zoom
        // 30 gives 24, which the source rectangle scales back to 120 pixels, while the destination
        // becomes 120 * zoomX pixels.
        int width = b.getWidth() * 6 / zoom;
        int height = b.getHeight() * 6 / zoom;
        drawBitmap(canvas, b, x, y, (int)(width * zoomX * 10), (int)(height * zoomY * 10), 0, 0, width, height, paint, alignment);
    }

    public int drawSmallEngRusText(Canvas canvas, int language, String text, String textRu, int x, int y, int spacing, int spaceWidth, Paint paint, int alignment) {
        // Language 0 selects the first string, and any other value selects textRu.
        return drawSmallAlphabetText(canvas, language == 0 ? text : textRu, x, y, spacing, spaceWidth, paint, alignment);
    }

    public int drawEngRusText(Canvas canvas, int language, String text, String textRu, int x, int y, int spacing, int spaceWidth, Paint paint, int alignment) {
        // Large-alphabet counterpart of drawSmallEngRusText, using the same language rule.
        return drawAlphabetText(canvas, language == 0 ? text : textRu, x, y, spacing, spaceWidth, paint, alignment);
    }

    public int drawEngRusTitle(Canvas canvas, int language, String text, String textRu, int x, int y, int spacing, int spaceWidth, int boxPadding, int height, Paint paint, int alignment) {
        // Picks the string the same way, then draws it through drawAlphabetTitle with the shadow
        // box.
        return drawAlphabetTitle(canvas, language == 0 ? text : textRu, x, y, spacing, spaceWidth, boxPadding, height, paint, alignment);
    }

    /**
     * Two passes: the first measures the total width into textWidth, the second draws glyphs from a
     * start x shifted by that width for centre or right alignment. With a null canvas only the
     * measuring pass runs, so the method can be used to measure text. A null text returns 0 and
     * draws nothing.
     */
    public int drawSmallAlphabetText(Canvas canvas, String text, int x, int y, int spacing, int spaceWidth, Paint paint, int alignment) {
        if (text == null) return 0;
        // Keeps the caller's vertical anchor but forces horizontal centring per glyph. For
        // example, alignment 5 becomes 4 and alignment 8 becomes 7.
        int glyphAlignment = alignment / 3 * 3 + 1;
        // Starting at minus spacing means n glyphs contribute only n - 1 gaps to the measured
        // width.
        int textWidth = spacing * (-1);
        int cycles = canvas == null ? 1 : 2;
        for (int cycle = 0; cycle < cycles; cycle++) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int localCharId;
                // Ids: upper and lower Latin both map to 0 to 25, so case is not distinguished.
                // Cyrillic А to Я maps to 26 to 57, ё to 58, digits to 59 to 68 and punctuation to
                // 69 and up. Any other character gets -1 and only advances by spaceWidth.
                if (c >= '0' && c <= '9') localCharId = c + (59 - '0'); // Numerals
                else if (c >= 'A' && c <= 'Z') localCharId = c - 'A'; // A - Z
                else if (c >= 'a' && c <= 'z') localCharId = c - 'a'; // a - z
                else if (c >= 'А' && c <= 'Я') localCharId = c + (26 - 'А'); // А - Я
                else if (c >= 'а' && c <= 'я') localCharId = c + (26 - 'а'); // а - я
                else if (c == '.') localCharId = 69;
                else if (c == ',') localCharId = 70;
                else if (c == '!') localCharId = 71;
                else if (c == '?') localCharId = 72;
                else if (c == '-') localCharId = 73;
                else if (c == '/') localCharId = 74;
                else if (c == 'ё' || c == 'Ё') localCharId = 58;
                else if (c == '$') localCharId = 75;
                else if (c == ':') localCharId = 76;
                else localCharId = -1;
                if (cycle == 0) {
                    // width counting
                    if (localCharId >= 0) {
                        int charWidth = SMALL_ALPHABET_WIDTH[localCharId];
                        textWidth += spacing + charWidth * 10;
                    } else {
                        textWidth += spaceWidth;
                    }
                } else if (cycle == 1) {
                    if (localCharId >= 0) {
                        int charWidth = SMALL_ALPHABET_WIDTH[localCharId];
                        int charX = SMALL_ALPHABET_POSITIONS[localCharId];
                        int charY;
                        // Positions at or past each threshold belong to a lower 36-tall row. For
                        // example, the digit 0 (id 59) starts at 1512, which is at least 1434, so
                        // it is read from row 3 (y 108) at x 78.
                        if (charX >= 1434) {
                            charY = 36 * 3;
                            charX -= 1434;
                        } else if (charX >= 954) {
                            charY = 36 * 2;
                            charX -= 954;
                        } else if (charX >= 480) {
                            charY = 36;
                            charX -= 480;
                        } else {
                            charY = 0;
                        }
                        // The source cell is the full gap to the next glyph, which can be wider
                        // than the advance width from SMALL_ALPHABET_WIDTH.
                        int charWidthReal = SMALL_ALPHABET_POSITIONS[localCharId + 1] - SMALL_ALPHABET_POSITIONS[localCharId];
                        // Each glyph is drawn horizontally centred (glyphAlignment keeps the
                        // vertical anchor and forces column 1), so x is advanced by half the width
                        // before drawing and by half after.
                        x += charWidth * 5;
                        drawBitmap(canvas, smallAlphabet, x, y, charX, charY, charWidthReal, 36, paint, glyphAlignment);
                        x += charWidth * 5;
                    } else {
                        x += spaceWidth;
                    }
                    x += spacing;
                }
            }
            // After measuring, the start moves left by half the width for centre or the whole
            // width for right. For example, a centred text 640 wide starts 320 left of x.
            if (cycle == 0) x -= alignment % 3 == 1 ? textWidth / 2 : alignment % 3 == 2 ? textWidth : 0;
        }
        // The measured width is returned whether or not a canvas was given.
        return textWidth;
    }

    /**
     * Same two-pass method as drawSmallAlphabetText but on the large sheet with 60-tall rows. It
     * has no ids for $ or :, so those characters advance like spaces.
     */
    public int drawAlphabetText(Canvas canvas, String text, int x, int y, int spacing, int spaceWidth, Paint paint, int alignment) {
        if (text == null) return 0;
        int glyphAlignment = alignment / 3 * 3 + 1;
        int textWidth = spacing * (-1);
        int cycles = canvas == null ? 1 : 2;
        for (int cycle = 0; cycle < cycles; cycle++) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int localCharId;
                if (c >= '0' && c <= '9') localCharId = c + (59 - '0'); // Numerals
                else if (c >= 'A' && c <= 'Z') localCharId = c - 'A'; // A - Z
                else if (c >= 'a' && c <= 'z') localCharId = c - 'a'; // a - z
                else if (c >= 'А' && c <= 'Я') localCharId = c + (26 - 'А'); // А - Я
                else if (c >= 'а' && c <= 'я') localCharId = c + (26 - 'а'); // а - я
                else if (c == '.') localCharId = 69;
                else if (c == ',') localCharId = 70;
                else if (c == '!') localCharId = 71;
                else if (c == '?') localCharId = 72;
                else if (c == '-') localCharId = 73;
                else if (c == '/') localCharId = 74;
                else if (c == 'ё' || c == 'Ё') localCharId = 58;
                else localCharId = -1;
                if (cycle == 0) {
                    // width counting
                    if (localCharId >= 0) {
                        int charWidth = ALPHABET_WIDTH[localCharId];
                        // Example with spacing 30: "AB" measures -30 + (30 + 320) + (30 + 290) =
                        // 640.
                        textWidth += spacing + charWidth * 10;
                    } else {
                        textWidth += spaceWidth;
                    }
                } else if (cycle == 1) {
                    if (localCharId >= 0) {
                        int charWidth = ALPHABET_WIDTH[localCharId];
                        int charX = ALPHABET_POSITIONS[localCharId];
                        int charY;
                        // Row thresholds for the large sheet. For example, Z (id 25) starts at
                        // 912, which is at least 702, so it is read from row 1 (y 60) at x 210.
                        if (charX >= 2088) {
                            charY = 60 * 3;
                            charX -= 2088;
                        } else if (charX >= 1404) {
                            charY = 60 * 2;
                            charX -= 1404;
                        } else if (charX >= 702) {
                            charY = 60;
                            charX -= 702;
                        } else {
                            charY = 0;
                        }
                        int charWidthReal = ALPHABET_POSITIONS[localCharId + 1] - ALPHABET_POSITIONS[localCharId];
                        x += charWidth * 5;
                        drawBitmap(canvas, alphabet, x, y, charX, charY, charWidthReal, 60, paint, glyphAlignment);
                        x += charWidth * 5;
                    } else {
                        x += spaceWidth;
                    }
                    x += spacing;
                }
            }
            if (cycle == 0) x -= alignment % 3 == 1 ? textWidth / 2 : alignment % 3 == 2 ? textWidth : 0;
        }
        return textWidth;
    }

    /**
     * Draws text like drawAlphabetText, placing a shadow rectangle behind it after the measuring
     * pass. Because the box is drawn before any glyph, the glyphs sit on top of it.
     */
    public int drawAlphabetTitle(Canvas canvas, String text, int x, int y, int spacing, int spaceWidth, int boxPadding, int height, Paint paint, int alignment) {
        if (text == null) return 0;
        int glyphAlignment = alignment / 3 * 3 + 1;
        int textWidth = spacing * (-1);
        int cycles = canvas == null ? 1 : 2;
        // Keeps the original y for the box, which is centred vertically on it.
        int yy = y;
        for (int cycle = 0; cycle < cycles; cycle++) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int localCharId;
                if (c >= '0' && c <= '9') localCharId = c + (59 - '0'); // Numerals
                else if (c >= 'A' && c <= 'Z') localCharId = c - 'A'; // A - Z
                else if (c >= 'a' && c <= 'z') localCharId = c - 'a'; // a - z
                else if (c >= 'А' && c <= 'Я') localCharId = c + (26 - 'А'); // А - Я
                else if (c >= 'а' && c <= 'я') localCharId = c + (26 - 'а'); // а - я
                else if (c == '.') localCharId = 69;
                else if (c == ',') localCharId = 70;
                else if (c == '!') localCharId = 71;
                else if (c == '?') localCharId = 72;
                else if (c == '-') localCharId = 73;
                else if (c == '/') localCharId = 74;
                else if (c == 'ё' || c == 'Ё') localCharId = 58;
                else localCharId = -1;
                if (cycle == 0) {
                    // width counting
                    if (localCharId >= 0) {
                        int charWidth = ALPHABET_WIDTH[localCharId];
                        textWidth += spacing + charWidth * 10;
                    } else {
                        textWidth += spaceWidth;
                    }
                } else if (cycle == 1) {
                    if (localCharId >= 0) {
                        int charWidth = ALPHABET_WIDTH[localCharId];
                        int charX = ALPHABET_POSITIONS[localCharId];
                        int charY;
                        if (charX >= 2088) {
                            charY = 60 * 3;
                            charX -= 2088;
                        } else if (charX >= 1404) {
                            charY = 60 * 2;
                            charX -= 1404;
                        } else if (charX >= 702) {
                            charY = 60;
                            charX -= 702;
                        } else {
                            charY = 0;
                        }
                        int charWidthReal = ALPHABET_POSITIONS[localCharId + 1] - ALPHABET_POSITIONS[localCharId];
                        x += charWidth * 5;
                        drawBitmap(canvas, alphabet, x, y, charX, charY, charWidthReal, 60, paint, glyphAlignment);
                        x += charWidth * 5;
                    } else {
                        x += spaceWidth;
                    }
                    x += spacing;
                }
            }
            if (cycle == 0) {
                x -= alignment % 3 == 1 ? textWidth / 2 : alignment % 3 == 2 ? textWidth : 0;
                // colorPaint is shared, so its colour is set here right before use and stays
                // changed afterwards.
                colorPaint.setColor(MenuGraphics.COLOR_SHADOW);
                // The box extends boxPadding beyond the text on both sides and is height tall,
                // vertically centred on the original y.
                drawRect(canvas, x -  boxPadding , yy - height / 2, textWidth + boxPadding * 2, height, colorPaint);
            }
        }
        return textWidth;
    }

    /**
     * The background paint is drawn first and the foreground on top; either one may be null to
     * skip it. The corner radius is scaled like the other sizes.
     */
    public void drawRoundRect(Canvas canvas, int x, int y, int width, int height, Paint color, Paint backColor, float radius) {
        float radValue = radius * zoom / 60;
        int widthR = width * zoom / 60;
        int heightR = height * zoom / 60;
        int xx = x * zoom / 60;
        int yy = y * zoom / 60;
        if (backColor != null) {
            canvas.drawRoundRect(new RectF(xx, yy, xx + widthR, yy + heightR), radValue, radValue, backColor);
        }
        if (color != null) {
            canvas.drawRoundRect(new RectF(xx, yy, xx + widthR, yy + heightR), radValue, radValue, color);
        }
    }

    public void clipRect(Canvas canvas, int left, int top, int right, int bottom) {
        // All four edges are converted to pixels; later drawing is limited to that area until the
        // canvas state is restored.
        canvas.clipRect(left * zoom / 60, top * zoom / 60, right * zoom / 60, bottom * zoom / 60);
    }

    /**
     * Takes two corners rather than a size; each is converted to pixels on its own.
     */
    public void drawRectXYXY(Canvas canvas, int x1, int y1, int x2, int y2, Paint color) {
        int xx = x1 * zoom / 60;
        int xx2 = x2 * zoom / 60;
        int yy = y1 * zoom / 60;
        int yy2 = y2 * zoom / 60;
        canvas.drawRect(xx, yy, xx2, yy2, color);
    }

    /**
     * Takes the top-left corner plus width and height; the size is scaled separately, so rounding
     * can differ by a pixel from drawRectXYXY.
     */
    public void drawRect(Canvas canvas, int x, int y, int width, int height, Paint color) {
        int widthR = width * zoom / 60;
        int heightR = height * zoom / 60;
        int xx = x * zoom / 60;
        int yy = y * zoom / 60;
        canvas.drawRect(xx, yy, xx + widthR, yy + heightR, color);
    }
}
