/*
 * Registers the app's reminders again once the device has finished booting. When medicine
 * reminders are on, every stored medicine gets a daily alarm through AlarmReceiver. When movement
 * reminders are on, one hourly alarm starting at the next full hour is set through
 * MoveAlarmReceiver. The two checks are independent of each other.
 */
package de.melladex.moveapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.melladex.moveapp.DBData;
import de.melladex.moveapp.MediNotiHandler;
import de.melladex.moveapp.MoveNotiHandler;
import de.melladex.moveapp.objects.UserMedi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * {@code BroadcastReceiver} that starts the {@code Alarm} after a reboot, because
 * {@code Alarm}s are lost during a reboot.
 */

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Used only as a scheduler, never as a registered receiver, and shared by every medicine in
	 * the loop.
	 */
	AlarmReceiver alarm = new  AlarmReceiver();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; a null action would throw here.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        	Log.i("** NOTI ", "Set Alarm after Boot !!!!");
        	MediNotiHandler mediNotiHandler = new MediNotiHandler();
        	if (mediNotiHandler.getuserMediNotiIsOn(context)){
        		// If DBData throws IOException, dbData stays null and the following call throws
        		// NullPointerException.
        		DBData dbData = null;
    			try {
    				dbData = new DBData(context);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			ArrayList<UserMedi> userMedis	= dbData.allusermedis();
    		    for (UserMedi userMedi : userMedis) {
    		    	// Reads timestring as "HH:MM". "08:30" gives 8 and 30, while "8:30" makes the
    		    	// first parse fail on "8:" with NumberFormatException.
    		    	int hourOfDay = Integer.valueOf(userMedi.timestring.substring(0,2));
    			    int minute = Integer.valueOf(userMedi.timestring.substring(userMedi.timestring.length()-2));
    			    // This text becomes part of the alarm's data URI, so cancelling later needs
    			    // exactly the same string.
    			    String medicineName = userMedi.medname + " " + userMedi.meddescription + " " + userMedi.unit + " " + userMedi.amount + " einehmen.";
            	
    			    alarm.setAlarm(context, hourOfDay, minute, medicineName);
    		    }
        	}
			
			MoveNotiHandler bewNotiHandler = new MoveNotiHandler();
        	if (bewNotiHandler.getuserMoveNotiIsOn(context)){
        		System.out.println("** NOTI moveNotiHandler BootRec getuserMoveNotiIsOn");
        		Calendar calendar = Calendar.getInstance();
        		// At 23:xx this is 24, which the lenient Calendar in MoveAlarmReceiver rolls to
        		// 0:00 of the next day.
        		int naechsteStunde = calendar.get(Calendar.HOUR_OF_DAY) + 1;  // naechste volle Stunde
				int alarmMinute =  0;  // immer 00 min
				MoveAlarmReceiver moveAlarm = new MoveAlarmReceiver();
				moveAlarm.setHourAlarmForMove(context, naechsteStunde, alarmMinute, "Sie sollten jetzt Ihre Bewegungsdaten eingeben");
        	}else{
        		System.out.println("** NOTI moveNotiHandler BootRec getuserMoveNotiIsOff");
        	}
        }
    }
}
