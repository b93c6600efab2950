/*
 * Holds the whole mutable state of a two-layer block game (screen and zoom metrics, progress
 * counters, island menu data, the level grid and the live sprites) and the rules that act on the
 * level grid. The grid is stored twice per layer: field holds what is shown and collided with, and
 * originalField holds what a cell reverts to once its object is taken or falls away. Block lookups
 * go through getIntBlock, which also records the coordinates it was given in tempX/tempY and the
 * previous pair in tempXX/tempYY. startTeleportation reads that pair, and findFreeSpaceInField
 * returns its result through tempX/tempY, so the order of calls matters. Mode changes all go
 * through switchGameMode, which sets switchMode for the caller's loop to act on.
 */
package com.garnobex.parallelworlds;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.garnobex.parallelworlds.ads.Ads;
import com.garnobex.parallelworlds.sprites.Bonus;
import com.garnobex.parallelworlds.sprites.Box;
import com.garnobex.parallelworlds.sprites.BricksExplosion;
import com.garnobex.parallelworlds.sprites.CrystalPlace;
import com.garnobex.parallelworlds.sprites.DownLogs;
import com.garnobex.parallelworlds.sprites.Enemy;
import com.garnobex.parallelworlds.sprites.Improvements;
import com.garnobex.parallelworlds.sprites.Player;
import com.garnobex.parallelworlds.sprites.WaterExplosion;

import java.util.ArrayList;

public class Game {
    public static final String[] LANGUAGE_NAMES = {"ENGLISH", "РУССКИЙ"};
    public Graphics graphics;
    public Ads ads;
    public Sound sound;
    public Loader loader;
    public Context context;
    public boolean multitouchSupported;
    public int dpi;
    public int language; //current language
    public int realScreenWidth;
    public int realScreenHeight;
    public int bigZoom;
    public int smallZoom;
    public int zoom; //current zoom
    public int screenWidth;
    public int screenHeight;
    public int screenSize;
    public float step, step1, step2, step3, step4;
    public float fps, fps1, fps2, fps3;
    public boolean idle, idle1, zoomLimit;
    /**
     * tempX/tempY are overwritten by every getIntBlock call and also serve as the output of
     * findFreeSpaceInField; tempXX/tempYY keep the pair from the call before that.
     */
    public int tempX, tempY, tempXX, tempYY, startLayer, intTime, enteredInErrorMode, enteredInFastErrorMode;
    public float globalTime, animationTime, deadTime, levelCompleteTime;
    public float loadingProgress;
    //game progress
    public int level; //current level
    public int selectedLevel;
    public int levelsCount;
    public int completedLevelsCount;
    /**
     * Bit flags for the newest level: 1 means its top layer is done, 2 means its bottom layer is
     * done, so 3 means both are done.
     */
    public int nextLevelStatus;
    public int totalCoins;
    public int levelCoins; //for current level
    /**
     * The sign gives the starting layer: negative when the level was started from layer 0 and
     * positive from layer 1 (see checkCrystalComplete).
     */
    public int lastCompletedLevel;
    public int powerImprovementsCount, magicImprovementsCount, healthImprovementsCount;
    //flags
    public boolean graphicIsBig, graphicIsHigh, musicInMenu, hideAds, needReturnToIsland, gameIsRated, needShowYouHaveImprovements,
            powerImprovementEnabled, magicImprovementEnabled, healthImprovementEnabled, userTeleportation;
    //music indexes
    public int musicIndex;
    public int iMusicIndex;
    public int ratePlateX, iRatePlateX;
    //modes
    public int appMode;
    public int gameMode;
    public boolean lockZoomChanging;
    public ClickZone clickZone;
    public String helpStrings, iHelpStrings; //help strings, splitted through '<'
    public int[] helpPlatesPositions, iHelpPlatesPositions;
    public boolean switchMode; //set when game mode is switched
    public int enteredInOptionsMode, enteredInShopMode; //save mode from what we entered in current (options or shop mode)
    public int selectedPlateX, selectedPlateY;
    public String[] drawHelpStrings; //generated help strings from original
    //island
    public boolean islandScrollingEnabled; //enable scrolling of island in menu mode
    public float islandScrollingSpeed; //scrolling speed
    public int islandScrollY; //current Y scroll offset
    public int startScrollY; //island start scroll Y position
    public int islandOldScrollY1, islandOldScrollY2, islandOldScrollY3, islandOldScrollY4; //previous scroll positions
    //main game layer (top = 0, bottom = 1)
    public int gameLayer;
    //field
    public int scrollX, scrollY; //scroll position
    public int fieldWidth, fieldHeight, themeOfBlocks, themeOfHills, horizontRepeatWidth, textureCrystalIndex;
    public int skyColorR, skyColorG, skyColorB, iSkyColorR, iSkyColorG, iSkyColorB, horizontHeight;
    /**
     * Indexed [layer][row][column] with two layers of 128 rows by 256 columns; row 0 is the top,
     * since falling objects are searched at smaller row numbers. Only fieldWidth by fieldHeight of
     * each layer is in use.
     */
    public byte[][][] field, originalField;
    public byte[][] island;
    public int islandWidth, islandHeight, cloudsCount, hillsCount, daleksCount, iStarsCount; //height and width of island and count of clouds, hills, daleks and island stars
    public int[] islandLevelX, islandLevelY; //start level position on island menu
    public int[][] islandObjectX, islandObjectY; //objects positions on island
    public boolean[][] islandObjectIsTree; //it is tree in current position
    public byte[] islandObjectsCount; //objects on each screen
    public byte[] islandHillKinds;
    public byte[] islandTreeKinds;
    //level preview data
    public boolean[] previewWaterEnabled;
    public boolean[] previewMushroomsEnabled;
    public boolean[] previewTreesEnabled;
    public int[] crystalStartX, crystalStartY;
    public int crystalWidth, crystalHeight;
    //clouds, hills, daleks, islandStars
    public int[] cloudX, cloudY, cloudTextureIndex;
    public int[] hillX, hillY;
    public int[] dalekX, dalekY;
    public int[] iStarX, iStarY;
    //android
    public int androidCoinX, androidDX, androidDY, androidX, androidY;
    public float androidCoinY, androidTime, androidCoinTime;
    public boolean androidTapped;
    //objects
    public Player player;
    public ArrayList<Box> boxes;
    public BricksExplosion bricksExplosion;
    public WaterExplosion waterExplosion;
    public DownLogs downLogs;
    public CrystalPlace crystalPlace;
    public ArrayList<Enemy> enemies;
    public ArrayList<Bonus> bonuses;
    public Improvements improvements; //player's improvements

