/*
 * Collects a player name for the current score, builds a record from it, encrypts it with Crypto
 * and hands it to HighScores.postServerQueryString. The record is the name, panel score, network
 * country code and a fixed device id, separated by semicolons. Submitting by the OK button or the
 * Enter key then asks the panel for a new game with false, while cancel asks with true.
 */
package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EnterHighScore extends Dialog {

	private TSPanel _panel;

	public EnterHighScore(Context context, TSPanel panel) {
		super(context);
		_panel = panel;
	}

	private void submitHighScore() {

		Context context = getContext();

		EditText edittext = findViewById(R.id.edittext);

		// get network country code
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getNetworkCountryIso();

		String device_id = "unknown";
		
		// create playerScoreString
		String playerName = edittext.getText().toString();
		// For example, name Ann, score 1200 and country us give Ann;1200;us;unknown. A semicolon
		// typed in the name adds an extra field.
		String playerScoreString = playerName + ";" + _panel.score + ";" + countryCode + ";" + device_id;

		// encrypt playerString
		Crypto crypto = new Crypto();
		String playerScore = crypto.encryptString(playerScoreString);
		
		// encode playerString for an HTTP Transaction
		try {
			// Base64 output can contain +, / and =, which URL encoding escapes so the value
			// survives as the s= parameter.
			playerScore = URLEncoder.encode(playerScore, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HighScores.postServerQueryString(context, Constants.HIGH_SCORES_QUERY_STRING + playerScore);

		// clean up
		_panel.PromptForNewGame(false);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.exit);

		setContentView(R.layout.enter_high_score);

		// find the buttons
		View okButton = findViewById(R.id.enter_high_score_ok_btn);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitHighScore();
			}
		});

		EditText edittext = findViewById(R.id.edittext);
		edittext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				boolean rv = false;
				// Only the key-down of Enter submits and is consumed; other keys return false so
				// the EditText still handles them.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					submitHighScore();
					rv = true;
				}
				return rv;
			}

		});

		View cancelButton = findViewById(R.id.enter_high_score_cancel_btn);
		cancelButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						_panel.PromptForNewGame(true);
						dismiss();
					}
				});
	}

}
