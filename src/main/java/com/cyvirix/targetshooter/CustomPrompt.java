/*
 * Shows a yes/no dialog with a message and routes the answer to the game panel by checking which
 * string resource the message equals. yes_click and no_click compare _msg with the exit, resume
 * and upsell texts, and any other message is treated as the play-again prompt. Each click
 * dismisses the dialog after calling the panel, and back pauses the game.
 */
package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomPrompt extends Dialog {
	private Context _context;
	private TSPanel _panel;
	private String _msg;
	
	public CustomPrompt(Context context, TSPanel panel, String msg) {
		super(context);
		_context = context;
		_panel = panel;
		_msg = msg;
	}
	
	private void yes_click() 
	{
		// Matching uses exact equality with the localized text, so the caller must pass that same
		// string. For example, yes on the exit text leads to the end-of-game upsell.
		if(_context.getString(R.string.exit_game_text).equals(_msg))
			_panel.EndOfGameUpSell();
		else if(_context.getString(R.string.resume_game_text).equals(_msg))
			_panel.resumeGame();
		// get the Pro version
		else if (_context.getString(R.string.upsell_text).equals(_msg))
			_panel.redirectToPlayStore(_context.getString(R.string.pro_version));
		// play Again
		else 
			_panel.NewGame(true);
    	
    	dismiss();
	}
	
	private void no_click() 
	{
		// On no, the exit and upsell prompts keep the game paused, while any other prompt, such as
		// play again, moves on to the upsell.
		if(_context.getString(R.string.exit_game_text).equals(_msg))
			_panel.PauseGame(false);
		else if (_context.getString(R.string.upsell_text).equals(_msg))
			_panel.PauseGame(false);
		else
			_panel.EndOfGameUpSell();
		dismiss();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		_panel.PauseGame(false);
	}

    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setBackgroundDrawableResource(R.drawable.exit);
       
       setContentView(R.layout.custom_prompt);
       
       TextView tv = findViewById(R.id.custom_msg); 
       tv.setText(_msg);
       
       // find the buttons
       View yesButton = findViewById(R.id.custom_prompt_yes_btn);
       yesButton.setOnClickListener(new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			yes_click();
		}});
       
       View noButton = findViewById(R.id.custom_prompt_no_btn);
       noButton.setOnClickListener(new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			no_click();
		}});

    }
    
}
