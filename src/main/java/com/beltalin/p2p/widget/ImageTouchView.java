/*
 * An ImageView that pans its image with one finger, scales it with two and reports taps to a
 * TouchClickListener. Each gesture starts from a copy of the current image matrix in savedMatrix.
 * Every move rebuilds drawMatrix from that copy plus the offset or scale measured from the
 * gesture's start, and drawMatrix is applied at the end of every event. isClick stays true only
 * while a single finger remains near its down point, so ACTION_UP calls the listener only for
 * taps.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageTouchView extends ImageView {
    /**
     * Where the first finger went down; DRAG offsets are measured from this point.
     */
    private PointF startPoint = new PointF();  
    /**
     * drawMatrix is what gets applied after each event, and savedMatrix is the matrix as it was
     * when the current drag or zoom began.
     */
    Matrix drawMatrix = new Matrix();  
    Matrix savedMatrix = new Matrix();  
  
    // 动作标志  
    private static final int NONE = 0;  
    private static final int DRAG = 1;  
    private static final int ZOOM = 2;  
    private int touchMode = NONE;  
  
    // 第二个手指按下时两指间的距离  
    private float oldDist = 0f;  
  
    // 两个手指的中点坐标  
    private PointF midPoint; 
    
    private TouchClickListener clickListener;
    
   
	private boolean isClick = false;  
    public ImageTouchView(Context context) {  
        super(context);  
    }  
  
    public ImageTouchView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
    
    @Override  
    public void setImageBitmap(Bitmap bm) {  
        super.setImageBitmap(bm);  
        // Posted, so it runs later on the UI thread, after the current work, with this view and
        // the new bitmap.
        post(new ImageFitRunnable(this, bm));  
    }  
  

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Masking removes the pointer index from the action, so secondary-finger down and up
		 // events match their own cases.
		 switch (event.getAction() & MotionEvent.ACTION_MASK) {  
         // 单独一个手指触摸屏幕  
           case MotionEvent.ACTION_DOWN:  
        	   Log.e("", "1111");
        	   isClick = true;
               touchMode = DRAG;  
               // Taking the copy now lets each move apply its total offset to the same base
               // instead of adding up small steps.
               savedMatrix.set(getImageMatrix());  
        	   startPoint.set(event.getX(), event.getY());  
              
               break;  
                       
           // 离开屏幕  
           case MotionEvent.ACTION_UP: 
        	   Log.e("", "3333");
        	   // Only a gesture that kept isClick true, meaning one finger that stayed within 2 px
        	   // of its start, reaches onClick.
        	   if(clickListener != null) {
        		   if(isClick) {
        			   clickListener.onClick();  
        		   }   		   
        	   }
        	   touchMode = NONE;
           	break;  
           
           // 有一个手指离开屏幕，仍有手指在屏幕上  
           case MotionEvent.ACTION_POINTER_UP:  
        	   Log.e("", "444");
        	   isClick = false;
               // NONE stops the remaining finger from dragging or zooming until a new ACTION_DOWN
               // starts a fresh gesture.
               touchMode = NONE;  
               break;  
             
           // 屏幕上有一个手指，有另一只手指按下  
           case MotionEvent.ACTION_POINTER_DOWN:  
        	   Log.e("", "5555");
        	   isClick = false;
               touchMode = ZOOM;  
               oldDist = spacing(event);  
               // Below 10 px the fingers are too close for a stable ratio, so the copy is not
               // retaken, and the move branch also skips scaling.
               if (oldDist > 10f) {  
                   midPoint = midPoint(event);  
                   savedMatrix.set(getImageMatrix());  
               }  
               break;  
                       
           // 屏幕有手指在移动  
           case MotionEvent.ACTION_MOVE:  
        	   Log.e("", "222");
        	   // A one-finger move counts as a click while the finger is within 2 px of where it went
        	   // down. Moving back inside 2 px makes it a click again; a second finger ends that.
        	   float distance =  distanceFrom(event, startPoint);
        	   Log.e("", "dest" + distance);
        	   if(distance <= 2 && touchMode == DRAG){
        		   isClick = true;   	         		   
        	   } else {
        		   isClick = false;
        	   }

               if (touchMode == DRAG) {  
                   // The offset is the total from the start point: down at (100,100) and now at
                   // (130,90) translates the saved matrix by (30,-10).
                   float dx = event.getX() - startPoint.x;  
                   float dy = event.getY() - startPoint.y;  
                   drawMatrix.set(savedMatrix);  
                   drawMatrix.postTranslate(dx, dy);  

               } else if (touchMode == ZOOM) {  
                   float newDist = spacing(event);  
                   if (newDist > 10f && oldDist > 10f) {  
                       // The scale is relative to the finger spacing when the second finger went
                       // down: 100 px growing to 150 px gives 1.5, and shrinking to 50 px gives
                       // 0.5. The pivot is the view's centre.
                       float scale = newDist / oldDist;  
                       drawMatrix.set(savedMatrix);  
                       drawMatrix.postScale(scale, scale, getWidth()/2,getHeight()/2); 
                       Log.e("", "getWidth()/2:" + getWidth()/2 + " " + getMeasuredWidth()/2);
                       Log.e("", "getHeight()/2:" + getHeight()/2 + " " + getMeasuredHeight()/2);
                   }  
               }  
               break;  
       }  
      
       // Applied for every action, even ones that change nothing; returning true keeps this view
       // receiving the rest of the gesture.
       setImageMatrix(drawMatrix);  
       return true;  		
	}
	
    public void setONClickListener(TouchClickListener listener) {
    	// Replaces any earlier listener; null turns tap reporting off.
    	clickListener = listener;
    } 
    
    /** 
     * 触摸两点间距离 
     */  
    private static float spacing(MotionEvent event) {  
        // Reads pointer indices 0 and 1, so it needs at least two fingers down; fingers at (0,0)
        // and (30,40) give 50.
        float x = event.getX(1) - event.getX(0);  
        float y = event.getY(1) - event.getY(0);  
        return (float) Math.sqrt(x * x + y * y);  	          
    }  
    
    private static float distanceFrom(MotionEvent event, PointF from) {  
        // Uses the primary pointer only; ACTION_MOVE compares the result with its 2 px tap limit.
        float x = event.getX() - from.x;  
        float y = event.getY() - from.y;  
        return (float) Math.sqrt(x * x + y * y);  	          
    }
  
    /** 
     * 两个手指的中点 
     */  
    private static PointF midPoint(MotionEvent event) {  
        // Fingers at (0,0) and (30,40) give the point (15,20).
        float x = event.getX(1) + event.getX(0);  
        float y = event.getY(1) + event.getY(0);  
        return new PointF(x / 2, y / 2);  
    } 
}
