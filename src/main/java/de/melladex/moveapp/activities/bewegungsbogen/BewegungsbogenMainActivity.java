/*
 * Acts as the hub screen of the movement sheet. A switch turns the movement reminders on or off
 * through MoveNotiHandler and also stores the choice under the "reminder" preference. Six image
 * rows each open a sub-screen through onClick. The current-entry row looks up today's record for
 * the current hour in DBData and passes its values, or zeros when there is none, to
 * AktuelleErfassungActivity. The day row passes today's date and hour to TagesProtokollActivity.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import de.melladex.moveapp.Application;
import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.MoveNotiHandler;
import de.melladex.moveapp.R;
import de.melladex.moveapp.objects.MoveEntry;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BewegungsbogenMainActivity extends  BaseActionBarActivity implements OnClickListener {
	
	/**
	 * Created in onCreate; it both reports and stores the reminder state, and it schedules or
	 * cancels the reminders.
	 */
	MoveNotiHandler notihandler;
    private Switch moveNotiSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bewegungsbogenmain_activity);
		getActionBar().setIcon(R.drawable.bewegungsbogen);
		centerActionBarTitle();
		notihandler=new MoveNotiHandler();

		moveNotiSwitch=findViewById(R.id.moveNotiSwitch);
        // The switch starts from the stored state, not from a layout default.
        moveNotiSwitch.setChecked(notihandler.getuserMoveNotiIsOn(this));

		((ImageView)findViewById(R.id.iv_inforowbg)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_aktuellrowbg)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_dayrowbg)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_overviewrowbg)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_weekrowbg)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_emailrowbg)).setOnClickListener(this);

	}

	private void centerActionBarTitle() {
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

		if (titleId > 0) {
			TextView titleTextView = findViewById(titleId);

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int width = displaymetrics.widthPixels;

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.width = width;
			params.setMargins(0, 0, 0, 0);

			titleTextView.setLayoutParams(params);
			titleTextView.setGravity(Gravity.CENTER);
		}
	}

    /**
     * Expects v to be the Switch, whose checked state has already flipped by the time this runs.
     * From API 33 (TIRAMISU) on, the change only takes effect when notifications are enabled for
     * the app. Below API 33 it always takes effect.
     */
    public void onReminderClick(View v) {
		Boolean moveNotiOn = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			System.out.println("SCOUT TIRAMISU");
			if(NotificationManagerCompat.from(this).areNotificationsEnabled()){
				System.out.println("SCOUT ALLOWED");
				if(((Switch)v).isChecked()){
					moveNotiOn = true;
					// Stores the new state in the preference and in the handler before scheduling,
					// so both agree on it.
					Application.get().setPref("reminder", moveNotiOn);
					notihandler.setMoveNotiIsOn(this, moveNotiOn);
					notihandler.addNotisForMove(this);
				}else{
					moveNotiOn = false;
					Application.get().setPref("reminder", moveNotiOn);
					notihandler.setMoveNotiIsOn(this, moveNotiOn);
					notihandler.cancelAllMoveNotis(this);
				}
			}else{
				System.out.println("SCOUT NOT ALLOWED");
				((Switch)v).setChecked(!((Switch)v).isChecked());
				// The runtime request is only made when POST_NOTIFICATIONS is not yet granted. 101
				// is the request code passed with it.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				//TRIGGER THE REQUEST FOR POST_NOTIFICATIONS .
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
				}
			}
		}else{
			if(((Switch)v).isChecked()){
				moveNotiOn = true;
				Application.get().setPref("reminder", moveNotiOn);
				notihandler.setMoveNotiIsOn(this, moveNotiOn);
				notihandler.addNotisForMove(this);
			}else{
				moveNotiOn = false;
				Application.get().setPref("reminder", moveNotiOn);
				notihandler.setMoveNotiIsOn(this, moveNotiOn);
				notihandler.cancelAllMoveNotis(this);
			}
		}

    }

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.iv_inforowbg){
			Intent intent = new Intent(BewegungsbogenMainActivity.this, BewegungsbogenInfoActivity.class);


			startActivity(intent);
		}else if(v.getId()==R.id.iv_aktuellrowbg){

			// Formats today's date as a zero-padded day, month, and four-digit year separated by
			// dots. This string and the hour form the lookup key for the entry.
			SimpleDateFormat sd=new SimpleDateFormat("dd.MM.yyyy");
			Date d=new Date();
			String heute=sd.format(d);
			Calendar calendar=Calendar.getInstance();
			// The hour of day runs from 0 to 23, so 14:30 gives 14.
			int jetzt=calendar.get(Calendar.HOUR_OF_DAY);
			DBData db=null;
			try {
				// If the DBData constructor throws an IOException, the trace is printed and db
				// stays null.
				db=new DBData(BewegungsbogenMainActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(BewegungsbogenMainActivity.this, AktuelleErfassungActivity.class);

			MoveEntry entry=db.getCurrentEntry(heute, jetzt);
			// A uid of 0 is taken to mean there is no saved entry for this date and hour. The
			// screen then gets an empty comment and zero for the sleep, video, tremor, and move
			// values instead of the entry's fields.
			if(entry.uid==0){
				intent.putExtra("HOUR", jetzt);
				intent.putExtra("Datestring", heute);
				intent.putExtra("commentString", "");
				intent.putExtra("SleepValue", 0);
				intent.putExtra("HasVideo", 0);
				intent.putExtra("TremorValue", 0);
				intent.putExtra("MoveValue", 0);
			}else{

				intent.putExtra("HOUR", jetzt);
				intent.putExtra("Datestring", heute);
				intent.putExtra("commentString", entry.commentString);
				intent.putExtra("SleepValue", entry.sleep);
				intent.putExtra("HasVideo", entry.hasvideo);
				intent.putExtra("TremorValue", entry.tremorValue);
				intent.putExtra("MoveValue", entry.moveValue);
			}

			startActivity(intent);

		}else if(v.getId()==R.id.iv_dayrowbg){
			SimpleDateFormat sd=new SimpleDateFormat("dd.MM.yyyy");
			Date d=new Date();
			String heute=sd.format(d);
			Calendar calendar=Calendar.getInstance();
			int jetzt=calendar.get(Calendar.HOUR_OF_DAY);
			// The day log receives the same date string format and current hour as the
			// current-entry screen.
			Intent intent = new Intent(BewegungsbogenMainActivity.this, TagesProtokollActivity.class);
				intent.putExtra("Datestring", heute);
			intent.putExtra("HOUR", jetzt);
			startActivity(intent);
		}else if(v.getId()==R.id.iv_overviewrowbg){
			startActivity(new Intent(BewegungsbogenMainActivity.this, UebersichtActivity.class));
		}else if(v.getId()==R.id.iv_weekrowbg){
			startActivity(new Intent(BewegungsbogenMainActivity.this, WeekOverViewActivity.class));
		}else if(v.getId()==R.id.iv_emailrowbg){
			startActivity(new Intent(BewegungsbogenMainActivity.this, SendProtokollViaMailActivity.class));
		}

	}
}
