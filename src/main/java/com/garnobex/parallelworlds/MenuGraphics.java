/*
 * Draws every menu screen, the level-select island and the animated changes between screens,
 * choosing what to draw from `game.gameMode` on each call. `draw` reads everything from `Game`:
 * screen size, the mode, `animationTime`, `globalTime`, the island map, level and coin data. It
 * draws only through `Graphics` helpers and the shared paints `alphaPaint`, `colorPaint` and
 * `lightPaint`. Those paints carry state from one use to the next, so each branch sets colour and
 * alpha just before the draw that uses them. Transition modes turn `animationTime` into rotation
 * angles, fades and slides, and bracket each transform with `canvas.save()`/`canvas.restore()`.
 * `drawMoreGamesShadow` is a helper shared by the branches for modes 234/235 and modes 300 and
 * above.
 */
package com.garnobex.parallelworlds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Holds no per-instance state; all drawing state lives in the `Game` and `Graphics` objects passed
 * to each call.
 */
public class MenuGraphics {
	/**
	 * Grey at alpha 64 of 255, used for the panel behind the shop items; transition branches
	 * replace its alpha with `setAlpha` after `setColor`.
	 */
	public static final int COLOR_SHADOW = Color.argb(64, 50, 50, 50);
	
	/**
	 * Picks exactly one branch of the if/else-if chain by `game.gameMode` and draws that screen
	 * into `canvas`; a mode that matches no branch leaves the canvas untouched. Coordinates are in
	 * the units `Graphics` expects, which are large (a 900×600 island tile), and layouts are
	 * placed relative to the centre and quarter points below.
	 */
	public void draw(Graphics graphics, Game game, Canvas canvas) {
		// Integer divisions fix the layout anchors, e.g. screenWidth 4000 gives centerX 2000,
		// left_quarter 1000 and right_quarter 3000.
		int centerX = game.screenWidth/2;
		int left_quarter = game.screenWidth/4;
		int right_quarter = game.screenWidth*3/4;
		int centerY = game.screenHeight/2;

		// Mode 119 draws a warning title and three lines of English or alternative-language text,
		// chosen by `game.language`, spaced 450 units apart from centerY-750 to centerY+150.
		if (game.gameMode == 119) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			graphics.drawTitle(canvas, game, 
					"WARNING", 
					"\u041f\u0420\u0415\u0414\u0423\u041f\u0420\u0415\u0416\u0414\u0415\u041d\u0418\u0415");
			graphics.drawSmallEngRusText(canvas, game.language, 
					"the game requires a multitouch",
					"\u0418\u0433\u0440\u0430 \u0442\u0440\u0435\u0431\u0443\u0435\u0442 \u043c\u0443\u043b\u044c\u0442\u0438\u0442\u0430\u0447",
					centerX, centerY - 750, 20, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"control. but your device does",
					"\u0443\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435. \u043d\u043e \u0432\u0430\u0448\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e",
					centerX, centerY - 300, 20, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"not support a multitouch",
					"\u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442 \u043c\u0443\u043b\u044c\u0442\u0438\u0442\u0430\u0447",
					centerX, centerY + 150, 20, 150, null, 4);
		} 
		else if ((game.gameMode == 101) ||
				((game.gameMode == 237) || (game.gameMode == 236)) 
					&& (game.animationTime <= 4)) {
			// `&&` binds tighter than `||`, so mode 101 always takes this branch, while modes
			// 236/237 take it only when `animationTime` is at most 4; above 4 they fall to the
			// island branch below.
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			graphics.drawAbsoluteBitmap(canvas, graphics.title, centerX, centerY, 
					8000, 4800, 0, 0, 400, 240, graphics.smoothPaint, 4);
			graphics.drawBitmap(canvas, graphics.titleText, 
					centerX, (int)(centerY*0.27f), null, 4);
			// On screens with `screenSize` 2 or more, the small logo sits farther in from the
			// bottom-right corner (130/120 units instead of 10/50).
			graphics.drawBitmap(canvas, graphics.ozzed, 
					(game.screenSize >= 2) ? (game.screenWidth - 130) : (game.screenWidth - 10),
					(game.screenSize >= 2) ? (game.screenHeight - 120) : (game.screenHeight - 50),
					null, 8);
			// For modes 236/237 this is the second half of a pass through black: the four-button
			// menu is drawn, then covered by a black rectangle over the whole screen.
			if ((game.gameMode == 237) || (game.gameMode == 236)) {
				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, null, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, null, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, null, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, null, 4);
				// Overlay alpha rises with `animationTime`: at 4 it is 255 (solid black, where the
				// island half of the same transition also reaches full black), at 2 it is 127, and
				// at 0 the menu is clear.
				graphics.colorPaint.setColor(Color.argb((int)(0xFF * game.animationTime / 4), 0, 0, 0));
				graphics.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, graphics.colorPaint);
			}
		} 
		else if ( 
				(game.gameMode == 102) 
				|| (game.gameMode == 200)
				|| (game.gameMode == 201)
				|| ((game.gameMode == 237) || (game.gameMode == 236)) 
					&& (game.animationTime > 4)
				) {
			// Fills the whole canvas with the sea colour first, so any area not covered by sea or
			// island tiles still reads as water.
			canvas.drawColor(Color.rgb(0x00, 0xbe, 0xff));
			
			// Centres the island horizontally. Example: islandWidth 5 puts tile 0 at centerX - 1800
			// and tile 4 at centerX + 1800.
			int islandX = centerX - (game.islandWidth - 1)*900/2;
			
			// Only the tile rows that can be on screen are drawn. With islandScrollY 1500, the
			// first row is 1500/600 = 2 and it sits at ty = -1500 + 2*600 = -300.
			int firstTileLine = (game.islandScrollY) / 600;
			int firstTileLineOffset = -(game.islandScrollY);
			
			// The extra 300 covers the lower half of a row that starts just past the bottom edge.
			// With scroll 1500 and screenHeight 2400, the last row is (1500+2400+300)/600 = 7.
			int lastTileLine = (game.islandScrollY  + game.screenHeight + 300) / 600;
			
			// Integer division truncates toward zero, so a negative scroll can still give row 0 or
			// a negative row; both clamps keep the loop inside `game.island`.
			if (firstTileLine < 0) {
				firstTileLine = 0;
			}
			if (lastTileLine >= game.islandHeight) {
				lastTileLine = game.islandHeight - 1;
			}
			
			// Each visible row draws its island tiles and the sea columns beside them; tiles are
			// 900 wide and 600 tall in these units.
			for (int iy = firstTileLine; iy <= lastTileLine; iy++) {
				int ty = firstTileLineOffset + iy*600; 
				
				// The sea sprite cycles through three frames, changing every 7 units of
				// `globalTime`. Adding iy*4 shifts each row's phase, so neighbouring rows do not
				// animate in step.
				int frameIndex = (int)( (game.globalTime + iy*4) / 7) % 3;
				for (int ix = 0; ix < game.islandWidth; ix++) {
					int tx = islandX + ix*900;
					int tileIndex = game.island[iy][ix];
					// Sea is drawn under every tile except values 0x0A and 0x2A; the sea frame
					// comes from the second 60-pixel row of the sea sheet (source y 60).
					if ( (tileIndex != 0x0A) && (tileIndex != 0x2A) ) {
						graphics.drawBitmap(canvas, graphics.sea, tx, ty, 
								frameIndex*90, 60,
										90, 60, null, 4);
					}
					// Island art is skipped for values 0x00 and 0x20. Otherwise the tile value
					// indexes a sheet 8 tiles (720 pixels) wide: value 11 gives source x 990 % 720
					// = 270 and source y 990 / 720 * 60 = 60.
					if ( (tileIndex != 0x00) && (tileIndex != 0x20) ) {
						graphics.drawBitmap(canvas, graphics.island, tx, ty, 
								(tileIndex*90) % 720,
							(tileIndex*90) / 720*60,
								90, 60, null, 4);
					}
				}
				
				// Sea to the left and right of the island
				if (islandX > 450) {
					// Because the island is centred, `screenWidth - tx` mirrors a column left of
					// the island onto the matching column right of it. The first step,
					// islandX-900, maps to the position one tile past the last island tile.
					// Columns continue leftward until they pass -450, which is half a tile beyond
					// the left edge.
					int tx = islandX - 900;
					for (; tx > -450; tx -= 900) {
						graphics.drawBitmap(canvas, graphics.sea, tx, ty, 
								frameIndex*90, 60,
										90, 60, null, 4);
						graphics.drawBitmap(canvas, graphics.sea, game.screenWidth - tx, ty, 
								frameIndex*90, 60,
										90, 60, null, 4);
					}
				}
			}
			
			// When the scroll is at most 300, the strip above the first island row would show, so
			// a full-width row of sea is drawn there from the first row of the sea sheet (source y
			// 0). It runs from x -450 so that the half-tile at each edge is covered, and its frame
			// phase is offset by 5.
			if ((firstTileLineOffset - 600) >= -300) {
				int frameIndex = (int)(game.globalTime / 7 + 5) % 3;
				for (int tx = -450; tx < game.screenWidth + 450; tx += 900) {
					graphics.drawBitmap(canvas, graphics.sea, tx, 
							firstTileLineOffset - 600, 
								frameIndex*90, 0,
									90, 60, null, 4);
				}
			}
			
			// `lastTileLineOffset` is the y just below the last island row. If that is within 300
			// of the screen bottom, one more full-width sea row is drawn there, with frame phase
			// offset 3.
			int lastTileLineOffset = firstTileLineOffset + game.islandHeight*600;
			if ((lastTileLineOffset) <= game.screenHeight + 300) {
				int frameIndex = (int)(game.globalTime / 7 + 3) % 3;
				for (int tx = -450; tx < game.screenWidth + 450; tx += 900) {
					graphics.drawBitmap(canvas, graphics.sea, tx, 
							lastTileLineOffset, 
								frameIndex*90, 60,
									90, 60, null, 4);
				}
			}
			
			
			// `left` and `topOffset` lie half a tile (450, 300) left of and above the first tile's
			// drawing position, so object and level coordinates in `Game` are offsets from that
			// corner. Objects are drawn only if their screen y is in [0, screenHeight+840).
			int bottomLimit = game.screenHeight + 840;
			int left = islandX - 450;
			int topOffset = firstTileLineOffset - 300;
			for (int li = 0; li < game.levelsCount; li++) {
				int objectsCount = game.islandObjectsCount[li];
				for (int io = 0; io < objectsCount; io++) {
					int y = game.islandObjectY[li][io] + topOffset;
					if ((y < 0) || (y >= bottomLimit)) {
						continue;
					}
					int x = game.islandObjectX[li][io] + left;
					Bitmap bitmap;
					int fromX;
					int fromY = 0;
					int sizeX;
					int sizeY;
					// Trees and hills come from separate strips; the per-level kind picks the
					// column, so all trees (and all hills) of one level share one sprite.
					if (game.islandObjectIsTree[li][io]) {
						bitmap = graphics.islandTrees;
						// The level's tree kind selects a 54-pixel column, e.g. kind 2 starts at x
						// 108; hills use 144-pixel columns in their own sheet.
						fromX = game.islandTreeKinds[li]*54; 
						sizeX = 54;
						sizeY = 84;
					}
					else {
						bitmap = graphics.islandHills;
						fromX = game.islandHillKinds[li]*144;
						sizeX = 144;
						sizeY = 66;
					}
					graphics.drawBitmap(canvas, bitmap, x, y, 
										fromX, fromY, sizeX, sizeY, null, 7);
				}
				
			}
			
			// Level markers use a tighter lower limit than objects but also allow y down to -480,
			// so a marker whose y is just above the top edge is still drawn.
			bottomLimit = game.screenHeight + 480;
			for (int i = 0; i < game.levelsCount; i++) {
				// In modes 200/201 the selected level is left out here because the zoom code below
				// draws it as the expanding preview.
				if (((game.gameMode == 200) || (game.gameMode == 201))
						&& (i == game.selectedLevel)) {
					continue;
				}
				int y = game.islandLevelY[i] + topOffset;
				if ((y < -480) || (y >= bottomLimit)) {
					continue;
				}
				int x = game.islandLevelX[i] + left;
				// A level is unlocked when its index is at most `completedLevelsCount`. With 3
				// completed, levels 0–3 draw normally, level 3 also pulses as the next one to
				// play, and levels 4 and up draw as locked.
				if (game.completedLevelsCount >= i) {
					graphics.drawBitmap(canvas, graphics.islandLevel, x, y, 
							null, 4);
					if (game.selectedLevel == i) {
						// The selected level gets a second, full-alpha pass of the same bitmap
						// with `lightPaint`, drawn over the plain one.
						graphics.lightPaint.setAlpha(0xFF);
						graphics.drawBitmap(canvas, graphics.islandLevel, x, y, 
								graphics.lightPaint, 4);
					}
					if (game.completedLevelsCount == i) {
						// The alpha follows a sine of `globalTime`, giving values from 0 to 254
						// (sin*127+127), so the highlight fades in and out instead of blinking.
						graphics.lightPaint.setAlpha((int)(Math.sin(0.333f*game.globalTime)*127 + 127));
						graphics.drawBitmap(canvas, graphics.islandLevel, x, y, 
								graphics.lightPaint, 4);
					}
					// Level numbers are shown 1-based (index 0 shows "1").
					graphics.drawAlphabetText(canvas, 
							"" + (i+1), x, y,
							10, 100, null, 4);
				}
				else {
					// Locked levels draw the marker and its number at alpha 0x80, then a lock icon
					// offset 340 right and 240 down at full opacity (null paint).
					graphics.alphaPaint.setAlpha(0x80);
					graphics.drawBitmap(canvas, graphics.islandLevel, x, y, 
							graphics.alphaPaint, 4);
					graphics.drawAlphabetText(canvas, 
							"" + (i+1), x, y,
								10, 100, graphics.alphaPaint, 4);
					graphics.drawBitmap(canvas, graphics.lock, x + 340, y + 240, 
							null, 4);
				}
			}
			
			// Mode 102 adds the android figure rising out of a tile and the coin it gives off,
			// both timed by fields on `game`.
			if (game.gameMode == 102) {
				float androidTime = game.androidTime;
				
				// The figure is drawn only while `androidTime` is at most 25 and `androidX` is not
				// negative.
				if ((androidTime <= 25) &&
						(game.androidX >= 0)) {
					// `left + 450 + androidX*900` equals `islandX + androidX*900`, which is the x
					// of that tile column; y likewise lands on the row's ty.
					// `androidDX`/`androidDY` and the extra 30 shift the figure from there.
					int x = left + 450 + game.androidX*900 + game.androidDX;
					int y = topOffset + 300 + game.androidY*600 + game.androidDY
							+ 30;
					int sizeY;
					// Only the top `sizeY` pixels of the 36-pixel-wide sprite are drawn. `sizeY`
					// grows from 0 to 30 over time 0–10, stays at 30 until 15, then shrinks back;
					// at 20 it is (5*30)/10 = 15, and at 25 it is 0.
					if (androidTime < 10) {
						sizeY = (int)( (androidTime*30) / 10);  
					}
					else if (androidTime < 15) {
						sizeY = 30;
					}
					else {
						sizeY = (int)( ((25 - androidTime)*30) / 10);  
					}
					
					graphics.drawBitmap(canvas, graphics.android_2, x, y, 0, 0, 
							36, sizeY, null, 7);
				}
				// The coin fades with `androidCoinTime`: 15 gives alpha 255, 7.5 gives about 127.
				if (game.androidCoinTime > 0) {
					// The spin steps 1.5 frames per time unit. `% 15 % 14` maps the 15th step back
					// to frame 0, so frames run 0..13 and frame 0 shows twice per cycle.
					int frameIndex = (int)(1.5f*game.globalTime) % 15 % 14;
					graphics.alphaPaint.setAlpha((int)(game.androidCoinTime * 255 / 15));
					graphics.drawBitmap(canvas, graphics.coins, game.androidCoinX, (int)game.androidCoinY, 
							frameIndex*48, 0, 
							48, 48, graphics.alphaPaint, 4);
				}	
				
			}
			
			if ((game.gameMode == 200) || (game.gameMode == 201)) {
				// Modes 200/201 zoom the selected level out to the two world previews; all
				// positions interpolate from the level marker by animationTime/10.
				int selLevelX = game.islandLevelX[game.selectedLevel] + left;
				int selLevelY = game.islandLevelY[game.selectedLevel] + topOffset;
				// Linear interpolation toward the screen centre: selLevelX 1000, centerX 2000 and
				// animationTime 5 give zoomX 1000 + 1000*5/10 = 1500.
				int zoomX = selLevelX + (int)((centerX - selLevelX) * game.animationTime / 10);
				int zoomY = selLevelY + (int)((centerY - selLevelY) * game.animationTime / 10);
				// The background grows from 0.667. With screenHeight 2400, the term
				// screenHeight/1200 - 1 is 1, so at animationTime 10 the scale is 0.667 + 1.1 =
				// 1.767.
				float scale = 0.667f + 1.1f*(game.screenHeight/1200 - 1) * game.animationTime / 10;
				// The spin turns a full 360° by animationTime 10; the sign makes it turn one way
				// for levels left of centre and the other way for the rest.
				float degree = ((selLevelX<centerX) ? 360 : -360) * game.animationTime / 10;
				// The save/restore pair keeps the rotation to the background layer; each preview
				// frame below applies its own rotation inside its own save/restore.
				canvas.save();
				graphics.rotate(canvas, degree, zoomX, zoomY);
				graphics.drawZoomAbsoluteBitmap(canvas, graphics.sidesAnimation, scale, scale, zoomX, zoomY, null, 4);
				canvas.restore();
				
				// Both preview frames fade in together, reaching alpha 255 at animationTime 10;
				// `scale` grows from 0 to 1 over the same range.
				int alpha = (int)(0xFF * game.animationTime / 10);
				graphics.alphaPaint.setAlpha(alpha);
				scale = game.animationTime / 10;
				zoomX = selLevelX + (int)((centerX - selLevelX) * game.animationTime / 10);
				zoomY = selLevelY + (int)((centerY - selLevelY) * game.animationTime / 10);
				canvas.save();
				// The light-world preview slides towards the upper-left slot (left_quarter-100,
				// centerY-400), and the dark one towards (right_quarter+100, centerY+400).
				int frameX = selLevelX + (int)(((left_quarter - 100) - selLevelX) * game.animationTime / 10);
				graphics.rotate(canvas, degree, zoomX, zoomY);
				int frameY = selLevelY + (int)(((centerY - 400) - selLevelY) * game.animationTime / 10);
				// Rotating about the zoom point first and then scaling about the frame's own
				// centre keeps the frame centred on its moving point while it turns with the
				// background.
				graphics.scale(canvas, scale, scale, frameX, frameY);
				// A 2040×1500 rectangle in the light world's sky colour is drawn behind the
				// preview frame, using the same alpha so the two fade together.
				graphics.colorPaint.setColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));
				graphics.colorPaint.setAlpha(alpha);
				graphics.drawRectXYXY(canvas, frameX - 1020, frameY - 750, frameX + 1020, frameY + 750, graphics.colorPaint);
				graphics.drawBitmap(canvas, graphics.previewFrame, frameX, frameY, graphics.alphaPaint, 4);
				canvas.restore();
				
				canvas.save();
				// The second frame heads for the lower-right slot and uses the dark world's `iSky`
				// colours; otherwise it repeats the first frame's steps.
				frameX = selLevelX + (int)(((right_quarter + 100) - selLevelX) * game.animationTime / 10);
				frameY = selLevelY + (int)(((centerY + 400) - selLevelY) * game.animationTime / 10);
				graphics.rotate(canvas, degree, zoomX, zoomY);
				graphics.scale(canvas, scale, scale, frameX, frameY);
				graphics.colorPaint.setColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
				graphics.colorPaint.setAlpha(alpha);
				graphics.drawRectXYXY(canvas, frameX - 1020, frameY - 750, frameX + 1020, frameY + 750, graphics.colorPaint);
				graphics.drawBitmap(canvas, graphics.previewFrame, frameX, frameY, graphics.alphaPaint, 4);
				canvas.restore();
			}

			if ((game.gameMode == 237) || (game.gameMode == 236)) {
				// First half of the 236/237 pass through black, drawn over the island: alpha is
				// (8-animationTime)*255/4, so 8 gives 0 and 4 gives 255, where the menu half takes
				// over.
				graphics.colorPaint.setColor(Color.argb((int)((8 - game.animationTime)*0xFF / 4), 0, 0, 0));
				graphics.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, graphics.colorPaint);
			}
		}
		else if (game.gameMode == 103) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			graphics.drawTitle(canvas, game, 
					"SELECT WORLD", 
					"\u0412\u042b\u0411\u0415\u0420\u0418\u0422\u0415 \u041c\u0418\u0420");
		} 
		else if (game.gameMode == 202) {
			// Mode 202 is a plain fill in the colour of the starting world, picked by `startLayer`
			// (0 = light world colour).
			canvas.drawColor((game.startLayer == 0) ? 
					Graphics.COLOR_LIGHT_WORLD : Graphics.COLOR_DARK_WORLD);
		} 
		else if (game.gameMode == 203) {
			// Mode 203 draws the background spinning and growing with the four-button menu scaling
			// up on top of it, all under a black fade.
			canvas.drawColor(Color.rgb(0, 0, 0));
			
			float animationTime = game.animationTime;
			
			// With screenHeight 2400 and animationTime 10, the scale is 10*2400/10/1200 = 2; at 5
			// it is 1. The angle goes from 180° at time 0 to 360° at time 10.
			float scale = animationTime*game.screenHeight / 10 / 1200;
			float degree = 180 * animationTime / 10 + 180;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawZoomAbsoluteBitmap(canvas, graphics.sidesAnimation, scale, scale, centerX, centerY, null, 4);
			
			scale = game.animationTime / 10;
			// This scale is applied after the rotation in the same save, so the buttons both turn
			// with the background and grow from 0 to full size.
			graphics.scale(canvas, scale, scale, centerX, centerY);
			
			graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, null, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, null, 4);
			
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, null, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, null, 4);
			
			canvas.restore();
			
			// The black overlay is drawn after `restore`, unrotated over the full screen; alpha
			// 255*(10-animationTime)/10 makes it opaque at 0 and clear at 10.
			int alpha = (int)(0xFF * (10 - game.animationTime) / 10);
			graphics.colorPaint.setARGB(alpha, 0, 0, 0);
			graphics.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, graphics.colorPaint);
		}
		else if ((game.gameMode == 204) || (game.gameMode == 213) || (game.gameMode == 229)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			// Full turn while the timer counts down from 10 to 0. Above 5 the buttons of the screen
			// being left fade out, below 5 the previews fade in.
			float degree = 360 * game.animationTime / 10;
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			// Both halves reach alpha 0 at animationTime 5, so the old buttons and the new
			// previews never show at the same time.
			if (animationTime > 5) {
				// For example, animationTime 7.5 gives alpha 255*2.5/5 = 127.
				int alpha = (int)(0xFF * (animationTime - 5) / 5);
				graphics.alphaPaint.setAlpha(alpha);
				// The outgoing layout depends on the mode: 204 fades the four-button grid, 213 a
				// single bottom button, 229 two buttons side by side.
				if (game.gameMode == 204) {
					graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, graphics.alphaPaint, 4);
					graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, graphics.alphaPaint, 4);
					
					graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, graphics.alphaPaint, 4);
					graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, graphics.alphaPaint, 4);
				}
				else if (game.gameMode == 213) {
					graphics.drawBitmap(canvas, graphics.buttonOrange, centerX, centerY + 1000, graphics.alphaPaint, 4);
				}
				else {
					graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 20, graphics.alphaPaint, 4);
					graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 20, graphics.alphaPaint, 4);
				}
			}
			else {
				int alpha = (int)(0xFF * (5 - animationTime) / 5);
				graphics.alphaPaint.setAlpha(alpha);
				// These slots match the end points that modes 200/201 fly the previews to, so the
				// previews rest where that zoom leaves them.
				int previewX = left_quarter - 100;
				int previewY = centerY - 400;
				graphics.colorPaint.setColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));
				graphics.colorPaint.setAlpha(alpha);
				graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
				graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
				previewX = right_quarter + 100;
				previewY = centerY + 400;
				graphics.colorPaint.setColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
				graphics.colorPaint.setAlpha(alpha);
				graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
				graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			}
				
			canvas.restore();
		}
		else if ( (game.gameMode == 205) ||
				(game.gameMode == 206) 
				) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			// Modes 205/206 give a half turn over animationTime 6..0. Above 3 the three long
			// buttons fade, below 3 the four-button grid fades; both are at alpha 0 at exactly 3.
			float degree = 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			if (animationTime > 3) {
				graphics.alphaPaint.setAlpha((int)(0xFF * (animationTime - 3) / 3));
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY - 850, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 20, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 890, graphics.alphaPaint, 4);
			}
			else {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, graphics.alphaPaint, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		} 
		else if (game.gameMode == 104) {
			canvas.save();
			// Scaling by -1,-1 about the centre turns the background by 180° for this screen. The
			// restore comes before the title, so the text is drawn upright.
			graphics.scale(canvas, -1, -1, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			canvas.restore();
			
			graphics.drawTitle(canvas, game, 
					"OPTIONS", "\u041e\u041f\u0426\u0418\u0418");
		}
		else if (game.gameMode == 105) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			
			graphics.drawTitle(canvas, game, 
					"PAUSE", "\u041f\u0410\u0423\u0417\u0410");
		}
		else if (game.gameMode == 106) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);

			graphics.drawTitle(canvas, game, 
					"SOUND", "\u0417\u0412\u0423\u041a");
		}
		else if (game.gameMode == 107) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);

			graphics.drawTitle(canvas, game, 
					"DISPLAY", "\u0413\u0420\u0410\u0424\u0418\u041a\u0410");
		}
		else if (game.gameMode == 108) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);

			graphics.drawTitle(canvas, game, 
					"LANGUAGE", "\u042f\u0417\u042b\u041a");
		}
		else if (game.gameMode == 109) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			graphics.drawTitle(canvas, game, 
					"LEVEL " + (game.level + 1), 
					"\u0423\u0420\u041e\u0412\u0415\u041d\u042c " + (game.level + 1));
			graphics.drawTitle2(canvas, game, 
					((game.gameLayer == 0) ? "LIGHT" : "DARK") 
					+ " WORLD COMPLETE!", 
					((game.gameLayer == 0) ? "\u0421\u0412\u0415\u0422\u041b\u042b\u0419" : "\u0422\u0401\u041c\u041d\u042b\u0419") 
					+ " \u041c\u0418\u0420 \u041f\u0420\u041e\u0419\u0414\u0415\u041d!");
			
			// `drawSmallEngRusText` returns a value that is used here as the text width: the coin
			// is placed w/2 + 300 right of centre, beside the end of the centred text. The same is
			// done for the total line.
			int w = graphics.drawSmallEngRusText(canvas, game.language, 
					"EARNED COINS " + game.levelCoins,
					"\u0417\u0410\u0420\u0410\u0411\u041e\u0422\u0410\u041d\u041e \u041c\u041e\u041d\u0415\u0422 " + game.levelCoins,
					centerX, centerY - 270, 30, 200, null, 4);
			graphics.drawBitmap(canvas, graphics.coin, centerX + w/2 + 300, centerY - 270 + 10,	
					null, 4);
			
			w = graphics.drawSmallEngRusText(canvas, game.language, 
					"TOTAL COINS " + game.totalCoins,
					"\u0412\u0421\u0415\u0413\u041e \u041c\u041e\u041d\u0415\u0422 " + game.totalCoins,
					centerX, centerY + 180, 30, 200, null, 4);
			graphics.drawBitmap(canvas, graphics.coin, centerX + w/2 + 300, centerY + 180 + 10, 
					null, 4);
		}
		else if ((game.gameMode == 209) || (game.gameMode == 207)
				|| (game.gameMode == 211) || (game.gameMode == 210)
				|| (game.gameMode == 208) || (game.gameMode == 212)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			// Modes 207–212 add 180° to the half turn, so over animationTime 0..6 the background
			// goes from 180° to 360°. Below 3 the three long buttons fade; above 3 two buttons
			// fade in.
			float degree = 180 * game.animationTime / 6 + 180;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);

			float animationTime = game.animationTime;
			if (animationTime < 3) {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 850, 
						graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY - 20,
						graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY - 890,
						graphics.alphaPaint, 4);
			}
			else {
				graphics.alphaPaint.setAlpha((int)(0xFF * (animationTime - 3) / 3));
				// For modes 209/210 with `language` 1, the wider `buttonOrangeXLong` is drawn
				// instead of `buttonOrangeLong`; button positions are the same.
				if ((game.language == 1) && ((game.gameMode == 209) || (game.gameMode == 210))) {
					graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, centerY - 435, 
							graphics.alphaPaint, 4);
					graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, centerY + 455, 
							graphics.alphaPaint, 4);
				}
				else {
					graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY - 435, 
							graphics.alphaPaint, 4);
					graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 455, 
							graphics.alphaPaint, 4);
				}
			}
			canvas.restore();
		}
		else if (game.gameMode == 110) {
			// Light-world level screen: improvements frame right of centre and its label anchored
			// far to the right. Mode 111 mirrors this with the dark colour, on the left.
			canvas.drawColor(Graphics.COLOR_LIGHT_WORLD);
			
			graphics.drawTitle(canvas, game, 
					"LEVEL " + (game.level + 1) + " - LIGHT", 
					"\u0423\u0420\u041e\u0412\u0415\u041d\u042c " + (game.level + 1) + " - \u0421\u0412\u0415\u0422\u041b\u042b\u0419");
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					right_quarter - 170, centerY - 200, 0, 0, 288, 114, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"IMPROVEMENTS", "\u0423\u041b\u0423\u0427\u0428\u0415\u041d\u0418\u042f",
					right_quarter + 1160, centerY - 1000, 20, 0, null, 5);
		}
		else if (game.gameMode == 111) {
			canvas.drawColor(Graphics.COLOR_DARK_WORLD);
			
			graphics.drawTitle(canvas, game, 
					"LEVEL " + (game.level + 1) + " - DARK", 
					"\u0423\u0420\u041e\u0412\u0415\u041d\u042c " + (game.level + 1) + " - \u0422\u0401\u041c\u041d\u042b\u0419");
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					left_quarter + 170, centerY - 200, 0, 0, 288, 114, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"IMPROVEMENTS", "\u0423\u041b\u0423\u0427\u0428\u0415\u041d\u0418\u042f",
					left_quarter - 1160, centerY - 1000, 20, 0, null, 3);
		}
		else if ((game.gameMode == 214) || (game.gameMode == 216)) {
			// The background slides by up to three quarters of the screen width. With screenWidth
			// 4000, animationTime 5 gives 3000 and 0 gives 0.
			int improvementsBarLeft = (int)(game.animationTime*game.screenWidth*0.75f/5);
			graphics.drawLightAndDarkBackground(canvas, game, improvementsBarLeft, false);
			
			int alpha = (int)(0xFF * (5 - game.animationTime) / 5);
			graphics.alphaPaint.setAlpha(alpha);
			// The dark preview rides with the sliding background and fades in as animationTime
			// falls toward 0 (alpha 255*(5-animationTime)/5).
			int previewX = right_quarter + 100 + improvementsBarLeft;
			int previewY = centerY + 400;
			graphics.colorPaint.setColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
			graphics.colorPaint.setAlpha(alpha);
			graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
			graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			
			alpha = (int)(0xFF * game.animationTime / 5);
			graphics.alphaPaint.setAlpha(alpha);
			// The level-screen buttons and improvements frame fade out as the preview fades in.
			// Some of them also slide by `buttonsOffset`: 0 at time 5 and half the screen width
			// (2000 for width 4000) at time 0.
			int buttonsOffset = (int)((5 - game.animationTime)*game.screenWidth*0.5f/5);
			graphics.drawBitmap(canvas, graphics.buttonGreen, left_quarter - 100, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, right_quarter + 100 - buttonsOffset, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					right_quarter - 170 - buttonsOffset, centerY - 200, 
						0, 0, 288, 114,  
							graphics.alphaPaint, 4 );
		}
		else if ((game.gameMode == 215) || (game.gameMode == 217)) {
			// Same layout as modes 214/216, mirrored: the background slides the other way and the
			// light preview and buttons come in from the opposite side.
			int improvementsBarLeft = (int)(game.animationTime*game.screenWidth*0.75f/5);
			graphics.drawLightAndDarkBackground(canvas, game, -improvementsBarLeft, false);
			
			int alpha = (int)(0xFF * (5 - game.animationTime) / 5);
			graphics.alphaPaint.setAlpha(alpha);
			int previewX = left_quarter - 100 - improvementsBarLeft;
			int previewY = centerY - 400;
			graphics.colorPaint.setColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));
			graphics.colorPaint.setAlpha(alpha);
			graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
			graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			
			alpha = (int)(0xFF * game.animationTime / 5);
			graphics.alphaPaint.setAlpha(alpha);
			int buttonsOffset = (int)((5 - game.animationTime)*game.screenWidth*0.5f/5);
			graphics.drawBitmap(canvas, graphics.buttonGreen, right_quarter + 100, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 100 + buttonsOffset, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					left_quarter + 170 + buttonsOffset, centerY - 200, 
						0, 0, 288, 114,  
							graphics.alphaPaint, 4 );
		}
		else if (game.gameMode == 112) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			canvas.restore();
			
			graphics.drawTitle(canvas, game, 
					"SHOP", 
					"\u041c\u0410\u0413\u0410\u0417\u0418\u041d");
			
			int top = centerY - 850;
			top += 100;
			// A 3000×1010 shadow panel sits behind the row of three beakers; its centre is 100
			// units below the `centerY-850` row.
			graphics.colorPaint.setColor(COLOR_SHADOW);
			graphics.drawRectXYXY(canvas, 
					right_quarter - 380 - 1500, top - 500, 
					right_quarter - 380 + 1500, top + 510, graphics.colorPaint);
			// Each beaker comes from the third 54×78 frame of its sheet (source x 108). The three
			// are placed 1000 units apart around right_quarter-380.
			graphics.drawBitmap(canvas, graphics.healthBeaker, 
					right_quarter - 380 - 1000, top, 
						108, 0,
							54, 78,  
								null, 4 );
			graphics.drawBitmap(canvas, graphics.magicBeaker, 
					right_quarter - 380, top, 
						108, 0,
							54, 78,  
								null, 4 );
			graphics.drawBitmap(canvas, graphics.powerBeaker, 
					right_quarter - 380 + 1000, top, 
						108, 0,
							54, 78,  
								null, 4 );
			// The improvement counts are drawn 370 right of and 250 below each beaker's position.
			graphics.drawSmallAlphabetText(canvas, "" + game.healthImprovementsCount,
					right_quarter - 380 - 1000 + 370, top + 250, 30, 0, null, 5 );
			graphics.drawSmallAlphabetText(canvas, "" + game.magicImprovementsCount,
					right_quarter - 380 + 370, top + 250, 30, 0, null, 5 );
			graphics.drawSmallAlphabetText(canvas, "" + game.powerImprovementsCount,
					right_quarter - 380 + 1000 + 370, top + 250, 30, 0, null, 5 );
			
			graphics.drawSmallEngRusText(canvas, game.language, 
					"YOU HAVE " + game.totalCoins, "\u0423 \u0412\u0410\u0421 " + game.totalCoins,
					right_quarter + 920, centerY + 140, 30, 150, null, 5);
			graphics.drawBitmap(canvas, graphics.coin, right_quarter + 1200, centerY + 150,	
					null, 4);
		}
		else if ((game.gameMode == 218) || (game.gameMode == 220)) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			float animationTime = game.animationTime;
			// The background is drawn under the 180° flip, so the positive `improvementsBarLeft`
			// shift shows on screen in the opposite x direction to the unflipped slides of modes
			// 214/216. `improvementsBarBack` is its complement, so the two add up to three
			// quarters of the width.
			int improvementsBarLeft = (int)(game.screenWidth*animationTime*0.75f/5);
			int improvementsBarBack = (int)((5 - animationTime)*game.screenWidth*0.75f/5);
			graphics.drawLightAndDarkBackground(canvas, game, improvementsBarLeft, false);
			canvas.restore();
			
			// Level-screen parts fade in (alpha 255*animationTime/5) while returning by
			// `improvementsBarBack`, which is 0 at time 5 and the full slide at time 0.
			int alpha = (int)(0xFF * game.animationTime / 5);
			graphics.alphaPaint.setAlpha(alpha);
			
			int previewX = left_quarter - 100 + improvementsBarBack;
			int previewY = centerY - 400;
			graphics.drawBitmap(canvas, graphics.buttonGreen, previewX, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, right_quarter + 100 + improvementsBarBack, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					right_quarter - 170 + improvementsBarBack, centerY - 200, 
						0, 0, 288, 114,  
							graphics.alphaPaint, 4 );

			graphics.colorPaint.setColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));
			graphics.colorPaint.setAlpha(alpha);
			graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
			graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			
			int alpha2 = (int)(0xFF * (5 - game.animationTime) / 5);
			int alphaShadow = (int)(92 * (5 - game.animationTime) / 5);
			// The shop's three purchase buttons are at full `alpha2` only when `totalCoins`
			// reaches 50, 85 and 100 respectively. Otherwise they use `alphaShadow`, whose maximum
			// is 92 instead of 255, so they look dimmed.
			if (game.totalCoins >= 50) {
				graphics.alphaPaint.setAlpha(alpha2);
			}
			else {
				graphics.alphaPaint.setAlpha(alphaShadow);
			}
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250 - improvementsBarLeft, centerY - 850, 
					graphics.alphaPaint, 4);
			if (game.totalCoins >= 85) {
				graphics.alphaPaint.setAlpha(alpha2);
			}
			else {
				graphics.alphaPaint.setAlpha(alphaShadow);
			}
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250 - improvementsBarLeft, centerY + 20, 
					graphics.alphaPaint, 4);
			if (game.totalCoins >= 100) {
				graphics.alphaPaint.setAlpha(alpha2);
			}
			else {
				graphics.alphaPaint.setAlpha(alphaShadow);
			}
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250 - improvementsBarLeft, centerY + 890, 
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrangeLong, right_quarter - 380 - improvementsBarLeft, centerY + 890, 
					graphics.alphaPaint, 4);
			// The shadow panel's alpha is replaced by alpha2/4, so it fades with the shop: at most
			// 63, close to the constant's own 64.
			graphics.colorPaint.setColor(COLOR_SHADOW);
			graphics.colorPaint.setAlpha(alpha2/4);
			graphics.drawRectXYXY(canvas, right_quarter - 380 - 1500 - improvementsBarLeft, centerY - 850 + 100 - 500, 
					right_quarter - 380 + 1500 - improvementsBarLeft, centerY - 850 + 100 + 510, graphics.colorPaint);
		}
		else if ((game.gameMode == 219) || (game.gameMode == 221)) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			float animationTime = game.animationTime;
			// Modes 219/221 negate both slide amounts, so everything moves the opposite way to
			// modes 218/220, and the dark-world preview and colours are used.
			int improvementsBarLeft = -(int)(game.screenWidth*animationTime*0.75f/5);
			int improvementsBarBack = -(int)((5 - animationTime)*game.screenWidth*0.75f/5);
			graphics.drawLightAndDarkBackground(canvas, game, improvementsBarLeft, false);
			canvas.restore();
			
			int alpha = (int)(0xFF * game.animationTime / 5);
			graphics.alphaPaint.setAlpha(alpha);
			
			int previewX = right_quarter + 100 + improvementsBarBack;
			int previewY = centerY - 400;
			graphics.drawBitmap(canvas, graphics.buttonGreen, previewX, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 100 + improvementsBarBack, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					left_quarter + 170 + improvementsBarBack, centerY - 200, 
						0, 0, 288, 114,  
							graphics.alphaPaint, 4 );
			
			graphics.colorPaint.setColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
			graphics.colorPaint.setAlpha(alpha);
			graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
			graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			
			int alpha2 = (int)(0xFF * (5 - game.animationTime) / 5);
			int alphaShadow = (int)(92 * (5 - game.animationTime) / 5);
			if (game.totalCoins >= 50) {
				graphics.alphaPaint.setAlpha(alpha2);
			}
			else {
				graphics.alphaPaint.setAlpha(alphaShadow);
			}
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250 - improvementsBarLeft, centerY - 850, 
					graphics.alphaPaint, 4);
			if (game.totalCoins >= 85) {
				graphics.alphaPaint.setAlpha(alpha2);
			}
			else {
				graphics.alphaPaint.setAlpha(alphaShadow);
			}
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250 - improvementsBarLeft, centerY + 20, 
					graphics.alphaPaint, 4);
			if (game.totalCoins >= 100) {
				graphics.alphaPaint.setAlpha(alpha2);
			}
			else {
				graphics.alphaPaint.setAlpha(alphaShadow);
			}
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250 - improvementsBarLeft, centerY + 890, 
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrangeLong, right_quarter - 380 - improvementsBarLeft, centerY + 890, 
					graphics.alphaPaint, 4);
			graphics.colorPaint.setColor(COLOR_SHADOW);
			graphics.colorPaint.setAlpha(alpha2/4);
			graphics.drawRectXYXY(canvas, right_quarter - 380 - 1500 - improvementsBarLeft, centerY - 850 + 100 - 500, 
					right_quarter - 380 + 1500 - improvementsBarLeft, centerY - 850 + 100 + 510, graphics.colorPaint);
		}
		else if (game.gameMode == 113) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);

			graphics.drawTitle(canvas, game, 
					"GET MORE COINS", "\u0411\u041e\u041b\u042c\u0428\u0415 \u041c\u041e\u041d\u0415\u0422");

		}
		else if ((game.gameMode == 223) || (game.gameMode == 222)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			// Modes 222/223 rotate the background 180° more than the buttons, the same turn the
			// shop screen gets from its -1,-1 flip. This keeps the shop buttons aligned with their
			// background while everything spins.
			float degree = 180 * game.animationTime / 6 + 180;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			canvas.restore();

			degree = 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			
			float animationTime = game.animationTime;
			// Below 3 the shop layout fades out, with the same coin thresholds and dimming as the
			// shop screen; from 3 up a single long button fades in at the centre.
			if (animationTime < 3) {
				int alpha = (int)(0xFF * (3 - animationTime) / 3);
				int alphaShadow = (int)(92 * (3 - animationTime) / 3);
				graphics.alphaPaint.setAlpha(alpha);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, right_quarter - 380, centerY + 890, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 50) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY - 850, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 85) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY + 20, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 100) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY + 890, 
						graphics.alphaPaint, 4);
				graphics.colorPaint.setColor(COLOR_SHADOW);
				graphics.colorPaint.setAlpha(alpha/4);
				graphics.drawRectXYXY(canvas, right_quarter - 380 - 1500, centerY - 850 + 100 - 500, right_quarter - 380 + 1500, centerY - 850 + 100 + 510, graphics.colorPaint);
			}
			else {
				int alpha = (int)((animationTime - 3)*0xFF / 3);
				graphics.alphaPaint.setAlpha(alpha);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 10, 
						graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
		else if (game.gameMode == 114) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			canvas.restore();

			// On `screenSize` above 1 the longer alternative-language title is used; smaller
			// screens get a shorter string.
			graphics.drawTitle(canvas, game, 
					"GET FREE COINS", (game.screenSize>1)
						? "\u0411\u0415\u0421\u041f\u041b\u0410\u0422\u041d\u042b\u0415 \u041c\u041e\u041d\u0415\u0422\u042b"
						: "\u0411\u0415\u0421\u041f\u041b\u0410\u0422\u041d\u041e");
			
			// The text is shifted 100 left of centre, and the coin goes w/2 + 170 right of centre,
			// using the returned width.
			int w = graphics.drawSmallEngRusText(canvas, game.language, 
					"YOU HAVE " + game.totalCoins, "\u0423 \u0412\u0410\u0421 " + game.totalCoins,
					centerX - 100, centerY - 1210, 30, 150, null, 4);
			graphics.drawBitmap(canvas, graphics.coin, centerX + w/2 + 170, centerY - 1210 + 10,	
					null, 4);
		}
		else if ((game.gameMode == 224) || (game.gameMode == 226)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			float degree = 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			// Below 3 the single long button fades out; from 3 up the three wide buttons fade in.
			// Each one is held to the dim `alphaShadow` when its matching flag on
			// `game.improvements` is set.
			if (animationTime < 3) {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 10, 
						graphics.alphaPaint, 4);
			}
			else {
				int alpha = (int)((animationTime - 3)*0xFF / 3);
				int alphaShadow = (int)(92 * (animationTime - 3) / 3);
				if (game.improvements.freeVideoWatched) {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				else {
					graphics.alphaPaint.setAlpha(alpha);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, 
						centerY + 890 - 300, 
						graphics.alphaPaint, 4);
				if (game.improvements.freeTellAFriendCompleted) {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				else {
					graphics.alphaPaint.setAlpha(alpha);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, 
						centerY + 20 - 300, 
						graphics.alphaPaint, 4);
				if (game.improvements.freeMoreGamesInstalled) {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				else {
					graphics.alphaPaint.setAlpha(alpha);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, 
						centerY - 850 - 300, 
						graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
		else if ((game.gameMode == 116) || (game.gameMode == 120)) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			graphics.drawTitle(canvas, game, 
					"NETWORK ERROR", "\u041e\u0428\u0418\u0411\u041a\u0410 \u0421\u0415\u0422\u0418");
			graphics.drawSmallEngRusText(canvas, game.language, 
					"PLEASE, CHECK YOUR",
					"\u041f\u041e\u0416\u0410\u041b\u0423\u0419\u0421\u0422\u0410, \u041f\u0420\u041e\u0412\u0415\u0420\u042c\u0422\u0415",
					centerX, centerY - 600, 30, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"INTERNET CONNECTION",
					"\u041f\u041e\u0414\u041a\u041b\u042e\u0427\u0415\u041d\u0418\u0415 \u041a \u0418\u041d\u0422\u0415\u0420\u041d\u0415\u0422\u0423",
					centerX, centerY - 150, 30, 150, null, 4);
		}
		else if (game.gameMode == 117) {
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			graphics.drawTitle(canvas, game, 
					"LEVEL FAILED", "\u041f\u0420\u041e\u0412\u0410\u041b");
		}
		else if (game.gameMode == 228) {
			canvas.drawColor(Color.rgb(0, 0, 0));
			
			float animationTime = game.animationTime;
			
			// Mode 228 follows mode 203's spin, growth and black fade, but shows only the two
			// side-by-side buttons, drawn with `alphaPaint`.
			float scale = animationTime*game.screenHeight / 10 / 1200;
			float degree = 180 * animationTime / 10 + 180;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawZoomAbsoluteBitmap(canvas, graphics.sidesAnimation, scale, scale, centerX, centerY, null, 4);
			
			scale = game.animationTime / 10;
			graphics.scale(canvas, scale, scale, centerX, centerY);
			
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 20, graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 20, graphics.alphaPaint, 4);
			
			canvas.restore();
			
			int alpha = (int)(0xFF * (10 - game.animationTime) / 10);
			graphics.colorPaint.setARGB(alpha, 0, 0, 0);
			graphics.drawRect(canvas, 0, 0, game.screenWidth, game.screenHeight, graphics.colorPaint);
		}
		else if ((game.gameMode == 230) || (game.gameMode == 231)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			// Modes 230/231 turn the background from 180° toward 0 as animationTime rises. The
			// foreground turns by -180*animationTime/6 in a separate save, staying 180° ahead of
			// the background, as in modes 222/223.
			float degree = 180 - 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			canvas.restore();

			degree = -180 * game.animationTime / 6;
			
			canvas.save();
			if (game.animationTime < 3) {
				graphics.rotate(canvas, degree, centerX, centerY);
				float animationTime = game.animationTime;
				int alpha = (int)(0xFF * (3 - animationTime) / 3);
				int alphaShadow = (int)(92 * (3 - animationTime) / 3);
				graphics.alphaPaint.setAlpha(alpha);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, right_quarter - 380, centerY + 890, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 50) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY - 850, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 85) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY + 20, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 100) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY + 890, 
						graphics.alphaPaint, 4);
				graphics.colorPaint.setColor(COLOR_SHADOW);
				graphics.colorPaint.setAlpha(alpha/4);
				graphics.drawRectXYXY(canvas, right_quarter - 380 - 1500, centerY - 850 + 100 - 500, right_quarter - 380 + 1500, centerY - 850 + 100 + 510, graphics.colorPaint);
			}
			else {
				// The extra 180° undoes the shop screen's flip, so the title text and four-button
				// menu fade in (from animationTime 3) with the same orientation as the background.
				graphics.rotate(canvas, degree + 180, centerX, centerY);
				graphics.alphaPaint.setAlpha((int)(0xFF * (game.animationTime - 3) / 3));
				graphics.drawBitmap(canvas, graphics.titleText, 
						centerX, (int)(centerY*0.27f), graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, graphics.alphaPaint, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
		else if ((game.gameMode == 232) || (game.gameMode == 233)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			float degree = 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			// Modes 232/233 match modes 205/206 but also fade the title text with the four-button
			// grid; the three long buttons replace them from animationTime 3.
			if (animationTime > 3) {
				graphics.alphaPaint.setAlpha((int)(0xFF * (animationTime - 3) / 3));
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY - 850, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 20, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, centerX, centerY + 890, graphics.alphaPaint, 4);
			}
			else {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.titleText, 
						centerX, (int)(centerY*0.27f), graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, graphics.alphaPaint, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
		else if (game.gameMode == 118) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			canvas.restore();
			
			graphics.drawTitle(canvas, game, 
					"RECOMMENDED APPS",
					"\u041c\u042b \u0420\u0415\u041a\u041e\u041c\u0415\u041d\u0414\u0423\u0415\u041c");
		}
		else if ((game.gameMode == 234) || (game.gameMode == 235)) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			float degree = 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			if (animationTime > 3) {
				// Above 3 the grey shadow boxes of the recommended-apps screen fade in, alpha
				// rising from 0 at 3 to 255 at 6; below 3 the main menu fades out.
				drawMoreGamesShadow(canvas, graphics, game, (int)(0xFF * (animationTime - 3) / 3));
			}
			else {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.titleText, 
						centerX, (int)(centerY*0.27f), graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, graphics.alphaPaint, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
		else if (game.gameMode == 121) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			canvas.restore();
			
			// Five lines of text under the flipped background, 430 units apart from centerY-1500
			// down to centerY+220; each shows the English or alternative-language string chosen by
			// `game.language`.
			int top = centerY - 1500;
			graphics.drawSmallEngRusText(canvas, game.language, 
					"NOW YOU HAVE IMPROVEMENTS.",
					"\u0422\u0415\u041f\u0415\u0420\u042c \u0423 \u0412\u0410\u0421 \u0415\u0421\u0422\u042c \u0423\u041b\u0423\u0427\u0428\u0415\u041d\u0418\u042f.",
					centerX, top, 30, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"you can click on improvement",
					"\u0412\u042b \u041c\u041e\u0416\u0415\u0422\u0415 \u041a\u041b\u0418\u041a\u041d\u0423\u0422\u042c \u041f\u041e",
					centerX, top + 430, 30, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"to activate it or",
					"\u0423\u041b\u0423\u0427\u0428\u0415\u041d\u0418\u042e \u0414\u041b\u042f \u0415\u0413\u041e \u0410\u041a\u0422\u0418\u0412\u0410\u0426\u0418\u0418",
					centerX, top + 860, 30, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"deactivate it. improvement",
					"\u0418\u041b\u0418 \u041e\u0422\u041a\u041b\u042e\u0427\u0415\u041d\u0418\u042f. \u0423\u041b\u0423\u0427\u0428\u0415\u041d\u0418\u0415",
					centerX, top + 1290, 30, 150, null, 4);
			graphics.drawSmallEngRusText(canvas, game.language, 
					"works one time",
					"\u0414\u0415\u0419\u0421\u0422\u0412\u0423\u0415\u0422 \u041e\u0414\u0418\u041d \u0420\u0410\u0417",
					centerX, top + 1720, 30, 150, null, 4);
		}
		else if (game.gameMode == 238) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, false);
			canvas.restore();
			
			float animationTime = game.animationTime;
			// Mode 238 keeps the flipped background without spinning. Above 3 the shop layout
			// fades in, with the same coin thresholds and dimming; below 3 the single bottom
			// button fades out.
			if (animationTime > 3) {
				int alpha = (int)(0xFF * (animationTime - 3) / 3);
				int alphaShadow = (int)(92 * (animationTime - 3) / 3);
				graphics.alphaPaint.setAlpha(alpha);
				graphics.drawBitmap(canvas, graphics.buttonOrangeLong, right_quarter - 380, centerY + 890, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 50) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY - 850, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 85) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY + 20, 
						graphics.alphaPaint, 4);
				if (game.totalCoins >= 100) {
					graphics.alphaPaint.setAlpha(alpha);
				}
				else {
					graphics.alphaPaint.setAlpha(alphaShadow);
				}
				graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 250, centerY + 890, 
						graphics.alphaPaint, 4);
				graphics.colorPaint.setColor(COLOR_SHADOW);
				graphics.colorPaint.setAlpha(alpha/4);
				graphics.drawRectXYXY(canvas, right_quarter - 380 - 1500, centerY - 850 + 100 - 500, right_quarter - 380 + 1500, centerY - 850 + 100 + 510, graphics.colorPaint);
			}
			else {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX, centerY + 1000, 
						graphics.alphaPaint, 4);
			}
		}
		else if (game.gameMode == 241) {
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			float degree = 180 * game.animationTime / 6;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			if (animationTime > 3) {
				graphics.alphaPaint.setAlpha((int)(0xFF * (animationTime - 3) / 3));
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX, centerY - 1000, graphics.alphaPaint, 4);
			}
			else {
				graphics.alphaPaint.setAlpha((int)(0xFF * (3 - animationTime) / 3));
				graphics.drawBitmap(canvas, graphics.titleText, 
						centerX, (int)(centerY*0.27f), graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, graphics.alphaPaint, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, graphics.alphaPaint, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
		else if (game.gameMode == 239) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			float animationTime = game.animationTime;
			// Modes 239/240 reuse the level-to-shop slide of modes 218/220 and 219/221. The
			// outgoing part is one bottom-centre button that slides away by `improvementsBarLeft`
			// while fading out.
			int improvementsBarLeft = (int)(game.screenWidth*animationTime*0.75f/5);
			int improvementsBarBack = (int)((5 - animationTime)*game.screenWidth*0.75f/5);
			graphics.drawLightAndDarkBackground(canvas, game, improvementsBarLeft, false);
			canvas.restore();
			
			int alpha = (int)(0xFF * game.animationTime / 5);
			graphics.alphaPaint.setAlpha(alpha);
			
			int previewX = left_quarter - 100 + improvementsBarBack;
			int previewY = centerY - 400;
			graphics.drawBitmap(canvas, graphics.buttonGreen, previewX, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, right_quarter + 100 + improvementsBarBack, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					right_quarter - 170 + improvementsBarBack, centerY - 200, 
						0, 0, 288, 114,  
							graphics.alphaPaint, 4 );
			graphics.colorPaint.setColor(Color.rgb(game.skyColorR, game.skyColorG, game.skyColorB));
			graphics.colorPaint.setAlpha(alpha);
			graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
			graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			
			alpha = (int)(0xFF * (5 - game.animationTime) / 5);
			graphics.alphaPaint.setAlpha(alpha);
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - improvementsBarLeft, centerY + 1000,
					graphics.alphaPaint, 4);
		}
		else if (game.gameMode == 240) {
			canvas.save();
			graphics.scale(canvas, -1, -1, centerX, centerY);
			float animationTime = game.animationTime;
			int improvementsBarLeft = -(int)(game.screenWidth*animationTime*0.75f/5);
			int improvementsBarBack = -(int)((5 - animationTime)*game.screenWidth*0.75f/5);
			graphics.drawLightAndDarkBackground(canvas, game, improvementsBarLeft, false);
			canvas.restore();
			
			int alpha = (int)(0xFF * game.animationTime / 5);
			graphics.alphaPaint.setAlpha(alpha);
			
			int previewX = right_quarter + 100 + improvementsBarBack;
			int previewY = centerY - 400;
			graphics.drawBitmap(canvas, graphics.buttonGreen, previewX, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.buttonOrange, left_quarter - 100 + improvementsBarBack, centerY + 1000,
					graphics.alphaPaint, 4);
			graphics.drawBitmap(canvas, graphics.improvementsFrame, 
					left_quarter + 170 + improvementsBarBack, centerY - 200, 
						0, 0, 288, 114,  
							graphics.alphaPaint, 4 );
			graphics.colorPaint.setColor(Color.rgb(game.iSkyColorR, game.iSkyColorG, game.iSkyColorB));
			graphics.colorPaint.setAlpha(alpha);
			graphics.drawRectXYXY(canvas, previewX - 1020, previewY - 750, previewX + 1020, previewY + 750, graphics.colorPaint);
			graphics.drawBitmap(canvas, graphics.previewFrame, previewX, previewY, graphics.alphaPaint, 4);
			
			alpha = (int)(0xFF * (5 - game.animationTime) / 5);
			graphics.alphaPaint.setAlpha(alpha);
			graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - improvementsBarLeft, centerY + 1000,
					graphics.alphaPaint, 4);
		}
		else if (game.gameMode == 122) {
			canvas.drawColor(Color.rgb(0x80, 0xc0, 0xff));	
			
			// Screens with `screenSize` 3 or more stretch the 400×240 title art over the whole
			// screen; smaller ones draw it zoomed about the centre instead.
			if (game.screenSize >= 3) {
				graphics.drawAbsoluteBitmap(canvas, graphics.title, 
						0, 0, 
						game.screenWidth, game.screenHeight, 0, 0, 400, 240,  
						graphics.smoothPaint, 0 );
			}
			else {
				float scale = game.screenHeight/2400;
				graphics.drawZoomAbsoluteBitmap(canvas, graphics.title, 
						scale, scale, 
						centerX, centerY, 
							graphics.smoothPaint, 4 );
			}
			
			int frameIndex = 5;
			
			// Now and then the player shows a bored frame
			boolean boring = ( ((int)(0.5f*game.globalTime)) % 20 == 19);
			if (boring) {
				frameIndex = 6;
			}
			// Each player frame is 84 pixels wide, so frame 5 starts at source x 420 and the bored
			// frame 6 at 504. `(int)(0.5*globalTime) % 20 == 19` holds for 2 units of every 40 of
			// `globalTime`.
			frameIndex *= 84;
			
			graphics.drawBitmap(canvas, graphics.player, 
					centerX + 800, centerY - 450, 
						frameIndex, 0, 
							84, 102, null, 7 );
			
			
			// The two enemies are fixed sprite cells drawn far below the centre as decoration
			// around the closing text.
			graphics.drawBitmap(canvas, graphics.enemyLadyBug, 
					centerX - 2200, centerY + 1300, 
						72, 54, 72, 54, null, 7 );
			graphics.drawBitmap(canvas, graphics.enemyBug, 
					centerX + 2700, centerY + 1500, 
						72, 0, 72, 48, null, 7 );
			graphics.drawSmallEngRusText(canvas, game.language, 
					"THANK YOU FOR PLAYING!",
					"\u0421\u041f\u0410\u0421\u0418\u0411\u041e \u0417\u0410 \u0418\u0413\u0420\u0423!",
					centerX, centerY, 20, 200, null, 4);
			graphics.drawEngRusText(canvas, game.language, 
					"THE END", "\u041a\u041e\u041d\u0415\u0426",
					centerX, centerY + 1000, 30, 200, null, 4);
				
			
		}
		else if (game.gameMode == 242) {
			// Mode 242 crosses through black at animationTime 4. Below 4 the screen with its
			// single button darkens (alpha 255*t/4); from 4 up the title art shows through an
			// overlay whose alpha (8-t)*255/4 falls from 255 at 4 to 0 at 8.
			if (game.animationTime < 4) {
				graphics.drawLightAndDarkBackground(canvas, game, 0, false);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX, centerY + 1000, null, 4);
				graphics.colorPaint.setColor(Color.argb((int)(0xFF * game.animationTime / 4), 0, 0, 0));
				// The rectangle extends 10 units past the screen size, so rounding at the edges
				// cannot leave a strip uncovered.
				graphics.drawRectXYXY(canvas, 0, 0, game.screenWidth + 10, game.screenHeight + 10, graphics.colorPaint);
			}
			else {
				canvas.drawColor(Color.rgb(0x80, 0xc0, 0xff));	
				
				if (game.screenSize >= 3) {
					graphics.drawAbsoluteBitmap(canvas, graphics.title, 
							0, 0, 
							game.screenWidth, game.screenHeight, 0, 0, 400, 240,  
							null, 0 );
				}
				else {
					float scale = game.screenHeight/2400;
					graphics.drawZoomAbsoluteBitmap(canvas, graphics.title, 
							scale, scale, 
							centerX, centerY, 
							null, 4 );
				}
				
				graphics.colorPaint.setColor(Color.argb((int)((8 - game.animationTime)*0xFF / 4), 0, 0, 0));
				graphics.drawRectXYXY(canvas, 0, 0, game.screenWidth + 10, game.screenHeight + 10, graphics.colorPaint);
			}
			
		}
		else if (game.gameMode == 243) {
			// Same pass through black as mode 242, but the screen that darkens is the main menu
			// with title text and four buttons; the title art drawn after time 4 has no sky fill
			// underneath.
			if (game.animationTime < 4) {
				graphics.drawLightAndDarkBackground(canvas, game, 0, false);
				graphics.drawBitmap(canvas, graphics.titleText, 
						centerX, (int)(centerY*0.27f), null, 4);

				graphics.drawBitmap(canvas, graphics.buttonGreen, centerX - 1260, centerY - 435, null, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY - 435, null, 4);
				
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX - 1260, centerY + 455, null, 4);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX + 1260, centerY + 455, null, 4);
				graphics.colorPaint.setColor(Color.argb((int)(0xFF * game.animationTime / 4), 0, 0, 0));
				graphics.drawRectXYXY(canvas, 0, 0, game.screenWidth + 10, game.screenHeight + 10, graphics.colorPaint);
			}
			else {
				if (game.screenSize >= 3) {
					graphics.drawAbsoluteBitmap(canvas, graphics.title, 
							0, 0, 
							game.screenWidth, game.screenHeight, 0, 0, 400, 240,  
							null, 0 );
				}
				else {
					float scale = game.screenHeight/2400;
					graphics.drawZoomAbsoluteBitmap(canvas, graphics.title, 
							scale, scale, 
							centerX, centerY, 
							null, 4 );
				}
				
				graphics.colorPaint.setColor(Color.argb((int)((8 - game.animationTime)*0xFF / 4), 0, 0, 0));
				graphics.drawRectXYXY(canvas, 0, 0, game.screenWidth + 10, game.screenHeight + 10, graphics.colorPaint);
			}
			
		}
		else if (game.gameMode >= 300) {
			// Modes 300 and up spin like modes 207–212: angle 180° plus half a turn over
			// animationTime 6. Below 3 the screen named by `enteredInErrorMode` fades out, and
			// above 3 a single bottom button fades in.
			canvas.drawColor(Color.rgb(0x00, 0x00, 0x00));
			
			float degree = 180 * game.animationTime / 6 + 180;
			
			canvas.save();
			graphics.rotate(canvas, degree, centerX, centerY);
			graphics.drawLightAndDarkBackground(canvas, game, 0, true);
			
			float animationTime = game.animationTime;
			if (animationTime < 3) {
				// Mode 300 turns to the error screen and 301 back from it. enteredInErrorMode is
				// the screen that the error came from, so its buttons fade: -114 for free coins,
				// -118 for recommended apps.
				if (game.enteredInErrorMode == -114) {
					int alpha = (int)((3 - animationTime)*0xFF / 3);
					int alphaShadow = (int)(92 * (3 - animationTime) / 3);
					if (game.improvements.freeVideoWatched) {
						graphics.alphaPaint.setAlpha(alphaShadow);
					}
					else {
						graphics.alphaPaint.setAlpha(alpha);
					}
					graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, 
							centerY + 890 - 300, 
							graphics.alphaPaint, 4);
					if (game.improvements.freeTellAFriendCompleted) {
						graphics.alphaPaint.setAlpha(alphaShadow);
					}
					else {
						graphics.alphaPaint.setAlpha(alpha);
					}
					graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, 
							centerY + 20 - 300, 
							graphics.alphaPaint, 4);
					if (game.improvements.freeMoreGamesInstalled) {
						graphics.alphaPaint.setAlpha(alphaShadow);
					}
					else {
						graphics.alphaPaint.setAlpha(alpha);
					}
					graphics.drawBitmap(canvas, graphics.buttonOrangeXLong, centerX, 
							centerY - 850 - 300, 
							graphics.alphaPaint, 4);
				}
				else if (game.enteredInErrorMode == -118) {
					// Leaving from the recommended-apps screen fades the same grey shadow boxes
					// that modes 234/235 fade in.
					drawMoreGamesShadow(canvas, graphics, game, (int)((3 - animationTime)*0xFF / 3));
				}
			}
			else {
				int alpha = (int)(0xFF * (animationTime - 3) / 3);
				graphics.alphaPaint.setAlpha(alpha);
				graphics.drawBitmap(canvas, graphics.buttonOrange, centerX, centerY + 1000, 
						graphics.alphaPaint, 4);
			}
			
			canvas.restore();
		}
	}
	
	/**
	 * Draws four grey rounded rectangles, each 2580×1090 with corner radius 160, in two columns
	 * and two rows, all in one colour. `alpha` sets the fade. The offsets -1290 and -545 are half
	 * of 2580 and 1090, so each box is centred on its layout point.
	 */
	public void drawMoreGamesShadow(Canvas canvas, Graphics graphics, Game game, int alpha) {
		// All four boxes share `colorPaint`, set once here to mid-grey with the given alpha.
		// Callers pass 0–255, e.g. 127 halfway through a fade.
		graphics.colorPaint.setColor(Color.argb(alpha, 0x80, 0x80, 0x80));
		
		// Bottom row: box centres sit 40 units inward from the quarter points and 740 below the
		// centre (600 plus the 140 shift).
		graphics.drawRoundRect(canvas, game.screenWidth/4 + 40 - 1290,
				game.screenHeight/2 + 600 - 545 + 140, 2580, 1090, null, graphics.colorPaint, 160);
		graphics.drawRoundRect(canvas, game.screenWidth*3/4 - 40 - 1290,
				game.screenHeight/2 + 600 - 545 + 140, 2580, 1090, null, graphics.colorPaint, 160);
		// Top row: the same layout 1160 above the screen centre, with the same 140 shift.
		graphics.drawRoundRect(canvas, game.screenWidth/4 + 40 - 1290,
				game.screenHeight/2 - 1160 - 545 + 140, 2580, 1090, null, graphics.colorPaint, 160);
		graphics.drawRoundRect(canvas, game.screenWidth*3/4 - 40 - 1290,
				game.screenHeight/2 - 1160 - 545 + 140, 2580, 1090, null, graphics.colorPaint, 160);
	}
}
