/*
 * Runs a speaking board: white horizontal bands scroll steadily upward over a coloured background,
 * and a tap shows a translucent green marker band at the touched height for 300 ms. The speed,
 * from 0 to 10, is set with plus and minus buttons. Each change restarts a java.util.Timer whose
 * period shrinks as the speed grows, and each tick moves every band up and posts a redraw to the
 * main thread. Band positions live in Line objects shared between the Timer thread and onDraw,
 * guarded by a lock on the list. Band thickness and spacing come from the screen height read in
 * onCreate, which both drawing views need before they are built.
 */
package de.melladex.moveapp.activities.hilfsmittel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SprechbrettActivity extends BaseActivity {

	public int info_dialog = 1;
	/**
	 * Starts at 5 and is kept between min and max by enabling and disabling the plus and minus
	 * buttons.
	 */
	private int speed = 5;
	private int max = 10;
	private int min = 0;
	private int linesCount = 5;
	/**
	 * Base tick in ms, multiplied by (max + 1 - speed) to get the timer period; dy is the number
	 * of pixels moved per tick.
	 */
	private int periodMs = 8;
	private int dy = 4;
	private int displayWidth;
	private int displayHeight;
	private TextView mSpeedTextView;
	private ImageView mPlusImage;
	private ImageView mMinusImage;
	private int lineHeightFactor =20; // displayHeight / lineHeightFactor 

	/**
	 * Created with the activity on the main thread, so the runnables it posts run on the thread
	 * where views may be invalidated.
	 */
	private Handler handler = new Handler();

	private RelativeLayout mView;
	private Timer timer;
	private TimerTask task;
	private boolean isRunning = false;
	
	private DrawView mDrawView;
	private DrawTopView mDrawTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sprechbrett_layout);
		
		getActionBar().hide();
		
		mSpeedTextView = findViewById(R.id.tv_zahl);
		mPlusImage = findViewById(R.id.iv_plus);
		mMinusImage = findViewById(R.id.iv_minus);
		mView = findViewById(R.id.draw_view);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// The display size is read before the views are created because their constructors size
		// the bands from it; the marker view is added last so it lies on top and receives touches.
		display.getSize(size);
		displayWidth = size.x;
		displayHeight = size.y;
		mDrawView=new DrawView(this);
		mDrawTopView=new DrawTopView(this);
		mView.addView(mDrawView);
		mView.addView(mDrawTopView);
	}


	public void onPlusClick(View v) {
		mSpeedTextView.setText(Integer.toString(++speed));
		mMinusImage.setEnabled(true);
		// At 10 the plus button is disabled; calling onPlayClick restarts the timer so the new
		// speed takes effect at once.
		if (speed == max) {
			mPlusImage.setEnabled(false);
		}
		onPlayClick(null);
	}


	@Override
	protected void onStop() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.onStop();
	}


	public void onMinusClick(View v) {
		mSpeedTextView.setText(Integer.toString(--speed));
		mPlusImage.setEnabled(true);
		// At 0 the minus button is disabled, and onPlayClick stops the timer instead of restarting
		// it.
		if (speed == min) {
			mMinusImage.setEnabled(false);
		}
		onPlayClick(null);
	}


	public void onPauseClick(View v) {
		if (isRunning) {
			timer.cancel();
			timer.purge();
			isRunning = false;
		}
	}

	/*
	 * Alle periodMs * (max + 1 - speed) Millisekunden bewegen sich die Linien um dy Pixel nach oben,
	 * je hoeher die Geschwindigkeit, desto oefter.
	 */
	public void onPlayClick(View v) { 

		if (speed == 0) {
			isRunning = false;
			timer.cancel();
			timer.purge();
			return;
		}

		// The old timer is cancelled before a new one is made, so only one timer moves the bands.
		if (timer != null) {
			timer.cancel();
			timer.purge();			
		}

		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				mDrawView.reDraw();
			}
		};
		isRunning = true;
		// Example: speed 5 gives 8 * (11 - 5) = 48 ms per 4 px step; speed 10 gives 8 ms and speed
		// 1 gives 80 ms.
		timer.scheduleAtFixedRate(task, 0, periodMs*(max + 1 - speed));
	}


	public void onHomeClick(View v) {
		// Die Mainactivity wird gestartet, d.h. die Home-Button-Funktionalitaet geht von hier aus
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onInfoClick(View v) {
		showDialog(info_dialog); 
	}

	//Generiere den Informations-Dialog durch den Aufruf des Buttons am oberen Bildschirmrand
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getResources().getString(R.string.dialog_sprechbrett))

		.setNegativeButton(R.string.Schließen, (dialog, id1) -> {
            Schließen((Dialog) dialog);
            // Dialog bei Betaetigung des Buttons schliessen
            dialog.dismiss();
        });
		return builder.create();
	}
	private void Schließen(Dialog dialog) {
	}
	/**
	 * Holds the end points of one horizontal band; the views read the fields directly when
	 * drawing.
	 */
	class Line{
		float startX;
		float startY;
		float stopX;
		float stopY;
		
		public Line(float startX, float startY, float stopX, float stopY) {
			this.startX = startX;
			this.startY = startY;
			this.stopX = stopX;
			this.stopY = stopY;
		}


		public float getStartX() {
			return startX;
		}

		public void setStartX(float startX) {
			this.startX = startX;
		}

		public float getStartY() {
			return startY;
		}

		public void setStartY(float startY) {
			this.startY = startY;
		}

		public float getStopX() {
			return stopX;
		}

		public void setStopX(float stopX) {
			this.stopX = stopX;
		}

		public float getStopY() {
			return stopY;
		}

		public void setStopY(float stopY) {
			this.stopY = stopY;
		}

		public Line(float startX, float startY) {
			this(startX,startY,startX,startY);
		}
	}
	
	private class DrawTopView extends View {
		Activity context;
		Paint paint = new Paint();
		/**
		 * Integer division comes first: a screen height of 1920 gives 1920 / 20 * 2 = 192 px,
		 * twice the width of a scrolling band.
		 */
		int lineHeight = displayHeight / lineHeightFactor * 2; 
		/**
		 * Starts one band width above the screen, so the marker stays invisible until the first
		 * tap.
		 */
		Line line = new Line(0, -lineHeight, displayWidth, -lineHeight);
		int alpha = 150;
		
		public DrawTopView(Activity context) {
			super(context);
			this.context = context;
			paint.setAntiAlias(true);
			paint.setStrokeWidth(lineHeight);
			paint.setColor(Color.GREEN);
			paint.setAlpha(alpha);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		@Override 
		protected void onDraw(Canvas canvas) {					
			canvas.drawLine(line.startX, line.startY, line.stopX, line.stopY, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// All touches are consumed, but only a press moves the marker.
			if(event.getAction()!=MotionEvent.ACTION_DOWN) return true;
			reDraw(event.getY());
			return true;
		}
		// Zeigt die Markierung an der beruehrten Stelle und blendet sie nach 300 ms wieder aus
		private void reDraw(float currentY) {     
			// The marker is centred on the touched y, with its stroke spreading half its width
			// above and below.
			line.setStartY(currentY);
			line.setStopY(currentY);
	        handler.post(()->{
				mDrawTopView.invalidate();
			});
	        // Hides the marker by moving it back above the screen, 300 ms after the latest tap: an
	        // earlier tap's pending hide is dropped.
	        handler.removeCallbacksAndMessages(line);
	        handler.postAtTime(()->{
				line.setStartY(-lineHeight);
				line.setStopY(-lineHeight);
				mDrawTopView.invalidate();
			}, line, SystemClock.uptimeMillis() + 300L);
	    }

	}
	public class DrawView extends View {
		Activity context;
		Paint paint = new Paint();
		List<Line> lines = new ArrayList<>();
		
		
		public DrawView(Activity context) {
			super(context);
			this.context = context;
			int lineWidth = displayHeight / lineHeightFactor; 
			paint.setAntiAlias(true);
			paint.setStrokeWidth(lineWidth);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			// Spaces the bands evenly from the top: with a height of 1920 they start at 0, 384,
			// 768, 1152 and 1536, each 96 px thick.
			for(int i=0; i<linesCount; i++) {
				int startY=displayHeight/linesCount*i;
				int stopY=startY;
				lines.add(new Line(0, startY, displayWidth, stopY));
			}
			setBackgroundColor(getResources().getColor(R.color.sprechbrett_line));
		}
	
		@Override 
		protected void onDraw(Canvas canvas) {					
			synchronized (lines) {
			for(Line line : lines)
				canvas.drawLine(line.startX, line.startY, line.stopX, line.stopY, paint);
			}
		}
		
	    // Verschiebt alle Linien um dy nach oben; Linien oberhalb des Bildschirms beginnen wieder unten
	    public void reDraw() {     
	           // Runs on the Timer thread. The lines are changed here, under the lock onDraw takes,
	           // and the redraw is posted to the UI thread because invalidate must be called there.
	           synchronized (lines) {
	           for(Line line : lines)
	           {
	                  float startY = line.getStartY();
	                  // A band above the top edge re-enters at the bottom: with height 1920 and dy
	                  // 4, y = -2 becomes 1920 - 4 = 1916 at the next tick.
	                  if (startY < 0){
	                         startY = displayHeight;
	                  }
	                  
	                  line.setStartY(startY - dy);
	                  line.setStopY(startY - dy);
	                  
	           }
	           }
	           
	           handler.post(()->{
					mDrawView.invalidate();
				});
	    }
	}
}
