/*
 * Decodes the game's bitmaps from Android resources, frees them again, reads the island map and
 * level files from assets into the shared Game object, and stores options and progress in
 * SharedPreferences. Bitmaps are decoded through a set of BitmapFactory.Options objects, and
 * initBitmapResizing sets their target densities from game.zoom. An hD flag then chooses between
 * the x6 and x8 variant of each drawable. Three cache keys record which block, hill and crystal
 * textures are loaded, so reloading the same theme decodes nothing; the clear methods recycle the
 * bitmaps and set those keys back to -1. loadLevel decodes a run-length encoded level into
 * game.field, builds game.originalField and the entity lists from it, places background scenery,
 * and applies bought improvements.
 */
package com.garnobex.parallelworlds;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnobex.parallelworlds.ads.Ads;
import com.garnobex.parallelworlds.sprites.Bonus;
import com.garnobex.parallelworlds.sprites.Enemy;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds no bitmaps or level data of its own: each method reads and writes the public fields of the
 * Graphics and Game it was built with, so both must outlive this object.
 */
public class Loader {

	/**
	 * Target of every decode and recycle below; its bitmap fields keep their references after
	 * recycle(), so a recycled bitmap must be decoded again before it is drawn.
	 */
	public Graphics graphics;
	public Game game;

	public boolean globalResourcesLoaded;

	/**
	 * Cache key of the loaded block textures, stored as layer * 10 + theme; -1 means nothing is
	 * cached and forces the next loadLevelGraphics call to decode.
	 */
	public int cashedThemeOfBlocks;
	/**
	 * Theme index of the loaded hill backgrounds, or -1 to force loadPreviewGraphics to decode
	 * them again.
	 */
	public int cashedThemeOfHills;
	/**
	 * Index into the crystal texture tables of the loaded crystalBlocks bitmap, or -1 to force a
	 * reload.
	 */
	public int cashedTextureCrystalIndex;

	/**
	 * Decode settings shared by every load. Options with inDensity 240 serve x6 drawables, and the
	 * "extra" ones with 320 serve x8 drawables; initBitmapResizing gives each a target density, so
	 * one decode both loads and scales an image.
	 */
	public BitmapFactory.Options palette565;
	public BitmapFactory.Options palette4444;
	public BitmapFactory.Options palette4444dither;
	public BitmapFactory.Options palette8888;
	public BitmapFactory.Options palette4444extra;
	public BitmapFactory.Options palette8888extra;
	public BitmapFactory.Options palette4444noZoom;
	public BitmapFactory.Options palette8888noZoom;
	public BitmapFactory.Options palette4444ditherExtra;

	/**
	 * The row is game.gameLayer (0 or 1) and the column is the block theme (0..2). Each of the
	 * eight block tables has this shape, in an x6 and an x8 version.
	 */
	public static final int[][] RES_TEXTURES_BOX_X6 = {
		{ R.drawable.objects_a_x6, R.drawable.objects_b_x6, R.drawable.objects_c_x6 },
		{ R.drawable.iobjects_a_x6, R.drawable.iobjects_b_x6, R.drawable.iobjects_c_x6 }
	};
	public static final int[][] RES_TEXTURES_SKY_X6 = {
		{ R.drawable.sky_a_x6, R.drawable.sky_b_x6, R.drawable.sky_c_x6 },
		{ R.drawable.isky_a_x6, R.drawable.isky_b_x6, R.drawable.isky_c_x6 }
	};
	public static final int[][] RES_TEXTURES_GRAVITY_X6 = {
		{ R.drawable.gravity_a_x6, R.drawable.gravity_b_x6, R.drawable.gravity_c_x6 },
		{ R.drawable.igravity_a_x6, R.drawable.igravity_b_x6, R.drawable.igravity_c_x6 }
	};
	public static final int[][] RES_TEXTURES_SOLID_X6 = {
		{ R.drawable.solid_a_x6, R.drawable.solid_b_x6, R.drawable.solid_c_x6 },
		{ R.drawable.isolid_a_x6, R.drawable.isolid_b_x6, R.drawable.isolid_c_x6 }
	};
	public static final int[][] RES_TEXTURES_BOX_X8 = {
		{ R.drawable.objects_a_x8, R.drawable.objects_b_x8, R.drawable.objects_c_x8 },
		{ R.drawable.iobjects_a_x8, R.drawable.iobjects_b_x8, R.drawable.iobjects_c_x8 }
	};
	public static final int[][] RES_TEXTURES_SKY_X8 = {
		{ R.drawable.sky_a_x8, R.drawable.sky_b_x8, R.drawable.sky_c_x8 },
		{ R.drawable.isky_a_x8, R.drawable.isky_b_x8, R.drawable.isky_c_x8 }
	};
	public static final int[][] RES_TEXTURES_GRAVITY_X8 = {
		{ R.drawable.gravity_a_x8, R.drawable.gravity_b_x8, R.drawable.gravity_c_x8 },
		{ R.drawable.igravity_a_x8, R.drawable.igravity_b_x8, R.drawable.igravity_c_x8 }
	};
	public static final int[][] RES_TEXTURES_SOLID_X8 = {
		{ R.drawable.solid_a_x8, R.drawable.solid_b_x8, R.drawable.solid_c_x8 },
		{ R.drawable.isolid_a_x8, R.drawable.isolid_b_x8, R.drawable.isolid_c_x8 }
	};
	/**
	 * Fifteen crystal textures, indexed by the crystal byte from the level header; any index
	 * outside 0..14 throws in loadPreviewGraphics.
	 */
	public static final int RES_TEXTURES_CRYSTAL_X6[] = {
		R.drawable.crystal_0_x6, R.drawable.crystal_1_x6, R.drawable.crystal_2_x6,
		R.drawable.crystal_3_x6, R.drawable.crystal_4_x6, R.drawable.crystal_5_x6,
		R.drawable.crystal_6_x6, R.drawable.crystal_7_x6, R.drawable.crystal_8_x6,
		R.drawable.crystal_9_x6, R.drawable.crystal_10_x6, R.drawable.crystal_11_x6,
		R.drawable.crystal_12_x6, R.drawable.crystal_13_x6, R.drawable.crystal_14_x6
	};
	public static final int RES_TEXTURES_CRYSTAL_X8[] = {
		R.drawable.crystal_0_x8, R.drawable.crystal_1_x8, R.drawable.crystal_2_x8,
		R.drawable.crystal_3_x8, R.drawable.crystal_4_x8, R.drawable.crystal_5_x8,
		R.drawable.crystal_6_x8, R.drawable.crystal_7_x8, R.drawable.crystal_8_x8,
		R.drawable.crystal_9_x8, R.drawable.crystal_10_x8, R.drawable.crystal_11_x8,
		R.drawable.crystal_12_x8, R.drawable.crystal_13_x8, R.drawable.crystal_14_x8
	};
	/**
	 * Five hill themes, indexed by themeOfHills from the level header (0..4). The BACKHILLS tables
	 * below use the same index for the farther background layer.
	 */
	public static final int RES_TEXTURES_HILLS_X6[] = {
		R.drawable.background0_a_x6, R.drawable.background0_b_x6, R.drawable.background0_c_x6,
		R.drawable.background0_d_x6, R.drawable.background0_e_x6
	};
	public static final int RES_TEXTURES_HILLS_X8[] = {
		R.drawable.background0_a_x8, R.drawable.background0_b_x8, R.drawable.background0_c_x8,
		R.drawable.background0_d_x8, R.drawable.background0_e_x8
	};
	public static final int RES_TEXTURES_BACKHILLS_X6[] = {
		R.drawable.background1_a_x6, R.drawable.background1_b_x6, R.drawable.background1_c_x6,
		R.drawable.background1_d_x6, R.drawable.background1_e_x6
	};
	public static final int RES_TEXTURES_BACKHILLS_X8[] = {
		R.drawable.background1_a_x8, R.drawable.background1_b_x8, R.drawable.background1_c_x8,
		R.drawable.background1_d_x8, R.drawable.background1_e_x8
	};