    /**
     * Allocates every array at its fixed maximum size once, so loading a level only has to fill
     * them. If the multitouch feature query throws, multitouch is assumed to be present.
     */
    public Game(Context context, Sound sound, Graphics graphics, Ads ads, Control control) {
        this.ads = ads;
        this.graphics = graphics;
        this.sound = sound;
        try {
            multitouchSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        } catch (Exception e) {
            multitouchSupported = true;
        }
        step = step1 = step2 = step3 = step4 = 1.0f;
        fps = fps1 = fps2 = fps3 = 60.0f;
        idle = idle1 = false;
        tempX = tempY = intTime = 0;
        globalTime = 0.0f;
        totalCoins = lastCompletedLevel = 0;
        musicInMenu = true;
        hideAds = false;
        appMode = 100;
        gameMode = 0;
        lockZoomChanging = false;
        clickZone = new ClickZone();
        field = new byte[2][128][256];
        originalField = new byte[2][128][256];
        island = new byte[127][10];
        islandLevelX = new int[128];
        islandLevelY = new int[128];
        islandObjectX = new int[128][12];
        islandObjectY = new int[128][12];
        islandObjectIsTree = new boolean[128][12];
        islandObjectsCount = new byte[128];
        islandHillKinds = new byte[128];
        islandTreeKinds = new byte[128];
        previewWaterEnabled = new boolean[2];
        previewMushroomsEnabled = new boolean[2];
        previewTreesEnabled = new boolean[2];
        crystalStartX = new int[2];
        crystalStartY = new int[2];
        cloudX = new int[32];
        cloudY = new int[32];
        cloudTextureIndex = new int[32];
        hillX = new int[32];
        hillY = new int[32];
        dalekX = new int[32];
        dalekY = new int[32];
        iStarX = new int[64];
        iStarY = new int[64];
        player = new Player();
        boxes = new ArrayList<Box>();
        bricksExplosion = new BricksExplosion();
        waterExplosion = new WaterExplosion();
        downLogs = new DownLogs();
        crystalPlace = new CrystalPlace();
        enemies = new ArrayList<Enemy>();
        bonuses = new ArrayList<Bonus>();
        improvements = new Improvements();
    }

