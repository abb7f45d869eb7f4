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
    		// musicThread is set before the thread runs, so Constants.context may not be set yet.
    		// Any exception here is swallowed.
    		if (Constants.musicThread != null) {
    			Intent bgmusic = new Intent(Constants.context, Music.class);
    			Constants.context.stopService(bgmusic);
    		}
    	}catch (Exception e){
    		
    	}
    }

}
