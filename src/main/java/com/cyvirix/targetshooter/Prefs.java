/*
 * Dialog for the sound and music settings: the constructor keeps the current values, and onCreate,
 * run when the dialog is first shown, puts them into the two checkboxes. Tapping the OK button or
 * the settings view passes both checkbox states to TargetShooter's ToggleSound and ToggleMusic,
 * which store them, then dismisses the dialog.
 */
package com.cyvirix.targetshooter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

public class Prefs extends Dialog {

	private View _view; 
	private TargetShooter _targetShooter;
	private boolean _playSound;
	private boolean _playMusic;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //remove title bar
        getWindow().setBackgroundDrawableResource(R.drawable.exit);
        setContentView(R.layout.settings); 
        
        _view = findViewById(R.id.settings);
		// A tap anywhere on the settings root view saves and closes, just like the OK button.
		_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CloseView();			
			}			
		});
        
        View okButton = findViewById(R.id.pref_ok_button);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CloseView();
			}			
		});
		
		//sound check box
		CheckBox cbSound = findViewById(R.id.checkBoxSound);
		cbSound.setChecked(_playSound);
		
		
		//Music check box
		CheckBox cbMusic = findViewById(R.id.checkBoxMusic);
		cbMusic.setChecked(_playMusic);
	}
	
	/**
	 * Both states are written on every close, whether or not the user changed them.
	 */
	private void CloseView(){
		CheckBox cbSound = findViewById(R.id.checkBoxSound);		
		_targetShooter.ToggleSound(cbSound.isChecked());
		CheckBox cbMusic = findViewById(R.id.checkBoxMusic);		
		_targetShooter.ToggleMusic(cbMusic.isChecked());
		
		dismiss();
	}
	
	public Prefs(Context context, TargetShooter targetShooter, boolean playSound, boolean playMusic) {
		super(context);
		_targetShooter = targetShooter;
		_playSound = playSound;
		_playMusic = playMusic;
	}	
}