    /**
     * Stores the display density, makes the real screen size landscape by swapping width and
     * height if needed, and then derives the zoom from the display's shorter side. The zoom has to
     * be set before refreshScreenDimensions runs, because that method divides by it. When
     * lockZoomChanging is set, the zoom values already stored are kept.
     */
    public void calcScreenDimensions(Context context, int screenWidth, int screenHeight, Control control) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        dpi = dm.densityDpi;
        //always use landscape orientation (width is the bigger side)
        int landscapeHeight = screenHeight;
        int landscapeWidth = screenWidth;
        if (landscapeWidth < landscapeHeight) {
            landscapeHeight = screenWidth;
            landscapeWidth = screenHeight;
        }
        realScreenWidth = landscapeWidth;
        realScreenHeight = landscapeHeight;
        if (!lockZoomChanging) {
            //calc zoom from the smaller side of the display
            int shortSide = dm.heightPixels;
            int otherSide = dm.widthPixels;
            if (otherSide < shortSide) {
                shortSide = otherSide;
            }
            // Example: a short side of 1080 px gives 1080 / 80 = 13. That is above 12, so 2 is
            // taken off and the big zoom becomes 11. The small zoom is then (int) (11 * 0.89) = 9.
            // Short sides that give more than 15 lose 3 and set zoomLimit.
            bigZoom = shortSide / 80;
            zoomLimit = false;
            if (bigZoom > 15) {
                bigZoom -= 3;
                zoomLimit = true;
            } else if (bigZoom > 12) {
                bigZoom -= 2;
            } else if (bigZoom > 9) {
                bigZoom--;
            }
            smallZoom = (int) (bigZoom * 0.89f);
            refreshZoom();
        }
        refreshScreenDimensions(control, landscapeWidth, landscapeHeight);
    }

    /**
     * Centres the view on the player and then clamps it to the field. width and height are in
     * world units, 600 per block. The upper clamp runs last, so when the field is smaller than the
     * screen the scroll ends up negative instead of 0.
     */
    public void calcScrollPosition(int width, int height) {
        scrollX = (int) player.x - (screenWidth / 2);
        scrollY = (int) player.y - (screenHeight / 2);
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollX > width - screenWidth) {
            scrollX = width - screenWidth;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > height - screenHeight) {
            scrollY = height - screenHeight;
        }
    }

    /**
     * The crystal is complete when its cells, read row by row upward from crystalStartY and left
     * to right from crystalStartX, hold the consecutive values -128, -127, -126 and so on. For a 2
     * by 2 crystal, the bottom row must be -128 then -127, and the row above must be -126 then
     * -125. The first mismatch clears completed and leaves the inner loop. Any later row can't set
     * completed back to true.
     */
    public void checkCrystalComplete(Context context, Control control, Loader loader, int gameLayer, Sound sound) {
        if (gameLayer != startLayer) {
            return; //check only start layer
        }
        //calculate crystal right result value
        int value = -128;
        boolean completed = true;
        for (int y = 0; y < crystalHeight; y++) {
            for (int x = 0; x < crystalWidth; x++) {
                if (value != field[gameLayer][crystalStartY[gameLayer] - y][crystalStartX[gameLayer] + x]) {
                    completed = false;
                    break;
                }
                value++;
            }
        }
        if (completed) {
            sound.pauseMusic();
            sound.play(sound.sndComplete, 0.75f);
            //game level complete (!)
            totalCoins += levelCoins;
            needReturnToIsland = false;
            // Progress only moves on when the level being played is the newest unlocked one.
            // Replaying an older level just adds its coins.
            if (completedLevelsCount == level) { //is it a top level?
                nextLevelStatus |= (gameLayer == 0 ? 1 : 2); //add flag that top(1) or bottom(2) was completed
                if (nextLevelStatus == 3) { //both layers are completed
                    completedLevelsCount++;
                    nextLevelStatus = 0;
                    needReturnToIsland = true;
                }
                //save game here
                loader.saveLevelState(context);
            }
            //setup next mode
            switchGameMode(control, -10);
            // Example: finishing level 4 after starting on layer 0 gives 5 * -1 = -5, while
            // starting on layer 1 gives 5 * 1 = 5.
            lastCompletedLevel = (level + 1) * (2 * startLayer - 1);
        }
    }

    /**
     * Each run of cells directly above the emptied cell whose value is from -128 to -65 becomes a
     * falling Box. The Box is placed at the cell's bottom centre in world units, and the cell is
     * restored from originalField. The scan stops at the first cell outside that range, so a gap
     * stops the fall of everything above it. This range includes the crystal values from -128
     * upward and the carried box kinds from takeObject.
     */
    public void checkGravityInEmptyBlock(int gameLayer, int x, int y) {
        //if we took bottom block, upper objects fall down into the empty space
        // The scan starts at the row above y, because row y has just been emptied by the caller.
        for (int i = y - 1; i >= 0; i--) {
            byte blockKind = this.field[gameLayer][i][x];
            if (blockKind >= -128 && blockKind <= -65) {
                Box box = new Box(gameLayer, x * 600 + 300, (i + 1) * 600, 0.0f, false, blockKind, false, false);
                boxes.add(box);
                this.field[gameLayer][i][x] = this.originalField[gameLayer][i][x];
            } else {
                break;
            }
        }
    }

    public String[] createCustomTableStrings(String helpString) {
        String[] words = helpString.split(" ");
        int rows = 0;
        int currentWidth = 0;
        for (int i = 0; i < words.length; i++) {
            currentWidth += words[i].length() + 1;
            if (i > 0 && currentWidth > 28) {
                currentWidth = words[i].length();
                if (++rows >= 6) {
                    break;
                }
            }
        }
        // rows counted line breaks, so one more gives the number of lines, at most 6.
        rows = Math.min(rows + 1, 6);
        String[] strings = new String[rows];
        int calculatedWidth = 0;
        rows = 0;
        for (int i = 0; i < words.length; i++) {
            calculatedWidth += words[i].length() + 1;
            if (i == 0) {
                strings[rows] = words[i];
            } else if (calculatedWidth > 28) {
                calculatedWidth = words[i].length();
                if (++rows >= 6) {
                    break;
                }
                strings[rows] = words[i];
            } else {
                strings[rows] = strings[rows] + " " + words[i];
            }
        }
        return strings;
    }

    /**
     * Looks up the help entry whose plate position equals id, takes part partIndex of it
     * ('|'-separated), and wraps it the same way as createCustomTableStrings. Returns null when no
     * plate matches.
     */
    public String[] createTableStrings(int id, int helpCategory, int partIndex) {
        // Category 0 selects the normal help set and any other value selects the i-prefixed set.
        // The plate positions and the '<'-separated entries share one index.
        int[] currentPlatesPositions = helpCategory == 0 ? helpPlatesPositions : iHelpPlatesPositions;
        String currentHelpStrings = helpCategory == 0 ? helpStrings : iHelpStrings;
        int foundIndex = -1;
        for (int i = 0; i < currentPlatesPositions.length; i++) {
            foundIndex = -1;
            if (helpCategory == 0) {
                if (helpPlatesPositions[i] == id) {
                    foundIndex = i;
                    break;
                }
            } else {
                if (iHelpPlatesPositions[i] == id) {
                    foundIndex = i;
                    break;
                }
            }
        }
        if (foundIndex == -1) {
            return null;
        }
        String toSplit = currentHelpStrings.split("<")[foundIndex];
        // The last character of each entry is dropped before splitting on '|'. A partIndex past
        // the number of parts throws.
        toSplit = toSplit.substring(0, toSplit.length() - 1).split("\\|")[partIndex];
        // The wrapping below is the same two-pass, 28-column, 6-line wrap as in
        // createCustomTableStrings.
        String[] words = toSplit.split(" ");
        int rows = 0;
        int currentWidth = 0;
        for (int i = 0; i < words.length; i++) {
            currentWidth += words[i].length() + 1;
            if (i > 0 && currentWidth > 28) {
                currentWidth = words[i].length();
                if (++rows >= 6) {
                    break;
                }
            }
        }
        rows = Math.min(rows + 1, 6);
        String[] strings = new String[rows];
        int calculatedWidth = 0;
        rows = 0;
        for (int i = 0; i < words.length; i++) {
            calculatedWidth += words[i].length() + 1;
            if (i == 0) {
                strings[rows] = words[i];
            } else if (calculatedWidth > 28) {
                calculatedWidth = words[i].length();
                if (++rows >= 6) {
                    break;
                }
                strings[rows] = words[i];
            } else {
                strings[rows] = strings[rows] + " " + words[i];
            }
        }
        return strings;
    }

    /**
     * Both grids are emptied first, because sharpenBrick reads originalField. The left and right
     * neighbours then reshape to lose their link to this cell, and only after that do the objects
     * above it fall.
     */
    public void destroyBrick(Loader loader, int gameLayer, int tempX, int tempY, Sound sound) {
        byte emptyBlock = loader.emptyOrBlackField(gameLayer, tempX, tempY);
        setBlock(gameLayer, tempX, tempY, emptyBlock);
        setOriginalBlock(gameLayer, tempX, tempY, emptyBlock);
        bricksExplosion.createExplosion(tempX, tempY);
        sharpenBrick(gameLayer, tempX - 1, tempY);
        sharpenBrick(gameLayer, tempX + 1, tempY);
        checkGravityInEmptyBlock(gameLayer, tempX, tempY);
        sound.play(sound.sndBrick, 0.75f);
    }

    /**
     * Looks for the nearest cell, up to 19 cells away, where both the feet row intY and the head
     * row headY are free, meaning above -33. At each distance it tests left, then right, then up,
     * then down. The up and down tests shift the head row by the same distance. Taking the upward
     * spot clears the player's jump. The player is then placed at the bottom centre of the chosen
     * cell. If the search ends where it started, the player dies.
     */
    public void findFreeSpaceForPlayer(int fieldID, int intX, int intY, int headY) {
        //blocks above -33 are free for the player
        int dist = 0;
        int freeX = intX;
        int freeY = intY;
        while (true) {
            // After 20 unsuccessful distances (0 to 19) freeX/freeY are reset to the start cell,
            // and the check below treats that as having no room.
            if (dist >= 20) {
                freeX = intX;
                freeY = intY;
                break;
            }
            freeX = intX - dist;
            if (getIntBlock(fieldID, freeX, intY) <= -33 || getIntBlock(fieldID, freeX, headY) <= -33) {
                freeX = intX + dist;
                if (getIntBlock(fieldID, freeX, intY) <= -33 || getIntBlock(fieldID, freeX, headY) <= -33) {
                    freeY = intY - dist;
                    if (getIntBlock(fieldID, intX, freeY) <= -33 || getIntBlock(fieldID, intX, headY - dist) <= -33) {
                        freeY = intY + dist;
                        if (getIntBlock(fieldID, intX, freeY) <= -33 || getIntBlock(fieldID, intX, headY + dist) <= -33) {
                            dist++;
                            continue;
                        }
                        freeX = intX;
                        break;
                    }
                    player.isJumpingY = false;
                    freeX = intX;
                    break;
                }
                freeY = intY;
                break;
            }
            freeY = intY;
            break;
        }
        if (intX == freeX && intY == freeY) {
            //no place for player
            playerDead(sound);
            return;
        }
        player.x = freeX * 600 + 300;
        player.y = (freeY + 1) * 600;
    }

    /**
     * Searches outward for a free cell (above -33) near a spawn point and returns it through
     * tempX/tempY. Each tempX/tempY assignment comes after the getIntBlock calls, because
     * getIntBlock overwrites those fields. The return value is true only when the spot was found
     * above the start, so the caller can search from the bottom up.
     */
    public boolean findFreeSpaceInField(int fieldID, int intX, int intY, boolean invertRightLeft, boolean invertTopDown, boolean invertHorizontal) {
        //find near free space, optionally keeping away from the player
        if (invertRightLeft) {
            // With invertRightLeft, any candidate also has to be more than 2 columns from the
            // player's column (player.x / 600). Left, right, up and down are tried at distances 0
            // to 4, and this branch runs when the start cell is solid or too close to the player.
            int playerX = (int) (player.x / 600.0f);
            if (getIntBlock(fieldID, intX, intY) <= -33 || Math.abs(intX - playerX) <= 2) {
                for (int i = 0; i < 5; i++) { //search in +-4 blocks distance
                    int leftSpace = intX - i;
                    if (getIntBlock(fieldID, leftSpace, intY) > -33 && Math.abs(leftSpace - playerX) > 2) {
                        tempX = leftSpace;
                        tempY = intY;
                        return false; //settings stays default (no invertion)
                    }
                    int rightSpace = intX + i;
                    if (getIntBlock(fieldID, rightSpace, intY) > -33 && Math.abs(rightSpace - playerX) > 2) {
                        tempX = rightSpace;
                        tempY = intY;
                        return false; //settings stays default (no horizontal invertion)
                    }
                    int topSpace = intY - i;
                    if (getIntBlock(fieldID, intX, topSpace) > -33 && Math.abs(intX - playerX) > 2) {
                        tempY = topSpace;
                        tempX = intX;
                        return true; //bottom up type searching
                    }
                    int bottomSpace = intY + i;
                    if (getIntBlock(fieldID, intX, bottomSpace) > -33 && Math.abs(intX - playerX) > 2) {
                        tempY = bottomSpace;
                        tempX = intX;
                        return false; //no invertTopDown
                    }
                }
            }
        }
        //we need found free space, if first point have the block
        if (getIntBlock(fieldID, intX, intY) <= -33) {
            //we are in the box of some kind, we need free space
            for (int i = 0; i < 20; i++) { //search in +-19 blocks distance
                // invertTopDown moves the upward test ahead of the sideways tests, and
                // invertHorizontal tests right before left. At each distance the downward test
                // always comes last.
                if (invertTopDown) {
                    int topSpace = intY - i;
                    if (getIntBlock(fieldID, intX, topSpace) > -33) {
                        tempY = topSpace;
                        tempX = intX;
                        return true; //bottom up type searching for enemy
                    }
                }
                if (!invertHorizontal) {
                    int leftSpace = intX - i;
                    if (getIntBlock(fieldID, leftSpace, intY) > -33) {
                        tempX = leftSpace;
                        tempY = intY;
                        return false;
                    }
                    int rightSpace = intX + i;
                    if (getIntBlock(fieldID, rightSpace, intY) > -33) {
                        tempX = rightSpace;
                        tempY = intY;
                        return false;
                    }
                } else {
                    int rightSpace = intX + i;
                    if (getIntBlock(fieldID, rightSpace, intY) > -33) {
                        tempX = rightSpace;
                        tempY = intY;
                        return false;
                    }
                    int leftSpace = intX - i;
                    if (getIntBlock(fieldID, leftSpace, intY) > -33) {
                        tempX = leftSpace;
                        tempY = intY;
                        return false;
                    }
                }
                if (!invertTopDown) {
                    int topSpace = intY - i;
                    if (getIntBlock(fieldID, intX, topSpace) > -33) {
                        tempY = topSpace;
                        tempX = intX;
                        return true; //bottom up type searching for enemy
                    }
                }
                int bottomSpace = intY + i;
                if (getIntBlock(fieldID, intX, bottomSpace) > -33) {
                    tempY = bottomSpace;
                    tempX = intX;
                    return false; //no invertTopDown
                }
            }
        }
        // When nothing is found, or the start cell was already free and far enough from the
        // player, the start cell itself is returned with false.
        tempX = intX;
        tempY = intY;
        return false;
    }

    /**
     * Converts world units to cells with floor-like rounding for small negative values. Example: x
     * = -1 gives (599 / 600) - 1 = -1, where plain -1 / 600 would give column 0. Inputs below -600
     * round toward zero again.
     */
    public byte getBlock(int fieldID, float x, float y, int offsetX, int offsetY) {
        return getIntBlock(fieldID, ((int) x + offsetX + 600) / 600 - 1, ((int) y + offsetY + 600) / 600 - 1);
    }

    /**
     * Outside the field, columns left or right read as the solid -60. Rows above the field read as
     * 0 when the top cell of that column is non-negative, and as -60 otherwise. Rows below the
     * field repeat the bottom row's value, except that 2 reads as 1.
     */
    public byte getIntBlock(int fieldID, int tempX, int tempY) {
        tempXX = this.tempX;
        tempYY = this.tempY;
        this.tempX = tempX;
        this.tempY = tempY;
        if (tempX < 0 || tempX >= fieldWidth) {
            return -60;
        } else if (tempY < 0) {
            if (field[fieldID][0][tempX] >= 0) {
                return 0; //transparent block above any layer
            }
            return -60;
        } else if (tempY >= fieldHeight) {
            if (field[fieldID][fieldHeight - 1][tempX] == 2) {
                return 1; //transparent block out of bottom layer
            }
            return field[fieldID][fieldHeight - 1][tempX];
        }
        return field[fieldID][tempY][tempX];
    }

    /**
     * Mirrors getIntBlock for originalField, with two differences: it doesn't record tempX/tempY,
     * and rows above the field return the top cell unchanged.
     */
    public byte getIntOriginalBlock(int fieldID, int tempX, int tempY) {
        if (tempX < 0 || tempX >= fieldWidth) {
            return -60;
        } else {
            if (tempY < 0) {
                return originalField[fieldID][0][tempX];
            } else if (tempY >= fieldHeight) {
                if (originalField[fieldID][fieldHeight - 1][tempX] == 2) {
                    return 1; //transparent block out of bottom layer
                }
                return originalField[fieldID][fieldHeight - 1][tempX];
            }
            return originalField[fieldID][tempY][tempX];
        }
    }

    /**
     * Keeps enemies drawn while their position is up to 800 units to either side or 1600 units
     * below the visible area. Nothing above the screen's top edge is drawn.
     */
    public boolean inScreenBigEnemyDraw(float x, float y) {
        return (x -= scrollX) >= -800 && x <= screenWidth + 800 && (y -= scrollY) >= 0 && y <= screenHeight + 1600;
    }

    /**
     * Uses the same test as inScreenBigEnemyDraw with half the margins: 400 units sideways and 800
     * units below.
     */
    public boolean inScreenSmallEnemyDraw(float x, float y) {
        return (x -= scrollX) >= -400 && x <= screenWidth + 400 && (y -= scrollY) >= 0 && y <= screenHeight + 800;
    }

    /**
     * The sign of each enemy's kind follows the active layer: positive on the top layer and
     * negative on the bottom. Each enemy is reset with its new kind.
     */
    public void invertAllEnemies(boolean topLayer) {
        int invert = 1;
        if (!topLayer) {
            invert = -1;
        }
        for (int i = 0; i < enemies.size(); i++) {
            Enemy enemy = enemies.get(i);
            enemy.kind = Math.abs(enemy.kind) * invert;
            enemy.reset(enemy.kind);
        }
    }

    /**
     * Switches to the other layer. The order is: reset the crystal frame for that layer, stop the
     * player and snap it to the bottom centre of its current cell, flip the enemies, switch music
     * and textures, and finally recentre the view on the new position.
     */
    public void invertWorld(Context context, Loader loader) {
        gameLayer = 1 - gameLayer;
        crystalPlace.reset(crystalStartX[gameLayer], crystalStartY[gameLayer], crystalWidth);
        //player init --
        player.sx = player.sy = 0.0f;
        player.isMovingX = player.isJumpingY = false;
        player.x = player.intX * 600 + 300;
        player.y = (player.intY + 1) * 600;
        //-- player init
        //invert enemies
        invertAllEnemies(gameLayer == 0);
        //restart music
        resetGameMusic(context);
        //load textures for new layer
        loader.loadLevelGraphics(context, gameLayer, themeOfBlocks, themeOfHills, textureCrystalIndex);
        calcScrollPosition(fieldWidth * 600, fieldHeight * 600);
    }

    /**
     * Switches to mode -11. Passing null control leaves the input state alone, which
     * switchGameMode allows.
     */
    public void playerDead(Sound sound) {
        //keep downward (falling) speed while jumping, else stop vertical movement
        if (player.sy <= 0 || !player.isJumpingY) {
            player.sy = 0.0f;
        }
        switchGameMode(null, -11);
    }
    
    /**
     * Converts pixels to game units by the factor 60 / zoom and sorts the resulting width into
     * five classes. The thresholds are pixel widths of 640, 720, 779 and 854 times 10. Example: a
     * width of 2340 at zoom 11 gives 140400 / 11 = 12763, which is at least 8540, so screenSize is
     * 4.
     */
    public void refreshScreenDimensions(Control control, int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth * 60 / zoom;
        this.screenHeight = screenHeight * 60 / zoom;
        int width = this.screenWidth;
        if (width < 640 * 10) {
            screenSize = 0;
        } else if (width < 720 * 10) {
            screenSize = 1;
        } else if (width < 779 * 10) {
            screenSize = 2;
        } else if (width < 854 * 10) {
            screenSize = 3;
        } else {
            screenSize = 4;
        }
        control.setButtons(this.screenWidth, this.screenHeight);
    }

    public void refreshZoom() {
        // The chosen zoom is copied into graphics so that drawing and layout use the same scale.
        zoom = graphicIsBig ? bigZoom : smallZoom;
        graphics.zoom = zoom;
    }

    public void resetGameMusic(Context context) {
        // Layer 0 uses musicIndex and the other layer uses iMusicIndex. Both loop.
        if (gameLayer == 0) {
            sound.playMusic(context, musicIndex, true);
        } else {
            sound.playMusic(context, iMusicIndex, true);
        }
        musicInMenu = false;
    }

    /**
     * Goes back to mode 1 and reloads the textures for the current layer. animationTime is set to
     * -1 and the view is recentred on the player.
     */
    public void returnToTheGame(Context context, Loader loader, Control control) {
        switchGameMode(control, 1);
        animationTime = -1.0f;
        ads.setPositionOfBanner(0, this);
        loader.loadLevelGraphics(context, gameLayer, themeOfBlocks, themeOfHills, textureCrystalIndex);
        calcScrollPosition(fieldWidth * 600, fieldHeight * 600);
    }

    /**
     * Writes outside fieldWidth by fieldHeight are silently ignored.
     */
    public void setBlock(int fieldID, int tempX, int tempY, byte blockKind) {
        if (tempX < 0 || tempX >= fieldWidth || tempY < 0 || tempY >= fieldHeight) {
            return;
        }
        field[fieldID][tempY][tempX] = blockKind;
    }

    public void setOriginalBlock(int fieldID, int tempX, int tempY, byte blockKind) {
        if (tempX < 0 || tempX >= fieldWidth || tempY < 0 || tempY >= fieldHeight) {
            return;
        }
        originalField[fieldID][tempY][tempX] = blockKind;
    }

    /**
     * Brick kinds are -61 to -58 and encode which neighbours a brick joins: -61 is alone, -60 has
     * a brick on the right, -59 has bricks on both sides and -58 has a brick on the left.
     * Neighbours are read from originalField, and columns outside the field read as -60, which
     * counts as a brick. So a brick at the field's edge joins toward the edge. Example: a brick at
     * column 0 with a brick at column 1 becomes -59.
     */
    public void sharpenBrick(int fieldID, int tempX, int tempY) {
        if (tempX < 0 || tempX >= fieldWidth || tempY < 0 || tempY >= fieldHeight) {
            return;
        }
        //try to find brick neigbours in the original field
        byte myKind = getIntOriginalBlock(fieldID, tempX, tempY);
        if (myKind < -61 || myKind > -58) {
            return; //I am not brick
        }
        boolean leftBrick = false;
        boolean rightBrick = false;
        byte leftKind = getIntOriginalBlock(fieldID, tempX - 1, tempY);
        if (leftKind >= -61 && leftKind <= -58) {
            leftBrick = true;
        }
        byte rightKind = getIntOriginalBlock(fieldID, tempX + 1, tempY);
        if (rightKind >= -61 && rightKind <= -58) {
            rightBrick = true;
        }
        myKind = -61;
        if (leftBrick && rightBrick) {
            myKind = -59;
        } else if (rightBrick) {
            myKind = -60;
        } else if (leftBrick) {
            myKind = -58;
        }
        //set new shapened brick
        originalField[fieldID][tempY][tempX] = myKind;
        field[fieldID][tempY][tempX] = myKind;
    }

    /**
     * The player's cell comes from tempXX/tempYY, which hold the coordinates from the getIntBlock
     * call before the most recent one. So the caller's last two lookups have to be the target cell
     * followed by one other lookup.
     */
    public void startTeleportation(Control control, boolean userTeleportation) {
        this.userTeleportation = userTeleportation;
        //go teleport
        player.intX = tempXX;
        player.intY = tempYY;
        downLogs.clear(); //clear original down logs blocks
        bricksExplosion.clear(); //clear bricks explosion
        waterExplosion.clear(); //clear water explosion
        //replace all teleports with simple transparent blocks
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < fieldHeight; j++) {
                for (int k = 0; k < fieldWidth; k++) {
                    if (originalField[i][j][k] == -64) {
                        originalField[i][j][k] = 0;
                        field[i][j][k] = 0;
                    }
                }
            }
        }
        switchGameMode(control, -6);
        sound.play(sound.sndTeleport, 0.75f);
    }

    /**
     * switchMode tells the game loop a new mode has started. Control may be null, in which case
     * only the key and mouse state reset is skipped. The pressed button id is always cleared.
     */
    public void switchGameMode(Control control, int gameMode) {
        this.gameMode = gameMode;
        switchMode = true;
        if (control != null) {
            control.keyBack = false;
            control.mouseMode = 3;
        }
        clickZone.buttonIdOnDown = 0;
    }

    /**
     * Picks the object in a cell up into the player's hands. The cell is restored to its original
     * content. catchTime is 2.5 and the catch point is the cell's bottom centre plus 180. Picking
     * up in mid-jump also freezes the player for 2. Kinds -95, -96, -94 and -93 each choose their
     * own pickup sound, and every other kind plays the crystal pickup sound.
     */
    public void takeObject(int gameLayer, int tempX, int tempY) {
        //replace field block with original field block
        if (tempX < 0 || tempX >= fieldWidth || tempY < 0 || tempY >= fieldHeight) {
            return;
        }
        if (player.isJumpingY) {
            player.paralyzeTime = 2f; //if we are jumping - prevent any activity for a while
        }
        player.hasBox = true;
        player.boxKind = field[gameLayer][tempY][tempX];
        player.setPlayerSpeedWithBox(player.boxKind);
        field[gameLayer][tempY][tempX] = originalField[gameLayer][tempY][tempX];
        player.catchTime = 0.5f + 2f;
        player.catchBlockX = tempX * 600 + 300;
        player.catchBlockY = (tempY + 1) * 600 + 180;
        //play sound of take object
        if (player.boxKind == -95) { //stone
            sound.play(sound.sndStoneTake, 0.75f);
        } else if (player.boxKind == -96) { //ice
            sound.play(sound.sndIceTake, 0.75f);
        } else if (player.boxKind == -94 || player.boxKind == -93) { //wood
            sound.play(sound.sndWoodTake, 0.75f);
        } else {
            sound.play(sound.sndCrystalTake, 0.75f);
        }
    }

}
