package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the panel's message. It closes by itself after Constants.GAME_THREAD_DELAY ms or on a
 * tap, and clears the message on closing so play goes on.
 */
public class ShowMessage extends Dialog {
	private TSPanel _panel;

	public ShowMessage(Context context, TSPanel panel) {
		super(context);
		_panel = panel;
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				_panel.message = null;
			}
		});
	}

	public void display() {
		show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, Constants.GAME_THREAD_DELAY);
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.show_message);

		TextView tv = findViewById(R.id.custom_msg);
		tv.setText(_panel.message);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
