/*
 * Checks the movement reminder from alarm to notification, and checks that the boot broadcast sets
 * reminders again. The three fields wrap the application's AlarmManager and NotificationManager in
 * Robolectric shadows, so a test can read what was scheduled or posted. An alarm is fired by
 * sending its stored PendingIntent and then idling the main looper, because the queued broadcast
 * only reaches its receiver when the looper runs.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import de.melladex.moveapp.activities.bewegungsbogen.AktuelleErfassungActivity;
import de.melladex.moveapp.receiver.AlarmReceiver;
import de.melladex.moveapp.receiver.MoveAlarmReceiver;

import java.util.HashSet;
import java.util.Set;

/** Movement reminders and boot: the hourly reminder fires and opens the hour entry; after boot both kinds come back. */
@RunWith(RobolectricTestRunner.class)
public class MoveReminderTest {

    final android.app.Application app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Test
    public void moveAlarmPostsTheReminderThatOpensTheHourEntry() throws Exception {
        // a broadcast with the medication tag is not the movement receiver's
        new MoveAlarmReceiver().onReceive(app, new Intent(app, MoveAlarmReceiver.class).putExtra("ALARMTAG", 1));
        // A tag-1 extra belongs to the medication alarms in SettingsTest, and MoveAlarmReceiver
        // must ignore it, so nothing is posted.
        assertEquals(0, notifications.size());

        new MoveNotiHandler().addNotisForMove(app);
        // addNotisForMove is the only thing that sets an alarm in this test, so index 0 is its
        // alarm; send() broadcasts the saved intent.
        alarms.getScheduledAlarms().get(0).operation.send();
        // Without this the broadcast stays queued and the count below would still be 0.
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications.size());
        Notification reminder = notifications.getAllNotifications().get(0);
        assertEquals("Sie sollten jetzt Ihre Bewegungsdaten eingeben", reminder.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent must open the hour entry screen, not the hub.
        assertEquals(AktuelleErfassungActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Collects the receiver class of every scheduled alarm into a set, so order and duplicates do
     * not matter when checking which kinds of reminder exist.
     */
    Set<String> alarmReceivers() {
        Set<String> names = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            names.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return names;
    }

    @Test
    public void bootSetsTheRemindersAgainThatAreOn() throws Exception {
        // A medicine with a time is stored while both switches are off, so the first boot must set
        // nothing: boot follows the switches, not the stored data.
        new DBData(app).insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "08:30");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms.getScheduledAlarms().size());

        new MoveNotiHandler().setMoveNotiIsOn(app, true);
        new MediNotiHandler().userMediNotiIsOn(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // With both switches on, boot restores one kind of alarm per receiver.
        assertEquals(Set.of(AlarmReceiver.class.getName(), MoveAlarmReceiver.class.getName()), alarmReceivers());
    }
}
