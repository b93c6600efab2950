/*
 * Runs the game as a full-screen landscape activity: onCreate builds Control, Graphics, Ads, Step,
 * Sound, Game and Loader, wires them together, loads saved options and level state, and routes
 * touch and key input into Control. Each resume schedules a TimerTask every 16 ms that measures
 * elapsed time, advances the game through Step.next and requests a redraw once the previous frame
 * has finished. Pausing only sets isPaused. The running task then saves level state, unloads
 * graphics and sound, and cancels itself. onDestroy depends on the timerCancelled flag that this
 * leaves behind.
 */
package com.garnobex.parallelworlds;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garnobex.parallelworlds.ads.Ads;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

	public Context			context;

	public boolean		hardwareAccelerator;
	public Control		control;
	public Graphics		graphics;
	public Ads			ads;
	public Step			step;
	public Timer		timer;
	public TimerTask	timerTask;
	public Sound		sound;
	public Game			game;
	public Loader		loader;

	/**
	 * Set on the UI thread and read by the timer task on its own thread, which does the unloading
	 * when it sees it.
	 */
	public boolean isPaused;
	
	public long lastTickTime;
	public long tickTime;

	public boolean timerCancelled;
	/**
	 * When set, the next tick sleeps four seconds before doing anything else, which stalls the
	 * whole timer thread.
	 */
	public boolean screenshotPause;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back and Menu reach Control as one-shot flags on release; before Control exists the keys
		// fall through to the default handling.
		if (control == null) return super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			control._keyBack = true;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			control._keyMenu = true;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the press keeps the system from acting on Back or Menu, so only onKeyUp
		// reports them.
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		if (keyCode == KeyEvent.KEYCODE_MENU) return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Screen pixels become game units by multiplying by 60 and dividing by game.zoom; for example
	 * x = 540 with zoom 90 gives 360. The fourth setMouse argument is the phase (0 press, 1 move,
	 * 2 release) and the last is true only for single-finger input. Moves are forwarded only while
	 * control.nextTouchEvents is true, and every forwarded event clears it, so at most one move
	 * reaches Control until that flag is set again.
	 */
	public final void checkClick(MotionEvent event) {
		if (control == null) return;
		if (graphics == null) return;
		final int action = event.getAction();
		final int pointerCount = event.getPointerCount();
		if (pointerCount == 1) {
			//Пальцы - 1
			int touchX = (int) (event.getX() * 60.0f / game.zoom);
			int touchY = (int) (event.getY() * 60.0f / game.zoom);
			// начало прикосновения
			if (action == MotionEvent.ACTION_DOWN) {
				control.setMouse(touchX, touchY, true, 0, game.screenWidth, true);
				control.nextTouchEvents = false;
			}
			if ((action == MotionEvent.ACTION_MOVE) && (control.nextTouchEvents)) {
				control.setMouse(touchX, touchY, false, 1, game.screenWidth, true);
				control.nextTouchEvents = false;
			}
			// конец прикосновения
			if (action == MotionEvent.ACTION_UP) {
				control.setMouse(touchX, touchY, false, 2, game.screenWidth, true);
				control.nextTouchEvents = false;
			}
		}
		if (pointerCount > 1) {
			//Пальцы - 2
			int touchX1 = (int) (event.getX(0) * 60.0f / game.zoom);
			int touchY1 = (int) (event.getY(0) * 60.0f / game.zoom);
			int touchX2 = (int) (event.getX(1) * 60.0f / game.zoom);
			int touchY2 = (int) (event.getY(1) * 60.0f / game.zoom);
			if ((action == MotionEvent.ACTION_MOVE) && (control.nextTouchEvents)) {
				control.setMouse(touchX1, touchY1, false, 1, game.screenWidth, false);
				control.setMouse(touchX2, touchY2, false, 1, game.screenWidth, false);
				control.nextTouchEvents = false;
			}

			// конец прикосновения
			if (action == MotionEvent.ACTION_POINTER_1_UP) {
				control.setMouse(touchX1, touchY1, false, 2, game.screenWidth, false);
				control.nextTouchEvents = false;
			}
			if (action == MotionEvent.ACTION_POINTER_2_UP) {
				control.setMouse(touchX2, touchY2, false, 2, game.screenWidth, false);
				control.nextTouchEvents = false;
			}
			// начало прикосновения
			if (action == MotionEvent.ACTION_POINTER_1_DOWN) {
				control.setMouse(touchX1, touchY1, true, 0, game.screenWidth, false);
				control.nextTouchEvents = false;
			}
			if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
				control.setMouse(touchX2, touchY2, true, 0, game.screenWidth, false);
				control.nextTouchEvents = false;
			}
		}
	}


	/**
	 * Вызывать при любом выходе из приложения
	 */
	public void exit() {
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Because this is set true here, each tick redraws through postInvalidate rather than
		// redrawView.
		hardwareAccelerator = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		isPaused = false;

		context = this;
		try {
			// The platform may refuse the priority change; any failure is ignored.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		} catch (Exception e) {
		}

		timer = new Timer();
		// Order matters: Game needs Sound, Graphics, Ads and Control, Loader needs Graphics and
		// Game, and Game receives its Loader only afterwards.
		control = new Control();
		graphics = new Graphics(this, hardwareAccelerator);
		ads = new Ads(context, true);
		step = new Step();
		sound = new Sound(this);
		game = new Game(this, sound, graphics, ads, control);
		loader = new Loader(graphics, game);
		game.loader = loader;
		game.context = context;
		graphics.setGlobal(game, control);
		// Screen size is computed before options are loaded, then zoom and dimensions are
		// recomputed from the stored real size once the options are in.
		game.calcScreenDimensions(context, ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) context).getWindowManager().getDefaultDisplay().getHeight(), control);
		loader.loadOptions(context);
		loader.loadLevelState(context);
		game.refreshZoom();
		game.refreshScreenDimensions(control, game.realScreenWidth, game.realScreenHeight);

		//Определение языка, если он ещё не задан
		if (game.language == -1) {
			try {
				final String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
				if (lang.equals("ru") || lang.equals("uk") || lang.equals("be")) {
					game.language = 1;// если русский, украинский или белорусский - то русский язык
				} else {
					game.language = 0;// во всех остальных случая -   переключиться на английский
				}
			} catch (Exception ex) {
				game.language = 0;
			}
			loader.saveOptions(context);
		}

		View adsView = ads.initMainView(context, graphics, game, this);
		setContentView(adsView);

		// The listener consumes every event, so touches never reach the view's own handling.
		graphics.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				checkClick(event);
				return true;
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fields are only dropped, and the Timer's thread ended, once the timer task has cancelled
		// itself; otherwise a running tick could still dereference them, and the task ends the
		// thread when it cancels itself after destroy.
		if (timerCancelled) {
			timer.cancel();
			graphics = null;
			step = null;
			control = null;
			sound = null;
			game = null;
			loader = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This only flags the pause; the unloading itself happens on the timer thread at its next
		// tick.
		onPauseGame();
	}

	public void onPauseGame() {
		sound.stopMusic();
		isPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if ((game != null) && (game.improvements != null)) {
			game.improvements.onResumeTime = System.currentTimeMillis();
		}
		runGame();
	}

	public void onResumeGame() {
		isPaused = false;
		// appMode 101 makes a resume close the activity instead of restarting the loop.
		if (game.appMode == 101) {
			finish();
			return;
		}
		control.resetControl();
		graphics.drawComplete = true;
		screenshotPause = false;
		// Any mode other than 100, 1 or -1 resumes into -2, which Step.next runs as a loading
		// step, with menu or game music restarted; those three modes become -1.
		if ((game.appMode != 100) && (game.appMode != 1) && (game.appMode != -1)) {
			game.appMode = -2;
			if (game.musicInMenu) {
				game.sound.playMusic(context, 5, false);
			} else {
				game.resetGameMusic(context);
			}
		} else {
			game.appMode = -1;
		}
		// Seeding tickTime makes the first tick's step measure from the resume rather than from
		// before the pause.
		tickTime = System.currentTimeMillis();
		timerCancelled = false;
		// A task that has not yet seen the pause is replaced, so only one task ever runs.
		if (timerTask != null) timerTask.cancel();
		// This is a fixed-delay schedule with no initial delay and a 16 ms period; the task runs
		// on the Timer's thread, not the UI thread.
		timer.schedule(timerTask = new TimerTask() {
			public void run() {
				// A tick is skipped while the previous frame is still being drawn, so the next
				// processed tick's step covers the whole gap.
				if (!graphics.drawComplete) return;
				lastTickTime = tickTime;
				tickTime = System.currentTimeMillis();
				//Пауза при сохранении скриншота
				if (screenshotPause) {
					screenshotPause = false;
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
					}
				}
				if (isPaused) {
					//Если пауза - выгрузка данных и отмена таймера
					sound.stopMusic();
					sound.clearGlobalSounds();
					loader.saveLevelState(context);
					loader.clearOtherGraphics();
					loader.clearGlobalGraphics();
					loader.clearLocalGraphics();
					loader.clearBasicGraphics();
					loader.clearSecondBasicGraphics();
					cancel();
					timerCancelled = true;
					// If the activity was already destroyed, onDestroy skipped timer.cancel
					// because timerCancelled was still false, so the thread is ended here.
					if (isDestroyed()) timer.cancel();
					return;
				}
				// Keeps the last four step values before step is replaced.
				game.step4 = game.step3;
				game.step3 = game.step2;
				game.step2 = game.step1;
				game.step1 = game.step;
				// step is elapsed time in 50 ms units: a 16 ms gap gives 0.32 and fps1 = 20 / 0.32
				// = 62.5, and fps averages the last three readings. step is then capped at
				// 1.3333334 (about 67 ms) so a long stall cannot advance the game too far, and
				// floored at 0 against a backward clock.
				game.step = (tickTime - lastTickTime) / 50.0f;
				game.fps3 = game.fps2;
				game.fps2 = game.fps1;
				if (game.step > 0) game.fps1 = 20.0f / game.step;
				game.fps = (game.fps1 + game.fps2 + game.fps3) / 3.0f;
				if (game.step > 1.3333334f) game.step = 1.3333334f;
				if (game.step < 0) game.step = 0;
				control.getControl(game.step, game.screenWidth / 2);
				step.next((Main) context, this, context, game, control, loader, sound);
				// Drawing is skipped on a mode switch, after two idle ticks in a row, or with a
				// negative gameMode; switchMode is cleared each tick, so it suppresses only one
				// frame.
				if ((game.switchMode || (game.idle && game.idle1)) || (game.gameMode < 0)) {
					// Игра на паузе или окончена
				} else {
					if (graphics.drawComplete) {
						// drawComplete is cleared before requesting the frame, which holds off
						// later ticks until it is set true again.
						graphics.drawComplete = false;
						if (hardwareAccelerator) {
							graphics.postInvalidate();
						} else {
							graphics.redrawView(game, control);
						}
					}
				}
				game.switchMode = false;
			}
		}, 0, 16);
	}

	public final void runGame() {
		onResumeGame();
	}

}
