/*
 * Plays Constants.SPLASH_SCREEN_MUSIC through one MediaPlayer tied to the service's life: made and
 * set up in onCreate, started on each start command, stopped and released in onDestroy.
 */
package com.cyvirix.targetshooter;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Background music. Utils.startMusic starts this service and Utils.stopMusic stops it.
 */
public class Music extends Service {

	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = MediaPlayer.create(this, Constants.SPLASH_SCREEN_MUSIC);
		player.setLooping(Constants.LOOP_BACKGROUND_MUSIC);
		player.setVolume(Constants.L_VOLUME, Constants.R_VOLUME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		player.start();
		// Asks Android to recreate the service if it kills it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		player.stop();
		player.release();
	}
}
