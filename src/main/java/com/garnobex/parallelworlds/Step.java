package com.garnobex.parallelworlds;

import android.content.Context;

import java.util.TimerTask;

public class Step {
	
	// команды
	public GameStep gameStep;
	public MenuStep menuStep;
	public LoadingStep loadingStep;
	
	public Step() {
		gameStep = new GameStep();
		menuStep = new MenuStep();
		loadingStep = new LoadingStep();
	}
	
	/** @param activityMain - игровой класс
	 * @param timerTask - класс потока
	 * @param context - текущий контекст
	 * @param game - используемый класс игры
	 * @param control - используемый класс управления игрой
	 * @param loader - используемый класс загрузчика
	 * @param sound - используемый класс звуков
	 */
	public void next(Main activityMain, TimerTask timerTask, Context context, Game game, Control control, Loader loader, Sound sound) {
		// idle1 keeps the previous tick's value and idle is reset to true each tick; Main skips
		// redraws while both are true.
		game.idle1 = game.idle;
		game.idle = true;
		// глобальный счетчик всей игры
		game.globalTime += game.step;
		// globalTime wraps at 65536 to keep float precision; intTime counts ticks modulo 65536.
		if (game.globalTime >= 65536.0f) game.globalTime -= 65536.0f;
		game.intTime = (game.intTime + 1) % 65536;
		
		game.clickZone.reset();
		
		int gameMode = Math.abs(game.gameMode);
		// appMode 3 splits on gameMode: |gameMode| >= 100 is menu, 1..99 is gameplay, 0 runs
		// neither. appModes ±1 and ±2 run the loading step.
		if (game.appMode == 3) {
			if ((game.gameMode >= 100) || (game.gameMode <= -100)) {
				menuStep.next(activityMain, context, game, loader, sound, control);
				
			} else if ((gameMode >= 1) && (gameMode <= 99)) {
				gameStep.next(context, game, loader, sound, control);
			}
			
			game.ads.next(context, game, game.step);
		} else if ((game.appMode == 1) ||
				(game.appMode == -1) ||
				(game.appMode == 2) ||
				(game.appMode == -2)) {
			loadingStep.next(context, game, loader, control);
		}
	}
}
