/*
 * Game loop thread: while running and not paused, it locks the surface canvas, pads each frame to
 * at least 30 ms, updates physics, checks for winners, draws, and posts the canvas. setRunning
 * ends the loop; Pause skips frames.
 */
package com.cyvirix.targetshooter;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

class TSThread extends Thread {

	/*Minimum time per frame, in milliseconds*/
	private final static int GAME_THREAD_FPS_SLEEP = 30;
	
	SurfaceHolder surfaceHolder;
	Canvas mcanvas;
	Context context;
	
	/**
	 * volatile so that setRunning and Pause calls from other threads reach the loop at its next
	 * check.
	 */
	private volatile boolean _run = false;
	public volatile boolean _pause = false;
	private TSPanel _panel;
	
	public TSThread(SurfaceHolder sholder, Context ctx, TSPanel panel) {
		surfaceHolder = sholder;
		context = ctx;
		_run = false;
		_panel = panel;
	}
	
	public void setRunning(boolean run){
		_run = run;
	}
	
	public boolean isRunning(){
		return _run;
	}
	

	@Override
	public void run() {
		
		while (_run) {
			if (!_pause){
	    	  
	        try {
	          mcanvas= surfaceHolder.lockCanvas();
	          
	          synchronized (_panel.getHolder()) {
	        	  
	        	  //Control the frames-per-second.
	        	  if (loopRunTime < GAME_THREAD_FPS_SLEEP)
	        		  sleepFor(GAME_THREAD_FPS_SLEEP - loopRunTime);  
	        	  
	        	  // The sleep above uses the previous frame's time: a 12 ms frame gives an 18 ms
	        	  // sleep, and 30 ms or more skips it. Timing restarts here, so the sleep is not
	        	  // counted.
	        	  loopStart = System.currentTimeMillis();
	        	  
	        	  _panel.UpdatePhysics();
	        	  
	        	  _panel.CheckForWinners();
	              
	        	  _panel.doDraw(mcanvas);
	        	  
	        	  loopEnd = System.currentTimeMillis();
	        	  loopRunTime =  loopEnd - loopStart;
	        	  
	          }
	        } catch (Exception e){
	           e.printStackTrace();
	        } finally {
	          // lockCanvas returns null when the surface is not available; only a locked canvas is
	          // posted.
	          if (mcanvas != null) {
	            _panel.getHolder().unlockCanvasAndPost(mcanvas);
	          }
	        }
		}
	 	}	
	}
	
	public void Pause(boolean pauseGame) {
		_pause=pauseGame;
	}

	private long loopStart = 0;
	private long loopEnd = 0;
	private long loopRunTime = 0;
	
	private void sleepFor(long sleep_time){
		try{
			Thread.sleep(sleep_time);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
}
