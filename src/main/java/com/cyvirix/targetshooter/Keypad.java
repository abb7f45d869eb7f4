/*
 * Fills the keypad layout in onCreate with one numbered button per level; a tap starts that level
 * through the owning TargetShooter, then closes the picker.
 */
package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Level picker: one button for each level from 1 to the given level, at most the last level.
 */
public class Keypad extends Dialog {

	private static final int LAST_LEVEL = 18;

	private TargetShooter _targetShooter;
	private int _level;

	public Keypad(Context context, TargetShooter targetShooter, int level) {
		super(context);
		_targetShooter = targetShooter;
		// Caps the bound: a stored level of 30 gives 18 buttons, while 0 or less gives none.
		_level = Math.min(level, LAST_LEVEL);
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.keypad);

		ViewGroup keypad = findViewById(R.id.keypad);
		for (int i = 1; i <= _level; i++) {
			// A final copy per pass, so each listener keeps its own number rather than the loop
			// counter.
			final int level = i;
			Button button = new Button(getContext());
			button.setText(Integer.toString(level));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_targetShooter.startGame(level);
					dismiss();
				}
			});
			keypad.addView(button);
		}
	}
}
