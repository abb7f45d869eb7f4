package com.cyvirix.targetshooter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TargetShooterTest {

	@Test
	public void launchWithoutServerShowsMainMenu() throws Exception {
		TargetShooter menu = Robolectric.buildActivity(TargetShooter.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		Host.waitFor(() -> menu.findViewById(R.id.new_button) != null);
		for (int id : new int[] {R.id.new_button, R.id.choose_button, R.id.settings_button,
				R.id.highscores_button, R.id.credits_button, R.id.exit_button}) {
			assertNotNull(menu.findViewById(id));
		}
		Host.waitFor(() -> menu.loadingDialog == null);
	}
}
