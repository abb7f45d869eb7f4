/*
 * Runs a tap-to-shoot target game drawn on a SurfaceView. The constructor decodes every drawable
 * into a cache and loads the sounds. The first doDraw call, made once the view has a size, scales
 * those images to the screen, places the buttons and starts a level through NewGame and
 * ChangeLevel. After that, UpdatePhysics moves targets, shells and score pop-ups, doDraw paints
 * them, and onTouchEvent fires bullets, scores hits and moves to the next level through CheckLevel
 * when targetsRemainingInRound reaches zero. Three missed targets set gameOver, after which
 * CheckForWinners pauses the thread and opens a high-score or new-game dialog; dialogs and ad
 * changes are posted to the UI thread with runOnUiThread.
 */
package com.cyvirix.targetshooter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements SurfaceHolder.Callback so that creating the surface starts the TSThread held in
 * _thread and destroying it stops and joins that thread. All game state lives in this panel;
 * doDraw, UpdatePhysics, CheckForWinners, PauseGame and the prompt methods are its public entry
 * points.
 */
public class TSPanel extends SurfaceView implements SurfaceHolder.Callback {

	// VARIABLE DECLARATION
	public int highscore;

	/**
	 * Set by DisplayMessage. While it is non-null, onTouchEvent ignores input, UpdatePhysics does
	 * nothing, doDraw paints only the background and CheckLevel will not change level.
	 */
	public String message;

	/**
	 * Becomes true only at the end of setUpImages and false again in EndGame; UpdatePhysics and
	 * PromptToResumeGame do nothing until it is true.
	 */
	public boolean gameInitialized;

	/**
	 * Compared against the final score in CheckForWinners; a value of zero disables the
	 * initials-entry dialog, so the new-game prompt is shown instead.
	 */
	public int lowestHighScore;

	/**
	 * Changed only by CreateScoreHit and reset by NewGame; a smiley hit subtracts 5, so it can go
	 * negative.
	 */
	public int score;

	/**
	 * Highest level reached in this panel; ChangeLevel only ever raises it. The constructor's
	 * gameLevel parameter goes into level, not into this field.
	 */
	public int gameLevel;

	public boolean playSound = true;

	public boolean playMusic = true;

	/**
	 * Milliseconds used by ToggleAd to schedule the next show or hide switch of the banner ad: 30
	 * seconds for one state and 5 seconds for the other.
	 */
	static int adShowInterval = 30 * 1000;

	static int adHideInterval = 5 * 1000;

	/**
	 * Horizontal pixels per physics step for an ejected shell; it drifts right while gravity in
	 * UpdateShellAndScorePhysics bends its path down.
	 */
	private static float shellXSpeed = 2.0f;

	/**
	 * Negative so that a new shell first rises; gravity of 0.2 per step brings this to zero after
	 * 15 steps.
	 */
	private static float shellInitYSpeed = -3.0f;

	/**
	 * Static, so the count is shared by every TSPanel instance and survives a new panel until
	 * ResetForNextLevel sets it back to zero.
	 */
	private static int missed_targets = 0;

	/**
	 * Design height in pixels; getScaleHeight(f) returns f / 320 * screenHeight, so on a
	 * 640-pixel-high screen getScaleHeight(45) gives 90.
	 */
	private static float SCALE_HEIGHT = 320f;

	/**
	 * Design width in pixels used by getScaleWidth. ChangeLevel also divides screenHeight by this
	 * value to get its speed scale.
	 */
	private static float SCALE_WIDTH = 480f;

	/**
	 * Number of bullets Reload puts in staticBullets; the size of that list is the ammunition
	 * left.
	 */
	private static int MAX_BULLETS = 7;

	/**
	 * UpdatePhysics keeps the game running only while missed_targets is below this; on the third
	 * miss the game ends.
	 */
	private static int MAX_MISSED_TARGETS = 3;

	private int screenWidth;

	private int halfScreenWidth;

	private int screenHeight;

	private int halfScreenHeight;

	/**
	 * Extra margin, in pixels, that a target must pass beyond a screen edge before it counts as
	 * gone; setUpImages sets it to 110 design units scaled by width.
	 */
	float offScreenXPadding;

	float offScreenYPadding;

	/**
	 * Unscaled touch slop around the reload button, so a tap up to 50 pixels left or right or 30
	 * pixels above or below it still reloads.
	 */
	private final int reloadXPadding;

	private final int reloadYPadding;

	/**
	 * Unscaled touch slop around each target in the hit test.
	 */
	private final int targetPadding;

	/**
	 * Index 0 red, 1 green, 2 smiley, 3 purple, 4 yellow. Targets are identified by comparing
	 * their bitmap reference with these entries, so replacing an entry while targets hold the old
	 * bitmap makes them unrecognisable to scoring and splitting.
	 */
	private Bitmap[] bmCircleTarget;

	/**
	 * Same index order as bmCircleTarget and the same scaled sizes, so an explosion covers the
	 * target it replaces.
	 */
	private Bitmap[] bmCircleHit;

	private Bitmap[] bmSquareTarget;

	private Bitmap[] bmSquareHit;

	/**
	 * Six backgrounds scaled to the full screen; ChangeLevel picks one per level.
	 */
	private Bitmap[] bmBackground;

	private Bitmap bgImage;

	private Bitmap bmBullet;

	private Bitmap bmShell;

	/**
	 * Used with each shell's position to decide when the shell has reached the bottom of the
	 * screen.
	 */
	private int shellHeight;

	/**
	 * Size of the red circle, the largest circle; setUpImages uses it to bound random start
	 * positions and SetTargetStartLocationAndSpeed to start targets one target-height off screen.
	 */
	private int bmTarget1Width;

	private int bmTarget1Height;

	/**
	 * Spawn bounds keep a random start position at least one red-target size away from each screen
	 * edge.
	 */
	private int maxTargetY;

	private int minTargetY;

	private int maxTargetX;

	private int minTargetX;

	private Bitmap bmRedText;

	private Bitmap bmGreenText;

	private Bitmap bmPurpleText;

	private Bitmap bmYellowText;

	private Bitmap bmSmilleytext;

	/**
	 * Null until setUpImages runs; doDraw, onTouchEvent and CheckForWinners use this to tell
	 * whether the images have been set up.
	 */
	private Graphic background;

	private Graphic imgMusic;

	private Graphic imgMute;

	private Graphic imgPause;

	private Graphic imgExit;

	private Bitmap bmMuteMusic;

	private Bitmap bmUnMuteMusic;

	private Bitmap bmMute;

	private Bitmap bmUnMute;

	private Bitmap bmPause;

	private Bitmap bmResume;

	private Bitmap bmExit;

	private Bitmap reloadBmp;

	private Bitmap bmReloadYellow;

	/**
	 * Its bitmap is swapped to bmReloadYellow while pressed or when firing with an empty clip, and
	 * restored on ACTION_UP.
	 */
	private Graphic reloadBtn;

	private float reloadX;

	private float reloadY;

	private float muteX;

	private float pauseX;

	private float exitX;

	private float muteMusicX;

	private float buttonsY;

	private float scoreY;

	private float highScoreY;

	private float scoreX;

	private float scoreTextHeight;

	/**
	 * Live targets. Spawned waves, split-off children and bonus waves are appended here, and the
	 * physics loops walk it backwards so removals keep indexes valid.
	 */
	private ArrayList<Graphic> targets;

	/**
	 * Remaining ammunition drawn in a row beside the reload button; each shot removes index 0, the
	 * leftmost bullet.
	 */
	private ArrayList<Graphic> staticBullets;

	/**
	 * Short-lived hit images. doDraw shows only the last one per frame and drops it once its
	 * displayTime has passed.
	 */
	private ArrayList<Graphic> explosions;

	private ArrayList<Graphic> shells;

	/**
	 * Rising point labels created by CreateScoreHit and removed by UpdateShellAndScorePhysics once
	 * they reach the top.
	 */
	private ArrayList<Graphic> scores;

	/**
	 * Odds denominators for AddTargets: each check passes with probability 1 in n, and each must
	 * be at least 1 because it is passed to Random.nextInt.
	 */
	private int greenChances;

	private int purpleChances;

	private int yellowChances;

	private int smilleyChances;

	/**
	 * Hits still needed to finish the level. ChangeLevel sets it, each hit lowers it, and in a
	 * bonus level targets leaving the screen lower it too.
	 */
	private int targetsRemainingInRound;

	/**
	 * Number of targets AddTargets spawns in one wave, which doDraw requests whenever the target
	 * list is empty.
	 */
	private int totTargets = 1;

	/**
	 * A new target's speed is minTargetSpeed + random × maxTargetSpeed, so it falls in [min, min +
	 * max). Both values grow by targetIncrementSpeed on each hit and are reset by ChangeLevel.
	 */
	private float minTargetSpeed;

	private float maxTargetSpeed;

	private boolean gameOver = false;

	/**
	 * Scratch count shared by doDraw, UpdatePhysics and BonusLevelUpdatePhysics; each sets it just
	 * before its own loop.
	 */
	int arrayLen;

	Bitmap bmUpdatePhysics;

	Graphic shellEject;

	Random random;

	Context context;

	/**
	 * Unscaled decoded drawables keyed by resource id, filled by fillBitmapCache and read only by
	 * setUpImages; EndGame drops it.
	 */
	SparseArray<Bitmap> _bitmapCache;

	/**
	 * Activity whose hideAd, showAd and ShowGoogleInterstitialAd methods this panel calls from the
	 * UI thread.
	 */
	private Game gameActivity;

	/**
	 * Current level number; ChangeLevel has settings for 1 to 18 and leaves the previous settings
	 * in place for other values.
	 */
	private int level;

	/**
	 * Sound ids returned by SoundPool.load in loadSounds and passed to PlaySound; they are 0 until
	 * loaded.
	 */
	private int gunSnd = 0;

	private int reloadSnd = 0;

	private int shellEjectSnd = 0;

	private int boingHitSnd = 0;

	private SoundPool _soundPool;

	private TSThread _thread;

	private Paint scorePaint;

	private StringBuilder scoreMessage;

	private StringBuilder highScoreMessage;

	/**
	 * Set by the first PromptToResumeGame call and cleared by resumeGame; while it is set, a
	 * further PromptToResumeGame shows the resume dialog.
	 */
	private boolean pauseGameThread = false;

	private boolean inBonusLevel = false;

	/**
	 * Holds the earliest time the next shell-landing sound may play, not the time the last one
	 * played.
	 */
	private long lastTimeShellSoundPlayed = System.currentTimeMillis();

	private int shellSoundDelay = 500;

	/**
	 * The first ad switch is due 5 seconds after the panel is created.
	 */
	private long nextAdTime = System.currentTimeMillis() + adHideInterval;

	private boolean adVisible = true;

	/**
	 * Set by the pause button and by PromptToResumeGame. It stops UpdatePhysics, shooting, target
	 * hits and reloading, and CheckForWinners does nothing while it is set.
	 */
	private boolean pausePhysics = false;

	/**
	 * Milliseconds an explosion stays listed after it is created.
	 */
	private long explosionDisplayTime = 150l;

	/**
	 * Last bonus wave started. Null means no wave has started yet, and BonusLevelUpdatePhysics
	 * reads it to choose the next wave.
	 */
	private TargetDirection LastTargetDirection = null;