	/**
	 * Sets up every decode option once and then clears the cache keys. The keys start at -1, so
	 * the first texture load always decodes.
	 */
	public Loader(Graphics graphics, Game game) {
		this.graphics = graphics;
		this.game = game;
		// All the palette4444 variants use this ARGB_8888 config. They differ from the palette8888
		// options only in their inDither setting.
		Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
		palette565 = new BitmapFactory.Options();
		palette565.inPreferredConfig = Bitmap.Config.RGB_565;
		palette565.inDither = true;
		palette565.inDensity = 240;
		palette4444 = new BitmapFactory.Options();
		palette4444.inPreferredConfig = cfg;
		palette4444.inDither = false;
		palette4444.inDensity = 240;
		palette4444dither = new BitmapFactory.Options();
		palette4444dither.inPreferredConfig = cfg;
		palette4444dither.inDither = true;
		palette4444dither.inDensity = 240;
		palette8888 = new BitmapFactory.Options();
		palette8888.inPreferredConfig = Bitmap.Config.ARGB_8888;
		palette8888.inDensity = 240;
		palette8888extra = new BitmapFactory.Options();
		palette8888extra.inPreferredConfig = Bitmap.Config.ARGB_8888;
		palette8888extra.inDensity = 320;
		palette4444extra = new BitmapFactory.Options();
		palette4444extra.inPreferredConfig = cfg;
		palette4444extra.inDither = false;
		palette4444extra.inDensity = 320;
		palette4444ditherExtra = new BitmapFactory.Options();
		palette4444ditherExtra.inPreferredConfig = cfg;
		palette4444ditherExtra.inDither = true;
		palette4444ditherExtra.inDensity = 320;
		// The two noZoom options set no inDensity, and initBitmapResizing never changes them.
		// Bitmaps decoded with them therefore keep the platform's default density handling and
		// ignore game.zoom.
		palette8888noZoom = new BitmapFactory.Options();
		palette8888noZoom.inPreferredConfig = Bitmap.Config.ARGB_8888;
		palette4444noZoom = new BitmapFactory.Options();
		palette4444noZoom.inPreferredConfig = cfg;
		resetCashedIndexes();
	}

	/**
	 * Frees the only bitmap that loadBasicGraphics decodes; a null check guards the case where it
	 * was never loaded.
	 */
	public void clearBasicGraphics() {
		if (graphics.garnobex != null) {
			graphics.garnobex.recycle();
		}
	}

	public void clearSecondBasicGraphics() {
	}

	/**
	 * The three cached groups are cleared first, and this also sets their keys to -1, so the next
	 * level or preview load decodes them again. Each global bitmap is then recycled if present.
	 */
	public void clearGlobalGraphics() {
		clearLevelGraphics();
		clearHillGraphics();
		clearCrystallGraphics();
		if (graphics.player != null) {
			graphics.player.recycle();
		}
		if (graphics.joystick != null) {
			graphics.joystick.recycle();
		}
		if (graphics.teleport != null) {
			graphics.teleport.recycle();
		}
		if (graphics.crystalPlace != null) {
			graphics.crystalPlace.recycle();
		}
		if (graphics.crystalShadow != null) {
			graphics.crystalShadow.recycle();
		}
		if (graphics.coin != null) {
			graphics.coin.recycle();
		}
		if (graphics.coins != null) {
			graphics.coins.recycle();
		}
		if (graphics.textComplete != null) {
			graphics.textComplete.recycle();
		}
		if (graphics.lock != null) {
			graphics.lock.recycle();
		}
		if (graphics.android_2 != null) {
			graphics.android_2.recycle();
		}
		if (graphics.title != null) {
			graphics.title.recycle();
		}
		if (graphics.titleText != null) {
			graphics.titleText.recycle();
		}
		if (graphics.ozzed != null) {
			graphics.ozzed.recycle();
		}
		if (graphics.smallButtons != null) {
			graphics.smallButtons.recycle();
		}
		if (graphics.buttonGreen != null) {
			graphics.buttonGreen.recycle();
		}
		if (graphics.buttonOrange != null) {
			graphics.buttonOrange.recycle();
		}
		if (graphics.buttonOrangeLong != null) {
			graphics.buttonOrangeLong.recycle();
		}
		if (graphics.buttonOrangeXLong != null) {
			graphics.buttonOrangeXLong.recycle();
		}
		if (graphics.alphabet != null) {
			graphics.alphabet.recycle();
		}
		if (graphics.smallAlphabet != null) {
			graphics.smallAlphabet.recycle();
		}
		if (graphics.sea != null) {
			graphics.sea.recycle();
		}
		if (graphics.island != null) {
			graphics.island.recycle();
		}
		if (graphics.islandHills != null) {
			graphics.islandHills.recycle();
		}
		if (graphics.islandTrees != null) {
			graphics.islandTrees.recycle();
		}
		if (graphics.islandLevel != null) {
			graphics.islandLevel.recycle();
		}
		if (graphics.sides != null) {
			graphics.sides.recycle();
		}
		if (graphics.sidesAnimation != null) {
			graphics.sidesAnimation.recycle();
		}
		if (graphics.previewBlocks != null) {
			graphics.previewBlocks.recycle();
		}
		if (graphics.previewFrame != null) {
			graphics.previewFrame.recycle();
		}
		// Also tells the ads component to free its own images, so the whole game releases its
		// bitmaps through this one call.
		game.ads.myAds.clearAppImages();
		if (graphics.enemyBug != null) {
			graphics.enemyBug.recycle();
		}
		if (graphics.iEnemyBug != null) {
			graphics.iEnemyBug.recycle();
		}
		if (graphics.enemyLadyBug != null) {
			graphics.enemyLadyBug.recycle();
		}
		if (graphics.iEnemyLadyBug != null) {
			graphics.iEnemyLadyBug.recycle();
		}
		if (graphics.enemyWasp != null) {
			graphics.enemyWasp.recycle();
		}
		if (graphics.iEnemyWasp != null) {
			graphics.iEnemyWasp.recycle();
		}
		if (graphics.enemyScorpion != null) {
			graphics.enemyScorpion.recycle();
		}
		if (graphics.iEnemyScorpion != null) {
			graphics.iEnemyScorpion.recycle();
		}
		if (graphics.enemySpider != null) {
			graphics.enemySpider.recycle();
		}
		if (graphics.iEnemySpider != null) {
			graphics.iEnemySpider.recycle();
		}
		if (graphics.spiderWeb != null) {
			graphics.spiderWeb.recycle();
		}
		if (graphics.cloud0 != null) {
			graphics.cloud0.recycle();
		}
		if (graphics.cloud1 != null) {
			graphics.cloud1.recycle();
		}
		if (graphics.cloud2 != null) {
			graphics.cloud2.recycle();
		}
		if (graphics.cloud3 != null) {
			graphics.cloud3.recycle();
		}
		if (graphics.cloud4 != null) {
			graphics.cloud4.recycle();
		}
		if (graphics.healthBeaker != null) {
			graphics.healthBeaker.recycle();
		}
		if (graphics.magicBeaker != null) {
			graphics.magicBeaker.recycle();
		}
		if (graphics.powerBeaker != null) {
			graphics.powerBeaker.recycle();
		}
		if (graphics.healthLine != null) {
			graphics.healthLine.recycle();
		}
		if (graphics.improvementsFrame != null) {
			graphics.improvementsFrame.recycle();
		}
		if (graphics.improvementsText != null) {
			graphics.improvementsText.recycle();
		}
		if (graphics.iBackground0 != null) {
			graphics.iBackground0.recycle();
		}
		if (graphics.iBackground1 != null) {
			graphics.iBackground1.recycle();
		}
		if (graphics.iLight != null) {
			graphics.iLight.recycle();
		}
		if (graphics.iStars != null) {
			graphics.iStars.recycle();
		}
	}

	/**
	 * Setting the key to -1 is what makes loadLevelGraphics decode again; without it the key would
	 * still match and the recycled bitmaps would be reused.
	 */
	public void clearLevelGraphics() {
		if (graphics.gravityBlocks != null) {
			graphics.gravityBlocks.recycle();
		}
		if (graphics.solidBlocks != null) {
			graphics.solidBlocks.recycle();
		}
		if (graphics.skyBlocks != null) {
			graphics.skyBlocks.recycle();
		}
		if (graphics.boxBlocks != null) {
			graphics.boxBlocks.recycle();
		}
		cashedThemeOfBlocks = -1;
	}

