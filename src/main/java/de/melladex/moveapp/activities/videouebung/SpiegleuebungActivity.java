/*
 * Plays instruction videos while recording the user with the camera, then stores the recording and
 * logs it in the database. The SurfaceHolder callbacks drive the setup: surfaceCreated opens a
 * camera and starts its preview, and surfaceChanged fits the preview to the 480p profile and calls
 * prepareRecorder. prepareRecorder makes the output file, prepares the MediaRecorder and plays the
 * start video. videoplaybackCount steps through the start, main and end videos, and their
 * completions unlock the record button. The first press starts recording and the main video; the
 * second stops recording, saves a database row through doneAlert and closes the screen once the
 * dialog is confirmed.
 */
package de.melladex.moveapp.activities.videouebung;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

import java.io.File;
import java.io.IOException;

public class SpiegleuebungActivity extends BaseActionBarActivity implements View.OnClickListener, SurfaceHolder.Callback {
	public static final String LOGTAG = "VIDEOCAPTURE";
	/**
	 * Holder of cameraView; the camera preview and the recorder both draw to its surface.
	 */
	private SurfaceHolder holder;
	private Button reccordbtn;
	private SurfaceView cameraView;
	private VideoView videoView;
	private Camera camera;
	private MediaRecorder recorder;
	private CamcorderProfile camcorderProfile;

	boolean cameraViewResize = false;
	boolean recording = false;

	boolean usecamera = true;
	boolean previewRunning = false;

	int videoplaybackCount = 0; // videoplaycount, used to track wich video to
								// play. 0 = start video, 1 = main video, 2 = end video
	boolean reccordButtonEnabled = false; // Disable Buttom till the video[s] has run some times

	int current_width = 0, current_height = 0;
	boolean already_created = false;

	RelativeLayout rl = null;
	ContextWrapper contextWrapper;

	/**
	 * Set in prepareRecorder to "uv" followed by the current time in seconds; createTempFile then
	 * inserts its own generated characters before the extension.
	 */
	String filename; // base name for the recorded video file
	String filenameforDB; // for DB, for read the saved path
	String title;

