/*
 * Drives the game screen under Robolectric at its base size by hand: Host launches the menu and
 * the Game activity, plays frames in place of TSThread and sends touches at panel pixels.
 * Reflective helpers read and rewrite the panel's private lists and counters, so a test can stage
 * one target or one remaining kill and reach an outcome in a few frames. Assertions cover scores,
 * messages, dialogs, saved preferences, sounds and services.
 */
package com.cyvirix.targetshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.Menu;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;
import java.util.Random;

/** Jobs G1 to G8 on a 480 x 320 screen, the game's base size, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	// centres of the panel's buttons, in pixels at the base size
	private static final float BUTTONS_Y = 295, EXIT_X = 30, PAUSE_X = 80, SOUND_X = 130, MUSIC_X = 180, RELOAD_X = 450;

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The file the game reads its settings from at start and saves to on pause, so tests seed it
	 * beforehand and read it back afterwards.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("targetshooter", Context.MODE_PRIVATE);
	}

	/**
	 * Fails unless the newest dialog is a showing CustomPrompt, then returns its message text.
	 */
	private String prompt() {
		Dialog dialog = Host.latestDialog();
		assertTrue(dialog instanceof CustomPrompt && dialog.isShowing());
		return Host.text(dialog);
	}

	/**
	 * Returns the panel's own list, not a copy, so clearing or adding here changes what the next
	 * frame updates.
	 */
	private static List<Graphic> list(TSPanel panel, String name) {
		return Host.field(panel, name);
	}

	/** Clears the board and puts one target of the given look at x, y, outside the splitting area. */
	private static Graphic target(TSPanel panel, Bitmap look, float x, float y) {
		// Clearing first leaves the new target alone on the board, so the counts after one shot
		// are predictable.
		List<Graphic> targets = list(panel, "targets");
		targets.clear();
		Graphic target = new Graphic(look);
		target.locationX = x;
		target.locationY = y;
		targets.add(target);
		return target;
	}

	private static Bitmap circle(TSPanel panel, int index) {
		return ((Bitmap[]) Host.field(panel, "bmCircleTarget"))[index];
	}

	private static boolean paused(TSPanel panel) {
		return ((TSThread) Host.field(panel, "_thread"))._pause;
	}

	private static ShadowSoundPool sounds(TSPanel panel) {
		return shadowOf((SoundPool) Host.field(panel, "_soundPool"));
	}

	private Intent storePage(Game game) {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void startReadsTheSettingsAndShowsTheLevel() throws Exception {
		// Stored values differ from the defaults, so each must come from the preferences; the
		// stored level 9 reaches gameLevel while the message names the started level 3.
		prefs().edit().putInt("hs", 12).putBoolean("play_sound", false).putBoolean("play_music", false)
				.putInt("level", 9).commit();
		Game game = Host.startGame(3);
		TSPanel panel = game.panel;
		assertEquals(12, panel.highscore);
		assertFalse(panel.playSound);
		assertFalse(panel.playMusic);
		assertEquals(9, panel.gameLevel);
		assertNotNull(game.adGoogleView.getParent());
		assertNull(game.adAmazonView);

		Host.frame(panel);
		assertTrue(panel.gameInitialized);
		assertEquals(480, ((Bitmap) Host.field(panel, "bgImage")).getWidth());
		Dialog message = Host.latestDialog();
		assertTrue(message instanceof ShowMessage);
		assertEquals("Level 3", Host.text(message));

		// Moves the looper clock on so ShowMessage's delayed dismiss fires; its listener clears
		// panel.message, after which a frame brings level 3's first wave of 4 targets.
		Host.waitOutMessage();
		assertFalse(message.isShowing());
		assertNull(panel.message);
		Host.frame(panel);
		assertEquals(4, list(panel, "targets").size());
	}

	@Test
	public void levelOneFirstOffersTheProVersion() throws Exception {
		Game game = Host.startGame(1);
		Host.frame(game.panel);
		assertEquals(game.getString(R.string.upsell_text), prompt());
		Host.click(Host.latestDialog(), R.id.custom_prompt_yes_btn);
		assertEquals(game.getString(R.string.pro_version), storePage(game).getDataString());

		game = Host.startGame(1);
		Host.frame(game.panel);
		Host.click(Host.latestDialog(), R.id.custom_prompt_no_btn);
		assertFalse(paused(game.panel));
	}

	@Test
	public void providerTwoGetsTheAmazonBanner() throws Exception {
		// The answer goes to the menu's showHighScores before the game starts; by the test's name
		// its last field picks ad provider 2, the Amazon banner.
		Game game = Host.startGame(1, "|1|2").get();
		assertNotNull(game.adAmazonView.getParent());
	}

	@Test
	public void shootingUsesBulletsAndScores() throws Exception {
		// Highscore 0 lets the final frame show the record rise to the score of 1.
		TSPanel panel = Host.play(Host.startGame(3));
		panel.highscore = 0;
		List<Graphic> bullets = list(panel, "staticBullets");
		assertEquals(7, bullets.size());

		// A hit on red circle 0 removes it outright: score 0 to 1, bullets 7 to 6, one shell and
		// one explosion.
		Graphic red = target(panel, circle(panel, 0), 20, 20);
		Host.shoot(panel, red);
		assertEquals(1, panel.score);
		assertEquals(6, bullets.size());
		assertEquals(1, list(panel, "shells").size());
		assertEquals(1, list(panel, "explosions").size());
		assertTrue(list(panel, "targets").isEmpty());
		assertTrue(sounds(panel).wasResourcePlayed(R.raw.gun));

		// Touches on empty screen at 400, 50 still fire a bullet each, taking the 6 left to 0.
		for (int i = 0; i < 6; i++) {
			Host.touch(panel, 400, 50);
		}
		sounds(panel).clearPlayed();
		// With no bullets a hit scores nothing and plays reload instead of gun.
		Host.shoot(panel, target(panel, circle(panel, 0), 20, 20));
		assertEquals(1, panel.score);
		assertFalse(sounds(panel).wasResourcePlayed(R.raw.gun));
		assertTrue(sounds(panel).wasResourcePlayed(R.raw.reload));

		Host.touch(panel, RELOAD_X, BUTTONS_Y);
		assertEquals(7, bullets.size());
		Host.frame(panel);
		assertEquals(1, panel.highscore);
	}

	@Test
	public void eachLevelLeadsToTheNextThroughBothBonusLevels() throws Exception {
		// Setting targetsRemainingInRound to 1 makes the next hit end the level, so each pass
		// moves one level on; finishing levels 3 and 7 first announces a bonus level, and the
		// level message comes after it.
		TSPanel panel = Host.play(Host.startGame(1));
		for (int level = 2; level <= 18; level++) {
			Host.setField(panel, "targetsRemainingInRound", 1);
			Host.shoot(panel, target(panel, circle(panel, 0), 20, 20));
			if (level == 4 || level == 8) {
				assertEquals("Bonus Level! Unlimited ammunition.", panel.message);
				Host.waitOutMessage();
				// During the bonus a shot leaves all 7 bullets, since ammunition is unlimited.
				Host.touch(panel, 400, 50);
				assertEquals(7, list(panel, "staticBullets").size());
				// Runs frames until the bonus ends and a message appears; the 20000 cap keeps a
				// stuck bonus from hanging the test, so the assert below fails instead.
				for (int frame = 0; frame < 20000 && panel.message == null; frame++) {
					Host.frame(panel);
				}
			}
			assertEquals("Level " + level, panel.message);
			Host.waitOutMessage();
		}
	}

	@Test
	public void panelButtonsExitPauseSoundAndMusic() throws Exception {
		TSPanel panel = Host.play(Host.startGame(3));
		// speedX 1 moves the target one pixel right per unpaused frame, which the pause check
		// measures.
		Graphic target = target(panel, circle(panel, 0), 200, 50);
		target.speedX = 1;
		Host.touch(panel, EXIT_X, BUTTONS_Y);
		assertEquals(app.getString(R.string.exit_game_text), prompt());
		Host.click(Host.latestDialog(), R.id.custom_prompt_no_btn);
		assertFalse(paused(panel));

		float x = target.locationX;
		// The first tap pauses, so a frame leaves x as it was; the second resumes, so a frame
		// gives x + 1.
		Host.touch(panel, PAUSE_X, BUTTONS_Y);
		Host.frame(panel);
		assertEquals(x, target.locationX, 0);
		Host.touch(panel, PAUSE_X, BUTTONS_Y);
		Host.frame(panel);
		assertEquals(x + 1, target.locationX, 0);

		Host.touch(panel, SOUND_X, BUTTONS_Y);
		assertFalse(panel.playSound);
		Host.touch(panel, SOUND_X, BUTTONS_Y);
		assertTrue(panel.playSound);

		shadowOf(app).clearStartedServices();
		Host.touch(panel, MUSIC_X, BUTTONS_Y);
		assertFalse(panel.playMusic);
		assertEquals(Music.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Host.touch(panel, MUSIC_X, BUTTONS_Y);
		assertTrue(panel.playMusic);
		// Music is started on Constants.musicThread; the join ensures the start request was made
		// before the check.
		Constants.musicThread.join();
		assertEquals(Music.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Misses targets by letting them leave the screen, until the game ends. */
	private static void missThree(TSPanel panel) {
		// Frames run until the pause flag, which game over sets, or for 20000 frames.
		for (int frame = 0; frame < 20000 && !paused(panel); frame++) {
			Host.frame(panel);
		}
	}

	@Test
	public void gameOverAboveTheLowestHighScoreOffersTheEntryThenANewGame() throws Exception {
		// With the answer "|5|1" and a score of 6, which the test name calls above the lowest high
		// score, game over opens EnterHighScore.
		TSPanel panel = Host.play(Host.startGame(18, "|5|1").get());
		panel.score = 6;
		missThree(panel);
		assertTrue(Host.latestDialog() instanceof EnterHighScore);

		// Cancelling the entry leads to the game-over prompt; yes starts over at level 1 with
		// score 0.
		Host.click(Host.latestDialog(), R.id.enter_high_score_cancel_btn);
		assertEquals(app.getString(R.string.game_over_text), prompt());
		Host.click(Host.latestDialog(), R.id.custom_prompt_yes_btn);
		assertEquals(0, panel.score);
		assertEquals("Level 1", panel.message);
		assertFalse(paused(panel));
	}

	@Test
	public void gameOverAtTheLowestHighScoreZeroPromptsAndNoGivesTheStorePages() throws Exception {
		// Without an answer the menu sends lowest high score 0, per TargetShooterTest, and game
		// over goes straight to its prompt.
		Game game = Host.startGame(18);
		TSPanel panel = Host.play(game);
		panel.score = 6;
		missThree(panel);
		assertEquals(app.getString(R.string.game_over_text), prompt());

		Host.click(Host.latestDialog(), R.id.custom_prompt_no_btn);
		// Pairs of an upsell button id and the store link string its click opens.
		int[][] pages = {{R.id.target_shooter, R.string.play_store_air_defense}, {R.id.sea_wars, R.string.play_store_sea_wars},
				{R.id.brick_buster, R.string.play_store_brick_buster}, {R.id.rock_blaster, R.string.play_store_rock_blaster},
				{R.id.eggmania, R.string.play_store_eggmania}, {R.id.cannon_wars, R.string.play_store_cannon_wars},
				{R.id.bunny_blaster, R.string.play_store_bunny_blaster}, {R.id.square_drop, R.string.play_store_squaredrop}};
		for (int[] page : pages) {
			Dialog upsell = Host.latestDialog();
			assertTrue(upsell instanceof EndOfGameUpSell && upsell.isShowing());
			Host.click(upsell, page[0]);
			assertEquals(app.getString(page[1]), storePage(game).getDataString());
			assertFalse(upsell.isShowing());
			// Each click closes the upsell, so the test reopens it through the panel and lets the
			// looper show it.
			panel.EndOfGameUpSell();
			Host.idle();
		}
		Host.click(Host.latestDialog(), R.id.custom_prompt_no_btn);
		assertTrue(game.isFinishing());
	}

	@Test
	public void optionsMenuTitlesSayTheNextTap() throws Exception {
		Game game = Host.startGame(3);
		TSPanel panel = Host.play(game);
		Menu menu = new RoboMenu(game);
		assertTrue(game.onCreateOptionsMenu(menu));
		// Opening the menu pauses play; each title names what the next tap does, so with both on
		// they read mute.
		game.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(paused(panel));
		assertEquals(app.getString(R.string.settings_sound_mute), menu.findItem(R.id.sound).getTitle());
		assertEquals(app.getString(R.string.settings_music_mute), menu.findItem(R.id.music).getTitle());

		// Choosing an item turns its setting off, flips its title to unmute and resumes play.
		assertTrue(game.onOptionsItemSelected(menu.findItem(R.id.sound)));
		assertFalse(panel.playSound);
		assertEquals(app.getString(R.string.settings_sound_unmute), menu.findItem(R.id.sound).getTitle());
		assertTrue(game.onOptionsItemSelected(menu.findItem(R.id.music)));
		assertFalse(panel.playMusic);
		assertEquals(app.getString(R.string.settings_music_unmute), menu.findItem(R.id.music).getTitle());
		assertFalse(paused(panel));

		game.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(game.onOptionsItemSelected(menu.findItem(R.id.resume_game)));
		assertFalse(paused(panel));
		assertTrue(game.onOptionsItemSelected(menu.findItem(R.id.end_game)));
		assertTrue(game.isFinishing());
	}

	@Test
	public void pauseSavesAndResumeAsksBackAsksToExit() throws Exception {
		ActivityController<Game> controller = Host.startGame(3, null);
		TSPanel panel = Host.play(controller.get());
		panel.highscore = 40;
		panel.playSound = false;
		// Pausing saves highscore, level and both sound settings; music was never turned off, so
		// it saves as true.
		controller.pause();
		assertEquals(40, prefs().getInt("hs", 0));
		assertEquals(3, prefs().getInt("level", 0));
		assertFalse(prefs().getBoolean("play_sound", true));
		assertTrue(prefs().getBoolean("play_music", false));

		controller.resume();
		Host.idle();
		assertEquals(app.getString(R.string.resume_game_text), prompt());
		Host.click(Host.latestDialog(), R.id.custom_prompt_yes_btn);
		Graphic target = list(panel, "targets").get(0);
		float x = target.locationX, y = target.locationY;
		Host.frame(panel);
		assertFalse(target.locationX == x && target.locationY == y);

		controller.get().onBackPressed();
		Host.idle();
		assertEquals(app.getString(R.string.exit_game_text), prompt());
		Host.click(Host.latestDialog(), R.id.custom_prompt_yes_btn);
		assertTrue(Host.latestDialog() instanceof EndOfGameUpSell);
	}

	@Test
	public void musicServicePlaysTheTuneLoopingUntilStopped() throws Exception {
		// Robolectric's MediaPlayer needs media info for its source; this gives every source 1000
		// ms so create and start succeed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Utils.startMusic(app);
		Constants.musicThread.join();
		Intent start = shadowOf(app).getNextStartedService();
		Music music = Robolectric.buildService(Music.class, start).create().startCommand(0, 1).get();
		assertEquals(R.raw.cyber, shadowOf(music.player).getSourceResId());
		assertTrue(music.player.isPlaying());
		assertTrue(music.player.isLooping());
		assertEquals(Constants.L_VOLUME, shadowOf(music.player).getLeftVolume(), 0);
		assertEquals(Constants.R_VOLUME, shadowOf(music.player).getRightVolume(), 0);

		Utils.stopMusic();
		assertEquals(Music.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void eachTargetKindScoresItsPoints() throws Exception {
		TSPanel panel = Host.play(Host.startGame(3));
		Bitmap[] squares = Host.field(panel, "bmSquareTarget");
		// Bitmap and points: circles 0, 1, 3 and 4 score 1 to 4, circle 2 takes 5 off, and the two
		// squares score 1 and 2.
		Object[][] kinds = {{circle(panel, 0), 1}, {circle(panel, 1), 2}, {circle(panel, 3), 3}, {circle(panel, 4), 4},
				{circle(panel, 2), -5}, {squares[0], 1}, {squares[1], 2}};
		for (Object[] kind : kinds) {
			int before = panel.score;
			Host.shoot(panel, target(panel, (Bitmap) kind[0], 20, 20));
			assertEquals(before + (int) kind[1], panel.score);
		}
		assertTrue(sounds(panel).wasResourcePlayed(R.raw.boing));
	}

	@Test
	public void splitOffsMoveAtRightAnglesInOppositeDirections() throws Exception {
		TSPanel panel = Host.play(Host.startGame(3));
		panel.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		float[][] speeds = {{2, 0}, {0, 3}};
		for (float[] speed : speeds) {
			Graphic parent = target(panel, circle(panel, 0), 200, 120);
			parent.speedX = speed[0];
			parent.speedY = speed[1];
			Host.shoot(panel, parent);
			List<Graphic> children = list(panel, "targets");
			assertEquals(2, children.size());
			assertSame(circle(panel, 1), children.get(0).bitmap);
			// The first child takes the parent's speed with x and y swapped, the second the same
			// negated: a parent at (2, 0) gives (0, 2) and (0, -2), one at (0, 3) gives (3, 0) and
			// (-3, 0).
			assertEquals(speed[1], children.get(0).speedX, 0);
			assertEquals(speed[0], children.get(0).speedY, 0);
			assertEquals(-speed[1], children.get(1).speedX, 0);
			assertEquals(-speed[0], children.get(1).speedY, 0);
		}
	}

	private static Graphic add(TSPanel panel, String name, int index, float x, float y, float speedX, float speedY) {
		Graphic graphic = new Graphic(circle(panel, 2));
		graphic.locationX = x;
		graphic.locationY = y;
		graphic.speedX = speedX;
		graphic.speedY = speedY;
		list(panel, name).add(index, graphic);
		return graphic;
	}

	@Test
	public void whatLeavesBeforeTheEndOfItsListLetsTheRestMove() throws Exception {
		TSPanel panel = Host.play(Host.startGame(3));
		// Removing an item at index 0 must not make the update skip the item after it, which shows
		// in that item moving.
		Graphic target = target(panel, circle(panel, 0), 200, 120);
		add(panel, "targets", 0, -1000, 120, 0, 0); // a smilley off screen
		add(panel, "shells", 0, 0, 1000, 0, 0); // landed
		Graphic shell = add(panel, "shells", 1, 0, 0, 0, 0);
		add(panel, "scores", 0, 0, 0, 0, 0); // at the top
		Graphic score = add(panel, "scores", 1, 0, 100, 0, 0);
		panel.UpdatePhysics();
		assertEquals(List.of(target), list(panel, "targets"));
		assertEquals(List.of(shell), list(panel, "shells"));
		// One update moves a shell down by 0.2 and a score up by 0.3.
		assertEquals(0.2f, shell.locationY, 0.001f);
		assertEquals(List.of(score), list(panel, "scores"));
		assertEquals(99.7f, score.locationY, 0.001f);

		Host.setField(panel, "targetsRemainingInRound", 1);
		Host.shoot(panel, target);
		Host.waitOutMessage();
		Host.frame(panel); // the first wave
		list(panel, "targets").clear();
		add(panel, "targets", 0, -1000, -1000, -1, -1);
		target = add(panel, "targets", 1, 100, 100, 1, 1);
		int remaining = Host.field(panel, "targetsRemainingInRound");
		panel.UpdatePhysics();
		assertEquals(List.of(target), list(panel, "targets"));
		assertEquals(101, target.locationX, 0);
		// A target leaving the screen counts off one of the round's targets, and the target after
		// it still moves by its speed 1, to 101.
		assertEquals(remaining - 1, (int) Host.field(panel, "targetsRemainingInRound"));
	}

	@Test
	public void levelEighteenStarts() throws Exception {
		TSPanel panel = Host.startGame(18).panel;
		Host.frame(panel);
		assertEquals("Level 18", panel.message);
	}

	@Test
	public void tappingTheMessageClosesItAndPlayGoesOn() throws Exception {
		TSPanel panel = Host.startGame(3).panel;
		Host.frame(panel);
		Dialog message = Host.latestDialog();
		// Tapping the message dismisses it before the delay is up; the dismiss listener clears
		// panel.message and the next frame brings 4 targets.
		Host.click(message, R.id.custom_msg);
		assertFalse(message.isShowing());
		assertNull(panel.message);
		Host.frame(panel);
		assertEquals(4, list(panel, "targets").size());
	}
}
