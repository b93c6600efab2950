/*
 * Advances the loading state machine by one step per call. A negative appMode (-1 or -2) starts a
 * load: it resets progress, loads the interim graphics and flips to the positive mode. Mode 1 adds
 * game.step to loadingProgress, loads global resources at 30 and at 60 enters appMode 3. Mode 2
 * loads resources on one call and switches to appMode 3 on the next.
 */
package com.garnobex.parallelworlds;

import android.content.Context;

public class LoadingStep {
	public void next(Context context, Game game, Loader loader, Control control) {
		if (game.appMode==2 || game.appMode==-2) {
			game.idle = false;
		
			if (game.appMode==-2) {
				game.appMode= 2;

				loader.globalResourcesLoaded = false;
				loader.loadSecondBasicGraphics(context); // временный экран
				game.loadingProgress=0;
			} else {				
				if (loader.globalResourcesLoaded==true) {
					loader.clearSecondBasicGraphics();
					game.switchMode = true;
					game.appMode=3;
					// Game mode ±1 is replaced by 105, and switchGameMode then receives the
					// negated magnitude.
					if (Math.abs(game.gameMode)==1) game.gameMode=105;
					game.switchGameMode(control, -Math.abs(game.gameMode));
				} else {
					game.sound.reinitSound(context);
					loader.loadGlobalGraphics(context);
					loader.loadLocalGraphics(context);
					
					loader.globalResourcesLoaded = true;
				}
			}
		} else if (game.appMode==1 || game.appMode==-1) {
			game.idle = false;
			
			if (game.appMode==-1) {
				game.appMode= 1;			

				game.loadingProgress=0.0f;
				loader.globalResourcesLoaded = false;
				loader.loadBasicGraphics(context);
			}
			
			if (game.appMode==1) {
				game.loadingProgress = game.loadingProgress + game.step;
				
				// The globalResourcesLoaded flag makes this block run once even though progress
				// keeps rising past 30.
				if (loader.globalResourcesLoaded==false && game.loadingProgress >= 30) {
					loader.loadGlobalGraphics(context);
					loader.globalResourcesLoaded=true;
					
					loader.loadIsland(context, game);

					game.sound.reinitSound(context);
				}				

				if (game.loadingProgress >= 60) {				
					loader.clearBasicGraphics();

					game.switchMode = true;
					game.appMode=3;
					
					// checkGDPR reads game.ads before initAllAds runs in this same step.
					GDPR.checkGDPR(context, game);
					game.ads.initAllAds(context, game);
									
					// Without multitouch support the game starts in mode -119 instead of -101.
					game.switchGameMode(control, game.multitouchSupported ? -101 : -119);
					
					game.ads.setBlackColor();
				}
			}
		}
	}
}
