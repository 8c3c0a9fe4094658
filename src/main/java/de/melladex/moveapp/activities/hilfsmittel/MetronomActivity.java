/*
 * Runs a metronome screen with four controls: a spinner sets the tempo, a switch starts and stops
 * playback, a seek bar is bound to the media volume and a checkbox turns vibration on or off.
 * Playback goes through an inner AsyncTask that owns one Metronome. A task can only be executed
 * once, so each stop discards the task and creates a fresh one, and a later start runs that new
 * task. Pausing the activity stops playback, and resuming restarts it if the switch is still on.
 * The tempo is read from the spinner position when a task starts and when the spinner closes
 * during playback.
 */
package de.melladex.moveapp.activities.hilfsmittel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.ExtendedSpinner;
import de.melladex.moveapp.Metronome;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.interfaces.OnSpinnerEventsListener;

public class MetronomActivity extends BaseActionBarActivity {

	private static String TAG = "MetronomActivity";

	private Context mContext;
	/**
	 * Replaced by a new, not yet executed task on every stop, so startMetronome always has a task
	 * it can execute.
	 */
	private MetronomeAsyncTask metroTask;   //task: Metronom
	private TextView bmpValueTxtV;  //TextView: Geschwindigkeit des Metronoms
	private SeekBar mSoundSeekBar; //SeekBar fuer Lautstaeke
	private Switch mPlaySwitch; //An/AusSchalter fuer Metronom
	private CheckBox mVibrationCheckBox; //Checkbox fuer Vibrationsfunktion
	private ExtendedSpinner mSpinner;	//Einstellung der Metronomgeschwindigkeit
	/**
	 * Dialog id passed to showDialog; onCreateDialog returns the same info dialog whatever id it
	 * receives.
	 */
	public int info_dialog = 1; //Dialog
	private AudioManager audioManager = null;

	/**
	 * Kept on the activity so that a task created after a stop can apply the last checkbox state
	 * when it starts.
	 */
	private boolean vibrationOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext=this;
		setContentView(R.layout.metronom_layout);

		System.out.println("** METRONOMACTIVITY onCreate");

		//Initialisierung der globalen Variablen		
		bmpValueTxtV=findViewById(R.id.tvBmpValue);
		mPlaySwitch = findViewById(R.id.metronomSwitch);
		mSoundSeekBar = findViewById(R.id.soundSeekBar);
		mVibrationCheckBox = findViewById(R.id.vibrationCheckBox);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		metroTask = new MetronomeAsyncTask();

