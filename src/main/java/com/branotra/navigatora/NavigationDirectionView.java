/*
 * Draws a column of _max level bars and turns vertical drags into a level for an OnProgressChanged
 * listener. ItemTouchHandler stores the touched segment in counter and reports it through
 * onIncreaseSpeed or onDecreaseSpeed. It then invalidates so that onDraw repaints from counter.
 * setProgress drives the display until an ACTION_DOWN sets _progress to -1.
 */
package com.branotra.navigatora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class NavigationDirectionView extends View {
	int _speed = 0;
	int _max = 7;
	int _progress = 1;
	int counter;
	
	private Integer[] mBackgrounds = {
			0xFF00FFFF,0xFF888888,0xFFCCCCCC,
			0xFFFF00FF,0xFFFFFF00,0xFFFFFFFF	
		};
	
	public NavigationDirectionView(Context context) {
		super(context);
		
		counter = 1;		
		
		setOnTouchListener(new ItemTouchHandler());				
	}
	
	public NavigationDirectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		counter = 1;		
		
		setOnTouchListener(new ItemTouchHandler());				
	}	
	
	Float _x;
	/**
	 * Both fields start at -1, so the first drag move on screen always counts as a decrease.
	 */
	Float _y = _x = -1.0F;
	
	boolean _ignoreMouseUp = false;
	
	/**
	 * _max must stay positive, because onMotionMove and onDraw divide the height by it.
	 */
	public void setMax(int max){
		_max = max;
	}
	
	public int getMax(){
		return _max;
	}
	
	public void setProgress(int progress){
		this._progress = progress;
	}
	
	public class ItemTouchHandler implements OnTouchListener {

		protected boolean onMotionMove(View v, MotionEvent event){
			
			Float eventY = event.getY();
			
			int h = getHeight();
			int w = getWidth();
			
			int x = w/5;
			
			int y = (int)((h/_max)*0.6 );
			int dy = h/_max;			
			
			int segment = h/_max;
			// With height 700 and _max 7, a touch at y 250 gives (700-250)/100 = 4. Touches below
			// the view clamp to 0, and touches above it can exceed _max.
			int currentSegment = (int) ((h - eventY)/segment);
			counter = currentSegment;
			if(counter < 0) counter = 0;
			
			if(eventY <= _y){
				//Speed Increase
				onIncreaseSpeed(event.getY(), _y);
			}else if(event.getY() > _y){
				//Speed Decrease
				onDecreaseSpeed(event.getY(), _y);
			}

			_y = eventY;
			
			invalidate();
			
			return true;
		}

		/**
		 * Flips screen y to point upward and returns a clockwise angle in (0, 360], with 0
		 * reported as 360. A p1 straight above p2 gives 270.
		 */
		public double getAngle(PointF p1, PointF p2) {
			
		    double dx = (double) p1.x - p2.x;
		    double dy = -(p1.y - p2.y);
		    double inRads = Math.atan2(dy, dx);
		    
		    if(inRads < 0){
		        inRads = Math.abs(inRads);
		    }else{
		        inRads = 2 * Math.PI - inRads;
		    }

		    return Math.toDegrees(inRads);
		}	
		
		protected boolean onMotionActionUp(View v, MotionEvent event) {
			boolean consumed =false;
			// Only a gesture that began with ACTION_DOWN, which set _progress to -1, resets the
			// level on release, to the bottom segment as a drag there would.
			if (_progress != -1) return false;
			// onDecreaseSpeed floors 0 to 1, so the listener receives 1 while only the red bar is
			// drawn.
			counter = 0;
			onDecreaseSpeed((float) getHeight(), _y);			
			_y = (float) getHeight();
			
			invalidate();
			
			consumed = true;
			
			return consumed;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				return onMotionMove(v, event);				
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				
				return onMotionActionUp(v, event);				
			}else if(event.getAction() == MotionEvent.ACTION_DOWN) {
				_progress = -1;
				return true;
			}
			
			return false;
		}

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint p = new Paint();
		
		int h = getHeight();
		int w = getWidth();
		
		int x = w/5;
		
		// With height 700 and _max 7, dy is 100 and each bar is 60 tall. Bar 0 spans 640 to 700
		// and is red, and bar 1 spans 540 to 600.
		int y = (int)((h/_max)*0.6 );
		int dy = h/_max;
		
		
		if(_progress != -1)
			counter = _progress;
			
		
		Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.bar1);
		Bitmap imageRed = BitmapFactory.decodeResource(this.getResources(), R.drawable.bar_red);
		
		Rect rct = new Rect(0,0,image.getWidth(), image.getHeight());
		
		Rect r; 
		
		
		for(int i = 0; i <= counter; i++){						
			r = new Rect(x, (_max - i)*dy - y, 
					3*x + x, (_max - i)*dy);

			if(i == 0){
				canvas.drawBitmap(imageRed, rct, r, p);
			}else{
				canvas.drawBitmap(image, rct, r, p);
			}
		}
		
		//Remaining bars are drawn disabled
		image = BitmapFactory.decodeResource(this.getResources(), R.drawable.disable_bar);
		rct = new Rect(0,0,image.getWidth(), image.getHeight());
		
		// Slots above counter, up to _max - 1, use the disabled image.
		for(int i = (counter + 1); i < _max; i++){						
			r = new Rect(x, (_max - i)*dy - y, 
					3*x + x, (_max - i)*dy);
			canvas.drawBitmap(image, rct, r, p);
		}
		
	}

	public void onIncreaseSpeed(Float newY, Float oldY) {
		int currentSegment = counter;
		
		// Capped at _max, but 0 passes through; decreases floor at 1 with no cap.
		if(currentSegment > _max) currentSegment = _max;			
		if(_progerssListener != null){
			_progerssListener.onProgressChanged(this, currentSegment, true);
		}
		
		Log.d("UI", "Increase Speed");			
	}
	
	public void onDecreaseSpeed(Float newY, Float oldY) {					
		int currentSegment = counter;
		
		if(currentSegment < 1) currentSegment = 1;			
		if(_progerssListener != null){
			_progerssListener.onProgressChanged(this, currentSegment, true);
		}

		Log.d("UI", "Decrease Speed");			
	}
	
	public interface OnProgressChanged{
		void onProgressChanged(NavigationDirectionView view, int progress, boolean fromUser);
	}
	
	OnProgressChanged _progerssListener;
	
	void setOnProgressChangedListenser(OnProgressChanged listener){
		this._progerssListener = listener;
	}
	
}