	/**
	 * Direction of travel; the first word names the edge a target starts from, and the diagonal
	 * values move along both axes at equal speed.
	 */
	private enum TargetDirection {
		TOP_BOTTOM, LEFT_RIGHT, BOTTOM_TOP, RIGHT_LEFT, DIAGONAL_TOP_BOTTOM_LEFT_RIGHT, DIAGONAL_TOP_BOTTOM_RIGHT_LEFT, DIAGONAL_BOTTOM_TOP_LEFT_RIGHT, DIAGONAL_BOTTOM_TOP_RIGHT_LEFT
	}

	/**
	 * Builds only the empty collections and helpers. It loads no bitmaps or sounds, creates no
	 * thread and registers no surface callback.
	 */
	public TSPanel(Context context) {
		super(context);
		targetPadding = 5;
		reloadXPadding = 50;
		reloadYPadding = 30;
		gameInitialized = false;
		bmCircleTarget = new Bitmap[5];
		bmCircleHit = new Bitmap[5];
		bmSquareTarget = new Bitmap[2];
		bmSquareHit = new Bitmap[2];
		bmBackground = new Bitmap[6];
		targets = new ArrayList<Graphic>();
		staticBullets = new ArrayList<Graphic>();
		explosions = new ArrayList<Graphic>();
		shells = new ArrayList<Graphic>();
		scores = new ArrayList<Graphic>();
		_bitmapCache = new SparseArray<Bitmap>();
		scorePaint = new Paint();
		scoreMessage = new StringBuilder();
		highScoreMessage = new StringBuilder();
		random = new Random();
	}

	/**
	 * Fills the bitmap cache and sound pool, registers this panel for surface events and creates
	 * the game thread. The panel then waits for the surface and its first doDraw call before any
	 * image is scaled.
	 */
	public TSPanel(Context ctx, int gameLevel, Game game) {
		super(ctx);
		targetPadding = 5;
		reloadXPadding = 50;
		reloadYPadding = 30;
		gameInitialized = false;
		bmCircleTarget = new Bitmap[5]; // red, green, smilley, purple, yellow
		bmCircleHit = new Bitmap[5];
		bmSquareTarget = new Bitmap[2]; // red, green
		bmSquareHit = new Bitmap[2];
		bmBackground = new Bitmap[6];
		targets = new ArrayList<Graphic>();
		staticBullets = new ArrayList<Graphic>();
		explosions = new ArrayList<Graphic>();
		shells = new ArrayList<Graphic>();
		scores = new ArrayList<Graphic>();
		_bitmapCache = new SparseArray<Bitmap>();
		scorePaint = new Paint();

		scoreMessage = new StringBuilder();
		highScoreMessage = new StringBuilder();
		random = new Random();

		context = ctx;

		// Decoding happens here, but scaling waits until setUpImages because the view has no width
		// or height yet.
		fillBitmapCache(false);

		// for keyboard input
		requestFocus();
		setFocusableInTouchMode(true);

		// set up audio
		loadSounds();

		// adding the callback (this) to the surface holder to intercept events
		SurfaceHolder holder = getHolder();
		// Registering lets surfaceCreated and surfaceDestroyed start and stop _thread.
		holder.addCallback(this);

		// create the game loop thread
		_thread = new TSThread(holder, ctx, this);

		// make the GamePanel focusable so it can handle events
		setFocusable(true);

		// The starting level is stored but not applied until NewGame runs during the first doDraw.
		level = gameLevel;

		gameActivity = game;
	}

