/*
 * Main menu activity. At start it shows a splash with a loading dialog while InitAsyncTask fetches
 * three server responses and joins them with "|"; showHighScores splits them into the score table,
 * the lowest high score and the ad provider id, then shows HighScoresView, or the main menu when
 * anything is missing. The menu buttons start Game with those values as extras, or open the level
 * Keypad, Prefs, the high scores again, the credits, or exit. ToggleSound and ToggleMusic store
 * the settings that Game reads in its onCreate.
 */
package com.cyvirix.targetshooter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

public class TargetShooter extends Activity implements  View.OnClickListener{
	
	/**
	 * lowestHighScore and adProviderID keep 0 and -1 until a server response parses; startGame
	 * passes whatever they hold, so a failed fetch starts Game with the Google banner.
	 */
	private int    lowestHighScore = 0; //Sets the scoring level requirements.
	public ProgressDialog loadingDialog;
	ViewFlipper vf;
	private int    adProviderID = -1;  /* 1=google, 2=amazon */
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //remove title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
              
        this.showHighScoresView();
           
    }   
    
    
    /**
     * onPostExecute runs on the UI thread only after this method returns, so loadingDialog has
     * been created by the time the task dismisses it.
     */
    private void showHighScoresView () {
        //get response from server
        setContentView(R.layout.splash);
        InitAsyncTask initGetHighScores = new InitAsyncTask();
        initGetHighScores.execute();
        
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
    }
       
    
    /**
     * Only stores the value; Prefs calls this and the next method when it closes.
     */
    public void ToggleSound(boolean playSound){        
    	
		 getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit().putBoolean(
					Constants.PLAY_SOUND, playSound).commit();
		
	}
    
    public void ToggleMusic(boolean playMusic){
    	
		 getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit().putBoolean(
					Constants.PLAY_MUSIC, playMusic).commit();	
		 
	}
    
    @Override
	public void onPause() {
		super.onPause();
		// The music service is stopped only when the music setting is on (default true).
		if (getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getBoolean(
				Constants.PLAY_MUSIC, true)){
			 Utils.stopMusic();
		 }
	 }
    
    /**
     * Replaces the splash with the main layout and sends all six buttons to onClick.
     */
    public void setUpMainScreen() {
    	setContentView(R.layout.main);

        View newButton = findViewById(R.id.new_button);
        newButton.setOnClickListener(this);

        View chooseButton = findViewById(R.id.choose_button);
        chooseButton.setOnClickListener(this);
        
        View settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);
        
        View highScoresButton = findViewById(R.id.highscores_button);
        highScoresButton.setOnClickListener(this);
        
        View creditsButton = findViewById(R.id.credits_button);
        creditsButton.setOnClickListener(this);

        View exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);
        
    }
    
    /*Parse the response and display the High Scores. */
    public void showHighScores(String rawServerScores){
    	try {
    		if (rawServerScores != null) {
    			// "[|]" is a character class matching a literal pipe. For example, "table|120|2"
    			// gives scores "table", lowest high score 120 and provider 2. A missing part or a
    			// non-number throws, and the catch shows the main menu.
    			String[] serverResponses = rawServerScores.split("[|]"); 
                String scores = serverResponses[0];
                String slowestHighScore = serverResponses[1];
                String sAdProviderID = serverResponses[2];
                if (sAdProviderID != null) {
                	// The provider id is parsed before the lowest high score, so it stays set even
                	// if the score then fails to parse.
                	adProviderID = Integer.parseInt(sAdProviderID);
                }
        	    
        	    if (slowestHighScore != null) { 
        		    lowestHighScore = Integer.parseInt(slowestHighScore);
        		    Dialog vHighScores = new HighScoresView(TargetShooter.this, scores, this);
        		    vHighScores.show();
        		} else {
        			setUpMainScreen();
        		}
    		} else {
    			setUpMainScreen(); 
    		}
    	} catch(Exception ex) {
    		setUpMainScreen();
    	}
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
	        case R.id.new_button:
	        	startGame(1);
	            break;
	
	        case R.id.choose_button:
	        	try
	    		{
	        		// The stored level defaults to 1 here; Game's own read of the same key
	        		// defaults to 0.
	        		int level = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getInt(
	    					Constants.LEVEL, 1); //Get level from phone settings.
	        		Dialog vLevel = new Keypad(this, TargetShooter.this, level);
	        	 
	        		vLevel.show();
	    		}
	    		catch(Exception ex) {
	    			ex.printStackTrace();
	    		}
	            break;
	            
	        case R.id.settings_button:
	        	// Prefs receives the stored sound and music settings, each defaulting to on.
	        	Dialog vPrefs = new Prefs(this, TargetShooter.this, 
	        			getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getBoolean(Constants.PLAY_SOUND, true),
	        			getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getBoolean(Constants.PLAY_MUSIC, true));
	        	
	        	vPrefs.show();
	        	
	            break;
	            
	        case R.id.highscores_button:        	
	        	// Re-runs the whole fetch, splash and loading dialog.
	        	showHighScoresView();
	            break;
	            
	        case R.id.credits_button:
	        	Dialog vCredits = new CustomDialog(this, this.getString(R.string.credits_text));
	        	 
	        	 vCredits.show();
	        	
	            break;
	
	        case R.id.exit_button:
	        	exitGame();
	            break;
	    }

	}	 
	
	private void exitGame() {
		// The music is stopped before finishing, so it does not play on after the menu closes.
		Utils.stopMusic();
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	   this.overridePendingTransition(R.layout.fadein, R.layout.fadeout);		
		    
	}
	
	/**
	 * The keys must match those Game.onCreate reads: lowestHighScore, level and adProviderID.
	 */
	public void startGame(int level) {
		
			Bundle bundle = new Bundle();        
	        bundle.putInt("lowestHighScore", lowestHighScore);
	        bundle.putInt("level", level);
	        bundle.putInt("adProviderID", adProviderID);
	        
	        Intent i = new Intent(this, Game.class);
	        i.putExtras(bundle);
	        startActivityForResult(i, 0);
		
	}
	
	/**
	 * doInBackground makes three server requests one after another, off the UI thread;
	 * onPostExecute hands the result to showHighScores on the UI thread.
	 */
	private class InitAsyncTask extends AsyncTask<Void, Void, String> {
	    
		@Override
		public String doInBackground(Void... param) {
			
			String slowestHighScore = HighScores.getServerResponse(getBaseContext(), Constants.GET_LOWEST_HIGH_SCORE);
			
			//Get Ad Provider ID to know who to serve ads while playing the game.
			String sAdProviderID = HighScores.getServerResponse(getBaseContext(), Constants.GET_ADPROVIDER_ID);
		    
			//Combine the response.
			String scores = HighScores.getServerResponse(getBaseContext(), Constants.GET_HIGH_SCORE_TABLE);
		    // The order table, lowest high score, provider id matches indexes 0, 1 and 2 in
		    // showHighScores. A null response is joined as the text "null", which then fails to
		    // parse there.
		    scores += "|" + slowestHighScore + "|" + sAdProviderID;

		    
		    return scores;			
	    }
	    
	    @Override
	    protected void onCancelled() {
		    super.onCancelled();
		    
	    }
	    
	    @Override
	    protected void onPostExecute(String serverScores) {
	    	
	    	try {
	    		if (serverScores != null) {
			    	showHighScores(serverScores);
			    } else {
			    	setUpMainScreen(); 
			    }
	    	
	    		//close loading dialog			    
			    if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
			    }
				
	    	} catch (Exception e){
	    		
	    	}
	    }
	}

}
