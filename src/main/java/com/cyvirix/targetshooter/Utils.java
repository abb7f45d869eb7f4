package com.cyvirix.targetshooter;

import android.content.Context;
import android.content.Intent;

public class Utils{
	
	
	/**
	 * Starts the Music service from a new thread. The context is stored in Constants so stopMusic
	 * can stop the service.
	 */
	public static void startMusic(final Context context) {
	    Constants.musicThread = new Thread() {
	        @Override
	        public void run() {
	            Intent bgmusic = new Intent(context, Music.class);	            
	            Constants.context = context;
	            Constants.context.startService(bgmusic);
	        }
	    };
	    Constants.musicThread.start();
	}
	
    public static void stopMusic() {
    	try {
    		// Waiting for startMusic's thread sets Constants.context and starts the service before
    		// it is stopped. Any exception here is swallowed.
    		if (Constants.musicThread != null) {
    			Constants.musicThread.join();
    			Intent bgmusic = new Intent(Constants.context, Music.class);
    			Constants.context.stopService(bgmusic);
    		}
    	}catch (Exception e){
    		
    	}
    }

}
