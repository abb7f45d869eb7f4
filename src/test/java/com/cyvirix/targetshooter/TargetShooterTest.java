/*
 * Checks the main menu's buttons and dialogs with no server running, so the start-up fetch fails
 * and the menu falls back to its main screen and default server values. Stored preferences are
 * seeded through the same "targetshooter" file before launch where a test needs them.
 */
package com.cyvirix.targetshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The menu's jobs, with no high-score server listening (HighScoresTest has one). */
@RunWith(RobolectricTestRunner.class)
public class TargetShooterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("targetshooter", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks a menu button, runs what the click posted and returns the newest dialog for the test
	 * to inspect.
	 */
	private static Dialog tap(TargetShooter menu, int button) {
		menu.findViewById(button).performClick();
		Host.idle();
		return Host.latestDialog();
	}

	/**
	 * Consumes the next started activity and fails unless it targets Game.
	 */
	private static Intent startedGame(TargetShooter menu) {
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Game.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launchWithoutServerShowsMainMenu() throws Exception {
		// Built without Host.launch so the test can see the loading ProgressDialog before the
		// start-up task ends.
		TargetShooter menu = Robolectric.buildActivity(TargetShooter.class).setup().get();
		assertTrue(Host.latestDialog() instanceof ProgressDialog);

		Host.waitFor(() -> menu.loadingDialog == null);
		for (int id : new int[] {R.id.new_button, R.id.choose_button, R.id.settings_button,
				R.id.highscores_button, R.id.credits_button, R.id.exit_button}) {
			assertNotNull(menu.findViewById(id));
		}
	}

	@Test
	public void anAnswerThatWontParseShowsMainMenu() throws Exception {
		TargetShooter menu = Host.launch().get();
		// A non-numeric field makes parsing fail, and the menu shows its main screen rather than
		// the table.
		menu.showHighScores("Ann 5|x|1");
		assertNotNull(menu.findViewById(R.id.new_button));
		assertFalse(Host.latestDialog() instanceof HighScoresView);
	}

	@Test
	public void newGameStartsLevelOneWithTheServerValues() throws Exception {
		TargetShooter menu = Host.launch().get();
		tap(menu, R.id.new_button);
		Intent game = startedGame(menu);
		assertEquals(1, game.getIntExtra("level", 0));
		// Defaults of -2 tell an absent extra from a sent one: without a server the game gets
		// lowest high score 0 and ad provider -1.
		assertEquals(0, game.getIntExtra("lowestHighScore", -2));
		assertEquals(-1, game.getIntExtra("adProviderID", -2));
	}

	@Test
	public void chooseLevelOffersTheLevelsReachedAndStartsThePickedOne() throws Exception {
		prefs().edit().putInt("level", 5).commit();
		TargetShooter menu = Host.launch().get();
		Dialog keypad = tap(menu, R.id.choose_button);
		ViewGroup buttons = (ViewGroup) keypad.findViewById(R.id.keypad);
		// A stored level of 5 gives buttons 1 to 5; the third, labelled 3, starts level 3 and
		// closes the keypad.
		assertEquals(5, buttons.getChildCount());

		buttons.getChildAt(2).performClick();
		assertEquals("3", ((Button) buttons.getChildAt(2)).getText().toString());
		assertEquals(3, startedGame(menu).getIntExtra("level", 0));
		assertFalse(keypad.isShowing());

		prefs().edit().putInt("level", 30).commit();
		keypad = tap(menu, R.id.choose_button);
		// A stored level of 30 is capped at 18 buttons by Keypad.
		assertEquals(18, ((ViewGroup) keypad.findViewById(R.id.keypad)).getChildCount());
	}

	@Test
	public void settingsShowAndSaveTheBoxes() throws Exception {
		prefs().edit().putBoolean("play_sound", false).commit();
		TargetShooter menu = Host.launch().get();
		Dialog settings = tap(menu, R.id.settings_button);
		CheckBox sound = (CheckBox) settings.findViewById(R.id.checkBoxSound);
		CheckBox music = (CheckBox) settings.findViewById(R.id.checkBoxMusic);
		assertFalse(sound.isChecked());
		// Music was never stored, so its box starts checked.
		assertTrue(music.isChecked());

		sound.setChecked(true);
		music.setChecked(false);
		// Back closes without saving: the sound box was checked, yet play_sound stays false.
		settings.onBackPressed();
		assertFalse(prefs().getBoolean("play_sound", true));

		settings = tap(menu, R.id.settings_button);
		((CheckBox) settings.findViewById(R.id.checkBoxMusic)).setChecked(false);
		// The sound box reloads unchecked from the store, so OK saves it false along with music.
		Host.click(settings, R.id.pref_ok_button);
		assertFalse(settings.isShowing());
		assertFalse(prefs().getBoolean("play_sound", true));
		assertFalse(prefs().getBoolean("play_music", true));

		settings = tap(menu, R.id.settings_button);
		((CheckBox) settings.findViewById(R.id.checkBoxSound)).setChecked(true);
		// A click on the settings view itself also saves the boxes.
		Host.click(settings, R.id.settings);
		assertTrue(prefs().getBoolean("play_sound", false));
	}

	@Test
	public void creditsShowTheTextUntilItsButton() throws Exception {
		TargetShooter menu = Host.launch().get();
		Dialog credits = tap(menu, R.id.credits_button);
		assertEquals(app.getString(R.string.credits_text), Host.text(credits));
		Host.click(credits, R.id.custom_dialog_ok_btn);
		assertFalse(credits.isShowing());
	}

	@Test
	public void exitStopsTheMusicAndFinishes() throws Exception {
		TargetShooter menu = Host.launch().get();
		Utils.startMusic(menu);
		Constants.musicThread.join();
		// The exit button both stops the Music service and finishes the menu.
		tap(menu, R.id.exit_button);
		assertEquals(Music.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void leavingTheMenuStopsTheMusicOnlyWhenItIsOn() throws Exception {
		ActivityController<TargetShooter> controller = Host.launch();
		// startMusic works on Constants.musicThread, joined so the start has happened before the
		// pause.
		Utils.startMusic(controller.get());
		Constants.musicThread.join();
		// With music on by default, pausing the menu stops the service; once play_music is false,
		// a resume and pause stop nothing.
		controller.pause();
		assertNotNull(shadowOf(app).getNextStoppedService());

		prefs().edit().putBoolean("play_music", false).commit();
		controller.resume().pause();
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
