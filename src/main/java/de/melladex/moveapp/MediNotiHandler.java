/*
 * Keeps the user's medication-reminder switch in its own preferences file and schedules or cancels
 * one AlarmReceiver alarm per user medication read from DBData. Each alarm gets the hour and
 * minutes parsed from the medication's time string and a text built from its name, description,
 * unit and amount. The add and remove methods build identical arguments, so a medication is
 * cancelled with the values it was scheduled with, as long as its fields have not changed in
 * between.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.content.SharedPreferences;

import de.melladex.moveapp.objects.UserMedi;
import de.melladex.moveapp.receiver.AlarmReceiver;

import java.io.IOException;
import java.util.ArrayList;

public class MediNotiHandler {
    public static final String TAG = "NotificationScheduler";
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    public static final String PREFS_NAME = "UserDataPrefsFile";


    public void userMediNotiIsOn(final Context context, Boolean MediNotiIsOn){
        // This flag lives in its own preferences file, not in the default preferences used by
        // Application.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("MediNotiISON", MediNotiIsOn);
        editor.commit();
    }
    /**
     * Returns false until userMediNotiIsOn has stored a value.
     */
    public boolean getuserMediNotiIsOn(final Context context){

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("MediNotiISON", false);

    }

    /**
     * Schedules every medication that allusermedis currently returns; calling it again issues
     * setAlarm again with the same arguments.
     */
    public void addNotisForMed(final Context context) {

        DBData SPdbh = null;
        try {
            SPdbh = new DBData(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<UserMedi> allumedis = SPdbh.allusermedis();

        for (UserMedi eintrag : allumedis) {
            // E.g. name "A", description "B", unit "mg" and amount 5 give "A B mg 5 einehmen.".
            String text = eintrag.medname+" "+ eintrag.meddescription+ " "+  eintrag.unit+" "+eintrag.amount+ " einehmen.";

            System.out.println("<<< addNotisForMed "+text);
            new AlarmReceiver().setAlarm(context, hourFromTimeString(eintrag.timestring), minutesFromTimeString(eintrag.timestring), text);

        }

    }
    public void addNotiForNewMedi(final Context context, UserMedi eintrag) {
        String text = eintrag.medname+" "+ eintrag.meddescription+ " "+  eintrag.unit+" "+eintrag.amount+ " einehmen.";
        new AlarmReceiver().setAlarm(context, hourFromTimeString(eintrag.timestring), minutesFromTimeString(eintrag.timestring), text);
    }

    /**
     * Only medications still in the database are cancelled; one that has already been deleted
     * needs removeNotiForDeletedMedi with its old values.
     */
    public void removeAllMedsNotis(final Context context){
        DBData SPdbh = null;
        try {
            SPdbh = new DBData(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<UserMedi> allumedis = SPdbh.allusermedis();
        for (UserMedi eintrag : allumedis) {
            String text = eintrag.medname+" "+ eintrag.meddescription+ " "+  eintrag.unit+" "+eintrag.amount+ " einehmen.";
            new AlarmReceiver().cancelAlarm(context,hourFromTimeString(eintrag.timestring), minutesFromTimeString(eintrag.timestring), text);

        }
    }
    public void removeNotiForDeletedMedi(final Context context, UserMedi eintrag){
        String text = eintrag.medname+" "+ eintrag.meddescription+ " "+  eintrag.unit+" "+eintrag.amount+ " einehmen.";
        new AlarmReceiver().cancelAlarm(context, hourFromTimeString(eintrag.timestring), minutesFromTimeString(eintrag.timestring), text);
    }

    /**
     * Takes the first two characters, so "08:30" gives 8. "8:30" yields "8:" and throws
     * NumberFormatException, and a string shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public  int hourFromTimeString(String time){

        String substring = time.substring(0, 2);
        return  Integer.valueOf(substring);
    }
    /**
     * Takes the last two characters, so "08:30" gives 30 whatever the separator is.
     */
    public  int minutesFromTimeString(String time){

        String substring = time.substring(time.length() - 2);
        return  Integer.valueOf(substring);
    }

}
