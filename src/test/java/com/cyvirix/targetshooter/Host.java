package com.cyvirix.targetshooter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What Android does for the app and Robolectric leaves to the tests. */
final class Host {

	/** Lets background work finish and the main looper run what it posted, until done. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on by the time ShowMessage stays up. */
	static void waitOutMessage() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.GAME_THREAD_DELAY));
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a dialog's custom_msg view. */
	static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.custom_msg)).getText().toString();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/** Launches the menu as Android does and waits until its start-up task has picked a screen. */
	static ActivityController<TargetShooter> launch() throws InterruptedException {
		ActivityController<TargetShooter> controller = Robolectric.buildActivity(TargetShooter.class).setup();
		waitFor(() -> controller.get().loadingDialog == null);
		return controller;
	}

	/**
	 * Launches the menu as Android does, waits for its start-up task, hands it a server answer when
	 * one is given, and starts the game that the menu's startGame asks for.
	 */
	static ActivityController<Game> startGame(int level, String serverAnswer) throws InterruptedException {
		TargetShooter menu = launch().get();
		if (serverAnswer != null) {
			menu.showHighScores(serverAnswer);
		}
		menu.startGame(level);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(Game.class, intent).setup();
	}

	static Game startGame(int level) throws InterruptedException {
		return startGame(level, null).get();
	}

	/** Plays the first frame, says no to the level-1 prompt, waits out the level's message and plays on. */
	static TSPanel play(Game game) {
		TSPanel panel = game.panel;
		frame(panel);
		if (latestDialog() instanceof CustomPrompt) {
			click(latestDialog(), R.id.custom_prompt_no_btn);
		}
		waitOutMessage();
		frame(panel);
		return panel;
	}

	/** Draws frames as TSThread does, on a canvas over a bitmap of the view's size. */
	static void frames(TSPanel panel, int count) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888));
		TSThread thread = field(panel, "_thread");
		for (int i = 0; i < count; i++) {
			if (!thread._pause) {
				try {
					panel.UpdatePhysics();
					panel.CheckForWinners();
					panel.doDraw(canvas);
				} catch (Exception e) {
					// TSThread drops a frame that throws, and goes on.
				}
			}
			idle();
		}
	}

	static void frame(TSPanel panel) {
		frames(panel, 1);
	}

	static void touch(TSPanel panel, float x, float y) {
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void shoot(TSPanel panel, Graphic target) {
		touch(panel, target.locationX + target.width / 2f, target.locationY + target.height / 2f);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
