/*
 * Keeps the reminder switch under the key "MoveNotiISON" in the shared prefs file and hands
 * setting and cancelling the alarm to MoveAlarmReceiver. The flag and the alarm are changed by
 * separate calls, so callers have to keep the two in step.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.content.SharedPreferences;

import de.melladex.moveapp.receiver.MoveAlarmReceiver;

import java.util.Calendar;

/**
 * The hourly movement reminder: its on/off flag and its alarm. Counterpart of MediNotiHandler.
 */
public class MoveNotiHandler {
    public static final String PREFS_NAME = "UserDataPrefsFile";
    static final String MOVE_TEXT = "Sie sollten jetzt Ihre Bewegungsdaten eingeben";

    public void setMoveNotiIsOn(final Context context, boolean moveNotiIsOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("MoveNotiISON", moveNotiIsOn);
        // commit() writes synchronously and returns only once the value is stored.
        editor.commit();
    }

    public boolean getuserMoveNotiIsOn(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("MoveNotiISON", false);
    }

    /** Sets the hourly reminder from the next full hour on. */
    public void addNotisForMove(final Context context) {
        // HOUR_OF_DAY runs from 0 to 23, so at 14:40 nextHour is 15, and at 23:10 it is 24; minute
        // 0 is passed alongside.
        int nextHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
        new MoveAlarmReceiver().setHourAlarmForMove(context, nextHour, 0, MOVE_TEXT);
    }

    public void cancelAllMoveNotis(final Context context) {
        // Cancels with hour 0, minute 0 and the same text that addNotisForMove passes.
        new MoveAlarmReceiver().cancelAlarm(context, 0, 0, MOVE_TEXT);
    }
}
