/*
 * Runs one game session: builds the TSPanel game view from the intent extras (level, lowest high
 * score, ad provider id) and from stored settings, and saves those settings back in onPause. The
 * options menu and lifecycle callbacks pause the panel, flip sound or music, and resume it. LoadAd
 * lays a banner over the panel, choosing the Google or Amazon view from adProviderID; showAd and
 * hideAd then act on the Amazon view once it exists, else the Google one. The interstitial is
 * shown on request and reloaded after each close, and interAdIsVisible keeps showAd idle while it
 * is up.
 */
package com.cyvirix.targetshooter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Game extends Activity{

	
	TSPanel panel;
	AdLayout adAmazonView;
	AdView adGoogleView;
	final String GOOGLE_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
	private InterstitialAd interstitialAd;
	private boolean interAdIsVisible = false;
	/**
	 * Holds -1 only until onCreate reads the extra. Bundle.getInt gives 0 when the key is absent,
	 * and LoadAd sends both -1 and 0 (through its default case) to the Google banner.
	 */
	private int adProviderID = -1; /* 1=google, 2=amazon */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //remove title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        
		Bundle bundle = getIntent().getExtras();        
        int lowestHighScore = bundle.getInt("lowestHighScore");
        int gameLevel = bundle.getInt("level");
        
        adProviderID = bundle.getInt("adProviderID");
        
        
        panel = new TSPanel(this, gameLevel, this);
        
        // Without stored values these default to high score 0 with sound and music on; onPause
        // writes the same keys back.
        panel.highscore = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getInt(
				Constants.HIGH_SCORE, 0);
        
        panel.playSound = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getBoolean(
				Constants.PLAY_SOUND, true);
        
        panel.playMusic = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getBoolean(
				Constants.PLAY_MUSIC, true);

        // This replaces the field with the stored level, 0 if none was saved, so the intent's
        // level only reaches the TSPanel constructor.
        panel.gameLevel = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).getInt(
				Constants.LEVEL, 0);
       
        panel.lowestHighScore = lowestHighScore;
        // The panel must be the content view before showAd runs, because ShowGoogleAd and
        // ShowAmazonAd use addContentView to stack their banner layout on top of it.
        setContentView(panel);
        
        //Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(GOOGLE_AD_UNIT_ID);

        //Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        //Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        
        //Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
      	  
          // Loads a fresh interstitial each time one is dismissed, so the next
          // ShowGoogleInterstitialAd call can find isLoaded true.
          @Override
          public void onAdClosed() {
        	  AdRequest adRequest = new AdRequest.Builder().addTestDevice(GOOGLE_AD_UNIT_ID).build(); 
              interstitialAd.loadAd(adRequest);
          }
        });      

         
        // adGoogleView is assigned here before any other use. showAd and hideAd pick adAmazonView
        // once ShowAmazonAd has made it.
        adGoogleView = new AdView(this);
        adGoogleView.setAdUnitId(GOOGLE_AD_UNIT_ID); 
		adGoogleView.setAdSize(AdSize.BANNER);
		
		// interAdIsVisible is still false here, so LoadAd runs and the first banner is placed.
		this.showAd();
        
	}
	
	//Resume Game, prompt the user to resume game if game is not over.
	@Override
	public void onResume() {
		try {
			super.onResume();

			this.overridePendingTransition(R.layout.fadein, R.layout.fadeout);		
			
			// adGoogleView exists from onCreate on, so it is resumed even when the Amazon view is
			// the one on screen.
			adGoogleView.resume();

			// Coming back after an interstitial, which covers this activity, clears the flag so
			// showAd works again; the panel then asks the user how to go on instead of resuming
			// play at once.
			interAdIsVisible = false;
			panel.PromptToResumeGame(); //Prompt User: Sound, Music, Resume Game, Quit Game
			
		}catch (Exception ex) {
			// Any failure above leaves the game running, not stuck in a paused state.
			panel.PauseGame(false); //If an error occurs, just resume game in running state.
		}
	}
	
	//Pause Game, save the settings and high score.
	@Override
	protected void onPause() {
		super.onPause();
		// When the panel exists, each setting is committed in its own edit under the keys onCreate
		// reads, so sound, music, level and high score carry over to the next session.
		if (panel == null) {
			//Do nothing.  Object has possibly been destroyed.
		} else {
			//Save high scores, game level and sound state.
			getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit().putInt(
					Constants.HIGH_SCORE, panel.highscore).commit();
            
            getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit().putInt(
					Constants.LEVEL, panel.gameLevel).commit();
            
            getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit().putBoolean(
					Constants.PLAY_SOUND, panel.playSound).commit();
            
            getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit().putBoolean(
					Constants.PLAY_MUSIC, panel.playMusic).commit();
            
            /*reset the panel-paused prompt.  */
            panel.PromptToResumeGame(); //Prompt User: Sound, Music, Resume Game, Quit Game
		}
	}
	
	//show options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu from showing when there is no panel to pause.
		if (panel == null) {
			return false;
		} else {
			super.onCreateOptionsMenu(menu);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
			return true;
		}		
	}
	
	//This method is called just before the menu is shown to the user.  
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The game stays paused while the menu is open; onOptionsMenuClosed or a handled item
		// resumes it.
		try {
			panel.PauseGame(true);

			// Each title names the action a tap will take: with sound on the item offers mute,
			// with it off, unmute. The music item follows the same rule.
			MenuItem itemSound = menu.findItem(R.id.sound);
	    	if (panel.playSound) 
	    		itemSound.setTitle(R.string.settings_sound_mute);
	    	else
	    		itemSound.setTitle(R.string.settings_sound_unmute);
	    	
	    	MenuItem itemMusic = menu.findItem(R.id.music);
	    	if (panel.playMusic) 
	    		itemMusic.setTitle(R.string.settings_music_mute);
	    	else
	    		itemMusic.setTitle(R.string.settings_music_unmute);
	    		    
	    	super.onMenuOpened(featureId, menu);
	    	return true;
		} catch (Exception e) {
			return false;
		}    
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		//resume frame control.
		panel.PauseGame(false);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The game is paused on entry. Every handled item except end_game resumes it; an unmatched
		// id or an exception reaches return false with this pause still in place.
		panel.PauseGame(true);
		try { 
			switch (item.getItemId()) { 
			
				case R.id.resume_game:
						panel.PauseGame(false); 
						
						return true; 
						
				case R.id.music:  	
						// The title flips to the opposite action and ToggleMusic gets the state
						// being switched to: music on gives the unmute title and
						// ToggleMusic(false).
						if (panel.playMusic) {            	
							item.setTitle(R.string.settings_music_unmute);
							panel.ToggleMusic(false);
						}else {            		
							item.setTitle(R.string.settings_music_mute);
							panel.ToggleMusic(true);            		            		
						}
						
						//resume game.
						panel.PauseGame(false);
							
						return true; 	
				case R.id.sound:  	
						if (panel.playSound) {            	
							item.setTitle(R.string.settings_sound_unmute);
							panel.ToggleSound(false);
						}else {            		
							item.setTitle(R.string.settings_sound_mute);
							panel.ToggleSound(true);            		            		
						}
						
						//resume game.
						panel.PauseGame(false);
							
						return true; 		
						     	
				// Finishing the activity leads to onPause, which stores the settings before the
				// session ends.
				case R.id.end_game: 
						this.finish();
						return true; 	
			} 
		} 
		catch (Exception e) {
			Log.d(Constants.LOG_TAG, "Error! The following error occurred in the Game.onOptionsItemSelected() method: " + e.getStackTrace());
		}
		
		return false;
	}   
	
	
	/**
	 * Wraps the banner in a vertical, horizontally centred LinearLayout that fills the window and
	 * is added over the panel with addContentView, then requests an ad at wrap-content size.
	 * Failures are only logged, so play goes on without a banner.
	 */
	private void ShowGoogleAd() {
		try {
			LinearLayout linearLayout = new LinearLayout(Game.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			RelativeLayout.LayoutParams adParams = 
				    new RelativeLayout.LayoutParams(
				    		ViewGroup.LayoutParams.WRAP_CONTENT,
				    		ViewGroup.LayoutParams.WRAP_CONTENT);
			
						
			this.addContentView(linearLayout, new ViewGroup.LayoutParams(
			        ViewGroup.LayoutParams.FILL_PARENT,
			        ViewGroup.LayoutParams.FILL_PARENT));
			
			
			linearLayout.addView(adGoogleView, adParams);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			
			adGoogleView.loadAd(adRequest);
			
		   } catch(Exception e){
		      Log.d(Constants.LOG_TAG, e.toString()); 
		   } 
	}
	
	public void ShowGoogleInterstitialAd(){
		
	    // Display the interstitial ad only if it has finished loading; otherwise resume the game.
		
		try {
			// The game is paused and the flag set before showing, so showAd stays idle while the
			// ad covers the screen, and onResume clears both when the activity returns. If no ad
			// has loaded yet, or anything throws, both are undone at once and play continues.
			panel.PauseGame(true);
			interAdIsVisible = true;
			
			if (interstitialAd.isLoaded()) {
			    interstitialAd.show();
			} else {
				panel.PauseGame(false);	
				interAdIsVisible = false;
			}
		}
		catch(Exception ex){
			panel.PauseGame(false);
			interAdIsVisible = false;
		}
	}	
	
	public void showAd(){
		
		// Nothing happens while an interstitial is up. Otherwise LoadAd runs on every call, then
		// the Amazon view is made visible if ShowAmazonAd has created it, else the Google one.
		if (!interAdIsVisible) {
		
			this.LoadAd(); //Chooses which provider serves the ads.
	
			if (adAmazonView != null) {
				adAmazonView.setVisibility(AdView.VISIBLE);
			} else {
				adGoogleView.setVisibility(AdView.VISIBLE);
			}
		}
	}	
	
	public void hideAd(){
		// adGoogleView is created in onCreate, so the outer test holds after that; once the Amazon
		// view exists, it is the one hidden.
		if (adAmazonView != null  ||  adGoogleView != null) { //Check for a null reference.
			if (adAmazonView != null) {
				adAmazonView.setVisibility(AdView.GONE);
			} else {
				adGoogleView.setVisibility(AdView.GONE);
			}
		}
	}
	
	public void onAdCollapsed(AdLayout arg0) {
	}

	public void onAdExpanded(AdLayout arg0) {
	}

	public void onAdFailedToLoad(AdLayout arg0, AdError arg1) {
	}

	public void onAdLoaded(AdLayout arg0, AdProperties arg1) {
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// adGoogleView always exists after onCreate and is destroyed unconditionally; the Amazon
		// view only when ShowAmazonAd created it.
		adGoogleView.destroy();
		if (adAmazonView != null) {
			adAmazonView.destroy();
		}
	}
	
	private void LoadAd() {
		// Maps the provider id to a banner: 2 goes to ShowAmazonAd; 1, -1 and any other value,
		// such as the 0 a missing extra gives, go to ShowGoogleAd.
		if (this.adProviderID != -1) {
			switch (adProviderID) { //1=google, 2=amazon
				case 1: //Google Ads
					ShowGoogleAd();
					break;
				case 2: //Amazon Ads
					ShowAmazonAd();
					break;
				default: //Google Ads just get the default.
					ShowGoogleAd();
					break;
			}	
		}else {			
			ShowGoogleAd();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Until the panel exists and reports gameInitialized, Back leaves the activity as usual;
		// after that it asks the user whether to quit.
		if (panel == null) {			
			super.onBackPressed();			
		} else if ( !panel.gameInitialized) {			
			super.onBackPressed();			
		} else {
			//Display prompt to quit game or no.
			panel.promptToExitGame();
		}
	}
	
	private void ShowAmazonAd() {
		try {			
			// adAmazonView is assigned first, so even if a later step fails, showAd and hideAd use
			// this view from now on.
			adAmazonView = new AdLayout(this, AdLayout.AdSize.AD_SIZE_320x50);
			// The view waits 20000 ms for an ad; library logging and test mode are turned off
			// before loading.
			adAmazonView.setTimeout(20000);
			AdRegistration.enableLogging(this, false);
		    AdRegistration.enableTesting(this,false);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			

			RelativeLayout.LayoutParams adParams = 
				    new RelativeLayout.LayoutParams(
				    		ViewGroup.LayoutParams.WRAP_CONTENT,
				    		ViewGroup.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
		    
			// As in ShowGoogleAd, the wrapper fills the window and sits over the panel.
			this.addContentView(linearLayout, new ViewGroup.LayoutParams(
			        ViewGroup.LayoutParams.FILL_PARENT,
			        ViewGroup.LayoutParams.FILL_PARENT));
				    		    	    
		    linearLayout.addView(adAmazonView, adParams);
		 		   
		    // If setting the app key throws, the method returns before loadAd, leaving the empty
		    // banner view in place.
		    try {
		    	AdRegistration.setAppKey(getApplicationContext(), Constants.AmazonAppKey);			    	
		    } catch (Exception e){
		    	android.util.Log.e(Constants.LOG_TAG,"Error! The following error occurred in the ShowAmazonAd() method while trying to execute AdRegistration.setAppKey. Error: " + e.toString());
		    	return;
		    }
		    
		   			     		    
		    //set up targeting options.
		    AdTargetingOptions adOptions = new AdTargetingOptions();
								
		   //load ad.
		   adAmazonView.loadAd(adOptions);
		   
		   
		} catch (Exception e) {
			android.util.Log.e(Constants.LOG_TAG,"Error! The following error occurred in the ShowAmazonAd() method. Error: " + e.toString());
			return;
		}
	}
}
