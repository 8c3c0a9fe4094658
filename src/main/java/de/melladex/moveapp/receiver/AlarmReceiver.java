/*
 * Schedules, shows and cancels daily medicine reminders. setAlarm, or setAlarmNew on Android 8 and
 * later, registers a repeating RTC_WAKEUP alarm whose broadcast returns to this receiver with
 * ALARMTAG 1 and the hour, minute and reminder text as extras. onReceive turns that broadcast into
 * a high-importance notification that opens MedikationActivity. Each alarm intent carries a data
 * URI and action built from the time and text, so alarms that differ there stay separate
 * PendingIntents even with request code 0. cancelAlarm must rebuild the same URI and action to
 * find one.
 */
package de.melladex.moveapp.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.mediaktion.MedikationActivity;

import java.util.Calendar;

public class  AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println(" ** NOTI MEDI onReceive");
		System.out.println("** NOTI MEDI onReceive requestcode " + intent.getIntExtra("ALARMTAG", 0));

		// Only broadcasts tagged 1 by setAlarm or setAlarmNew produce a notification; any other
		// intent, or one without the tag, is ignored.
		if (intent.getIntExtra("ALARMTAG", 0) == 1) {

			// These extras were put on the alarm intent when it was scheduled; a missing hour or
			// minute reads as 0.
			String medicineName = intent.getStringExtra("medicineName");
			int cHour = intent.getIntExtra("hour", 0);
			int cMinute = intent.getIntExtra("minutes", 0);

			mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

			PendingIntent contentIntent;

			// Tapping the notification opens the medication screen
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android 12 on, every PendingIntent needs a mutability flag.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MedikationActivity.class),
							PendingIntent.FLAG_MUTABLE);
				} else {
					contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MedikationActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE);
				}
			} else {
				contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MedikationActivity.class), 0);
			}

			// Android 8 and later post nothing without a channel. Creating one that already exists
			// under the same id does not add a second.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "my_channel_id_01";
				CharSequence name = "My Notifications";
				String Description = "Channel description";
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
				mChannel.setDescription(Description);
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.RED);
				mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
				mChannel.enableVibration(true);
				mNotificationManager.createNotificationChannel(mChannel);
			}
			// Must use the same id as the channel created above; below Android 8 the id is
			// ignored.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "my_channel_id_01");

			mBuilder.setAutoCancel(true).setSmallIcon(getNotificationIcon())
					.setContentTitle(context.getString(R.string.app_name))
					.setAutoCancel(true).setContentText(getMessage(medicineName,cHour, cMinute));
	        	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Default sound only in normal ringer mode, default vibration only in vibrate mode,
			// and no default in silent mode. On Android 8 and later the channel's own settings
			// still apply.
			switch( audio.getRingerMode() ){
			    case AudioManager.RINGER_MODE_NORMAL:
			        //phone is normal mode
			        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			        break;
			  
			    case AudioManager.RINGER_MODE_SILENT:
			        //phone is silent mode
			    	break;
			  
			    case AudioManager.RINGER_MODE_VIBRATE:
			    	mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			        break;
			}
			mBuilder.setContentIntent(contentIntent);

			// The medicine's name is the tag and hour*100+minute the id, so 8:05 gives 805. The
			// next reminder for the same medicine and time replaces the shown one.
			mNotificationManager.notify(medicineName, (cHour)*100+cMinute, mBuilder.build());
		}
	}

	private NotificationManager mNotificationManager;

	private int getNotificationIcon() {
		return R.drawable.medis;
	}

	/**
	 * Pads hour and minute to two digits before the text, so 8, 5 and text M give "08:05 M".
	 */
	private String getMessage(String medicineName, int hour, int minute){
		String mess = "";
		if (hour > 9){
			mess = mess + hour + ":" ;
		}else{
			mess = mess +  "0" + hour + ":" ;
		}
		if (minute > 9){
			mess = mess + minute + " " + medicineName;
		}else{
			mess = mess +  "0" + minute + " " + medicineName;
		}
		return mess;
	}


	/**
	 * Only the pre-Android-8 branch of setAlarm writes these fields, and each call overwrites
	 * them.
	 */
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
    /**
     * On Android 8 and later this delegates to setAlarmNew, so BootReceiver is enabled only on
     * older versions.
     */
    public void setAlarm(Context context, int cHour, int cMinute, String medicineName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setAlarmNew(context, cHour, cMinute, medicineName);
		}else{

		   // Set the alarm here.
		   System.out.println("<<< addNotisForMed setAlarm1");
	       // AlarmManager
	       alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	       Intent intent = new Intent(context, AlarmReceiver.class);
		   intent.setData(getData(cHour, cMinute, medicineName));
		   intent.setAction(getAction(cHour, cMinute));
		   intent.putExtra("hour", cHour);
		   intent.putExtra("minutes", cMinute);
		   intent.putExtra("medicineName", medicineName);
		   intent.putExtra("ALARMTAG", 1);
	       // With flags 0, an existing PendingIntent with the same data and action is returned
	       // unchanged, extras included.
	       alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	
	       // Set the alarm to start at the given hour and minute
		   Calendar calendar = Calendar.getInstance();
	       // Today's date at the given hour and minute, second 1. If that moment has already
	       // passed, the first alarm fires at once and then every 24 hours from it.
	       calendar.setTimeInMillis(System.currentTimeMillis());
	       calendar.set(Calendar.HOUR_OF_DAY, cHour);
	       calendar.set(Calendar.MINUTE, cMinute);
	       calendar.set(Calendar.SECOND,1);

	       // Repeat every 24 hours.
	       alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
	        AlarmManager.INTERVAL_DAY, alarmIntent);
			System.out.println("<<< addNotisForMed setAlarm2");
	
		   // Enable {@code BootReceiver} to automatically restart the alarm when the
		   // device is rebooted.
		   ComponentName receiver = new ComponentName(context, BootReceiver.class);
		   PackageManager pm = context.getPackageManager();
	
		   pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Schedules the same broadcast as setAlarm, but keeps the seconds and milliseconds of the
	 * moment of the call and does not enable BootReceiver.
	 */
	public void setAlarmNew(Context context, int cHour, int cMinute, String medicineName) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setData(getData(cHour, cMinute, medicineName));
		intent.setAction(getAction(cHour, cMinute));
		intent.putExtra("hour", cHour);
		intent.putExtra("minutes", cMinute);
		intent.putExtra("medicineName", medicineName);
		intent.putExtra("ALARMTAG", 1);
		PendingIntent pendingIntent;
		// Below Android 12, FLAG_UPDATE_CURRENT replaces the extras of a PendingIntent that
		// already matches this data and action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
			}
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, cHour);
		calendar.set(Calendar.MINUTE, cMinute);
		// setRepeating is inexact on current Android versions, so the system may deliver the alarm
		// later than the set time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		System.out.println("SCOUT <<< setAlarmNew TIME hour" +cHour+" minute " +cMinute);
	}


	/**
	 * Hour and minute joined by a colon, unpadded, so 1:15 ("1:15") and 11:05 ("11:5") stay apart.
	 */
	private String getAction(int chour, int cminute){
		String action="";
		action= action +String.valueOf(chour)+":"+String.valueOf(cminute);
		return action;
	}

	private Uri getData(int chour, int cminute, String medname){
		return Uri.parse("custom://"+String.valueOf(chour)+":"+String.valueOf(cminute)+medname);
	}
	
	/**
	 * Cancels by rebuilding an intent with the same data and action used at scheduling. Extras
	 * play no part in PendingIntent matching, so they are left out. hour, minute and medname must
	 * equal the values given to setAlarm.
	 */
	public void cancelAlarm(Context context, int hour, int minute, String medname) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setData(getData(hour, minute, medname));
		intent.setAction(getAction(hour, minute));
		PendingIntent pendingIntent2;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
			}
		} else {
			pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent, 0);
		}
		alarmManager.cancel(pendingIntent2);
	}
}
