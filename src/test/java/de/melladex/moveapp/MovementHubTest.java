/*
 * Tests the movement hub the way a user reaches it, and its reminder switch. openHub starts
 * MainActivity, clicks the movement row, checks the recorded intent and builds the hub from that
 * same intent; WeekTableTest reuses it. The other tests click the hub's rows and read the next
 * started intent, check the extras passed to the hour entry screen, and toggle the reminder
 * switch. They watch the shadow AlarmManager, the stored flag and preference, and the permission
 * request made when notifications are blocked.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.activities.bewegungsbogen.AktuelleErfassungActivity;
import de.melladex.moveapp.activities.bewegungsbogen.BewegungsbogenInfoActivity;
import de.melladex.moveapp.activities.bewegungsbogen.BewegungsbogenMainActivity;
import de.melladex.moveapp.activities.bewegungsbogen.SendProtokollViaMailActivity;
import de.melladex.moveapp.activities.bewegungsbogen.TagesProtokollActivity;
import de.melladex.moveapp.activities.bewegungsbogen.UebersichtActivity;
import de.melladex.moveapp.activities.bewegungsbogen.WeekOverViewActivity;

/** The movement log's hub, opened from the main menu: its six rows and the hourly reminder switch. */
@RunWith(RobolectricTestRunner.class)
public class MovementHubTest {

    /**
     * The app's own Application type, which provides getPrefs used below.
     */
    final Application app = Application.get();

    /** The hub as the main menu's Bewegungsbogen row opens it. */
    static BewegungsbogenMainActivity openHub() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lay_bewegungsbogen).performClick();
        // Robolectric records a started activity instead of launching it; this pops the oldest
        // recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BewegungsbogenMainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the hub's views exist before the caller clicks
        // them.
        return Robolectric.buildActivity(BewegungsbogenMainActivity.class, intent).setup().get();
    }

    @Test
    public void rowsOpenTheirScreensInOrder() {
        BewegungsbogenMainActivity hub = openHub();
        // Parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.iv_inforowbg, R.id.iv_aktuellrowbg, R.id.iv_dayrowbg, R.id.iv_overviewrowbg,
                R.id.iv_weekrowbg, R.id.iv_emailrowbg};
        Class<?>[] screens = {BewegungsbogenInfoActivity.class, AktuelleErfassungActivity.class,
                TagesProtokollActivity.class, UebersichtActivity.class, WeekOverViewActivity.class,
                SendProtokollViaMailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the day-log row carries extras: today's date and the current hour of day.
            if (screens[i] == TagesProtokollActivity.class) {
                assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), next.getStringExtra("Datestring"));
                assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), next.getIntExtra("HOUR", -1));
            }
        }
    }

    /** The hour entry opens empty for a new hour and with the stored values for a recorded one. */
    @Test
    public void hourEntryOpensEmptyOrWithTheStoredHour() throws Exception {
        BewegungsbogenMainActivity hub = openHub();
        hub.findViewById(R.id.iv_aktuellrowbg).performClick();
        Intent empty = shadowOf(hub).getNextStartedActivity();
        // No row exists yet for this hour, so the defaults are sent: an empty comment and move
        // value 0. The default of -9 would expose a missing extra.
        assertEquals("", empty.getStringExtra("commentString"));
        assertEquals(0, empty.getIntExtra("MoveValue", -9));

        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Arguments after the hour are move -2, tremor 1, sleep 0, comment and video flag 1,
        // matching the extras checked below.
        new DBData(app).insertMoveEntry(DBDataTest.entry(today, hour, -2, 1, 0, "steif", 1));
        // The same row is clicked again, and it now reads the stored row for today and this hour.
        hub.findViewById(R.id.iv_aktuellrowbg).performClick();
        Intent stored = shadowOf(hub).getNextStartedActivity();
        assertEquals(today, stored.getStringExtra("Datestring"));
        assertEquals(hour, stored.getIntExtra("HOUR", -1));
        assertEquals("steif", stored.getStringExtra("commentString"));
        assertEquals(-2, stored.getIntExtra("MoveValue", 0));
        assertEquals(1, stored.getIntExtra("TremorValue", 0));
        assertEquals(1, stored.getIntExtra("HasVideo", 0));
    }

    @Test
    public void reminderSwitchSetsAndCancelsTheHourlyAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Switch reminder = openHub().findViewById(R.id.moveNotiSwitch);
        // The reminder is off in a fresh app.
        assertFalse(reminder.isChecked());
        reminder.performClick();
        assertTrue(new MoveNotiHandler().getuserMoveNotiIsOn(app));
        // Turning it on must set both the handler's flag and the "reminder" preference.
        assertTrue(app.getPrefs().getBoolean("reminder", false));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // One repeating alarm at an interval of one hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getScheduledAlarms().get(0).getIntervalMs());
        // A newly opened hub reads the stored state, so its switch starts checked.
        assertTrue(openHub().<Switch>findViewById(R.id.moveNotiSwitch).isChecked());

        // The second click clears the flag and cancels the alarm.
        reminder.performClick();
        assertFalse(new MoveNotiHandler().getuserMoveNotiIsOn(app));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** With notifications blocked the switch goes back off, sets nothing and asks for the permission. */
    @Test
    public void blockedNotificationsKeepTheReminderOff() {
        // Simulates notifications blocked for the app.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        BewegungsbogenMainActivity hub = openHub();
        Switch reminder = hub.findViewById(R.id.moveNotiSwitch);
        reminder.performClick();
        assertFalse(reminder.isChecked());
        assertFalse(new MoveNotiHandler().getuserMoveNotiIsOn(app));
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // Instead of setting an alarm, the hub requests the POST_NOTIFICATIONS runtime permission.
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
    }
}
