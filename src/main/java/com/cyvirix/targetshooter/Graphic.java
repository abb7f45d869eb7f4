package com.cyvirix.targetshooter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with position, speed and rotation. Width and height are fixed from the bitmap at
 * construction, so bp must not be null.
 */
public class Graphic {

	public Bitmap bitmap;
	public Matrix matrix;
	public String type;

	//Rotation 
    public float angle;
    
	// X and Y speed
	public float speedX = 0;
	public float speedY = 0;
	
	// x and y location
	public float locationX = 0;
	public float locationY = 0;
	
	//height and width
	public int height;
	public int width;
	
	public long displayTime;
	
    private long lastRotationTime = System.currentTimeMillis();
	
	public Graphic(Bitmap bp){
		this.bitmap = bp;
		this.width = this.bitmap.getWidth();
		this.height = this.bitmap.getHeight();		
		
	}
	
    /**
     * angle accumulates without wrapping. The order is rotate about the bitmap's center, then move
     * to the location. A 40x20 bitmap turns about (20,10).
     */
    public void Rotate(float degree) {
        angle += degree;
        matrix = new Matrix();
        matrix.postRotate(angle, this.width / 2, this.height / 2);
        matrix.postTranslate(this.locationX, this.locationY); 
    }
    
    /**
     * 
     * @param delayInMilliseconds The number of milliseconds to wait before spinning again.
     */
    public void Spin(long delayInMilliseconds){   	
    	    	
    	//See if it is time to spin again.
    	if(System.currentTimeMillis() > this.lastRotationTime + delayInMilliseconds){
    		// Turns at most one degree per call, and only once strictly more than the delay has
    		// passed since the last turn.
    		this.Rotate(1);
    		this.lastRotationTime = System.currentTimeMillis();
    	}
    }
    
		
}
