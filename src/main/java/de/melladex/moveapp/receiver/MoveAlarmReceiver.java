/*
 * Schedules, shows and cancels the hourly reminder to enter movement data. setHourAlarmForMove, or
 * setAlarmNew on Android 8 and later, stores the hour, minute 0 and text in the UserDataPrefsFile
 * preferences. It then registers an hourly repeating RTC_WAKEUP alarm whose broadcast, tagged 2,
 * returns here. onReceive posts a notification that opens AktuelleErfassungActivity. cancelAlarm
 * reads the stored hour and text back to rebuild the same intent, so it targets the alarm last
 * scheduled through this class.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.bewegungsbogen.AktuelleErfassungActivity;

import java.util.Calendar;

public class MoveAlarmReceiver extends BroadcastReceiver {

	/**
	 * Preference file and keys linking scheduling to cancelAlarm. setAlarmNew and cancelAlarm
	 * spell out the same key strings rather than using these constants.
	 */
	public static final String PREFS_NAME = "UserDataPrefsFile";
	public static final String NotiHour = "Notihour";
	public static final String NotiMin = "Notiminute";
	public static final String NotiTxt = "Notitxt";

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("SCOUT ** NOTI MOVE onReceive");
		System.out.println("SCOUT ** NOTI MOVE onReceive requestcode " + intent.getIntExtra("ALARMTAG", 0));

		// Only broadcasts tagged 2 by this class's scheduling methods post a notification; others,
		// or ones without the tag, are ignored.
		if (intent.getIntExtra("ALARMTAG", 0) == 2) {

			// The medicineName extra holds the reminder text given to the scheduler. It is shown
			// as is, without a time prefix.
			String medicineName = intent.getStringExtra("medicineName");
			int cHour = intent.getIntExtra("hour", 0);
			int cMinute = intent.getIntExtra("minutes", 0);

			mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

			PendingIntent contentIntent;
			// The medicine notification also uses request code 0, but the target activity differs,
			// so the two PendingIntents do not replace each other.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					contentIntent = PendingIntent.getActivity(context, 0,
							new Intent(context, AktuelleErfassungActivity.class),
							PendingIntent.FLAG_IMMUTABLE);
				} else {
					contentIntent = PendingIntent.getActivity(context, 0,
							new Intent(context, AktuelleErfassungActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
				}
			} else {
				contentIntent = PendingIntent.getActivity(context, 0,
						new Intent(context, AktuelleErfassungActivity.class), 0);
			}

			// A channel separate from the medicine reminders' my_channel_id_01, so the two can be
			// set apart in the system settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "my_channel_id_02";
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
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "my_channel_id_02");

			mBuilder.setAutoCancel(true).setSmallIcon(getNotificationIcon())
					.setContentTitle(context.getString(R.string.app_name))
					.setAutoCancel(true).setContentText(medicineName);
        	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Same ringer handling as for medicine reminders: sound only in normal mode, vibration
		// only in vibrate mode.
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

		// Each hourly repeat carries the same hour extra and minute 0, so all share one id, such
		// as 1400 for an alarm set for 14:00. Each new notification replaces the previous one.
		mNotificationManager.notify((cHour)*100+cMinute, mBuilder.build());
	}
	}

	private NotificationManager mNotificationManager;

	private int getNotificationIcon() {
		return R.drawable.medis;
	}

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
     * Only the pre-Android-8 branch of setHourAlarmForMove writes these.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

	/**
	 * cMinute only feeds the data URI and action; the extras, stored preferences and alarm time
	 * always use minute 0.
	 */
	public void setHourAlarmForMove(Context context, int cHour, int cMinute, String medicineName) {


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setAlarmNew(context, cHour, cMinute, medicineName);
		}else{

		// AlarmManager
		   alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
		   // Service to Receiver
		   Intent intent = new Intent(context, MoveAlarmReceiver.class);
		   System.out.println(" ** NOTI MOVE setHourAlarmForMove");
		   System.out.println("** NOTI MOVE hour " +cHour+ " Minute " +cMinute+ " String " +medicineName);
		   intent.setData(getData(cHour, cMinute, medicineName));
		   intent.setAction(getAction(cHour, cMinute));
		   intent.putExtra("hour", cHour);
		   intent.putExtra("minutes", 0);
		   intent.putExtra("medicineName", medicineName);
		   intent.putExtra("ALARMTAG", 2);
		   // With flags 0, an existing PendingIntent with matching data and action is returned
		   // unchanged, keeping its old extras.
		   this.alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		   // Set the alarm to HOUR:MINUTE  (Minute immer 00)
		   Calendar calendar = Calendar.getInstance();
		   // Today at the given hour, minute 0, with seconds and milliseconds from now. If that
		   // time has passed, the first alarm fires at once, then every hour. An hour of 24 rolls
		   // to midnight of the next day.
		   calendar.setTimeInMillis(System.currentTimeMillis());
		   calendar.set(Calendar.HOUR_OF_DAY, cHour);
		   calendar.set(Calendar.MINUTE, 0);
	
		   // Konstrukt speichert Time 
		   SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		   SharedPreferences.Editor editor;
		   editor = settings.edit();
		   editor.putInt(NotiHour, cHour);
		   editor.putInt(NotiMin, 0);
		   editor.putString(NotiTxt, medicineName);
		   // commit writes synchronously, so cancelAlarm can read these values even when called
		   // straight after.
		   editor.commit();
		   
		   
	       // Repeat every hour.
	       alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
	        AlarmManager.INTERVAL_HOUR, this.alarmIntent);
	
		   // Enable {@code BootReceiver} to automatically restart the alarm when the
		   // device is rebooted.
		   ComponentName receiver = new ComponentName(context, BootReceiver.class);
		   PackageManager pm = context.getPackageManager();
	
		   pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}


	}

	/**
	 * Same intent and preferences as the older path, without enabling BootReceiver. The
	 * preferences are stored before the alarm is registered.
	 */
	public void setAlarmNew(Context context, int  cHour, int  cMinute,  String  medicinename){

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, MoveAlarmReceiver.class);
		intent.setData(getData(cHour, cMinute, medicinename));
		intent.setAction(getAction(cHour, cMinute));
		intent.putExtra("hour", cHour);
		intent.putExtra("minutes", 0);
		intent.putExtra("medicineName", medicinename);
		intent.putExtra("ALARMTAG", 2);

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = settings.edit();
		editor.putInt("Notihour", cHour);
		editor.putInt("Notiminute", 0);
		editor.putString("Notitxt", medicinename);
		editor.commit();

		PendingIntent pendingIntent;
		// There is no branch for versions before Android 8, because setHourAlarmForMove only calls
		// this from Android 8 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, cHour);
		calendar.set(Calendar.MINUTE, 0);
		// Inexact on current Android versions, so the hourly reminder may arrive somewhat after
		// the full hour.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
		System.out.println("SCOUT <<< setAlarmNew TIME hour " + cHour + " minute " + cMinute);
	}


	/**
	 * Hour and minute are joined with no separator, so 1 and 15 give "115", the same as 11 and 5;
	 * with minute 0, 1:00 gives "10".
	 */
	private String getAction(int chour, int cminute){
		String action="";
		action= action +String.valueOf(chour)+String.valueOf(cminute);
		return action;
	}

	private Uri getData(int chour, int cminute, String medname){
		return Uri.parse("custom://"+String.valueOf(chour)+String.valueOf(cminute)+medname);
	}
	
	/**
	 * hour, minute and medname are not read. If nothing was stored, the defaults 0, 0 and an empty
	 * text are used.
	 */
	public void cancelAlarm(Context context, int hour, int minute, String medname) {

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		Intent intent = new Intent(context, MoveAlarmReceiver.class);
		intent.setData(getData(settings.getInt("Notihour", 0),settings.getInt("Notiminute", 0), settings.getString("Notitxt", "")));      // diese Parameter  hatte der Setalarm
		intent.setAction(getAction(settings.getInt("Notihour", 0),settings.getInt("Notiminute", 0)));      // diese Parameter  hatte der Setalarm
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