	Long videonametimestamp;
	/**
	 * Seconds since the epoch, taken when recording starts and stored in the database row.
	 */
	Long startreccordTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speigeluebung_activty);

		ActionBar ab = getActionBar();
		ab.setIcon(R.drawable.videotuebungen);

		centerActionBarTitle();

		title = getIntent().getStringExtra("menuetext");
		getActionBar().setTitle(title);

		videoView = findViewById(R.id.videoView);

		// This profile's frame size, frame rate and file format set the preview in surfaceChanged
		// and choose the file extension in prepareRecorder.
		camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P); // Set
																				// 480p
																				// recording

		cameraView = findViewById(R.id.surfaceView);

		rl = findViewById(R.id.surfaceView_layout);

		reccordbtn = findViewById(R.id.btn_reccord);
		// The button starts dimmed and is ignored until the start video completes; its alpha
		// tracks reccordButtonEnabled.
		reccordbtn.setAlpha(.2f);
		reccordbtn.setOnClickListener(this);

		 contextWrapper = new ContextWrapper(this);

		holder = cameraView.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);

		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point(); 
			display.getSize(size); 
		int width = size.x; 
		int height = size.y; 
		System.out.println("VIDEOCAPTURE Screensize widht : " + width + " height: " + height);
		
	}

	/**
	 * Sizes the camera view once, centered in its parent; the first argument becomes the layout
	 * width and the second the height, and already_created skips the resize on later calls.
	 */
	void update_surface(int height, int width) {
		if (!already_created) {

			int originWidth = height / 2;
			int originHeight = width / 2;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(height, width); 
			System.out.println("VIDEOCAPTURE  current_width : " + width + " current_height: " + height);

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			cameraView.setLayoutParams(layoutParams);
			cameraView.setVisibility(View.VISIBLE);
			already_created = true;

		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!cameraViewResize) {
			cameraViewResize = true;

		}
	}

	// ---converts dp to pixels---
	public int dpToPx(int value) {
		// Example: at density 2.0, 24 dp gives 48 px; at density 1.5, 15 dp gives 22.5, which
		// rounds to 23.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	// ---------------------------------------------------------------------

	private void prepareRecorder() {
		Log.v(LOGTAG, "prepareRecorder");
		videonametimestamp = System.currentTimeMillis() / 1000;
		filename = "uv" + videonametimestamp;

		recorder = new MediaRecorder();
		// The recorder previews onto the same surface the camera uses.
		recorder.setPreviewDisplay(holder.getSurface());

		if (usecamera) {
			// The on-screen preview is rotated 90 degrees, while the output file is tagged with a
			// 270-degree orientation hint for players.
			camera.setDisplayOrientation(90);
			recorder.setOrientationHint(270);

			// The camera must be unlocked before the recorder can take it; onClick reconnects it
			// once recording stops.
			camera.unlock();
			recorder.setCamera(camera);
		}

		// Sources are set before setProfile because MediaRecorder needs them in place when the
		// profile configures the encoders.
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

		// Use the Camcorder Profile
		recorder.setProfile(camcorderProfile);

		File videoFile = null;
		Log.v(LOGTAG, "fileformat " + camcorderProfile.fileFormat);
		// Only the 3GP format gets a .3gp extension; MPEG_4 and any other format get .mp4.
		if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
			try {
				// The file is created in the app's external movies directory, named prefix, then a
				// generated unique part, then suffix.
				videoFile = File.createTempFile(filename, ".3gp", getExternalFilesDir(Environment.DIRECTORY_MOVIES));

				recorder.setOutputFile(videoFile.getAbsolutePath());
				filenameforDB = videoFile.getName();
			} catch (IOException e) {
				Log.v(LOGTAG, "Couldn't create THREE_GPP file  " + filename);
				e.printStackTrace();
				finish();
			}
		} else if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
			try {
				videoFile = File.createTempFile(filename, ".mp4", getExternalFilesDir(Environment.DIRECTORY_MOVIES));

				recorder.setOutputFile(videoFile.getAbsolutePath());
				System.out.println("SCOUT: "+ videoFile.getName() + " || " + videoFile.getPath());
				// Like every branch, this stores just the file name. UserVideoPlayer rebuilds the
				// path by prefixing the external movies directory.
				filenameforDB = videoFile.getName();
			} catch (IOException e) {
				Log.v(LOGTAG, "Couldn't create MPEG_4 file " + filename);
				Log.v(LOGTAG, "Exeption " + e.getLocalizedMessage());
				e.printStackTrace();
				finish();
			}

		} else {
			try {
				videoFile = File.createTempFile(filename, ".mp4", getExternalFilesDir(Environment.DIRECTORY_MOVIES));

				recorder.setOutputFile(videoFile.getAbsolutePath());
				filenameforDB = videoFile.getName();
			} catch (IOException e) {
				Log.v(LOGTAG, "Couldn't create file  " + filename);
				e.printStackTrace();
				finish();
			}
		}

		try {
			// prepare must succeed before recorder.start in onClick can run, and the start video
			// begins playing only after it.
			recorder.prepare();
			startPlayvideo();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}

	// --------------------------------------------------------------------------------------------

	public void startPlayvideo() {
		// Each stage reads <name>.mp4 from the app's internal files directory, with the name taken
		// from the startVideo, videoName or endVideo extra for counts 0, 1 and 2.
		if (videoplaybackCount == 0) {

			File directory = contextWrapper.getFilesDir();


			String startvideoname = getIntent().getStringExtra("startVideo");
			String name = directory+"/"+startvideoname+".mp4";
			 System.out.println("** VIDEOCAPTURE FILE NAME "+name);

			videoView.setVideoURI(Uri.parse(name));
			// The start video plays without playback controls.
			videoView.setMediaController(null);
			videoView.start();

			// Enable the record button when the start video has played
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {

					Log.v(LOGTAG, "Start Done");
					reccordbtn.setAlpha(1.0f);
					reccordButtonEnabled = true;
					videoplaybackCount++;
				}
			});

		} else if (videoplaybackCount == 1) {

			File directory = contextWrapper.getFilesDir();

			// load video from the app's files directory
			String videoname = getIntent().getStringExtra("videoName");
			String name = directory+"/"+videoname+".mp4";
			Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + videoname); // path
																										// to
																										// this
																										// video
			videoUri = Uri.parse(name);

			videoView.setVideoURI(videoUri);
			videoView.start();

			// Should there a end Video running, if yes start it
			String endname = getIntent().getStringExtra("endVideo");
			// An empty endVideo extra means the main video is the last one.
			if (endname.length() > 0) // Is there a endVideo? , if > than 0
										// length, yes
			{

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {

						Log.v(LOGTAG, "Main Done, Start End Video");
						// The count becomes 2 before startPlayvideo is called, so that call plays
						// the end video; the button is re-enabled so the user can stop recording
						// while it runs.
						videoplaybackCount++;
						reccordbtn.setAlpha(1.0f);
						reccordButtonEnabled = true;
						startPlayvideo();
					}
				});
			} else {
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {

						Log.v(LOGTAG, "Main Done , No End Video");
						reccordbtn.setAlpha(1.0f);
						// With no end video, the count stays at 1.
						reccordButtonEnabled = true;
					}
				});
			}
		} else if (videoplaybackCount == 2) {
			File directory = contextWrapper.getFilesDir();
			// load video from the app's files directory
			String videoname = getIntent().getStringExtra("endVideo");
			Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + videoname); // path
																										// to
																										// this
																										// video
			String name = directory+"/"+videoname+".mp4";
			videoUri = Uri.parse(name);
			videoView.setVideoURI(videoUri);
			videoView.start();

		}
	}

	@Override
	public void onClick(View v) {
		Log.v(LOGTAG, "Call onClick");
		// Presses are ignored during the start video, while the main video plays, and after
		// stopping.
		if (reccordButtonEnabled) // Enabled after Videoplay start
		{
			if (recording) {
				// The button is not re-enabled on the stop path, since the screen closes after the
				// dialog.
				reccordButtonEnabled = false;
				reccordbtn.setAlpha(.2f);

				recorder.stop();
				if (usecamera) {
					try {
						// Takes back the camera lock that prepareRecorder handed to the recorder.
						camera.reconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				recording = false;
				Log.v(LOGTAG, "Recording Stopped");
				camera.stopPreview();
				doneAlert();
			} else {
				// Taken just before recorder.start, in seconds.
				startreccordTime = System.currentTimeMillis() / 1000;

				recording = true;
				reccordbtn.setBackgroundResource(R.color.action_off);

				reccordbtn.setText("Stop");
				reccordbtn.setAlpha(.2f);
				reccordButtonEnabled = false;

				// Recording is now started
				recorder.start();
				// videoplaybackCount is 1 by now, so this plays the main video while the recording
				// runs.
				startPlayvideo();
				Log.v(LOGTAG, "Recording Started");
			}
		}
	}

	public void doneAlert() {

		try {
			// Saves the exercise title, start time and bare file name; an IOException is only
			// logged, and the dialog still shows.
			new DBData(SpiegleuebungActivity.this).insertUserVideo(getIntent().getStringExtra("menuetext"), startreccordTime, filenameforDB);
			Log.v(LOGTAG, "insert in db " + filenameforDB);
		} catch (IOException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(SpiegleuebungActivity.this);
		dlgAlert.setTitle("Übung abgeschlossen");
		dlgAlert.setMessage("Ihre Aufnahme wurde gespeichert. Unter Meine Übungen können Sie diese verwalten.");

		// The dialog can't be dismissed by back or outside taps; Ok closes it and finishes the
		// activity.
		dlgAlert.setCancelable(false);
		dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				finish();
			}
		});

		// And here finally creating the dialog box
		AlertDialog alertDialog = dlgAlert.create();
		alertDialog.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(LOGTAG, "surfaceCreated");
		if (usecamera) {
			Log.e(LOGTAG, "CameraCount " + Camera.getNumberOfCameras());
			// With more than one camera, the one facing front is opened (camera 0 if none does);
			// otherwise camera 0 is opened.
			if (Camera.getNumberOfCameras() > 1) // has fron camera
			{
				int front = 0;
				Camera.CameraInfo info = new Camera.CameraInfo();
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { front = i; break; }
				}
				camera = Camera.open(front);

			} else {
				camera = Camera.open(0);
			}

			try {
				// If this fails, the camera stays open and previewRunning stays false.
				camera.setPreviewDisplay(holder);
				camera.startPreview();

				previewRunning = true;
			} catch (IOException e) {
				Log.e(LOGTAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v(LOGTAG, "surfaceChanged");

		// While recording, the surface settings are left untouched so the running recorder is not
		// disturbed.
		if (!recording) {
			if (usecamera) {
				// The preview is stopped before its size and frame rate change, then restarted
				// below.
				if (previewRunning) {
					camera.stopPreview();
				}
				try {
					Camera.Parameters p = camera.getParameters();

					// Preview size and frame rate come from the 480p profile, so the preview
					// matches the recorded frames.
					p.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
					p.setPreviewFrameRate(camcorderProfile.videoFrameRate);
					camera.setParameters(p);

					camera.setPreviewDisplay(holder);
					camera.startPreview();

					previewRunning = true;
				} catch (IOException e) {
					Log.e(LOGTAG, e.getMessage());
					e.printStackTrace();
				}
				// Runs after the preview restart because prepareRecorder unlocks the camera and
				// hands it to the recorder.
				prepareRecorder();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(LOGTAG, "surfaceDestroyed");
		// A running recording is stopped first so the file is completed before the recorder is
		// released.
		if (recording) {
			recorder.stop();
			recording = false;
		}
		recorder.release();

		// for recording
		if (usecamera) {
			previewRunning = false;
			// The camera is released here; surfaceCreated opens one again if the surface is
			// recreated.
			camera.release();
		}
	}

	// --------------------------------------------------------------------------------------------

	private void centerActionBarTitle() {
		int titleId = 0;

		titleId = getResources().getIdentifier("action_bar_title", "id", "android");

		if (titleId > 0) {
			TextView titleTextView = findViewById(titleId);

			DisplayMetrics metrics = getResources().getDisplayMetrics();

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.width = metrics.widthPixels;
			params.setMargins(0, 0, 0, 0);
			titleTextView.setLayoutParams(params);
			titleTextView.setGravity(Gravity.CENTER);

		}
	}

	@Override
	protected void onHomeClick() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_home) {
			onHomeClick();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