	/**
	 * Rebuilds the pool from scratch and loads the four effects. Besides the constructor it is
	 * called by PlaySound after any exception from play, so a released or missing pool is
	 * recreated on the next sound.
	 */
	private void loadSounds() {
		// set up audio
		if (_soundPool != null) {
			_soundPool.release();
			_soundPool = null;
		}

		// Allows up to 16 sounds at once on the music stream.
		_soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 10);
		gunSnd = _soundPool.load(getContext(), R.raw.gun, 0);
		reloadSnd = _soundPool.load(getContext(), R.raw.reload, 0);
		shellEjectSnd = _soundPool.load(getContext(), R.raw.shelleject, 0);
		boingHitSnd = _soundPool.load(getContext(), R.raw.boing, 0);
	}

	// decode all drawables into the cache, retrying once after a failure
	private void fillBitmapCache(boolean secondAttempt) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Asks for 2-byte-per-pixel bitmaps to roughly halve memory against ARGB_8888.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inDither = false;
			opt.inSampleSize = 1;
			opt.inJustDecodeBounds = false;
			opt.mCancel = false;
			_bitmapCache.put(R.drawable.bg, BitmapFactory.decodeResource(getResources(), R.drawable.bg, opt));
			_bitmapCache.put(R.drawable.bg2, BitmapFactory.decodeResource(getResources(), R.drawable.bg2, opt));
			_bitmapCache.put(R.drawable.bg3, BitmapFactory.decodeResource(getResources(), R.drawable.bg3, opt));
			_bitmapCache.put(R.drawable.bg4, BitmapFactory.decodeResource(getResources(), R.drawable.bg4, opt));
			_bitmapCache.put(R.drawable.bg5, BitmapFactory.decodeResource(getResources(), R.drawable.bg5, opt));
			_bitmapCache.put(R.drawable.bg6, BitmapFactory.decodeResource(getResources(), R.drawable.bg6, opt));
			_bitmapCache.put(R.drawable.bullet, BitmapFactory.decodeResource(getResources(), R.drawable.bullet, opt));
			_bitmapCache.put(R.drawable.target_red, BitmapFactory.decodeResource(getResources(), R.drawable.target_red, opt));
			_bitmapCache.put(R.drawable.smilley, BitmapFactory.decodeResource(getResources(), R.drawable.smilley, opt));
			_bitmapCache.put(R.drawable.target_green, BitmapFactory.decodeResource(getResources(), R.drawable.target_green, opt));
			_bitmapCache.put(R.drawable.target_purple, BitmapFactory.decodeResource(getResources(), R.drawable.target_purple, opt));
			_bitmapCache.put(R.drawable.target_yellow, BitmapFactory.decodeResource(getResources(), R.drawable.target_yellow, opt));
			_bitmapCache.put(R.drawable.target_red_square, BitmapFactory.decodeResource(getResources(), R.drawable.target_red_square, opt));
			_bitmapCache.put(R.drawable.target_green_square, BitmapFactory.decodeResource(getResources(), R.drawable.target_green_square, opt));
			_bitmapCache.put(R.drawable.target_hit, BitmapFactory.decodeResource(getResources(), R.drawable.target_hit, opt));
			_bitmapCache.put(R.drawable.target_hit_square, BitmapFactory.decodeResource(getResources(), R.drawable.target_hit_square, opt));
			_bitmapCache.put(R.drawable.reload, BitmapFactory.decodeResource(getResources(), R.drawable.reload, opt));
			_bitmapCache.put(R.drawable.reload_yellow, BitmapFactory.decodeResource(getResources(), R.drawable.reload_yellow, opt));
			_bitmapCache.put(R.drawable.shell, BitmapFactory.decodeResource(getResources(), R.drawable.shell, opt));
			_bitmapCache.put(R.drawable.redtext, BitmapFactory.decodeResource(getResources(), R.drawable.redtext, opt));
			_bitmapCache.put(R.drawable.greentext, BitmapFactory.decodeResource(getResources(), R.drawable.greentext, opt));
			_bitmapCache.put(R.drawable.purpletext, BitmapFactory.decodeResource(getResources(), R.drawable.purpletext, opt));
			_bitmapCache.put(R.drawable.yellowtext, BitmapFactory.decodeResource(getResources(), R.drawable.yellowtext, opt));
			_bitmapCache.put(R.drawable.smilleytext, BitmapFactory.decodeResource(getResources(), R.drawable.smilleytext, opt));
			_bitmapCache.put(R.drawable.exit, BitmapFactory.decodeResource(getResources(), R.drawable.exit, opt));
			_bitmapCache.put(R.drawable.mute, BitmapFactory.decodeResource(getResources(), R.drawable.mute, opt));
			_bitmapCache.put(R.drawable.unmute, BitmapFactory.decodeResource(getResources(), R.drawable.unmute, opt));
			_bitmapCache.put(R.drawable.pause, BitmapFactory.decodeResource(getResources(), R.drawable.pause, opt));
			_bitmapCache.put(R.drawable.resume, BitmapFactory.decodeResource(getResources(), R.drawable.resume, opt));
			_bitmapCache.put(R.drawable.mutemusic, BitmapFactory.decodeResource(getResources(), R.drawable.mutemusic, opt));
			_bitmapCache.put(R.drawable.unmutemusic, BitmapFactory.decodeResource(getResources(), R.drawable.unmutemusic, opt));
		} catch (Exception e) {
			if (!secondAttempt) {
				// Clearing first means the retry starts from an empty cache rather than mixing
				// entries from two attempts.
				_bitmapCache.clear(); // clear cache and call method again to try again
				sleep(100);
				fillBitmapCache(true);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All touch handling runs inside a lock on the SurfaceHolder object and inside a try block
	 * that swallows every exception. Only ACTION_DOWN and ACTION_UP do anything, and the method
	 * always returns true so the view keeps receiving the rest of the gesture.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (getHolder()) {
			try {
				// ignore touches while a message is shown or before the images are set up
				if (message == null && background != null) {
					int eventaction = event.getAction();
					// Kept in fields rather than locals; no other shown method reads them.
					touchx = event.getX();
					touchy = event.getY();

					// The label lets a target hit leave the whole switch, skipping the reload and
					// button checks for that tap.
					touchSwitch: switch (eventaction) {
						case MotionEvent.ACTION_DOWN: {
							// While paused, shooting, target hits and reloading are skipped, but
							// the buttons below still work so the pause button can resume play.
							if (!pausePhysics) {
								// Only taps above the button row fire a shot. A tap inside the row
								// fires nothing but can still hit a target that overlaps the row.
								if (touchy < buttonsY) {
									if (!inBonusLevel) {
										if (staticBullets.size() > 0) {
											// shoot bullet and eject shell
											PlaySound(gunSnd);
											// The shell starts at the touch point and the bullet
											// leaves the clip before any hit test, so a shot that
											// misses still costs a bullet.
											ejectShell(touchx, touchy);
											staticBullets.remove(0);
										} else {
											// else play reload
											PlaySound(reloadSnd);
											// With an empty clip the tap only plays the reload
											// sound and lights the button; the break leaves the
											// switch, so no target can be hit until Reload runs.
											reloadBtn.bitmap = bmReloadYellow;
											break;
										}
									} else {
										// bonus level
										PlaySound(gunSnd);
										ejectShell(touchx, touchy);
									}
								}

								int targetSize = targets.size();

								for (int i = 0; i < targetSize; i++) {
									// a touch within the padding around a target is a hit
									if (PlayerTouchedGraphic(targets.get(i), touchx, touchy, targetPadding, targetPadding)) {
										Bitmap bp = targets.get(i).bitmap;

										if (!inBonusLevel) {
											// Bonus-level hits never split. Children are appended
											// after the loop has stopped, so this tap cannot hit
											// them.
											AddTargetSplitOff(targets.get(i));
										}

										// Order matters: the score label and the split-off
										// children copy the target's position before
										// CreateTargetHit moves the target to x = -500.
										CreateScoreHit(targets.get(i), bp);
										CreateTargetHit(targets.get(i), bp);
										targets.remove(i);
										// Every hit makes later spawns faster; for example, 20
										// hits add 20 × 0.05 = 1.0 to both bounds until
										// ChangeLevel resets them.
										minTargetSpeed += targetIncrementSpeed;
										maxTargetSpeed += targetIncrementSpeed;
										// When this counter reaches exactly zero and no message is
										// showing, CheckLevel starts the next level, which clears
										// every list.
										targetsRemainingInRound--;
										CheckLevel();

										break touchSwitch;
									}
								}

								// The reload button and the bottom buttons lie inside the row, so
								// a tap above it has nothing left to test.
								if (touchy < buttonsY) {
									break;
								}

								// Tapping reload refills the clip to MAX_BULLETS even if bullets
								// remain.
								if (PlayerTouchedGraphic(reloadBtn, touchx, touchy, reloadXPadding, reloadYPadding)) {
									reloadBtn.bitmap = bmReloadYellow;
									Reload();
									break;
								}
							}

							// Reached when paused, or when a tap in the button row missed reload;
							// taps above the row stop here.
							if (touchy < buttonsY) {
								break;
							}

							// These buttons use their exact bounds with no slop, and the first
							// match in this order wins.
							if (PlayerTouchedGraphic(imgExit, touchx, touchy, 0, 0)) {
								promptToExitGame();
							} else if (PlayerTouchedGraphic(imgMute, touchx, touchy, 0, 0)) {
								ToggleSound(!playSound);
							} else if (PlayerTouchedGraphic(imgMusic, touchx, touchy, 0, 0)) {
								ToggleMusic(!playMusic);
							} else if (PlayerTouchedGraphic(imgPause, touchx, touchy, 0, 0)) {
								// toggle pause / unpause
								if (imgPause.bitmap == bmPause) {
									// The current bitmap is the pause state itself: the bmPause
									// image means running, so tapping swaps to bmResume and stops
									// physics.
									imgPause.bitmap = bmResume;
									pausePhysics = true;
								} else {
									imgPause.bitmap = bmPause;
									pausePhysics = false;
								}
							}

							break;
						}
						case MotionEvent.ACTION_UP: {
							if (!pausePhysics) {
								// Lifting a finger restores the normal reload image, except while
								// paused.
								reloadBtn.bitmap = reloadBmp;
							}

							break;
						}
						case MotionEvent.ACTION_CANCEL: {
							break;
						}
						case MotionEvent.ACTION_MOVE: {
							break;
						}
					}
				}
			} catch (Exception e) {
				// ignore
			}
			return true;
		}
	}

	float touchx;
	float touchy;

	/**
	 * Advances the game by one step, doing nothing before setup, while a message is up or while
	 * paused. A bonus level uses BonusLevelUpdatePhysics; otherwise targets move by their speed
	 * per call, so their on-screen speed depends on how often this is called.
	 */
	public void UpdatePhysics() {
		if (gameInitialized && message == null && !pausePhysics) {
			if (inBonusLevel) {
				ToggleAd();
				BonusLevelUpdatePhysics();
			} else if (missed_targets < MAX_MISSED_TARGETS) {
				ToggleAd();
				// The loop runs backwards so that remove(i) only shifts entries already handled.
				arrayLen = targets.size();

				for (int i = arrayLen - 1; i >= 0; i--) {
					bmUpdatePhysics = targets.get(i).bitmap;

					// A target counts as gone only once it is fully past the left edge plus the
					// padding; for a 70-pixel target with 110 pixels of padding that means x <
					// -180.
					if (targets.get(i).locationX < -targets.get(i).width - offScreenXPadding) // if off screen
					{
						// A smiley that escapes is simply removed and costs nothing; any other
						// target is sent back through its start edge and counts one miss.
						if (bmUpdatePhysics != bmCircleTarget[2]) // if not a smilley
						{
							// A target that left on the left re-enters from the right moving left,
							// so a missed target keeps coming back until it is hit.
							// SetTargetStartLocationAndSpeed also sets its bitmap to bmTarget, the
							// type most recently picked, and diagonal movers come back moving
							// along one axis.
							SetTargetStartLocationAndSpeed(targets.get(i), TargetDirection.RIGHT_LEFT);
							missed_targets++;
						} else {
							targets.remove(i);
						}
					} else if (targets.get(i).locationX > screenWidth + targets.get(i).width + offScreenXPadding) {
						if (bmUpdatePhysics != bmCircleTarget[2]) {
							SetTargetStartLocationAndSpeed(targets.get(i), TargetDirection.LEFT_RIGHT);
							missed_targets++;
						} else {
							targets.remove(i);
						}
					} else if (targets.get(i).locationY < -targets.get(i).height - offScreenYPadding) {
						if (bmUpdatePhysics != bmCircleTarget[2]) {
							SetTargetStartLocationAndSpeed(targets.get(i), TargetDirection.TOP_BOTTOM);
							missed_targets++;
						} else {
							targets.remove(i);
						}
					} else if (targets.get(i).locationY > screenHeight + targets.get(i).height + offScreenYPadding) {
						if (bmUpdatePhysics != bmCircleTarget[2]) {
							SetTargetStartLocationAndSpeed(targets.get(i), TargetDirection.BOTTOM_TOP);
							missed_targets++;
						} else {
							targets.remove(i);
						}
					} else {
						// Move the target
						targets.get(i).locationX = targets.get(i).locationX + targets.get(i).speedX;
						// The target is moved only in the branch where it is still on screen, so a
						// target is either respawned or moved in one step, never both.
						targets.get(i).locationY = targets.get(i).locationY + targets.get(i).speedY;
					}
				}

				// Shells and score labels advance only while the game is still running, not on the
				// step that ends it.
				UpdateShellAndScorePhysics();
			} else {
				// game over
				gameOver = true;
				// Clearing all lists and zeroing missed_targets here means later steps run the
				// normal branch over an empty target list. doDraw adds no new wave while gameOver
				// is set, and CheckForWinners sees no explosions left.
				ResetForNextLevel();
			}
		}
	}

	/**
	 * Creates a shell at the tap point with the fixed starting velocity and adds it to shells; any
	 * exception is printed and the shell is skipped.
	 */
	private void ejectShell(float playerFingerX, float playerFingerY) {
		try {
			shellEject = new Graphic(bmShell);
			if (shellEject != null) {
				shellEject.locationX = playerFingerX;
				shellEject.locationY = playerFingerY;
				shellEject.speedY = shellInitYSpeed;
				shellEject.speedX = shellXSpeed;
				shells.add(shellEject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only after setup, while not paused, once gameOver is set and the explosion list is
	 * empty. It pauses the thread, then asks for initials when the score beats a non-zero
	 * lowestHighScore and otherwise offers a new game.
	 */
	public void CheckForWinners() {
		if (background != null && !pausePhysics) {
			if (gameOver && explosions.size() <= 0) {
				PauseGame(true);

				// With lowestHighScore at 0 even a high score goes to the plain game-over prompt.
				if (score > lowestHighScore && (lowestHighScore != 0)) {
					// prompt user to enter their initials
					final Context context = getContext();
					final TSPanel panel = this;
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							// The dialog is built inside the Runnable because Android dialogs must
							// be created and shown on the UI thread, not the game thread.
							Dialog dialog = new EnterHighScore(context, panel);
							dialog.show();
						}
					});
				} else {
					PromptForNewGame(true);
				}
			}
		}
	}

	Graphic grphScoreHit;

	/**
	 * Scores a hit by the target's bitmap: red circle or square 1, green circle or square 2,
	 * purple 3, yellow 4, smiley minus 5 with a boing sound. It then adds a rising label at the
	 * target's position and rebuilds the score text. For example, a score of 10 plus a yellow hit
	 * becomes 14 and "Score: 14".
	 */
	private void CreateScoreHit(Graphic graphic, Bitmap bp) {
		if (bp == bmCircleTarget[0]) // red
		{
			grphScoreHit = new Graphic(bmRedText);
			score++;
		} else if (bp == (bmCircleTarget[1])) // green
		{
			grphScoreHit = new Graphic(bmGreenText);
			score = score + 2;
		} else if (bp == (bmCircleTarget[2])) // gotchaaaaa!
		{
			PlaySound(boingHitSnd);
			grphScoreHit = new Graphic(bmSmilleytext);
			// This is the only branch that lowers the score; at a score of 3 a smiley hit leaves
			// -2.
			score = score - 5;
		} else if (bp == (bmCircleTarget[3]))// purple
		{
			grphScoreHit = new Graphic(bmPurpleText);
			score = score + 3;
		} else if (bp == (bmCircleTarget[4])) // yellow
		{
			grphScoreHit = new Graphic(bmYellowText);
			score = score + 4;
		} else if (bp == bmSquareTarget[0]) // red square
		{
			grphScoreHit = new Graphic(bmRedText);
			score++;
		} else if (bp == bmSquareTarget[1]) // green square
		{
			grphScoreHit = new Graphic(bmGreenText);
			score += 2;
		} else {
			// An unrecognised bitmap still shows the red label but adds no points.
			grphScoreHit = new Graphic(bmRedText);
		}

		grphScoreHit.locationX = graphic.locationX;
		grphScoreHit.locationY = graphic.locationY;
		// A small negative start speed means the label begins rising; UpdateShellAndScorePhysics
		// then speeds it up.
		grphScoreHit.speedY = initialYScoreSpeed;
		scores.add(grphScoreHit);
		// The same StringBuilder is emptied and refilled on each hit instead of building a new
		// string.
		scoreMessage.delete(0, scoreMessage.length());
		scoreMessage.append("Score: ");
		scoreMessage.append(score);
	}

	Graphic newTarget;

	Bitmap bmTargetHit;

	/**
	 * Chooses the hit image matching the target's kind and size and lists it as an explosion for
	 * 150 ms at the target's position and angle. If no kind matches, the previous bmTargetHit is
	 * reused, and it is still null before the first matched hit.
	 */
	private void CreateTargetHit(Graphic graphic, Bitmap bp) {
		if (bp == bmCircleTarget[0]) // red
		{
			bmTargetHit = bmCircleHit[0];
		} else if (bp == (bmCircleTarget[1])) // green
		{
			bmTargetHit = bmCircleHit[1];
		} else if (bp == (bmCircleTarget[2])) // gotchaaaaa!
		{
			bmTargetHit = bmCircleHit[2];
		} else if (bp == (bmCircleTarget[3]))// purple
		{
			bmTargetHit = bmCircleHit[3];
		} else if (bp == (bmCircleTarget[4])) // yellow
		{
			bmTargetHit = bmCircleHit[4];
		} else if (bp == bmSquareTarget[0]) // red square
		{
			bmTargetHit = bmSquareHit[0];
		} else if (bp == bmSquareTarget[1]) // green square
		{
			bmTargetHit = bmSquareHit[1];
		}

		Graphic exp = new Graphic(bmTargetHit);
		exp.angle = graphic.angle;
		exp.locationX = graphic.locationX;
		exp.locationY = graphic.locationY;
		exp.displayTime = System.currentTimeMillis() + explosionDisplayTime;
		// The caller removes the target right after this, so the move only matters to references
		// that still hold it.
		graphic.locationX = -500.0f; // move off screen for rendering
		explosions.add(exp);
	}

	// DRAW
	Bitmap bmOnDraw;

	/**
	 * The first call only sets up: it scales images, syncs the button icons, starts the game, and
	 * on level 1 shows the upsell dialog, drawing nothing that frame. Later calls paint the
	 * background and, when no message is up, buttons, the newest explosion, bullets, shells,
	 * targets, score labels and score text in that order.
	 */
	public void doDraw(Canvas canvas) {
		if (background == null) {
			// the images are set up on the first draw, once the surface has its size
			setUpImages();
			// These run after setUpImages because they set the bitmaps of imgMute and imgMusic,
			// which that method creates.
			ToggleSound(playSound);
			ToggleMusic(playMusic);
			// NewGame applies the level passed to the constructor; its ChangeLevel call posts the
			// level message, so play stays frozen until that message is cleared.
			NewGame(false);

			// UpSell pauses the thread, so level 1 waits for that dialog as well as the level
			// message.
			if (level == 1) {
				UpSell();
			}
		} else {
			// draw background first
			canvas.drawBitmap(bgImage, 0, 0, null);
			// While a message is up only the background is drawn, so the game field is hidden
			// behind the dialog.
			if (message == null) // dont draw when the messagebox is up
			{
				// A new wave of totTargets targets appears only when every target is gone, and
				// never in game over or a bonus level, which spawns its own waves.
				if (targets.size() == 0 && !gameOver && !inBonusLevel) {
					AddTargets();
				}

				bmOnDraw = reloadBtn.bitmap;
				canvas.drawBitmap(bmOnDraw, reloadX, reloadY, null);

				bmOnDraw = imgExit.bitmap;
				canvas.drawBitmap(bmOnDraw, exitX, buttonsY, null);

				bmOnDraw = imgMute.bitmap;
				canvas.drawBitmap(bmOnDraw, muteX, buttonsY, null);

				bmOnDraw = imgPause.bitmap;
				canvas.drawBitmap(bmOnDraw, pauseX, buttonsY, null);

				bmOnDraw = imgMusic.bitmap;
				canvas.drawBitmap(bmOnDraw, muteMusicX, buttonsY, null);

				// Only the last explosion is drawn and aged each frame. An older entry becomes
				// visible once it is last and is then removed on the first frame after its time
				// has passed.
				if (explosions.size() > 0) {
					int expSize = explosions.size() - 1;
					bmOnDraw = explosions.get(expSize).bitmap;
					// Square hits are drawn through their matrix after Spin(50), not at their
					// plain location.
					if (bmOnDraw == bmSquareHit[0] || bmOnDraw == bmSquareHit[1]) {
						explosions.get(expSize).Spin(50);
						canvas.drawBitmap(bmOnDraw, explosions.get(expSize).matrix, null);
					} else {
						canvas.drawBitmap(bmOnDraw, explosions.get(expSize).locationX, explosions.get(expSize).locationY, null);
					}

					if (System.currentTimeMillis() > explosions.get(expSize).displayTime) {
						explosions.remove(expSize);
					}
				}

				arrayLen = staticBullets.size();

				for (int i = 0; i < arrayLen; i++) {
					bmOnDraw = staticBullets.get(i).bitmap;
					canvas.drawBitmap(bmOnDraw, staticBullets.get(i).locationX, staticBullets.get(i).locationY, null);
				}

				arrayLen = shells.size();

				for (int i = 0; i < arrayLen; i++) {
					bmOnDraw = shells.get(i).bitmap;
					canvas.drawBitmap(bmOnDraw, shells.get(i).locationX, shells.get(i).locationY, null);
				}

				arrayLen = targets.size();

				// Square targets are drawn through their matrix after Spin(10) each frame; circles
				// are drawn at locationX and locationY.
				for (int i = 0; i < arrayLen; i++) {
					bmOnDraw = targets.get(i).bitmap;
					if (bmOnDraw == bmSquareTarget[0] || bmOnDraw == bmSquareTarget[1]) {
						targets.get(i).Spin(10);
						canvas.drawBitmap(bmOnDraw, targets.get(i).matrix, null);
					} else {
						canvas.drawBitmap(bmOnDraw, targets.get(i).locationX, targets.get(i).locationY, null);
					}
				}

				arrayLen = scores.size();

				for (int i = 0; i < arrayLen; i++) {
					bmOnDraw = scores.get(i).bitmap;
					canvas.drawBitmap(bmOnDraw, scores.get(i).locationX, scores.get(i).locationY, null);
				}

				canvas.drawText(scoreMessage.toString(), scoreX, scoreY, scorePaint);

				// The high score follows the live score during play, so beating it updates the
				// text on the same frame.
				if (score > highscore) {
					highscore = score;
					highScoreMessage.delete(0, highScoreMessage.length());
					highScoreMessage.append("High Score: ");
					highScoreMessage.append(highscore);
				}

				canvas.drawText(highScoreMessage.toString(), scoreX, highScoreY, scorePaint);
			}
		}
	}

	/**
	 * Left empty: images are scaled once in setUpImages, so a later size change does not rescale
	 * them.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// create a new thread if the old one has terminated
		if (!_thread.isAlive()) {
			// A Java thread can be started only once, so a finished thread is replaced by a new
			// TSThread before start.
			_thread = new TSThread(holder, context, this);
		}
		_thread.setRunning(true);
		try {
			// If the existing thread is still alive, start throws IllegalThreadStateException,
			// which is only logged.
			_thread.start();
		} catch (IllegalThreadStateException itse) {
			Log.d("Panel", itse.getMessage(), itse);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// The running flag is cleared first so the loop can finish, and join then waits for it.
		_thread.setRunning(false);

		// join is retried until it completes without interruption, so this callback does not
		// return while the thread still runs.
		while (retry) {
			try {
				_thread.join();

				// Music is stopped only after the thread has ended.
				if (playMusic) {
					KillMusic();
				}

				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

	/**
	 * Delegates to the thread; CheckForWinners, UpSell, the prompt methods and NewGame all pause
	 * or resume through here.
	 */
	public void PauseGame(boolean pause) {
		_thread.Pause(pause);
	}

	/**
	 * Inclusive test with a margin, using strict comparisons. For a graphic at (100, 200) sized 40
	 * × 40 with a buffer of 5, touches with 95 < x < 145 and 195 < y < 245 match. A null graphic
	 * never matches.
	 */
	private boolean PlayerTouchedGraphic(Graphic graphic, float touchX, float touchY, int xBuffer, int yBuffer) {
		return graphic != null && touchX > graphic.locationX - xBuffer && touchX < graphic.locationX + graphic.width + xBuffer &&
				touchY > graphic.locationY - yBuffer && touchY < graphic.locationY + graphic.height + yBuffer;
	}

	/**
	 * The flag chooses between the game-over text and the score-submitted text; both use the same
	 * CustomPrompt dialog, created on the UI thread.
	 */
	public void PromptForNewGame(final boolean displayGameOverMessage) {
		final Context context = getContext();
		final TSPanel panel = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg;
				if (displayGameOverMessage) {
					msg = context.getString(R.string.game_over_text);
				} else {
					msg = context.getString(R.string.game_over_score_submitted);
				}
				Dialog dialog = new CustomPrompt(context, panel, msg);
				dialog.show();
			}
		});
	}

	public void redirectToPlayStore(final String URL) {
		final Context context = getContext();
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The given string is parsed as a URI and opened with ACTION_VIEW, so any app that
				// handles that link may receive it.
				Uri uri = Uri.parse(URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				((Activity) context).startActivity(intent);
			}
		});
	}

	/**
	 * Pauses before posting the dialog so the game does not run behind it.
	 */
	private void UpSell() {
		PauseGame(true);
		final Context context = getContext();
		final TSPanel panel = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new CustomPrompt(context, panel, context.getString(R.string.upsell_text));
				dialog.show();
			}
		});
	}

	public void EndOfGameUpSell() {
		PauseGame(true);
		final Context context = getContext();
		final TSPanel panel = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new EndOfGameUpSell(context, panel, context.getString(R.string.end_of_game_upsell_text));
				dialog.show();
			}
		});
	}

	/**
	 * The banner is hidden first when it is showing, then the activity is asked for a full-screen
	 * ad; both happen on the UI thread.
	 */
	public void ShowInterstitialAd() {
		Context context = getContext();
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (adVisible) {
					gameActivity.hideAd(); // hide the ad
					adVisible = false;
				}

				gameActivity.ShowGoogleInterstitialAd();
			}
		});
	}

	/**
	 * Sets gameOver, releases the sound pool, drops the bitmap cache and finishes the activity. A
	 * later PlaySound would hit the missing pool, and its catch block would rebuild the pool
	 * through loadSounds.
	 */
	public void EndGame() {
		gameOver = true;

		if (_soundPool != null) {
			_soundPool.release();
			_soundPool = null;
		}

		if (_bitmapCache != null) {
			_bitmapCache = null;
		}

		gameInitialized = false;

		((Activity) getContext()).finish();
	}

	/**
	 * Resets score and text and reapplies the current level, or level 1 when asked, then resumes
	 * the thread. The current level is kept on false, which is how the constructor's starting
	 * level takes effect.
	 */
	public void NewGame(boolean startAtLevelOne) {
		// set up background image
		if (startAtLevelOne) {
			level = 1;
		}
		// ChangeLevel replaces this for levels 1 to 18, so it only stays for other level numbers.
		bgImage = bmBackground[0];
		gameOver = false;
		score = 0;
		scoreMessage.delete(0, scoreMessage.length());
		scoreMessage.append("Score: ");
		scoreMessage.append(score);
		highScoreMessage.delete(0, highScoreMessage.length());
		highScoreMessage.append("High Score: ");
		highScoreMessage.append(highscore);
		// ChangeLevel also clears all lists, refills the clip and posts the level message.
		ChangeLevel(level, false);
		PauseGame(false);
	}

	/**
	 * Sleep.
	 *
	 * @param sleep_time
	 *            the sleep_time
	 */
	public void sleep(int sleep_time) {
		// An interruption is printed and the sleep ends early.
		try {
			Thread.sleep(sleep_time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets message on the calling thread before posting the dialog, so physics, touches and
	 * drawing freeze at once rather than when the dialog appears.
	 */
	private void DisplayMessage(String msg) {
		message = msg;
		// display the message
		final Context context = getContext();
		final TSPanel panel = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowMessage dialog = new ShowMessage(context, panel);
				dialog.display();
			}
		});
	}

	/**
	 * Clears every moving list, zeroes the static miss count and refills the clip. It uses
	 * reloadBtn through Reload, so it must run after setUpImages.
	 */
	private void ResetForNextLevel() {
		missed_targets = 0;
		scores.clear();
		shells.clear();
		targets.clear();
		explosions.clear();
		Reload();
	}

	private Bitmap bmTarget;

	/**
	 * Added to both speed bounds on every normal hit.
	 */
	final float targetIncrementSpeed = .05f;
	/**
	 * Starting upward speed of a score label; the 0.3 added each step quickly outweighs it.
	 */
	final float initialYScoreSpeed = -0.05f;

	/**
	 * Spawns one wave of totTargets targets. Even-indexed targets start from the top or left and
	 * odd-indexed ones from the bottom or right, and even levels may also use the diagonal
	 * directions.
	 */
	private void AddTargets() {
		for (int i = 0; i < totTargets; i++) {
			// prioritize targets
			if (random.nextInt(greenChances) % greenChances == 0) {
				// nextInt(n) already returns 0 to n-1, so the remainder changes nothing and each
				// test passes with probability 1/n. Green is checked first, then purple, yellow
				// and smiley, each only if the earlier ones failed; at level 1 a target is green 1
				// time in 10, a quarter of those being green squares.
				if (random.nextInt(4) % 4 == 0) {
					bmTarget = (bmSquareTarget[1]);
				} else {
					bmTarget = bmCircleTarget[1];
				}
			} else if (random.nextInt(purpleChances) % purpleChances == 0) {
				bmTarget = bmCircleTarget[3]; // purple circle
			} else if (random.nextInt(yellowChances) % yellowChances == 0) {
				bmTarget = bmCircleTarget[4]; // yellow
			} else if (random.nextInt(smilleyChances) % smilleyChances == 0) {
				bmTarget = bmCircleTarget[2]; // gotchaaaaaaaaaaa!
			} else {
				// Red squares only appear above level 3, one red target in four.
				if (level > 3) {
					if (random.nextInt(4) % 4 == 0) {
						bmTarget = bmSquareTarget[0];
					} else {
						bmTarget = bmCircleTarget[0]; // red
					}
				} else {
					bmTarget = bmCircleTarget[0]; // red
				}
			}

			// bmTarget is left set after this loop, and SetTargetStartLocationAndSpeed copies it
			// into every target it repositions, including missed targets respawned later.
			newTarget = new Graphic(bmTarget);
			// even levels also use the diagonal directions
			int possibleDirections;
			// Odd levels draw rand from 0 to 1, so only the straight directions are used; even
			// levels draw 0 to 3 and add the two diagonals.
			if (level % 2 == 0) {
				possibleDirections = 4;
			} else {
				possibleDirections = 2;
			}

			int rand = random.nextInt(possibleDirections);

			// Alternating on i spreads a wave across opposite edges, e.g. with 3 targets: index 0
			// top or left, 1 bottom or right, 2 top or left.
			if (i % 2 == 0) {
				switch (rand) {
					case 0: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.TOP_BOTTOM);
						break;
					}
					case 1: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.LEFT_RIGHT);
						break;
					}
					case 2: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.DIAGONAL_TOP_BOTTOM_LEFT_RIGHT);
						break;
					}
					case 3: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.DIAGONAL_TOP_BOTTOM_RIGHT_LEFT);
						break;
					}
				}
			} else {
				switch (rand) {
					case 0: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.BOTTOM_TOP);
						break;
					}
					case 1: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.RIGHT_LEFT);
						break;
					}
					case 2: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.DIAGONAL_BOTTOM_TOP_LEFT_RIGHT);
						break;
					}
					case 3: {
						SetTargetStartLocationAndSpeed(newTarget, TargetDirection.DIAGONAL_BOTTOM_TOP_RIGHT_LEFT);
						break;
					}
				}
			}

			targets.add(newTarget);
		}
	}

	/**
	 * Applies a level's settings: background, hits to finish, wave size, speed bounds and colour
	 * odds. It then clears the field and records the level. Cases 4 and 8 enter the bonus level
	 * when asked, and several cases first request an interstitial ad.
	 */
	private void ChangeLevel(int lvl, boolean bonusLevel) {
		// Speeds scale with screen height over 480; a 720-pixel-high screen gives 1.5, so level 1
		// speeds become 0.75 and 1.5 and new targets move at 0.75 to 2.25 pixels per step.
		float speedScale = screenHeight / SCALE_WIDTH;

		switch (lvl) {
			case 1: {
				bgImage = (bmBackground[0]);
				targetsRemainingInRound = 27;
				totTargets = 2;
				minTargetSpeed = 0.5f * speedScale;
				maxTargetSpeed = 1.0f * speedScale;
				greenChances = 10;
				purpleChances = 2000;
				yellowChances = 5000;
				smilleyChances = 25;
				DisplayMessage("Level 1");
				break;
			}
			case 2: {
				ShowInterstitialAd();
				bgImage = (bmBackground[1]);
				targetsRemainingInRound = 25;
				totTargets = 3;
				minTargetSpeed = 0.5f * speedScale;
				maxTargetSpeed = 1.1f * speedScale;
				greenChances = 6;
				purpleChances = 100;
				yellowChances = 200;
				smilleyChances = 25;
				DisplayMessage("Level 2");
				break;
			}

			case 3: {
				bgImage = (bmBackground[2]);
				targetsRemainingInRound = 30;
				totTargets = 4;
				minTargetSpeed = 0.7f * speedScale;
				maxTargetSpeed = 1.1f * speedScale;
				greenChances = 6;
				purpleChances = 10;
				yellowChances = 200;
				smilleyChances = 20;
				DisplayMessage("Level 3");
				break;
			}
			case 4: {
				ShowInterstitialAd();
				bgImage = (bmBackground[3]);
				targetsRemainingInRound = 30;
				totTargets = 5;
				minTargetSpeed = 0.8f * speedScale;
				maxTargetSpeed = 1.4f * speedScale;
				greenChances = 6;
				purpleChances = 10;
				yellowChances = 100;
				smilleyChances = 20;

				// In bonus mode the level's normal settings are still stored, but inBonusLevel
				// sends UpdatePhysics to the scripted waves; when they end, ChangeLevel(level,
				// false) replays this same level normally.
				if (bonusLevel) {
					bgImage = (bmBackground[4]);
					DisplayMessage("Bonus Level! Unlimited ammunition.");
					inBonusLevel = true;
				} else {
					bgImage = (bmBackground[3]);
					DisplayMessage("Level 4");
				}

				break;
			}
			case 5: {
				bgImage = (bmBackground[4]);
				targetsRemainingInRound = 35;
				totTargets = 6;
				minTargetSpeed = 1.0f * speedScale;
				maxTargetSpeed = 1.5f * speedScale;
				greenChances = 6;
				purpleChances = 5;
				yellowChances = 100;
				smilleyChances = 10;
				DisplayMessage("Level 5");
				break;
			}
			case 6: {
				ShowInterstitialAd();
				bgImage = (bmBackground[5]);
				targetsRemainingInRound = 35;
				totTargets = 6;
				minTargetSpeed = 1.4f * speedScale;
				maxTargetSpeed = 2.0f * speedScale;
				greenChances = 6;
				purpleChances = 6;
				yellowChances = 100;
				smilleyChances = 10;
				DisplayMessage("Level 6");
				break;
			}
			case 7: {
				bgImage = (bmBackground[0]);
				targetsRemainingInRound = 40;
				totTargets = 6;
				minTargetSpeed = 2.0f * speedScale;
				maxTargetSpeed = 2.2f * speedScale;
				greenChances = 6;
				purpleChances = 6;
				yellowChances = 10;
				smilleyChances = 10;
				DisplayMessage("Level 7");
				break;
			}
			case 8: {
				ShowInterstitialAd();
				bgImage = (bmBackground[1]);
				targetsRemainingInRound = 40;
				totTargets = 7;
				minTargetSpeed = 2.2f * speedScale;
				maxTargetSpeed = 2.5f * speedScale;
				greenChances = 6;
				purpleChances = 6;
				yellowChances = 10;
				smilleyChances = 8;

				if (bonusLevel) {
					bgImage = (bmBackground[4]);
					DisplayMessage("Bonus Level! Unlimited ammunition.");
					inBonusLevel = true;
				} else {
					bgImage = (bmBackground[1]);
					DisplayMessage("Level 8");
				}

				break;
			}
			case 9: {
				bgImage = (bmBackground[2]);
				targetsRemainingInRound = 45;
				totTargets = 7;
				minTargetSpeed = 2.5f * speedScale;
				maxTargetSpeed = 2.7f * speedScale;
				greenChances = 6;
				purpleChances = 6;
				yellowChances = 6;
				smilleyChances = 8;
				DisplayMessage("Level 9");
				break;
			}
			case 10: {
				ShowInterstitialAd();
				bgImage = (bmBackground[3]);
				targetsRemainingInRound = 45;
				totTargets = 8;
				minTargetSpeed = 2.7f * speedScale;
				maxTargetSpeed = 3.0f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 7;
				DisplayMessage("Level 10");
				break;
			}
			case 11: {
				bgImage = (bmBackground[4]);
				targetsRemainingInRound = 50;
				totTargets = 8;
				minTargetSpeed = 2.7f * speedScale;
				maxTargetSpeed = 3.0f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 7;
				DisplayMessage("Level 11");
				break;
			}
			case 12: {
				ShowInterstitialAd();
				bgImage = (bmBackground[5]);
				targetsRemainingInRound = 50;
				totTargets = 9;
				minTargetSpeed = 2.7f * speedScale;
				maxTargetSpeed = 3.0f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 12");
				break;
			}
			case 13: {
				bgImage = (bmBackground[1]);
				targetsRemainingInRound = 50;
				totTargets = 9;
				minTargetSpeed = 2.7f * speedScale;
				maxTargetSpeed = 3.0f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 13");
				break;
			}
			case 14: {
				ShowInterstitialAd();
				bgImage = (bmBackground[2]);
				targetsRemainingInRound = 55;
				totTargets = 10;
				minTargetSpeed = 3.0f * speedScale;
				maxTargetSpeed = 3.2f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 14");
				break;
			}
			case 15: {
				ShowInterstitialAd();
				bgImage = (bmBackground[3]);
				targetsRemainingInRound = 55;
				totTargets = 10;
				minTargetSpeed = 3.0f * speedScale;
				maxTargetSpeed = 3.2f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 15");
				break;
			}
			case 16: {
				bgImage = (bmBackground[4]);
				targetsRemainingInRound = 55;
				totTargets = 11;
				minTargetSpeed = 3.0f * speedScale;
				maxTargetSpeed = 3.2f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 16");
				break;
			}
			case 17: {
				ShowInterstitialAd();
				bgImage = (bmBackground[5]);
				targetsRemainingInRound = 55;
				totTargets = 11;
				minTargetSpeed = 3.0f * speedScale;
				maxTargetSpeed = 3.2f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 17");
				break;
			}
			case 18: {
				bgImage = (bmBackground[0]);
				targetsRemainingInRound = 60;
				totTargets = 15;
				minTargetSpeed = 3.0f * speedScale;
				maxTargetSpeed = 3.2f * speedScale;
				greenChances = 5;
				purpleChances = 5;
				yellowChances = 5;
				smilleyChances = 5;
				DisplayMessage("Level 18");
				break;
			}
		}

		// get rid of all previous targets...
		ResetForNextLevel();
		// Assigned after the switch, so a level number outside 1 to 18 is still recorded but keeps
		// the previous level's settings.
		level = lvl;
		if (level > gameLevel) {
			gameLevel = level;
		}
	}

	/**
	 * Check level.
	 */
	public void CheckLevel() {
		// Only an exact zero moves on, and only while no message is showing.
		if (message == null && targetsRemainingInRound == 0) {
			// Finishing level 3 or 7 enters level 4 or 8 as a bonus level first.
			if (level == 3 || level == 7) {
				// ++level updates the field before the call; ChangeLevel then assigns the same
				// value again.
				ChangeLevel(++level, true); // send true for bonus level
			} else {
				ChangeLevel(++level, false);
			}
		}
	}

	/**
	 * Converts design-height units to pixels, e.g. 45 on a 320-pixel-high screen stays 45, while
	 * on a 640-pixel screen it becomes 90.
	 */
	private float getScaleHeight(int factor) {
		return (factor / SCALE_HEIGHT) * screenHeight;
	}

	/**
	 * Converts design-width units to pixels, e.g. 40 on a 960-pixel-wide screen becomes 80.
	 */
	private float getScaleWidth(int factor) {
		return (factor / SCALE_WIDTH) * screenWidth;
	}

	/**
	 * Lays out MAX_BULLETS bullets in a row ending left of the reload button. Each bullet is 14
	 * design units right of the previous one, starting 95 units left of the start point.
	 */
	private void Reload() {
		// The list is emptied first, so reloading never holds more than MAX_BULLETS.
		staticBullets.clear();
		// Start x of bullets.
		float reloadButtonX = reloadBtn.locationX - getScaleHeight(15);
		// Start y of bullets.
		float reloadButtonY = reloadBtn.locationY + getScaleHeight(5);

		float iSpacing = getScaleWidth(95);
		// Number of bullets.
		for (int i = 0; i < MAX_BULLETS; i++) {
			Graphic bullet = new Graphic(bmBullet);
			// On a 480 × 320 screen with the button at x 430, the start point is 415, so bullets
			// sit at 320, 334, 348, 362, 376, 390 and 404.
			bullet.locationX = reloadButtonX - iSpacing;
			bullet.locationY = reloadButtonY;
			// iSpacing shrinks by one bullet step each time, moving the next bullet right.
			iSpacing -= getScaleWidth(14);
			staticBullets.add(bullet);
		}
	}

	/**
	 * Plays at full volume on both channels, lowest priority, no loop and normal rate, only when
	 * sound is on. On any exception the pool is rebuilt, and the requested sound is not played
	 * that time.
	 */
	private void PlaySound(int snd) {
		if (playSound) {
			try {
				_soundPool.play(snd, 1, 1, 0, 0, 1);
			} catch (Exception e) {
				loadSounds();
			}
		}
	}

	/**
	 * Reads the view's laid-out size, which is why doDraw calls it on its first frame rather than
	 * the constructor. It scales every cached drawable from 480 × 320 design units to that size
	 * and sets button, spawn and score positions, setting gameInitialized last.
	 */
	private void setUpImages() {
		// set up screen metrics...
		screenWidth = this.getWidth();
		halfScreenWidth = screenWidth / 2;
		screenHeight = this.getHeight();
		halfScreenHeight = screenHeight / 2;
		// On a 960-pixel-wide screen the horizontal margin is 220 pixels.
		offScreenXPadding = getScaleWidth(110);
		offScreenYPadding = getScaleHeight(110);

		bmBackground[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg), screenWidth, screenHeight, true);
		bmBackground[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg2), screenWidth, screenHeight, true);
		bmBackground[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg3), screenWidth, screenHeight, true);
		bmBackground[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg4), screenWidth, screenHeight, true);
		bmBackground[4] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg5), screenWidth, screenHeight, true);
		bmBackground[5] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg6), screenWidth, screenHeight, true);
		// bgImage and background start as the first backgrounds; background only marks setup as
		// done.
		bgImage = bmBackground[0]; // set to first background
		background = new Graphic(bgImage);

		// Red and green squares get different sizes, 40 and 32 units, with matching hit images
		// below.
		bmSquareTarget[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_red_square), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true);
		bmSquareTarget[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_green_square), (int) getScaleWidth(32),
				(int) getScaleHeight(32), true);

		bmSquareHit[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit_square), (int) getScaleWidth(38),
				(int) getScaleHeight(38), true);
		bmSquareHit[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit_square), (int) getScaleWidth(32),
				(int) getScaleHeight(32), true);

		// Circle sizes shrink with value: red 70, green 60, smiley 50 by 51, purple 40, yellow 30
		// design units.
		bmCircleTarget[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_red), (int) getScaleWidth(70),
				(int) getScaleHeight(70), true); // red
		bmCircleTarget[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_green), (int) getScaleWidth(60),
				(int) getScaleHeight(60), true); // green
		bmCircleTarget[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.smilley), (int) getScaleWidth(50),
				(int) getScaleHeight(51), true); // gotchaaaaaa
		bmCircleTarget[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_purple), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true); // purple
		bmCircleTarget[4] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_yellow), (int) getScaleWidth(30),
				(int) getScaleHeight(30), true); // yellow

		bmCircleHit[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit), (int) getScaleWidth(70),
				(int) getScaleHeight(70), true); // red
		bmCircleHit[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit), (int) getScaleWidth(60),
				(int) getScaleHeight(60), true); // green
		bmCircleHit[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit), (int) getScaleWidth(50),
				(int) getScaleHeight(50), true); // gotchaaaaaa
		bmCircleHit[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true); // purple
		bmCircleHit[4] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.target_hit), (int) getScaleWidth(30),
				(int) getScaleHeight(30), true); // yellow

		// scores...
		bmRedText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.redtext), (int) getScaleWidth(34),
				(int) getScaleHeight(19), true);
		bmGreenText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.greentext), (int) getScaleWidth(34),
				(int) getScaleHeight(19), true);
		bmPurpleText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.purpletext), (int) getScaleWidth(34),
				(int) getScaleHeight(19), true);
		bmYellowText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.yellowtext), (int) getScaleWidth(34),
				(int) getScaleHeight(19), true);
		bmSmilleytext = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.smilleytext), (int) getScaleWidth(34),
				(int) getScaleHeight(19), true);

		// The red circle's size bounds random start positions for all target kinds.
		bmTarget1Width = bmCircleTarget[0].getWidth();
		bmTarget1Height = bmCircleTarget[0].getHeight();

		// Setup exit button
		bmExit = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exit), (int) getScaleWidth(40), (int) getScaleHeight(40), true);
		imgExit = new Graphic(bmExit);
		exitX = getScaleWidth(10);
		// All four bottom buttons share this row, 45 design units above the bottom; on a
		// 640-pixel-high screen it is y = 550.
		buttonsY = screenHeight - getScaleHeight(45);
		imgExit.locationX = exitX;
		imgExit.locationY = buttonsY;

		// Setup pause button
		bmPause = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.pause), (int) getScaleWidth(40), (int) getScaleHeight(40),
				true);
		bmResume = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.resume), (int) getScaleWidth(40), (int) getScaleHeight(40),
				true);
		imgPause = new Graphic(bmPause);
		// Buttons step 50 design units apart from the left: exit 10, pause 60, mute 110, music
		// 160; doubled on a 960-pixel-wide screen.
		pauseX = exitX + getScaleWidth(50);
		imgPause.locationX = pauseX;
		imgPause.locationY = buttonsY;

		// Setup mute button
		bmMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mute), (int) getScaleWidth(40), (int) getScaleHeight(40), true);
		bmUnMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmute), (int) getScaleWidth(40), (int) getScaleHeight(40),
				true);
		imgMute = new Graphic(bmMute);
		muteX = pauseX + getScaleWidth(50);
		imgMute.locationX = muteX;
		imgMute.locationY = buttonsY;

		// Setup music button.
		bmMuteMusic = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mutemusic), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true);
		bmUnMuteMusic = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmutemusic), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true);
		imgMusic = new Graphic(bmMuteMusic);
		muteMusicX = muteX + getScaleWidth(50);
		imgMusic.locationX = muteMusicX;
		imgMusic.locationY = buttonsY;

		// minTargetX equal to the target width and maxTargetX equal to screenWidth minus it keep
		// random starts one target size from each edge.
		maxTargetY = screenHeight - bmTarget1Height;
		minTargetY = bmTarget1Height;
		maxTargetX = screenWidth - bmTarget1Width;
		minTargetX = bmTarget1Width;

		// reload
		reloadBmp = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true);
		bmReloadYellow = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload_yellow), (int) getScaleWidth(40),
				(int) getScaleHeight(40), true);
		// The reload button's position is set further down, after the bullet and shell images.
		reloadBtn = new Graphic(reloadBmp);

		// bullets
		bmBullet = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bullet), (int) getScaleWidth(9),
				(int) getScaleHeight(28), true);
		bmShell = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.shell), (int) getScaleWidth(18), (int) getScaleHeight(19),
				true);
		shellHeight = bmShell.getHeight();

		// position the reload button
		reloadX = screenWidth - getScaleWidth(50);
		// Same row as the other buttons, but at the right edge, 50 design units from it.
		reloadY = screenHeight - getScaleHeight(45);
		reloadBtn.locationX = reloadX;
		reloadBtn.locationY = reloadY;

		// set up score defaults
		scoreX = screenWidth - getScaleWidth(100);
		scoreY = getScaleHeight(25);
		highScoreY = getScaleHeight(40);
		scoreTextHeight = getScaleHeight(15);
		// A new Paint replaces the one from the constructor, now sized to the screen.
		scorePaint = new Paint();
		scorePaint.setTextSize(scoreTextHeight);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setAntiAlias(true);

		// Set last, so UpdatePhysics cannot run against half-built images.
		gameInitialized = true;
	}

	/**
	 * Places a target on its start edge and gives it a random speed for the direction. It also
	 * replaces the target's bitmap with bmTarget, so callers must set bmTarget first.
	 */
	private void SetTargetStartLocationAndSpeed(Graphic target, TargetDirection direction) {
		target.bitmap = bmTarget;
		switch (direction) {
			case TOP_BOTTOM:
				{
					// Requires maxTargetX > minTargetX, because Random.nextInt rejects a bound of
					// zero or less; on a 480-wide screen with a 70-wide red target, x falls in
					// [70, 410).
					target.locationX = random.nextInt(maxTargetX - minTargetX) + minTargetX;
					target.speedX = 0;
					target.locationY = (-bmTarget1Height);
					// Math.random() is in [0, 1), so the speed lies in [min, min + max); with 0.5
					// and 1.0 that is 0.5 up to 1.5.
					float speed = minTargetSpeed + ((float) Math.random() * maxTargetSpeed);
					target.speedY = (speed);
				}
				break;
			case LEFT_RIGHT:
				// Horizontal movers start exactly on the screen edge, x 0 or screenWidth, not off
				// screen like vertical ones.
				target.locationX = (0);
				target.speedX = minTargetSpeed + ((float) Math.random() * maxTargetSpeed);
				target.locationY = random.nextInt(maxTargetY - minTargetY) + minTargetY;
				target.speedY = 0;
				break;
			case BOTTOM_TOP:
				target.locationX = random.nextInt(maxTargetX - minTargetX) + minTargetX;
				target.speedX = 0;
				target.locationY = (screenHeight + bmTarget1Height);
				target.speedY = -(minTargetSpeed + ((float) Math.random() * maxTargetSpeed));
				break;
			case RIGHT_LEFT:
				target.locationX = (screenWidth);
				target.speedX = (-(minTargetSpeed + ((float) Math.random() * maxTargetSpeed)));
				target.locationY = random.nextInt(maxTargetY - minTargetY) + minTargetY;
				target.speedY = 0;
				break;
			case DIAGONAL_TOP_BOTTOM_LEFT_RIGHT: {
				float speed = minTargetSpeed + ((float) Math.random() * maxTargetSpeed);

				// Diagonals from the left start in the left quarter; on a 480-wide screen with a
				// 70-wide target, maxTargetX / 4 = 102, so x is 70 to 102. The bound must stay
				// positive, which narrow screens can break.
				target.locationX = random.nextInt((maxTargetX / 4) - minTargetX + 1) + minTargetX;
				target.speedX = speed;
				target.locationY = (-bmTarget1Height);
				target.speedY = speed;
				break;
			}
			case DIAGONAL_TOP_BOTTOM_RIGHT_LEFT: {
				float speed = minTargetSpeed + ((float) Math.random() * maxTargetSpeed);

				// Right-to-left diagonals start between the screen middle and maxTargetX, both
				// inclusive.
				target.locationX = random.nextInt(maxTargetX - halfScreenWidth + 1) + halfScreenWidth;
				target.speedX = -speed;
				target.locationY = (-bmTarget1Height);
				target.speedY = speed;
				break;
			}
			case DIAGONAL_BOTTOM_TOP_LEFT_RIGHT: {
				float speed = minTargetSpeed + ((float) Math.random() * maxTargetSpeed);

				target.locationX = random.nextInt((maxTargetX / 4) - minTargetX + 1) + minTargetX;
				target.speedX = speed;
				target.locationY = (screenHeight + bmTarget1Height);
				target.speedY = -speed;
				break;
			}
			case DIAGONAL_BOTTOM_TOP_RIGHT_LEFT: {
				// start in the right half of the screen
				float speed = minTargetSpeed + ((float) Math.random() * maxTargetSpeed);

				target.locationX = random.nextInt(maxTargetX - halfScreenWidth + 1) + halfScreenWidth;
				target.speedX = -speed;
				target.locationY = (screenHeight + bmTarget1Height);
				target.speedY = -speed;
				break;
			}
		}
	}

	/**
	 * Pauses the game and shows the exit confirmation dialog on the UI thread.
	 */
	public void promptToExitGame() {
		PauseGame(true);
		final Context context = getContext();
		final TSPanel panel = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new CustomPrompt(context, panel, context.getString(R.string.exit_game_text));
				dialog.show();
			}
		});
	}

	/**
	 * The icon shows the current state: bmMute while sound is on, bmUnMute while off. It needs
	 * imgMute, so it can only run after setUpImages.
	 */
	public void ToggleSound(boolean plySnd) {
		playSound = plySnd;

		if (playSound) {
			imgMute.bitmap = (bmMute);
		} else {
			imgMute.bitmap = bmUnMute;
		}
	}

	/**
	 * Sometimes replaces a hit target with two smaller ones moving apart at right angles to the
	 * parent. Yellow, smiley and green-square targets never split, and others split only when
	 * their top-left lies in the central half of the screen, and then only one time in four.
	 */
	private void AddTargetSplitOff(Graphic targetThatWasHit) {
		if ((targetThatWasHit.bitmap != bmCircleTarget[4]) &&
				(targetThatWasHit.bitmap != bmCircleTarget[2] && // not yellow or smilley
						(targetThatWasHit.bitmap != bmSquareTarget[1]))) // square green
		{
			int fourthOfScreenWidthSize = screenWidth / 4;

			// With a 480-wide screen only x between 120 and 360 qualifies.
			if ((targetThatWasHit.locationX < fourthOfScreenWidthSize) ||
					(targetThatWasHit.locationX > (screenWidth - fourthOfScreenWidthSize))) {
				return;
			}

			int fourthOfScreenHeightSize = screenHeight / 4;
			if ((targetThatWasHit.locationY < fourthOfScreenHeightSize) ||
					(targetThatWasHit.locationY > (screenHeight - fourthOfScreenHeightSize))) {
				return;
			}

			// nextInt(4) gives 0 to 3, so the split goes ahead one time in four.
			if (random.nextInt(4) % 4 != 0) {
				return;
			}

			// create two smaller targets
			Graphic newSmallerTarget = new Graphic(bmCircleTarget[0]);
			Graphic newSmallerTarget2 = new Graphic(bmCircleTarget[0]);

			// Children step down one kind: red to green, green to purple, red square to green
			// square, and anything else (a purple circle) to yellow.
			if (targetThatWasHit.bitmap == bmCircleTarget[0]) // red
			{
				newSmallerTarget.bitmap = bmCircleTarget[1]; // Green
			} else if (targetThatWasHit.bitmap == bmCircleTarget[1]) // green
			{
				newSmallerTarget.bitmap = bmCircleTarget[3]; // Purple
			} else if (targetThatWasHit.bitmap == bmSquareTarget[0]) // red square
			{
				newSmallerTarget.bitmap = bmSquareTarget[1]; // green square
			} else // it is a purple circle, make it yellow
			{
				newSmallerTarget.bitmap = bmCircleTarget[4]; // Yellow
			}

			// Both children start at the parent's position, which CreateTargetHit has not yet
			// moved.
			newSmallerTarget.locationX = targetThatWasHit.locationX;
			newSmallerTarget.locationY = targetThatWasHit.locationY;
			newSmallerTarget2.locationX = targetThatWasHit.locationX;
			newSmallerTarget2.locationY = targetThatWasHit.locationY;

			// Swapping the speed axes turns the children sideways: a parent moving right at 2
			// yields one child moving down at 2 and, below, a twin moving up at 2. A diagonal
			// parent has its x and y speeds exchanged.
			if ((targetThatWasHit.speedX != 0.0f) && (targetThatWasHit.speedY == 0.0f)) // moving horizontally
			{
				newSmallerTarget.speedY = targetThatWasHit.speedX;
				newSmallerTarget.speedX = 0;
			} else if ((targetThatWasHit.speedY != 0.0f) && (targetThatWasHit.speedX == 0.0f)) // moving vertically
			{
				newSmallerTarget.speedX = targetThatWasHit.speedY;
				newSmallerTarget.speedY = 0;
			} else // moving diagonally
			{
				newSmallerTarget.speedY = targetThatWasHit.speedX;
				newSmallerTarget.speedX = targetThatWasHit.speedY;
			}

			targets.add(newSmallerTarget);

			// second target moves the opposite way
			newSmallerTarget2.bitmap = newSmallerTarget.bitmap;
			// Negating both components sends the twin the opposite way from the first child.
			newSmallerTarget2.speedX = -(newSmallerTarget.speedX);
			newSmallerTarget2.speedY = -(newSmallerTarget.speedY);
			targets.add(newSmallerTarget2);
		}
	}

	/**
	 * The first call after setup pauses physics, shows the resume icon, stops music and sets
	 * pauseGameThread. A later call while that flag is still set shows the resume dialog instead;
	 * resumeGame clears the flag.
	 */
	public void PromptToResumeGame() {
		if (gameInitialized) {
			if (pauseGameThread) {
				final Context context = getContext();
				final TSPanel panel = this;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Dialog dialog = new CustomPrompt(context, panel, context.getString(R.string.resume_game_text));
						dialog.show();
					}
				});
			} else {
				imgPause.bitmap = bmResume;
				pausePhysics = true;
				pauseGameThread = true;
				if (playMusic) {
					KillMusic();
				}
			}
		}
	}

	/**
	 * Sets the flag and icon, then starts or stops music through Utils; any exception from those
	 * calls is ignored. Also needs imgMusic from setUpImages.
	 */
	public void ToggleMusic(boolean musicOn) {
		playMusic = musicOn;

		if (playMusic) {
			imgMusic.bitmap = bmMuteMusic;
		} else {
			imgMusic.bitmap = bmUnMuteMusic;
		}

		try {
			if (musicOn) {
				Utils.startMusic(getContext());
			} else {
				KillMusic();
			}
		} catch (Exception ex) {
			// ignore
		}
	}

	private void KillMusic() {
		Utils.stopMusic();
	}

	/**
	 * Clears both pause flags and restores the pause icon, restarting music only when it was on.
	 */
	public void resumeGame() {
		pausePhysics = false;
		pauseGameThread = false;
		imgPause.bitmap = bmPause;
		if (playMusic) {
			ToggleMusic(true);
		}
	}

	/**
	 * Runs once the scheduled time passes, posting a toggle of the banner ad to the UI thread.
	 * Because it is called only from UpdatePhysics, the cycle stops while paused, while a message
	 * shows or after game over.
	 */
	private void ToggleAd() {
		if (System.currentTimeMillis() > nextAdTime) {
			// toggle ad showing / hiding
			final Context context = getContext();
			// The background task only posts a Runnable to the UI thread, where the actual hide or
			// show happens.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adVisible) {
									gameActivity.hideAd(); // hide the ad
									adVisible = false;
								} else {
									gameActivity.showAd(); // show the ad
									adVisible = true;
								}
							}
						});
					} catch (Exception ex) {
						Log.e(Constants.LOG_TAG, "Error! The following error occurred in the TSPanel.ToggleAd() method: " + ex.toString());
					}

					return null;
				}
			}.execute();

			// The next interval is chosen from adVisible as read here: 5 seconds when true, 30
			// seconds when false.
			if (adVisible) {
				nextAdTime = System.currentTimeMillis() + adHideInterval;
			} else {
				nextAdTime = System.currentTimeMillis() + adShowInterval;
			}
		}
	}

	// BonusLevel
	private void AddBonusTargets(TargetDirection direction) {
		// Builds one scripted bonus wave. TOP_BOTTOM adds 6 red, LEFT_RIGHT 6 green, BOTTOM_TOP 8
		// purple, RIGHT_LEFT 8 yellow, and the diagonal wave 4 groups of 3 green. That totals 6 +
		// 6 + 8 + 8 + 12 = 40, the count set when the first wave starts.
		int i, totBonusTargets = 6;
		float teaser = 0.5f;
		// Bonus targets get an extra 0.5 on top of the normal random speed, and purple and yellow
		// waves another 0.5.
		float speed = minTargetSpeed + ((float) Math.random() * maxTargetSpeed) + teaser;
		float nextYorX;

		// Only the first wave resets the counter to 40; later waves keep counting it down.
		if (direction == TargetDirection.TOP_BOTTOM) {
			targetsRemainingInRound = 40;
			bmTarget = (bmCircleTarget[0]); // Red
		} else if (direction == TargetDirection.LEFT_RIGHT || direction == TargetDirection.DIAGONAL_TOP_BOTTOM_LEFT_RIGHT) {
			bmTarget = (bmCircleTarget[1]); // Green
		}

		else if (direction == TargetDirection.BOTTOM_TOP) {
			bmTarget = bmCircleTarget[3]; // Purple
			speed += teaser;
			totBonusTargets = 8;
		} else if (direction == TargetDirection.RIGHT_LEFT) {
			bmTarget = bmCircleTarget[4]; // Yellow
			speed += teaser;
			totBonusTargets = 8;
		}

		// nextYorX is the running start coordinate along the direction of travel; the bottom and
		// right waves begin it one screen size further out.
		nextYorX = bmTarget.getHeight();

		if (direction == TargetDirection.BOTTOM_TOP) {
			nextYorX = nextYorX + screenHeight;
		} else if (direction == TargetDirection.RIGHT_LEFT) {
			nextYorX = nextYorX + screenWidth;
		}

		// The diagonal wave uses green bitmaps set by the branch above and sends three targets
		// from each corner, each placed one target width further along its diagonal.
		if (direction == TargetDirection.DIAGONAL_TOP_BOTTOM_LEFT_RIGHT) {
			totBonusTargets = 3;

			// Top to bottom diagonal from left
			for (i = 0; i < totBonusTargets; i++) {
				Graphic target = new Graphic(bmTarget);
				target.speedX = speed;
				target.speedY = speed;

				// From the top-left corner both coordinates start at minus nextYorX minus the
				// size, so the group moves down and right along the diagonal.
				target.locationX = -nextYorX - target.width;
				target.locationY = -nextYorX - target.height;
				nextYorX = nextYorX - target.width;
				targets.add(target);
			}

			nextYorX = bmTarget.getHeight();

			// Top to bottom diagonal from right
			for (i = 0; i < totBonusTargets; i++) {
				Graphic target = new Graphic(bmTarget);
				target.speedX = -speed;
				target.speedY = speed;

				target.locationX = screenWidth + nextYorX;
				target.locationY = -nextYorX - target.height;
				nextYorX = nextYorX - target.width;
				targets.add(target);
			}

			nextYorX = bmTarget.getHeight();

			// Bottom to top diagonal from right
			for (i = 0; i < totBonusTargets; i++) {
				Graphic target = new Graphic(bmTarget);
				target.speedX = -speed;
				target.speedY = -speed;

				target.locationX = screenWidth + nextYorX;
				target.locationY = screenHeight + nextYorX;
				nextYorX = nextYorX - target.width;
				targets.add(target);
			}

			nextYorX = bmTarget.getHeight();

			// Bottom to top diagonal from left
			for (i = 0; i < totBonusTargets; i++) {
				Graphic target = new Graphic(bmTarget);
				target.speedX = speed;
				target.speedY = -speed;

				target.locationX = nextYorX;
				target.locationY = -nextYorX - target.height + screenHeight;
				nextYorX = nextYorX - target.width;
				targets.add(target);
			}
		} else {
			// Straight waves place targets in pairs straddling the screen's centre line. Each even
			// index steps nextYorX back by one target size plus one eighth of the width. For
			// 64-pixel targets the first pair sits at halfScreenWidth ± 40 and y = -8, the next at
			// y = -80.
			for (i = 0; i < totBonusTargets; i++) {
				Graphic target = new Graphic(bmTarget);

				// First direction
				if (direction == TargetDirection.TOP_BOTTOM) {
					// Odd indexes reuse the nextYorX of the even index before them, so pair
					// members share a coordinate along the travel direction.
					if (i % 2 == 0) {
						target.locationX = halfScreenWidth - (target.width / 2) - (target.width / 8);
						nextYorX = nextYorX - (target.height + (target.width / 8));
					} else {
						target.locationX = halfScreenWidth + (target.width / 2) + (target.width / 8);
					}

					target.speedX = 0;
					target.speedY = speed;

					target.locationY = nextYorX;
				} else if (direction == TargetDirection.LEFT_RIGHT) {
					if (i % 2 == 0) {
						target.locationY = halfScreenHeight - (target.height / 2) - (target.height / 8);
						nextYorX = nextYorX - (target.width + (target.height / 8));
					} else {
						target.locationY = halfScreenHeight + (target.height / 2) + (target.height / 8);
					}

					target.speedX = speed;
					target.speedY = 0;

					target.locationX = nextYorX;
				}

				// Second direction
				if (direction == TargetDirection.BOTTOM_TOP) {
					if (i % 2 == 0) {
						target.locationX = halfScreenWidth - (target.width / 2) - (target.width / 8);
						nextYorX = nextYorX - (target.height + (target.width / 8));
					} else {
						target.locationX = halfScreenWidth + (target.width / 2) + (target.width / 8);
					}

					target.speedX = 0;
					target.speedY = -speed;
					target.locationY = nextYorX;
				} else if (direction == TargetDirection.RIGHT_LEFT) {
					if (i % 2 == 0) {
						target.locationY = halfScreenHeight - (target.height / 2) - (target.height / 8);
						nextYorX = nextYorX - (target.width + (target.height / 8));
					} else {
						target.locationY = halfScreenHeight + (target.height / 2) + (target.height / 8);
					}

					target.speedX = -speed;
					target.speedY = 0;

					target.locationX = nextYorX;
				}

				targets.add(target);
			}
		}

		// Recording the wave lets BonusLevelUpdatePhysics choose the next one when this wave is
		// used up.
		LastTargetDirection = direction;
	}

	// BonusLevel
	private void BonusLevelUpdatePhysics() {
		// A null value means the bonus level has just started, so the else branch launches the
		// first wave.
		if (LastTargetDirection != null) {
			arrayLen = targets.size();

			// The loop walks backwards because targets are removed during it.
			for (int i = arrayLen - 1; i >= 0; i--) {
				// A target moving only vertically turns once it passes the middle heading away
				// from where it started. Its speed carries over with the same sign, so a target
				// falling at 2 turns to move right at 2.
				if (targets.get(i).speedX == 0.0f) // moving vertically
				{
					// turn when passing the middle of the screen
					if ((targets.get(i).locationY > halfScreenHeight && targets.get(i).speedY > 0.0f) ||
							(targets.get(i).locationY < halfScreenHeight && targets.get(i).speedY < 0.0f)) {
						// Speed moves from the y to the x axis keeping its sign, so down becomes
						// right and up becomes left.
						targets.get(i).speedX = targets.get(i).speedY;
						targets.get(i).speedY = 0.0f;
					}
				} else // moving horizontally
				{
					// The speedY check stops diagonal movers from turning. A horizontal mover past
					// the middle turns vertical keeping its sign, so right becomes down and left
					// becomes up.
					if (targets.get(i).speedY == 0.0f && (
							(targets.get(i).locationX > halfScreenWidth && targets.get(i).speedX > 0.0f) ||
									(targets.get(i).locationX < halfScreenWidth && targets.get(i).speedX < 0.0f))) {
						targets.get(i).speedY = targets.get(i).speedX;
						targets.get(i).speedX = 0.0f;
					}
				}

				// if off screen
				if (targets.get(i).locationX < -targets.get(i).width - offScreenXPadding) {
					// A target past an edge is removed only while still moving away from it. Each
					// removal lowers targetsRemainingInRound just as a hit does.
					if (targets.get(i).speedX < 0.0f) {
						targets.remove(i);
						targetsRemainingInRound--;
					}
				} else if (targets.get(i).locationX > screenWidth + targets.get(i).width + offScreenXPadding) {
					if (targets.get(i).speedX > 0.0f) {
						targets.remove(i);
						targetsRemainingInRound--;
						// don't check missed targets since there is unlimited ammo in bonus level
					}
				} else if (targets.get(i).locationY < -targets.get(i).height - offScreenYPadding) {
					if (targets.get(i).speedY < 0.0f) {
						targets.remove(i);
						targetsRemainingInRound--;
					}
				} else if (targets.get(i).locationY > screenHeight + targets.get(i).height + offScreenYPadding) {
					if (targets.get(i).speedY > 0.0f) {
						targets.remove(i);
						targetsRemainingInRound--;
						// don't check missed targets since there is unlimited ammo in bonus level
					}
				} else {
					// Move the target
					targets.get(i).locationX = targets.get(i).locationX + targets.get(i).speedX;
					targets.get(i).locationY = targets.get(i).locationY + targets.get(i).speedY;
				}
			}

			UpdateShellAndScorePhysics();

			// Waves run in the order top-bottom, left-right, bottom-top, right-left, then
			// diagonal. A new wave starts only when the list is empty.
			if (targets.isEmpty()) {
				if (LastTargetDirection == TargetDirection.TOP_BOTTOM) {
					AddBonusTargets(TargetDirection.LEFT_RIGHT);
				} else if (LastTargetDirection == TargetDirection.LEFT_RIGHT) {
					AddBonusTargets(TargetDirection.BOTTOM_TOP);
				} else if (LastTargetDirection == TargetDirection.BOTTOM_TOP) {
					AddBonusTargets(TargetDirection.RIGHT_LEFT);
				} else if (LastTargetDirection == TargetDirection.RIGHT_LEFT) {
					AddBonusTargets(TargetDirection.DIAGONAL_TOP_BOTTOM_LEFT_RIGHT);
				} else {
					// After the diagonal wave the bonus ends and ChangeLevel replays the same
					// level number as a normal level with fresh settings.
					inBonusLevel = false;
					LastTargetDirection = null;
					ChangeLevel(level, false);
				}
			}
		} else {
			AddBonusTargets(TargetDirection.TOP_BOTTOM);
		}
	}

	/**
	 * Applies gravity to shells and lifts score labels, removing each once it leaves the screen.
	 * Both loops run backwards so removals are safe.
	 */
	private void UpdateShellAndScorePhysics() {
		// A local arrayLen shadows the shared field, so this method does not disturb the caller's
		// loop count.
		int arrayLen = shells.size();

		for (int i = arrayLen - 1; i >= 0; i--) {
			// Gravity adds 0.2 per step. A shell starting at speed -3 rises for 14 steps, 2.8 +
			// 2.6 + … + 0.2 = 21 pixels in total, then falls.
			shells.get(i).speedY = shells.get(i).speedY + 0.2f; // gravity
			float locationY = shells.get(i).locationY;

			// if its onscreen
			if (locationY + shells.get(i).speedY + shellHeight < screenHeight) {
				// The shell moves only if its next position keeps its bottom above the screen's
				// bottom edge; otherwise it lands and is removed.
				shells.get(i).locationX = shells.get(i).locationX + shells.get(i).speedX;
				shells.get(i).locationY = shells.get(i).locationY + shells.get(i).speedY;
			} else {
				// Landing sounds are limited to one per 500 ms, so several shells landing together
				// make a single sound.
				if (System.currentTimeMillis() > lastTimeShellSoundPlayed) {
					PlaySound(shellEjectSnd);
					lastTimeShellSoundPlayed = System.currentTimeMillis() + shellSoundDelay;
				}
				shells.remove(i);
			}
		}

		arrayLen = scores.size();

		for (int i = arrayLen - 1; i >= 0; i--) {
			// A label keeps rising while its top is below y = 0 and is removed once it reaches the
			// top edge.
			if (scores.get(i).locationY > 0) // onscreen
			{
				// float upwards, faster each frame
				scores.get(i).speedY = scores.get(i).speedY - 0.3f;
				// Speed drops by 0.3 each step, so starting at -0.05 a label rises 0.05 × 10 + 0.3
				// × 55 = 17 pixels in its first 10 steps.
				scores.get(i).locationY = scores.get(i).locationY + scores.get(i).speedY;
			} else {
				scores.remove(i);
			}
		}
	}
}
