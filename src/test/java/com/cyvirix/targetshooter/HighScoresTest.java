/*
 * Exercises the high-score round trip against a local stub server started once for the class as a
 * separate Java process: scores go in through EnterHighScore's buttons, and the table comes back
 * through HighScores.getServerResponse or the menu's dialog. The server lives across all tests, so
 * entries accumulate and each test uses its own names; submit polls the table until the new line
 * appears rather than assuming the click waited for the server.
 */
package com.cyvirix.targetshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Jobs M1, M5 and G5's score entry, against stubs/HighScoreServer.java on its default port. */
@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HighScoreServer.java")
				.redirectErrorStream(true).start();
		// Blocks until the stub prints its first line, taken as ready; with errors merged in, a
		// startup failure line also unblocks it.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// waitFor makes sure the process has exited before returning.
		server.destroy();
		server.waitFor();
	}

	private static String table() {
		return HighScores.getServerResponse(RuntimeEnvironment.getApplication(), Constants.GET_HIGH_SCORE_TABLE);
	}

	/** Enters a name for a score in a game's EnterHighScore. */
	private static EnterHighScore enter(String name, int score) throws Exception {
		Game game = Host.startGame(1);
		game.panel.score = score;
		// Built on the game's panel with the score set by hand, so no play to game over is needed.
		EnterHighScore entry = new EnterHighScore(game, game.panel);
		entry.show();
		((EditText) entry.findViewById(R.id.edittext)).setText(name);
		return entry;
	}

	private static void submit(String name, int score) throws Exception {
		Host.click(enter(name, score), R.id.enter_high_score_ok_btn);
		// Host.waitFor polls for up to 10 seconds for the line "name score" in the table.
		Host.waitFor(() -> table().contains(name + " " + score));
	}

	@Test
	public void launchShowsTheTableBestFirstAndItsButtonShowsTheMenu() throws Exception {
		submit("Alice", 30);
		submit("Bob", 50);

		TargetShooter menu = Host.launch().get();
		assertTrue(Host.latestDialog() instanceof HighScoresView);
		Dialog scores = Host.latestDialog();
		String shown = Host.text(scores);
		// Bob, the higher score, must come before Alice, as the table lists the best first; the
		// shown text is the failure message.
		assertTrue(shown, shown.indexOf("Bob 50") >= 0 && shown.indexOf("Bob 50") < shown.indexOf("Alice 30"));
		assertNull(menu.findViewById(R.id.new_button));

		Host.click(scores, R.id.custom_dialog_ok_btn);
		assertNotNull(menu.findViewById(R.id.new_button));
	}

	@Test
	public void highScoresButtonFetchesTheTableAgain() throws Exception {
		TargetShooter menu = Host.launch().get();
		assertTrue(Host.latestDialog() instanceof HighScoresView);
		Dialog first = Host.latestDialog();
		first.onBackPressed();
		Host.idle();
		assertNotNull(menu.findViewById(R.id.new_button));

		submit("Carol", 70);
		menu.findViewById(R.id.highscores_button).performClick();
		// Waits for both a HighScoresView and the loading dialog gone, since the fetch runs in the
		// background.
		Host.waitFor(() -> Host.latestDialog() instanceof HighScoresView && menu.loadingDialog == null);
		assertNotSame(first, Host.latestDialog());
		assertTrue(Host.text(Host.latestDialog()).contains("Carol 70"));
	}

	@Test
	public void okSendsTheScoreAndCancelSendsNothing() throws Exception {
		submit("Dave", 40);
		Dialog prompt = Host.latestDialog();
		assertTrue(prompt instanceof CustomPrompt);
		assertEquals(prompt.getContext().getString(R.string.game_over_score_submitted), Host.text(prompt));

		Host.click(enter("Eve", 45), R.id.enter_high_score_cancel_btn);
		prompt = Host.latestDialog();
		assertEquals(prompt.getContext().getString(R.string.game_over_text), Host.text(prompt));
		// Gives a stray send time to reach the server before checking that Eve is absent.
		Thread.sleep(500);
		assertFalse(table().contains("Eve"));
	}

	@Test
	public void cryptoSendsCipherTextThatDecryptsBack() {
		Crypto crypto = new Crypto();
		String sent = crypto.encryptString("Ann;12;us;unknown");
		// Sixteen digits, then Base64 characters.
		assertTrue(sent.matches("[0-9]{16}[A-Za-z0-9+/=]+"));
		assertFalse(sent.contains("Ann"));
		assertEquals("Ann;12;us;unknown", crypto.decryptString(sent));
	}
}
