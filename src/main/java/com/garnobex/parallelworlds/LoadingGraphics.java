/*
 * Draws the loading screen. In appMode 1 it shows a white background with a centred image whose
 * alpha follows loadingProgress; in appMode 2 it fills a plain dark blue.
 */
package com.garnobex.parallelworlds;

import android.graphics.Canvas;
import android.graphics.Color;

public class LoadingGraphics {
	public void draw(Graphics graphics, Game game, Canvas canvas) {
		if (game.appMode==1) {			
			canvas.drawColor(Color.rgb(255, 255, 255));

			int alpha=255;
			// The image fades in over progress 0–10, stays opaque up to 50, then fades out by 60;
			// progress 55 gives (int)(255 * 5 / 10) = 127.
			if (game.loadingProgress < 10.0f) {
				alpha = (int) (255.0f * game.loadingProgress / 10.0f);
				if (alpha<0) alpha=0; else if (alpha>255) alpha=255;
			} else if (game.loadingProgress > 50.0f) {
				alpha = (int) (255.0f * (60.0f - game.loadingProgress) / 10.0f);
				if (alpha<0) alpha=0; else if (alpha>255) alpha=255;
			}
			graphics.alphaPaint.setAlpha(alpha);
			graphics.drawBitmap (canvas, graphics.garnobex, game.screenWidth / 2,(game.screenHeight + 0) / 2, graphics.alphaPaint, 4);
		} else if (game.appMode==2) {
			canvas.drawColor(Color.rgb(0, 50, 100));
		}
	}
}