		mSpinner = findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MetronomActivity.this,
                android.R.layout.simple_spinner_item, android.R.id.text1);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // Fills 52 entries from 40 to 142 bpm in steps of 2, so position p shows 40 + 2p bpm, the
        // mapping getSpeed relies on.
        for(int i = 40;i < 144; i+=2) {
        	adapter.add(i+ " bpm");
        }
        adapter.notifyDataSetChanged();
        mSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {
             @Override
            public void onSpinnerOpened() {
                 // Pauses playback while the tempo list is open; after a stop the task's metronome
                 // is null and this call does nothing.
                 metroTask.pause();
            }

               @Override
            public void onSpinnerClosed() {
                  bmpValueTxtV.setText(getSpeed() + " bpm");
                 // Only a playing metronome is retuned here; when the switch is off, the new tempo
                 // is applied by doInBackground at the next start.
                 if(mPlaySwitch.isChecked()) {
                     metroTask.setBpm(getSpeed(), false, false);
                  }
            }

       });
        // Default position 16 gives 16 * 2 + 40 = 72 bpm.
        mSpinner.setSelection(16);
		//Bestimmung der Geschwindigkeit aus der Spinner wheel
		bmpValueTxtV.setText(getSpeed() + " bpm");

		// Makes the hardware volume keys adjust the media stream, the same stream the seek bar
		// controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        setSound();

		//Setzt ein Icon in die ActionBar 
		getActionBar().setIcon(R.drawable.hilfsmittel);		
	}
	
	@Override
	public void onPause() {
        super.onPause();
        stopMetronome(); 
    }

    @Override
    public void onResume() {
        super.onResume();
		// Restarts playback after onPause stopped it, but only if the switch was left on.
		if(mPlaySwitch.isChecked()) startMetronome();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_info:
			onIvInfoClick();
			return true;

		case R.id.action_home:		
			stopMetronome();
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns after the spinner was opened, the spinner is told to raise its closed
        // event.
        if(mSpinner.hasBeenOpened() && hasFocus) {
            mSpinner.performClosedEvent();
        }
    }

	
	private int getSpeed() {
		// Inverts the list built in onCreate: position 0 gives 40 bpm, position 51 gives 142 bpm.
		int speed= mSpinner.getSelectedItemPosition()*2+40;
		Log.i("speed bmp/min", Integer.toString(speed));
		return speed;
	}
	@Override
	public void onBackPressed() {
		stopMetronome();
		super.onBackPressed();
	}

	public void onIvInfoClick() {
		showDialog(info_dialog); 
	}

	public void onHomeClick(View v) {
		// Die Mainactivity wird gestartet, d.h. die Home-Button-Funktionalitaet geht von hier aus
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(intent);	
		stopMetronome();
	}

	//Generiere den InfoDialog durch den Aufruf des Buttons am oberen Bildschirmrand
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.dialog_metronom))
		
		.setNegativeButton(R.string.Schließen, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Dialog bei Betaetigung des Buttons schliessen
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	private void setSound() {	
		try {
	        // The seek bar runs from 0 to the media stream's maximum and starts at its current
	        // level, so its position maps directly to a volume index.
	        mSoundSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	
	        mSoundSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	
	        mSoundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	 
	            @Override
	            public void onStopTrackingTouch(SeekBar arg0) {
	            }
	 
	            @Override
	            public void onStartTrackingTouch(SeekBar arg0) {
	            }
	 
	            @Override
	            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
	                // Flags 0 sets the volume without showing the system volume panel or playing a
	                // sound.
	                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	            }
	        });
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	public void onVibrationClick(View v) {
		boolean on = mVibrationCheckBox.isChecked();
		vibrationOn = on;
		metroTask.setVibration(on);
	}
	/**
	 * Reads the switch state after the tap: on executes the current task, off stops it and
	 * prepares a new one.
	 */
	public synchronized void onMetronomSwitch(View v) {
		boolean on = ((Switch) v).isChecked();		
		if (on) {
			startMetronome();
		} else {
			stopMetronome();
		}		
	}

	private void startMetronome() {
		// Runs on the thread pool rather than the default serial executor, so this task does not
		// wait behind other AsyncTasks.
		metroTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	private void stopMetronome() {
		metroTask.stop();
		// A stopped or finished AsyncTask cannot be executed again, so a new task with its own
		// Metronome is created for the next start.
		metroTask = new MetronomeAsyncTask();
		Runtime.getRuntime().gc();
	}
	private class MetronomeAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Becomes null after stop, which the UI thread may call while doInBackground runs. Every
		 * method reads it once and checks for null, so calls after stop do nothing.
		 */
		Metronome metronome = null;

		MetronomeAsyncTask(){
			metronome=new Metronome(MetronomActivity.this);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Applies the current vibration flag and spinner tempo before playing, because tempo
			// changes made while stopped only update the label and are not sent to the task.
			setVibration(vibrationOn);
			setBpm(getSpeed(), false, false);
			play();
			return null;
		}
		
		public void pause() {
			if (metronome != null) {
				metronome.pause();
			}
		}
		public void stop() {
			if (metronome != null) {
				metronome.stop();
				metronome = null;
			}
		}
		public void setBpm(int bpm, boolean checkCurrent, boolean runImmediatly) {
			Metronome metronome = this.metronome;
			if (metronome != null) {
				metronome.setBpm(bpm, checkCurrent, runImmediatly);
			}
		}
		public void setVibration(boolean vibrate) {
			Metronome metronome = this.metronome;
			if (metronome != null) {
				metronome.setVibration(vibrate);
			}
		}		public void play() {
			Metronome metronome = this.metronome;
			if (metronome != null) {
				metronome.play();
			}		}
	}

}