	/**
	 * Resets cashedThemeOfHills so that loadPreviewGraphics reloads both hill layers on its next
	 * call.
	 */
	public void clearHillGraphics() {
		if (graphics.background0 != null) {
			graphics.background0.recycle();
		}
		if (graphics.background1 != null) {
			graphics.background1.recycle();
		}
		cashedThemeOfHills = -1;
	}

	/**
	 * Resets the crystal index so the next loadPreviewGraphics call decodes crystalBlocks again.
	 */
	public void clearCrystallGraphics() {
		if (graphics.crystalBlocks != null) {
			graphics.crystalBlocks.recycle();
		}
		cashedTextureCrystalIndex = -1;
	}

	public void clearLocalGraphics() {
	}

	public void clearOtherGraphics() {
	}

	// returns 8 when the block above or to the left is 8 or 10, otherwise 0
	public byte emptyOrBlackField(int layer, int x, int y) {
		// The x argument indexes columns and y indexes rows, so loadLevel passes (j, column, row).
		// loadLevel fills originalField in row-major order, so the cells above and to the left
		// already hold their final values. An 8 therefore spreads right and down through every
		// cell that is resolved by this method.
		if (y > 0) {
			byte b = game.originalField[layer][y - 1][x];
			if (b == 8 || b == 10) {
				return 8;
			}
		}
		if (x > 0) {
			byte b = game.originalField[layer][y][x - 1];
			if (b == 8 || b == 10) {
				return 8;
			}
		}
		return 0;
	}

	/**
	 * Zoom 0 returns early and keeps the previous targets. The x6 options scale by zoom/6 and the
	 * extra options by zoom/8, with the multiply done first. Zoom 4 gives 240*4/6 = 160 and
	 * 320*4/8 = 160, so x8 art decodes at half size. Zoom 6 gives 240, so x6 art decodes unscaled.
	 * Zoom 5 gives exactly 200.
	 */
	public void initBitmapResizing(int zoom) {
		if (zoom == 0) {
			return;
		}
		palette565.inTargetDensity = palette565.inDensity * zoom / 6;
		palette4444.inTargetDensity = palette4444.inDensity * zoom / 6;
		palette4444dither.inTargetDensity = palette4444dither.inDensity * zoom / 6;
		palette8888.inTargetDensity = palette8888.inDensity * zoom / 6;
		palette8888extra.inTargetDensity = palette8888extra.inDensity * zoom / 8;
		palette4444extra.inTargetDensity = palette4444extra.inDensity * zoom / 8;
	}

	/**
	 * Sets the zoom-based targets first, because the decode below reads palette8888's target
	 * density.
	 */
	public void loadBasicGraphics(Context context) {
		initBitmapResizing(game.zoom);
		graphics.garnobex = BitmapFactory.decodeResource(context.getResources(), R.drawable.garnobex, palette8888);
	}

	/**
	 * Only refreshes the target densities from game.zoom and decodes nothing.
	 */
	public void loadSecondBasicGraphics(Context context) {
		initBitmapResizing(game.zoom);
	}

