/*
 * Plays short effects through a SoundPool and background music through one looping MediaPlayer.
 * reinitSound creates the pool and loads every effect, storing the returned sample IDs in the snd
 * fields that play expects. clearGlobalSounds releases the pool, after which play does nothing
 * until reinitSound runs again. cachedMusicIndex and isMusicPlaying track the music; playMusic,
 * pauseMusic and stopMusic keep them in step so that repeated requests for the same track don't
 * recreate the player.
 */
package com.garnobex.parallelworlds;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class Sound {

	// звуки

	public int sndClick = 0;
	/**
	 * These hold SoundPool sample IDs filled in by loadGlobalSounds; they keep their values after
	 * clearGlobalSounds, but those IDs belong to the released pool.
	 */
	public int sndNo = 0;
	public int sndJump = 0;
	public int sndEnemy = 0;
	public int sndEnemyDead = 0;
	public int sndBonus = 0;
	public int sndClose = 0;
	public int sndHelp1 = 0;
	public int sndHelp2 = 0;
	public int sndShop = 0;
	public int sndCoin = 0;
	public int sndCoins = 0;
	public int sndCrystalGround = 0;
	public int sndCrystalTake = 0;
	public int sndIceGround = 0;
	public int sndIceTake = 0;
	public int sndPlayerGround = 0;
	public int sndStoneGround = 0;
	public int sndStoneTake = 0;
	public int sndThrow1 = 0;
	public int sndThrow2 = 0;
	public int sndWater = 0;
	public int sndWoodGround = 0;
	public int sndWoodTake = 0;
	public int sndBridge = 0;
	public int sndTeleport = 0;
	public int sndHead = 0;
	public int sndBrick = 0;
	public int sndComplete = 0;
	public int sndDead = 0;

	/**
	 * With soundEnable false no pool is created and play returns 0; with musicEnable false every
	 * music method returns at once.
	 */
	public boolean soundEnable = true;
	public boolean musicEnable = true;
	public boolean samplesAreReady = false;
	public MediaPlayer mediaPlayer = null;

	/**
	 * Index into MUSIC_RES_ID of the track held by mediaPlayer, or -1 when there is none.
	 */
	public int cachedMusicIndex = -1;
	public SoundPool soundPool = null;
	/**
	 * playMusic indexes this directly, so valid track indexes are 0 to 5.
	 */
	public static final int[] MUSIC_RES_ID = new int[]{
			R.raw.music0, R.raw.music1, R.raw.music2, R.raw.music3, R.raw.music4, R.raw.music5
	};


	/**
	 * True only between a successful start and the next pause or stop.
	 */
	public boolean isMusicPlaying = false;
	public boolean volmeIsPause = false;

	/**
	 * Nothing is loaded here; the pool comes from reinitSound.
	 */
	public Sound(Context context) {
	}

	/**
	 * Проигрывание произвольного звука (с возвратом параметра)
	 */
	public int play(int sound, float baseVolume) {
		// Returns the SoundPool stream ID, or 0 when sound is off or no pool exists. Volume is
		// clamped to 0..0.99, so 1.5 plays at 0.99 and -1 at 0, with priority 1, no loop and
		// normal rate.
		if (!soundEnable) return 0;
		if (soundPool == null) return 0;
		if (baseVolume > 0.99f) baseVolume = 0.99f;
		else if (baseVolume < 0.0f) baseVolume = 0.0f;
		return soundPool.play(sound, baseVolume, baseVolume, 1, 0, 1f);
	}

	/**
	 * Проигрывание звука "Выбор пункта меню"
	 */
	public void playClick() {
		play(sndClick, 0.75f);
	}

	public void reinitSound(Context context) {
		// The guard keeps repeated calls from rebuilding the pool or reloading samples; up to 8
		// effects play at once on the music stream.
		if (soundEnable && soundPool == null) {
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			loadGlobalSounds(context);
			samplesAreReady = true;
		}
	}

	/**
	 * Проигрывание звука "Нет"
	 */
	public void playNo() {
		play(sndNo, 0.99f);
	}

	/**
	 * Запуск проигрывания произвольной мелодии
	 */
	public void playMusic(Context context, int index, boolean restartMusic) {
		//Нет музыки при выключенном флаге
		if (!musicEnable) return;
		//Если трэк уже играет - ничего не делать
		if ((index == cachedMusicIndex) && (!restartMusic)) {
			// For the same track without restart, nothing happens if it is already playing, and a
			// paused player is rewound to the start rather than resumed.
			if (mediaPlayer == null) return;
			if (isMusicPlaying) return;
			mediaPlayer.seekTo(0);
		} else {
			stopMusic();
			// A different track replaces the current one, playing or paused. If create fails,
			// mediaPlayer stays null.
			mediaPlayer = MediaPlayer.create(context, MUSIC_RES_ID[index]);
			// On failure cachedMusicIndex stays -1 from stopMusic, so the next call tries again.
			if (mediaPlayer == null) return;
			cachedMusicIndex = index;
			mediaPlayer.setVolume(0.666f, 0.666f);
			mediaPlayer.setLooping(true);
		}
		mediaPlayer.start();
		isMusicPlaying = true;
	}

	/**
	 * Остановка воспроизведения мелодии
	 */
	public void stopMusic() {
		//Нет музыки при выключенном флаге
		if (!musicEnable) return;
		if (mediaPlayer != null) {
			try {
				// A paused player is not stopped, but every player is released before the
				// reference is dropped.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
			} catch (Exception e) {
			}
			mediaPlayer = null;
			// Clearing the index makes the next playMusic create a fresh player, even for the same
			// track.
			cachedMusicIndex = -1;
			isMusicPlaying = false;
		}
	}

	//Пауза музыки
	public void pauseMusic() {
		//Нет звука при выключенном флаге
		if (!musicEnable) return;
		if (mediaPlayer != null) {
			// The player and its index are kept, so a later playMusic with the same index rewinds
			// and restarts it.
			mediaPlayer.pause();
			isMusicPlaying = false;
		}
	}

	/**
	 * Загрузка глобальных звуков
	 */
	public void loadGlobalSounds(Context context) {
		// Needs soundPool to exist, which reinitSound ensures before calling; every effect loads
		// at priority 1.
		sndClick = soundPool.load(context, R.raw.click, 1);
		sndNo = soundPool.load(context, R.raw.no, 1);
		sndJump = soundPool.load(context, R.raw.jump, 1);
		sndEnemy = soundPool.load(context, R.raw.enemy, 1);
		sndEnemyDead = soundPool.load(context, R.raw.enemy_dead, 1);
		sndBonus = soundPool.load(context, R.raw.bonus, 1);
		sndClose = soundPool.load(context, R.raw.close, 1);
		sndHelp1 = soundPool.load(context, R.raw.help1, 1);
		sndHelp2 = soundPool.load(context,R.raw.help2, 1);
		sndShop = soundPool.load(context,R.raw.shop, 1);
		sndCoin = soundPool.load(context,R.raw.coin, 1);
		sndCoins = soundPool.load(context,R.raw.coins, 1);
		sndCrystalGround = soundPool.load(context,R.raw.crystal_ground, 1);
		sndCrystalTake = soundPool.load(context,R.raw.crystal_take, 1);
		sndIceGround = soundPool.load(context,R.raw.ice_ground, 1);
		sndIceTake = soundPool.load(context,R.raw.ice_take, 1);
		sndPlayerGround = soundPool.load(context,R.raw.player_ground, 1);
		sndStoneGround = soundPool.load(context,R.raw.stone_ground, 1);
		sndStoneTake = soundPool.load(context,R.raw.stone_take, 1);
		sndThrow1 = soundPool.load(context,R.raw.throw1, 1);
		sndThrow2 = soundPool.load(context,R.raw.throw2, 1);
		sndWater = soundPool.load(context,R.raw.water, 1);
		sndWoodGround = soundPool.load(context,R.raw.wood_ground, 1);
		sndWoodTake = soundPool.load(context,R.raw.wood_take, 1);
		sndBridge = soundPool.load(context,R.raw.bridge, 1);
		sndTeleport = soundPool.load(context,R.raw.teleport, 1);
		sndHead = soundPool.load(context, R.raw.head, 1);
		sndBrick = soundPool.load(context,R.raw.brick, 1);
		sndComplete = soundPool.load(context,R.raw.complete, 1);
		sndDead = soundPool.load(context,R.raw.dead, 1);
	}

	/**
	 * Выгрузка глобальных звуков
	 */
	public void clearGlobalSounds() {
		if (soundPool != null) {
			// Main's pause tick calls this; releasing the pool frees all loaded samples at once.
			soundPool.release();
			soundPool = null;
		}
		samplesAreReady = false;
	}

}
