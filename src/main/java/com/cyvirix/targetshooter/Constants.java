/*
 * Holds app-wide values: preference keys, audio and timing settings, the log tag and query strings
 * for high-score and ad-provider requests. Most are compile-time constants. context and
 * musicThread are mutable statics shared by every class that reads them, while player is a
 * per-instance field.
 */
package com.cyvirix.targetshooter;

import android.content.Context;
import android.media.MediaPlayer;

public class Constants {

	public final static String LEVEL = "level";
	public final static String HIGH_SCORE = "hs";
	
	public final static String PLAY_SOUND = "play_sound";
	public final static String PLAY_MUSIC = "play_music";
	
	public static Context context;
	
	public static final int MENU_BUTTON_ALPHA = 0;
	public static final int GAME_THREAD_DELAY = 4000;
	public static final float L_VOLUME = .75f;
	public static final float R_VOLUME = .75f;
	public static final boolean LOOP_BACKGROUND_MUSIC = true;
	public static final boolean HAPTIC_BUTTON_FEEDBACK = true;
	public static final int SPLASH_SCREEN_MUSIC = R.raw.cyber;
			
	public static Thread musicThread;
	
	public static final String AmazonAppKey = "YOUR_AMAZON_APP_KEY";
	public static final String PREFERENCE_NAME = "targetshooter";

	public static final String LOG_TAG = "TargetShooter";
	
	public static final String GET_LOWEST_HIGH_SCORE      = "?gid=12&a=ls";
	/**
	 * Each query string holds only parameters; the high-score submit appends its encoded record
	 * after the trailing s=.
	 */
	public static final String HIGH_SCORES_QUERY_STRING   = "?gid=12&a=p&s="; // post
	public static final String GET_HIGH_SCORE_TABLE       = "?gid=12&a=g";
	public static final String GET_ADPROVIDER_ID          = "?gid=12&a=gad";
	
	
	public MediaPlayer player;
	
}