	public void loadGlobalGraphics(Context context) {
		// hD is true at zoom 4 and above 6, and those zooms load the x8 drawables with the
		// 320-density options. Zoom 5 and 6 load the x6 drawables. A drawable that has only one
		// version uses the 240-density options at every zoom.
		boolean hD = game.zoom == 4 || game.zoom > 6;
		initBitmapResizing(game.zoom);
		graphics.player = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.player_x8 : R.drawable.player_x6),
				(hD ? palette8888extra : palette8888));
		graphics.joystick = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.joystick_x8 : R.drawable.joystick_x6),
				(hD ? palette4444extra : palette4444));
		graphics.teleport = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.teleport_x8 : R.drawable.teleport_x6),
				(hD ? palette4444extra : palette4444));
		graphics.crystalPlace = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.crystal_place,
				palette8888);
		graphics.crystalShadow = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.crystal_shadow_x8 : R.drawable.crystal_shadow_x6),
				(hD ? palette4444extra : palette4444));
		graphics.buttonOrange = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.button_orange,
				palette8888);
		graphics.buttonOrangeLong = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.button_orange_long,
				palette8888);
		graphics.buttonOrangeXLong = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.button_orange_xlong,
				palette8888);
		graphics.buttonGreen = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.button_green,
				palette8888);
		graphics.smallButtons = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.small_buttons_x8 : R.drawable.small_buttons_x6),
				(hD ? palette4444extra : palette4444));
		graphics.coin = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.coin_x8 : R.drawable.coin_x6),
				(hD ? palette4444extra : palette4444));
		graphics.coins = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.coins_x8 : R.drawable.coins_x6),
				(hD ? palette4444extra : palette4444));
		graphics.textComplete = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.text_complete_x8 : R.drawable.text_complete_x6),
				(hD ? palette4444extra : palette4444));
		graphics.lock = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.lock_x8 : R.drawable.lock_x6),
				(hD ? palette4444extra : palette4444));
		graphics.android_2 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.android_x8 : R.drawable.android_x6),
				(hD ? palette8888extra : palette8888));
		graphics.titleText = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.title_text,
				palette4444);
		graphics.ozzed = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ozzed_x8 : R.drawable.ozzed_x6),
				(hD ? palette8888extra : palette8888));
		graphics.alphabet = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.font_x8 : R.drawable.font_x6),
				(hD ? palette4444extra : palette4444));
		graphics.smallAlphabet = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.font_small_x8 : R.drawable.font_small_x6),
				(hD ? palette4444extra : palette4444));
		graphics.sides = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.sides_x8 : R.drawable.sides_x6),
				(hD ? palette8888extra : palette8888));
		// sidesAnimation uses palette4444noZoom, so it does not follow game.zoom even though an x6
		// and an x8 version exist.
		graphics.sidesAnimation = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.sides_animation_x8 : R.drawable.sides_animation_x6),
				palette4444noZoom);
		graphics.previewBlocks = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.preview,
				palette4444);
		graphics.previewFrame = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.frame_preview_x8 : R.drawable.frame_preview_x6),
				(hD ? palette4444extra : palette4444));
		graphics.island = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.map,
				palette4444);
		graphics.sea = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.sea,
				palette4444);
		graphics.islandHills = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.map_hills_x8 : R.drawable.map_hills_x6),
				(hD ? palette4444extra : palette4444));
		graphics.islandTrees = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.map_trees_x8 : R.drawable.map_trees_x6),
				(hD ? palette4444extra : palette4444));
		graphics.islandLevel = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.level_x8 : R.drawable.level_x6),
				(hD ? palette4444extra : palette4444));
		graphics.enemyBug = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.enemy_bug_x8 : R.drawable.enemy_bug_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iEnemyBug = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ienemy_bug_x8 : R.drawable.ienemy_bug_x6),
				(hD ? palette8888extra : palette8888));
		graphics.enemyLadyBug = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.enemy_ladybug_x8 : R.drawable.enemy_ladybug_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iEnemyLadyBug = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ienemy_ladybug_x8 : R.drawable.ienemy_ladybug_x6),
				(hD ? palette8888extra : palette8888));
		graphics.enemyWasp = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.enemy_wasp_x8 : R.drawable.enemy_wasp_x6),
				(hD ? palette4444extra : palette4444));
		graphics.iEnemyWasp = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ienemy_wasp_x8 : R.drawable.ienemy_wasp_x6),
				(hD ? palette4444extra : palette4444));
		graphics.enemyScorpion = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.enemy_scorpion_x8 : R.drawable.enemy_scorpion_x6),
				(hD ? palette4444extra : palette4444));
		graphics.iEnemyScorpion = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ienemy_scorpion_x8 : R.drawable.ienemy_scorpion_x6),
				(hD ? palette4444extra : palette4444));
		graphics.enemySpider = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.enemy_spider_x8 : R.drawable.enemy_spider_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iEnemySpider = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ienemy_spider_x8 : R.drawable.ienemy_spider_x6),
				(hD ? palette8888extra : palette8888));
		graphics.spiderWeb = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.web_x8 : R.drawable.web_x6),
				(hD ? palette8888extra : palette8888));
		graphics.cloud0 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.cloud0_x8 : R.drawable.cloud0_x6),
				(hD ? palette8888extra : palette8888));
		graphics.cloud1 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.cloud1_x8 : R.drawable.cloud1_x6),
				(hD ? palette8888extra : palette8888));
		graphics.cloud2 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.cloud2_x8 : R.drawable.cloud2_x6),
				(hD ? palette8888extra : palette8888));
		graphics.cloud3 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.cloud3_x8 : R.drawable.cloud3_x6),
				(hD ? palette8888extra : palette8888));
		graphics.cloud4 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.cloud4_x8 : R.drawable.cloud4_x6),
				(hD ? palette8888extra : palette8888));
		graphics.healthBeaker = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.health_beaker_x8 : R.drawable.health_beaker_x6),
				(hD ? palette8888extra : palette8888));
		graphics.magicBeaker = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.magic_beaker_x8 : R.drawable.magic_beaker_x6),
				(hD ? palette8888extra : palette8888));
		graphics.powerBeaker = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.power_beaker_x8 : R.drawable.power_beaker_x6),
				(hD ? palette8888extra : palette8888));
		graphics.healthLine = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.health_line_x8 : R.drawable.health_line_x6),
				(hD ? palette8888extra : palette8888));
		graphics.improvementsFrame = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.improvements_frame_x8 : R.drawable.improvements_frame_x6),
				(hD ? palette8888extra : palette8888));
		graphics.improvementsText = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.improvements_text_x8 : R.drawable.improvements_text_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iBackground0 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ibackground0_x8 : R.drawable.ibackground0_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iBackground1 = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ibackground1_x8 : R.drawable.ibackground1_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iLight = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.ilight_x8 : R.drawable.ilight_x6),
				(hD ? palette8888extra : palette8888));
		graphics.iStars = BitmapFactory.decodeResource(context.getResources(),
				(hD ? R.drawable.istars_x8 : R.drawable.istars_x6),
				(hD ? palette8888extra : palette8888));
		// The end image replaces the title when |gameMode| is 122 or 242. Every other mode,
		// including one with a negative sign, shows the normal title.
		loadTitle(context, (Math.abs(game.gameMode) == 122 || Math.abs(game.gameMode) == 242) == false);
	}

	/**
	 * The file holds a width byte and a height byte, then the tile bytes row by row, then a level
	 * count. Each level then has a 16-bit little-endian X and Y, a hill kind, a count of plain
	 * objects with their offsets, a tree kind, and a count of trees with their offsets.
	 */
	public void loadIsland(Context context, Game game) {
		byte i;
		try {
			InputStream is = context.getAssets().open("levels/main.map");
			DataInputStream ds = new DataInputStream(is);
			try {
				// readByte is signed, so a dimension byte of 128 or more gives a negative size and
				// reads no tiles.
				game.islandWidth = ds.readByte();
				game.islandHeight = ds.readByte();
				for (int j = 0; j < game.islandHeight; j++) {
					for (i = 0; i < game.islandWidth; i++) {
						game.island[j][i] = ds.readByte();
					}
				}
				game.levelsCount = ds.readByte();
				for (int levelIndex = 0; levelIndex < game.levelsCount; levelIndex++) {
					// The low byte comes first. For example, bytes 16 and 1 give 16 + 256 = 272,
					// and 272 * 20 = 5440 map units.
					game.islandLevelX[levelIndex] = (ds.readUnsignedByte() + ds.readUnsignedByte() * 256) * 20;
					game.islandLevelY[levelIndex] = (ds.readUnsignedByte() + ds.readUnsignedByte() * 256) * 20;
					game.islandHillKinds[levelIndex] = ds.readByte();
					game.islandObjectsCount[levelIndex] = ds.readByte();
					for (i = 0; i < game.islandObjectsCount[levelIndex]; i++) {
						// An offset is a signed byte in cells, scaled by 20 and added to the
						// level's position. An offset of -3 on a level at 5440 gives 5380.
						game.islandObjectX[levelIndex][i] = ds.readByte() * 20 + game.islandLevelX[levelIndex];
						game.islandObjectY[levelIndex][i] = ds.readByte() * 20 + game.islandLevelY[levelIndex];
						game.islandObjectIsTree[levelIndex][i] = false;
					}
					game.islandTreeKinds[levelIndex] = ds.readByte();
					// The tree count is added to the plain-object count, and the loop below
					// continues from the current value of i. The trees are therefore stored after
					// the plain objects in the same arrays.
					game.islandObjectsCount[levelIndex] += ds.readByte();
					for (; i < game.islandObjectsCount[levelIndex]; i++) {
						game.islandObjectX[levelIndex][i] = ds.readByte() * 20 + game.islandLevelX[levelIndex];
						game.islandObjectY[levelIndex][i] = ds.readByte() * 20 + game.islandLevelY[levelIndex];
						game.islandObjectIsTree[levelIndex][i] = true;
					}
					// sort objects by Y so they are drawn back to front
					for (byte k = 0; k < game.islandObjectsCount[levelIndex] - 1; k++) {
						for (byte ki = (byte)(k + 1); ki < game.islandObjectsCount[levelIndex]; ki++) {
							// X, Y and the tree flag are swapped together, so each object keeps
							// its own position and kind. The test is a strict greater-than, so
							// objects with equal Y are never swapped with each other.
							if (game.islandObjectY[levelIndex][k] > game.islandObjectY[levelIndex][ki]) {
								int tmp = game.islandObjectY[levelIndex][k];
								game.islandObjectY[levelIndex][k] = game.islandObjectY[levelIndex][ki];
								game.islandObjectY[levelIndex][ki] = tmp;
								tmp = game.islandObjectX[levelIndex][k];
								game.islandObjectX[levelIndex][k] = game.islandObjectX[levelIndex][ki];
								game.islandObjectX[levelIndex][ki] = tmp;
								boolean bool = game.islandObjectIsTree[levelIndex][k];
								game.islandObjectIsTree[levelIndex][k] = game.islandObjectIsTree[levelIndex][ki];
								game.islandObjectIsTree[levelIndex][ki] = bool;
							}
						}
					}
				}
			} catch (java.io.IOException ioe) {
			}
			// An IOException during parsing is ignored. The fields read so far stay in game, and
			// the rest keep their earlier values. Errors from open or close fall to the outer
			// catch.
			ds.close();
			is.close();
		} catch (java.io.IOException ioe) {
		}
	}

	/**
	 * lvl picks the file levels/<lvl>.lvl and startLayer (0 or 1) is the layer the player starts on.
	 * The header is 11 bytes, followed by two run-length-encoded layers. Decoding fills
	 * game.field, and originalField and the entity lists are then rebuilt from it.
	 */
	public void loadLevel(Context context, int lvl, int startLayer) {
		int x, y;
		int field_width, field_height, runSize;
		byte elem = 0, fieldElem;
		int elemCode;
		try {
			// The level number is the file name. For example, lvl 3 opens levels/3.lvl.
			InputStream is = context.getAssets().open("levels/" + lvl + ".lvl");
			try {
				// The header is eleven single bytes: the size, two theme indexes, two RGB sky
				// colours for the two layers, and the crystal texture index. Each read returns
				// 0..255, or -1 at the end of the stream.
				game.fieldWidth = is.read();
				game.fieldHeight = is.read();
				game.themeOfBlocks = is.read();
				game.themeOfHills = is.read();
				game.skyColorR = is.read();
				game.skyColorG = is.read();
				game.skyColorB = is.read();
				game.iSkyColorR = is.read();
				game.iSkyColorG = is.read();
				game.iSkyColorB = is.read();
				game.textureCrystalIndex = is.read();
				field_width = game.fieldWidth;
				field_height = game.fieldHeight;
				// each layer is run-length encoded: codes below 80 are blocks, others repeat the last block
				for (int j = 0; j < 2; j++) {
					// Here x counts rows and y counts columns, although the names suggest the
					// opposite. elem starts at -128, so a run that appears before any literal
					// repeats -128.
					x = y = 0;
					elem = -128;
					do {
						elemCode = is.read();
						if (elemCode < 80) {
							// A literal code c in 0..79 is stored as c - 128, which gives
							// -128..-49. For example, 41 becomes -87. At the end of the stream
							// read() returns -1, which also takes this branch and stores (byte)
							// -129 = 127.
							elem = (byte) (elemCode - 128);
							game.field[j][x][y] = elem;
							y++;
							if (y == field_width) {
								x++;
								y = 0;
							}
						} else {
							// A run code repeats the last literal (code - 78) times. Code 80 gives
							// 2 copies, and code 95 gives 17.
							runSize = elemCode - 80 + 2;
							for (int k = 0; k < runSize; k++) {
								game.field[j][x][y] = elem;
								y++;
								if (y == field_width) {
									x++;
									y = 0;
								}
							}
						}
					} while (x < field_height);
				}
			} catch (IOException ioe) {
			}
			// Read errors are ignored, and the steps below still run on whatever game.field holds.
			is.close();
		} catch (IOException ioe) {
		}
		// -1 marks a layer where no crystal cell has been found yet; the tile-mapping pass below
		// depends on this value to detect the first crystal cell.
		game.crystalStartX[0] = -1;
		game.crystalStartY[0] = -1;
		game.crystalStartX[1] = -1;
		game.crystalStartY[1] = -1;
		// The entity and effect lists are emptied here, because the mapping pass below adds
		// enemies and bonuses again.
		game.enemies.clear();
		game.bonuses.clear();
		game.boxes.clear();
		game.bricksExplosion.clear();
		game.waterExplosion.clear();
		game.downLogs.clear();

		// The first pass counts and the second fills, so each help-plate array is sized exactly. A
		// column is scanned from the bottom and counted at most once, stopping at its lowest plate
		// code. Both passes run before the plate rewrites below, so columns whose plates are later
		// hidden are still listed.
		int plCount = 0, plCountI = 0;
		game.helpPlatesPositions = null;
		game.iHelpPlatesPositions = null;
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < game.fieldWidth; i++) {
				for (int k = game.fieldHeight - 1; k >= 0; k--) {
					fieldElem = game.field[j][k][i];
					if (fieldElem == -85 || fieldElem == -78 || fieldElem == -77 || fieldElem == -79) {
						if (j == 0) {
							plCount++;
						} else {
							plCountI++;
						}
						break;
					}
				}
			}
		}
		game.helpPlatesPositions = new int[plCount];
		game.iHelpPlatesPositions = new int[plCountI];
		// -1 means no rate plate is shown on that layer; the stacked-plate pass sets the column
		// when one is kept.
		game.ratePlateX = -1;
		game.iRatePlateX = -1;
		plCount = 0;
		plCountI = 0;
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < game.fieldWidth; i++) {
				for (int k = game.fieldHeight - 1; k >= 0; k--) {
					fieldElem = game.field[j][k][i];
					if (fieldElem == -85 || fieldElem == -78 || fieldElem == -77 || fieldElem == -79) {
						if (j == 0) {
							game.helpPlatesPositions[plCount] = i;
							plCount++;
						} else {
							game.iHelpPlatesPositions[plCountI] = i;
							plCountI++;
						}
						break;
					}
				}
			}
		}
		field_width = game.fieldWidth;
		field_height = game.fieldHeight;

		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < field_width; i++) {
				for (int k = field_height - 1; k >= 0; k--) {
					elem = game.field[j][k][i];
					// Each column is scanned from the bottom up, so a -79 is handled before the
					// cell above it. When that cell is another plate, it is already rewritten to
					// -88 by the time the loop reaches it.
					if (elem == -79) {
						// (startLayer*2-1)*lvl is -lvl on layer 0 and +lvl on layer 1. The test
						// therefore matches when lastCompletedLevel is lvl (startLayer 0) or -lvl
						// (startLayer 1), and in that case every stacked plate in the column is
						// hidden (-88).
						if ((startLayer * 2 - 1) * lvl != -game.lastCompletedLevel) {
							// In this case the -79 becomes a visible plate (-85). The cell above
							// then decides the outcome. A second -79 is hidden, and the lower
							// plate stays visible only with ads enabled on the start layer. A -77
							// above is hidden, and the lower plate stays visible as the rate plate
							// only on the start layer of an unrated game with a network
							// connection.
							game.field[j][k][i] = -85;
							if (k > 0) {
								elem = game.field[j][k - 1][i];
								if (elem == -79) {
									game.field[j][k - 1][i] = -88;
									if (game.ads.adsEnabled && j == startLayer) {
										game.field[j][k][i] = -85;
									} else {
										game.field[j][k][i] = -88;
									}
								} else if (elem == -77) {
									game.field[j][k - 1][i] = -88;
									if (game.gameIsRated == false && j == startLayer && Ads.isInternetConnectionEnabled(context)) {
										game.field[j][k][i] = -85;
										if (j == 0) {
											game.ratePlateX = i;
										} else {
											game.iRatePlateX = i;
										}
									} else {
										game.field[j][k][i] = -88;
									}
								}
							}
						} else {
							// In the matching case the plate is hidden, and so is any plate code
							// directly above it.
							game.field[j][k][i] = -88;
							if (k > 0) {
								elem = game.field[j][k - 1][i];
								if (elem == -79 || elem == -85 || elem == -78 || elem == -77) {
									game.field[j][k - 1][i] = -88;
								}
							}
						}
					}
				}
			}
		}

		// Only plates still coded -78 or -77 are handled here. A -78 shows only when play starts
		// on layer 0 and a -77 only when it starts on layer 1; the other is hidden as -88. A -77
		// that sat above a -79 was already hidden by the previous pass.
		for (int j = 0; j < 2; j++) {
			for (x = 0; x < field_height; x++) {
				for (y = 0; y < field_width; y++) {
					elem = game.field[j][x][y];
					if (elem == -78) {
						if (startLayer == 0) {
							game.field[j][x][y] = -85;
						} else {
							game.field[j][x][y] = -88;
						}
					} else if (elem == -77) {
						if (startLayer == 1) {
							game.field[j][x][y] = -85;
						} else {
							game.field[j][x][y] = -88;
						}
					}
				}
			}
		}

		// Maps raw codes to tile values in originalField. Codes up to -112 become background (0 or
		// 8). In -111..-89, -109, -110 and -111 map to -61, -62 and -63, and the rest add 51, so
		// -108 gives -57. Codes -76..-69 add 44 and give -32..-25. Codes -88..-77 add 88 and give
		// 0..11, so the hidden plate -88 becomes 0. Codes from -68 up are markers.
		for (int j = 0; j < 2; j++) {
			for (x = 0; x < field_height; x++) {
				for (y = 0; y < field_width; y++) {
					elemCode = game.field[j][x][y];
					if (elemCode <= -112) {
						elem = emptyOrBlackField(j, y, x);
					} else if (elemCode >= -111 && elemCode <= -89) {
						if (elemCode == -109) {
							elem = -61;
						} else if (elemCode == -110) {
							elem = -62;
						} else if (elemCode == -111) {
							elem = -63;
						} else {
							elem = (byte) (elemCode + 111 - 64 + 4);
						}
					} else if (elemCode >= -76 && elemCode <= -69) {
						elem = (byte) (elemCode + 76 - 32);
					} else if (elemCode >= -88 && elemCode <= -77) {
						elem = (byte) (elemCode + 88 + 0);
					} else if (elemCode >= -68) {
						// A marker cell starts as background, and only the cases below replace it
						// with another tile. Enemy, player and crystal cells therefore keep the
						// background value.
						elem = emptyOrBlackField(j, y, x);
						if (elemCode == -67) {
							// The first crystal cell in scan order becomes the top-left start.
							// Only layer 0 sets the width and height, as the extent from that
							// start. For example, crystal cells from row 4, column 10 to row 6,
							// column 12 give width 3 and height 3. Both layers share these two
							// values.
							if (game.crystalStartX[j] == -1) {
								game.crystalStartX[j] = y;
								game.crystalStartY[j] = x;
								if (j == 0) {
									game.crystalWidth = 1;
									game.crystalHeight = 1;
								}
							}
							if (j == 0) {
								if (y > game.crystalStartX[j]) {
									game.crystalWidth = y - game.crystalStartX[j] + 1;
								}
								if (x > game.crystalStartY[j]) {
									game.crystalHeight = x - game.crystalStartY[j] + 1;
								}
							}
						} else if (elemCode == -68) {
							if (j == startLayer) {
								// Each cell is 600 units wide. The player starts at the centre of
								// the column and at the bottom of the row, so column 5, row 3
								// gives (3300, 2400). Only the start layer places the player.
								game.player.reset(y * 600 + 300, x * 600 + 600, game.screenWidth, game.themeOfBlocks);
							}
						} else if (j == 0 && elemCode == -53) {
							// Enemy markers count only on layer 0, and codes -53..-49 give enemy
							// kinds 5, 4, 3, 1 and 2. On layer 1 these codes fall through and
							// leave plain background.
							game.enemies.add(new Enemy(y, x, 5));
						} else if (j == 0 && elemCode == -52) {
							game.enemies.add(new Enemy(y, x, 4));
						} else if (j == 0 && elemCode == -51) {
							game.enemies.add(new Enemy(y, x, 3));
						} else if (j == 0 && elemCode == -50) {
							game.enemies.add(new Enemy(y, x, 1));
						} else if (j == 0 && elemCode == -49) {
							game.enemies.add(new Enemy(y, x, 2));
						} else if (elemCode == -64) {
							elem = emptyOrBlackField(j, y, x);
							game.bonuses.add(new Bonus(j, y, x, 0));
						} else if (elemCode == -63) {
							elem = emptyOrBlackField(j, y, x);
							game.bonuses.add(new Bonus(j, y, x, 2));
						} else if (elemCode == -62) {
							// A -62 marker becomes tile 9 on open background and 10 where the
							// background is 8. Tile 10 then counts as dark background for the
							// cells to its right and below.
							elem = (byte) (emptyOrBlackField(j, y, x) == 0 ? 9 : 10);
						} else if (elemCode == -61) {
							elem = emptyOrBlackField(j, y, x);
						} else if (elemCode == -65) {
							elem = emptyOrBlackField(j, y, x);
							game.bonuses.add(new Bonus(j, y, x, 1));
						} else if (elemCode == -66) {
							// Marker -66 picks tile 31 on open background and 30 on dark
							// background.
							elem = (byte) (emptyOrBlackField(j, y, x) == 0 ? 31 : 30);
						}
					} else {
						elem = 0;
					}
					game.originalField[j][x][y] = elem;
				}
			}
			// The crystal start is moved from the top row to the bottom row: with a start row of 4
			// and a height of 3, it becomes 6. The height comes from layer 0 even for layer 1.
			if (game.crystalStartX[j] > -1) {
				game.crystalStartY[j] = game.crystalStartY[j] + game.crystalHeight - 1;
			}
		}
		// Single -61 cells become brick pieces by neighbour: -59 for a middle piece, -58 when only
		// the left neighbour is a brick, -60 when only the right one is, and -61 when alone.
		// Neighbours already rewritten still fall in -61..-58, so the result does not depend on
		// scan order.
		for (int j = 0; j < 2; j++) {
			for (x = 0; x < field_height; x++) {
				for (y = 0; y < field_width; y++) {
					if (game.originalField[j][x][y] == -61) {
						boolean leftIsBrick = game.getIntOriginalBlock(j, y - 1, x) >= -61 && game.getIntOriginalBlock(j, y - 1, x) <= -58;
						boolean rightIsBrick = game.getIntOriginalBlock(j, y + 1, x) >= -61 && game.getIntOriginalBlock(j, y + 1, x) <= -58;
						byte brick = 0;
						if (leftIsBrick && rightIsBrick) {
							brick = -59;
						} else if (leftIsBrick) {
							brick = -58;
						} else if (rightIsBrick) {
							brick = -60;
						} else {
							brick = -61;
						}
						game.originalField[j][x][y] = brick;
					}
				}
			}
		}
		// game.field takes the tile values for every code above -112. Background codes are handled
		// differently: -128..-117 keep their value, and -116..-112 add 20 to become -96..-92. So
		// field and originalField differ only on background cells.
		for (int j = 0; j < 2; j++) {
			for (x = 0; x < field_height; x++) {
				for (y = 0; y < field_width; y++) {
					elemCode = game.field[j][x][y];
					if (elemCode > -112) {
						elem = game.originalField[j][x][y];
					} else {
						if (elemCode >= -128 && elemCode <= -117) {
							elem = (byte) (elemCode + 128 - 128);
						} else if (elemCode >= -116 && elemCode <= -112) {
							elem = (byte) (elemCode + 116 - 96);
						} else {
							elem = 0;
						}
					}
					game.field[j][x][y] = elem;
				}
			}
		}

		// loadLevelGraphics picks its texture row from game.gameLayer, which is set here, so the
		// level must be loaded before its graphics.
		game.gameLayer = startLayer;
		game.startLayer = startLayer;
		// Uses the bottom-row start of the start layer and the crystal width from layer 0. On a
		// layer with no crystal, both coordinates stay -1.
		game.crystalPlace.reset(game.crystalStartX[startLayer], game.crystalStartY[startLayer], game.crystalWidth);
		for (int j = 0; j < game.enemies.size(); j++) {
			// Each enemy starts out facing the player's side, based on comparing their x values.
			game.enemies.get(j).directionIsRight = game.player.x > game.enemies.get(j).x;
		}
		game.invertAllEnemies(startLayer == 0);

		// skyHeight is the field height in units, at 600 per cell. The cloud and star rows below
		// are spread over a quarter of the sky above the screen.
		game.horizontHeight = 2000;
		game.horizontRepeatWidth = 4440;
		int skyHeight = game.fieldHeight * 600;
		// One cloud for every 10 columns, plus 2, and at most 32. A width of 100 gives 12, and a
		// width of 400 would give 42, which is capped to 32.
		game.cloudsCount = game.fieldWidth / 10 + 2;
		if (game.cloudsCount > 32) {
			game.cloudsCount = 32;
		}
		for (int j = 0; j < game.cloudsCount; j++) {
			// The texture index is random in 0..4. When it equals the previous cloud's index it
			// moves to the next one modulo 5, so two neighbouring clouds never share a texture.
			game.cloudTextureIndex[j] = (int)(5.0d * Math.random());
			if (j > 0) {
				if (game.cloudTextureIndex[j] == game.cloudTextureIndex[j - 1]) {
					game.cloudTextureIndex[j] = (game.cloudTextureIndex[j - 1] + 1) % 5;
				}
			}
			// The clouds are spread evenly, at (j + 0.5) / count, across the screen width plus one
			// eighth of the rest of the level, each shifted randomly by up to 500 units either
			// way. The result is then rounded toward zero to a multiple of 60.
			game.cloudX[j] = (int)(Math.random() * 1000.0d - 500.0d + (j * 1.0f + 0.5f) / game.cloudsCount * (game.screenWidth + (game.fieldWidth * 600 - game.screenWidth) * 0.125f));
			// The height is random, from 300 up to 300 plus the screen height and a quarter of the
			// hidden sky, less the horizon and 1000 more. It is then rounded to a multiple of 60.
			game.cloudY[j] = (int)(Math.random() * (game.screenHeight + (skyHeight - game.screenHeight) / 4 - game.horizontHeight - 1000) + 300);
			game.cloudX[j] = game.cloudX[j] / 60 * 60;
			game.cloudY[j] = game.cloudY[j] / 60 * 60;
		}
		// The star count grows with the level area and is capped at 64. A 40 x 10 level gives 40 *
		// 14 / 24 + 10 = 33. A 100 x 20 level gives 110, capped to 64.
		game.iStarsCount = game.fieldWidth * (game.fieldHeight + 4) / 24 + 10;
		if (game.iStarsCount > 64) {
			game.iStarsCount = 64;
		}
		for (int j = 0; j < game.iStarsCount; j++) {
			// Stars use the same even spread as the clouds, with a random shift of up to 600 units
			// and rounding to a multiple of 60.
			game.iStarX[j] = (int)(Math.random() * 1200.0d - 600.0d + (j * 1.0f + 0.5f) / game.iStarsCount * (game.screenWidth + (game.fieldWidth * 600 - game.screenWidth) * 0.125f));
			game.iStarY[j] = (int)(Math.random() * (game.screenHeight + (skyHeight - game.screenHeight) / 4 - 1900 - 1000) + 200);
			game.iStarX[j] = game.iStarX[j] / 60 * 60;
			game.iStarY[j] = game.iStarY[j] / 60 * 60;
		}

		// hill positions are pseudo-random but stable for a given level size
		x = 0;
		y = 0;
		// One hill for every 8 columns, plus 2, and at most 32. The positions use no random
		// numbers, so the same level size always gives the same hills.
		game.hillsCount = game.fieldWidth / 8 + 2;
		if (game.hillsCount > 32) {
			game.hillsCount = 32;
		}
		for (int j = 0; j < game.hillsCount; j++) {
			// Each step feeds the previous x back in. The sum inside is never negative, so x
			// always falls in -750..749, and it is then added to an even spread over the screen
			// width plus half the rest of the level.
			x = (game.fieldWidth * 7 + j + game.fieldHeight * 4 + x + 750) * 317 % 1500 - 750;
			game.hillX[j] = (int) (x + (j * 1.0f + 0.5f) / game.hillsCount * (game.screenWidth + (game.fieldWidth * 600 - game.screenWidth) * 0.5f));
			// y also chains on its previous value and stays in 0..399, since every term inside is
			// non-negative.
			y = (x + 750 + y + game.fieldHeight * 13 + game.fieldWidth * 11) * 119 % 400;
			game.hillY[j] = y;
		}
		for (byte j = 0; j < game.hillsCount; j++) {
			// Swaps pairs of hillX values, choosing the slots from hillX and hillY modulo the
			// count. This mixes the order of the positions while each hillY stays in its slot.
			byte i = (byte)(game.hillX[j] % game.hillsCount);
			byte k = (byte)(game.hillY[j] % game.hillsCount);
			if (i != k) {
				int tmp = game.hillX[i];
				game.hillX[i] = game.hillX[k];
				game.hillX[k] = tmp;
			}
		}

		x = 0;
		y = 0;
		// The dalek count is one for every 7 columns plus 2, at most 32. The formulas below have
		// the same chained shape as the hills, with x in -850..849 and y in 0..1799.
		game.daleksCount = game.fieldWidth / 7 + 2;
		if (game.daleksCount > 32) {
			game.daleksCount = 32;
		}
		// Reads the help plate text for game.level.
		loadTextPlate(context, game);
		for (int j = 0; j < game.daleksCount; j++) {
			x = (game.fieldWidth * 9 + j + game.fieldHeight * 11 + x + 750) * 271 % 1700 - 850;
			game.dalekX[j] = (int) (x + (j * 1.0f + 0.5f) / game.daleksCount * (game.screenWidth + (game.fieldWidth * 600 - game.screenWidth) * 0.5f));
			y = (x + 750 + y + game.fieldHeight * 7 + game.fieldWidth * 5) * 323 % 1800;
			game.dalekY[j] = y;
		}

		// Layer 0 cycles through tracks 0, 1 and 2 with each level, and layer 1 alternates between
		// 3 and 4. Level 1 gives 0 and 3, and level 4 gives 0 and 4. Java's remainder makes lvl 0
		// give -1 and 2.
		game.musicIndex = (lvl - 1) % 3;
		game.iMusicIndex = ((lvl - 1) % 2) + 3;
		game.resetGameMusic(context);

		game.levelCoins = 0;
		// Every level starts with these base values before the improvements below are added.
		game.player.health = 50;
		game.player.magic = 0;
		boolean save = false;
		// An enabled improvement adds 50, uses up one stored count (never going below zero), and
		// is switched off. Power is copied to the player, but powerImprovementEnabled stays set,
		// so the next loadLevel uses up another power count.
		if (game.healthImprovementEnabled) {
			game.player.health += 50;
			if (game.healthImprovementsCount > 0) {
				game.healthImprovementsCount--;
			}
			game.healthImprovementEnabled = false;
			save = true;
		}
		if (game.magicImprovementEnabled) {
			game.player.magic += 50;
			if (game.magicImprovementsCount > 0) {
				game.magicImprovementsCount--;
			}
			game.magicImprovementEnabled = false;
			save = true;
		}
		game.player.powerEnabled = game.powerImprovementEnabled;
		if (game.powerImprovementEnabled) {
			if (game.powerImprovementsCount > 0) {
				game.powerImprovementsCount--;
			}
			save = true;
		}
		// Progress is written only when a stored count may have changed, which avoids a commit on
		// every level load.
		if (save) {
			saveLevelState(context);
		}
	}

	/**
	 * Loads the hill and crystal textures first, then the four block textures, but only when the
	 * key changes. Layer 1 with theme 2 stores 12; a later call with layer 1 and theme 2 finds 12
	 * % 10 = 2 and 12 / 10 = 1 and decodes nothing.
	 */
	public void loadLevelGraphics(Context context, int layer, int themeOfBlocks, int themeOfHills, int textureCrystal) {
		boolean hD = game.zoom == 4 || game.zoom > 6;
		initBitmapResizing(game.zoom);
		loadPreviewGraphics(context, themeOfHills, textureCrystal);
		// The key is layer*10 + theme, so the theme must stay below 10. The reset value -1
		// gives -1 % 10 = -1, which never matches and so always reloads.
		if (cashedThemeOfBlocks % 10 != themeOfBlocks || cashedThemeOfBlocks / 10 != layer) {
			// Recycles the old block textures and sets the key to -1 before the new key is
			// written. The key is therefore set before any decode, even if a decode fails.
			clearLevelGraphics();
			cashedThemeOfBlocks = (layer * 10) + themeOfBlocks;
			// Textures are picked from the row for the current gameLayer (0 or 1), and the column
			// is themeOfBlocks (0..2).
			graphics.gravityBlocks = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_GRAVITY_X8[game.gameLayer][themeOfBlocks] : RES_TEXTURES_GRAVITY_X6[game.gameLayer][themeOfBlocks]),
					(hD ? palette8888extra : palette8888));
			graphics.solidBlocks = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_SOLID_X8[game.gameLayer][themeOfBlocks] : RES_TEXTURES_SOLID_X6[game.gameLayer][themeOfBlocks]),
					(hD ? palette8888extra : palette8888));
			graphics.skyBlocks = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_SKY_X8[game.gameLayer][themeOfBlocks] : RES_TEXTURES_SKY_X6[game.gameLayer][themeOfBlocks]),
					(hD ? palette8888extra : palette8888));
			graphics.boxBlocks = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_BOX_X8[game.gameLayer][themeOfBlocks] : RES_TEXTURES_BOX_X6[game.gameLayer][themeOfBlocks]),
					(hD ? palette8888extra : palette8888));
		}
	}

	/**
	 * The hill and crystal textures are cached separately, so a change of hill theme does not
	 * reload the crystal, and the other way round.
	 */
	public void loadPreviewGraphics(Context context, int themeOfHills, int textureCrystal) {
		boolean hD = game.zoom == 4 || game.zoom > 6;
		initBitmapResizing(game.zoom);
		// An index outside 0..4 for the hills, or 0..14 for the crystal, throws here, after the
		// old bitmaps have been recycled.
		if (cashedThemeOfHills != themeOfHills) {
			clearHillGraphics();
			cashedThemeOfHills = themeOfHills;
			graphics.background0 = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_HILLS_X8[themeOfHills] : RES_TEXTURES_HILLS_X6[themeOfHills]),
					(hD ? palette8888extra : palette8888));
			graphics.background1 = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_BACKHILLS_X8[themeOfHills] : RES_TEXTURES_BACKHILLS_X6[themeOfHills]),
					(hD ? palette8888extra : palette8888));
		}
		if (cashedTextureCrystalIndex != textureCrystal) {
			clearCrystallGraphics();
			cashedTextureCrystalIndex = textureCrystal;
			graphics.crystalBlocks = BitmapFactory.decodeResource(context.getResources(),
					(hD ? RES_TEXTURES_CRYSTAL_X8[textureCrystal] : RES_TEXTURES_CRYSTAL_X6[textureCrystal]),
					(hD ? palette8888extra : palette8888));
		}
	}

	public void loadLocalGraphics(Context context) {
	}

	/**
	 * Reads the same file format as loadLevel but keeps no tiles. It only counts water (-87, -86),
	 * trees (-84) and mushrooms (-83) on each layer to set the preview flags. It also overwrites
	 * the game's size, theme, sky and crystal fields with this level's header.
	 */
	public void loadPreviewLevel(Context context, int lvl) {
		int field_width, field_height;
		int elem = 0;
		int elemCode;
		int runSize;
		int[] waterCount = new int[] {0, 0};
		int[] treesCount = new int[] {0, 0};
		int[] mushroomsCount = new int[] {0, 0};
		try {
			int x, y;
			InputStream is = context.getAssets().open("levels/" + lvl + ".lvl");
			try {
				game.fieldWidth = is.read();
				game.fieldHeight = is.read();
				game.themeOfBlocks = is.read();
				game.themeOfHills = is.read();
				game.skyColorR = is.read();
				game.skyColorG = is.read();
				game.skyColorB = is.read();
				game.iSkyColorR = is.read();
				game.iSkyColorG = is.read();
				game.iSkyColorB = is.read();
				game.textureCrystalIndex = is.read();
				field_width = game.fieldWidth;
				field_height = game.fieldHeight;
				for (int j = 0; j < 2; j++) {
					x = y = 0;
					elem = -128;
					do {
						elemCode = is.read();
						if (elemCode < 80) {
							elem = elemCode - 128;
							if (elem != -87 && elem != -86) {
								if (elem == -84) {
									treesCount[j]++;
								} else if (elem == -83) {
									mushroomsCount[j]++;
								}
							} else {
								waterCount[j]++;
							}
							y++;
							if (y == field_width) {
								x++;
								y = 0;
							}
						} else {
							// A run counts the last literal once for each repeated cell, so 17
							// repeated water cells add 17 to the water count.
							runSize = elemCode - 80 + 2;
							for (int k = 0; k < runSize; k++) {
								y++;
								if (elem != -87 && elem != -86) {
									if (elem == -84) {
										treesCount[j]++;
									} else if (elem == -83) {
										mushroomsCount[j]++;
									}
								} else {
									waterCount[j]++;
								}
								if (y == field_width) {
									x++;
									y = 0;
								}
							}
						}
					} while (x < field_height);
					
					game.previewWaterEnabled[j] = waterCount[j] >= 5;
					game.previewMushroomsEnabled[j] = mushroomsCount[j] >= 5;
					// Trees are enabled only with at least 7 tree cells on a layer where mushrooms
					// are not enabled. Five mushrooms therefore hide any number of trees.
					game.previewTreesEnabled[j] = game.previewMushroomsEnabled[j] || treesCount[j] < 7 ? false : true;
				}
			} catch (IOException ioe) {
			}
			// A read error is ignored. The preview flags for a layer are set only after that layer
			// is read completely.
			is.close();
		} catch (IOException ioe) {
		}
	}

	public void loadOptions(Context context) {
		// Mode 0 is the private mode. Every missing key falls back to the default given in the
		// call.
		SharedPreferences myPrefs = context.getSharedPreferences("com.garnobex.parallelworlds.storage", 0);
		game.graphicIsHigh = myPrefs.getBoolean("delail", true);
		// The zoom default is true when bigZoom is 6 or less or when zoomLimit is set.
		game.graphicIsBig = myPrefs.getBoolean("zoom", game.bigZoom <= 6 || game.zoomLimit);
		game.improvements.freeGameIsRated = myPrefs.getBoolean("rated", false);
		game.improvements.freeTellAFriendCompleted = myPrefs.getBoolean("shared", false);
		game.improvements.freeMoreGamesInstalled = myPrefs.getBoolean("games", false);
		game.improvements.freeVideoWatched = myPrefs.getBoolean("youtube", false);
		game.sound.musicEnable = myPrefs.getBoolean("music", true);
		game.sound.soundEnable = myPrefs.getBoolean("sound", true);
		game.language = myPrefs.getInt("lang", -1);
		// The "rated" key fills both freeGameIsRated and gameIsRated. Because saveOptions writes
		// gameIsRated last, the two flags are always equal after a reload.
		game.gameIsRated = myPrefs.getBoolean("rated", false);
	}

	/**
	 * Fills the improvement counts, coins, progress and ads flag, each with a default for a first
	 * run. These are the same keys that saveLevelState writes.
	 */
	public void loadLevelState(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("com.garnobex.parallelworlds.storage", 0);
		game.healthImprovementsCount = myPrefs.getInt("health", 0);
		game.magicImprovementsCount = myPrefs.getInt("magic", 0);
		game.powerImprovementsCount = myPrefs.getInt("power", 0);
		game.totalCoins = myPrefs.getInt("coins", 0);
		game.completedLevelsCount = myPrefs.getInt("progress", 0);
		game.nextLevelStatus = myPrefs.getInt("status", 0);
		game.ads.adsEnabled = myPrefs.getBoolean("ads", true);
	}

	/**
	 * "rated" is written twice, and the editor keeps the last value, which is gameIsRated.
	 * commit() writes synchronously, and its result is ignored.
	 */
	public void saveOptions(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("com.garnobex.parallelworlds.storage", 0);
		SharedPreferences.Editor myEdit = myPrefs.edit();
		myEdit.putBoolean("delail", game.graphicIsHigh);
		myEdit.putBoolean("zoom", game.graphicIsBig);
		myEdit.putBoolean("rated", game.improvements.freeGameIsRated);
		myEdit.putBoolean("shared", game.improvements.freeTellAFriendCompleted);
		myEdit.putBoolean("games", game.improvements.freeMoreGamesInstalled);
		myEdit.putBoolean("youtube", game.improvements.freeVideoWatched);
		myEdit.putBoolean("sound", game.sound.soundEnable);
		myEdit.putBoolean("music", game.sound.musicEnable);
		myEdit.putInt("lang", game.language);
		myEdit.putBoolean("rated", game.gameIsRated);
		myEdit.commit();
	}

	/**
	 * Written by loadLevel after an improvement is used. It stores the same keys that
	 * loadLevelState reads.
	 */
	public void saveLevelState(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("com.garnobex.parallelworlds.storage", 0);
		SharedPreferences.Editor myEdit = myPrefs.edit();
		myEdit.putInt("health", game.healthImprovementsCount);
		myEdit.putInt("magic", game.magicImprovementsCount);
		myEdit.putInt("power", game.powerImprovementsCount);
		myEdit.putInt("coins", game.totalCoins);
		myEdit.putInt("progress", game.completedLevelsCount);
		myEdit.putInt("status", game.nextLevelStatus);
		myEdit.putBoolean("ads", game.ads.adsEnabled);
		myEdit.commit();
	}

	/**
	 * The previous title is recycled before it is replaced, so this can be called again to switch
	 * between the title and end images. Both decode without zoom scaling.
	 */
	public void loadTitle(Context context, boolean playGame) {
		if (graphics.title != null) {
			graphics.title.recycle();
		}
		graphics.title = BitmapFactory.decodeResource(context.getResources(),
			(playGame ? R.drawable.title : R.drawable.end),
			palette4444noZoom);
	}

	/**
	 * Each line of levels/plate.txt has a level number, an optional 'i' for layer 1 text, then '<'
	 * and the text. For game.level 4, the line "5i<text" sets iHelpStrings to "text". When no line
	 * matches, the previous level's strings stay unchanged.
	 */
	public final void loadTextPlate(Context context, Game game) {
		try {
			InputStream is = context.getAssets().open("levels/plate.txt");
			InputStreamReader in = new InputStreamReader(is, "windows-1251");
			BufferedReader reader = new BufferedReader(in);

			String str;
			while ((str = reader.readLine()) != null) {
				int i;

				str = str.trim();
				// Every line must contain '<' after at least one character and have a numeric
				// prefix. Otherwise charAt or parseInt throws an unchecked exception, which the
				// IOException catch below does not handle.
				i = str.indexOf("<");
				// a trailing 'i' before '<' marks text for the inverted layer
				if (str.charAt(i - 1) == 'i') {
					if (Integer.parseInt(str.substring(0, i - 1)) == game.level + 1) {
						game.iHelpStrings = str.substring(i + 1);
					}
				} else {
					if (Integer.parseInt(str.substring(0, i)) == game.level + 1) {
						game.helpStrings = str.substring(i + 1);
					}
				}
			}
			// The readers are closed only after the whole file is read. An IOException skips the
			// closes and leaves whatever strings were already set.
			reader.close();
			in.close();
			is.close();
		} catch (IOException ioe) {
		}
	}

	/**
	 * Setting -1 makes the next load of each texture group decode, whatever theme or index it asks
	 * for.
	 */
	public void resetCashedIndexes() {
		cashedThemeOfBlocks = -1;
		cashedThemeOfHills = -1;
		cashedTextureCrystalIndex = -1;
	}

}
