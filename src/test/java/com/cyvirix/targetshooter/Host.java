package com.cyvirix.targetshooter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What Android does for the app and Robolectric leaves to the tests. */
final class Host {

	/** Lets background work finish and the main looper run what it posted, until done. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Launches the menu as Android does, waits for its start-up task, and opens the menu's game. */
	static Game startGame(int level) throws InterruptedException {
		TargetShooter menu = Robolectric.buildActivity(TargetShooter.class).setup().get();
		waitFor(() -> menu.loadingDialog == null);
		menu.startGame(level);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(Game.class, intent).setup().get();
	}
}
