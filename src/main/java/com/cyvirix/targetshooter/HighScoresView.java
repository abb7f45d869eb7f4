package com.cyvirix.targetshooter;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the high-score table. Closing it, by its button or Back, shows the main screen.
 */
public class HighScoresView extends CustomDialog {

	public HighScoresView(Context context, String scores, final TargetShooter targetShooter) {
		super(context, scores);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				targetShooter.setUpMainScreen();
			}
		});
	}
}
