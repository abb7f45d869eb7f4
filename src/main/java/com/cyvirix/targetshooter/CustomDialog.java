/*
 * Shows a text given at construction in the custom_dialog layout, without a title bar and over the
 * exit drawable; its OK button only dismisses, so follow-up work, as in HighScoresView, goes in a
 * dismiss listener.
 */
package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows a text and a button that closes the dialog.
 */
public class CustomDialog extends Dialog {
	private String _text;

	public CustomDialog(Context context, String text) {
		super(context);
		_text = text;
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android refuses window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.custom_dialog);

		TextView tv = findViewById(R.id.custom_msg);
		tv.setText(_text);

		View okButton = findViewById(R.id.custom_dialog_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
