/*
 * Drives SettingActivity as the main menu opens it: its text fields that persist, its two reminder
 * switches and their alarms, the blocked-notification case, and the Pro purchase state stored
 * through Utility. openSettings returns the ActivityController rather than the activity, so a test
 * can run pause, stop and destroy and then open the screen again. The purchase tests press buy
 * with no product details loaded and check the toast; they also set the stored Pro flag directly
 * and pass a canceled result to onPurchasesUpdated.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.activities.SettingActivity;
import de.melladex.moveapp.receiver.AlarmReceiver;
import de.melladex.moveapp.receiver.MoveAlarmReceiver;

import java.util.List;

/** Settings and the stored Pro flag. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    final android.app.Application app = RuntimeEnvironment.getApplication();

    /** Opens the settings as the main menu's row does. */
    static ActivityController<SettingActivity> openSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lay_settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, next).setup();
        // Runs work the activity posted to the main looper during setup, so the views are in their
        // final state before a test reads them.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @Test
    public void nameAndAddressAreKeptAcrossVisits() {
        ActivityController<SettingActivity> first = openSettings();
        ((EditText) first.get().findViewById(R.id.et_patient)).setText("Erika Muster");
        ((EditText) first.get().findViewById(R.id.et_mail)).setText("erika@example.org");
        // Only the full lifecycle end is run before reopening, so the fields must be saved on the
        // way out and read back by a new instance.
        first.pause().stop().destroy();
        SettingActivity again = openSettings().get();
        assertEquals("Erika Muster", ((EditText) again.findViewById(R.id.et_patient)).getText().toString());
        assertEquals("erika@example.org", ((EditText) again.findViewById(R.id.et_mail)).getText().toString());
    }

    @Test
    public void reminderSwitchesSetAndCancelTheirAlarms() throws Exception {
        // A stored medicine with a time gives the medicine switch something to schedule.
        new DBData(app).insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "08:30");
        SettingActivity settings = openSettings().get();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        settings.findViewById(R.id.moveNotiSwitch).performClick();
        settings.findViewById(R.id.reminderSwitch).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // One alarm per switch.
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The receiver class tells the alarms apart. The movement alarm carries tag 2 and
            // repeats hourly; the medicine alarm carries tag 1, repeats daily and goes to
            // AlarmReceiver.
            boolean move = intent.getComponent().getClassName().equals(MoveAlarmReceiver.class.getName());
            assertEquals(move ? 2 : 1, intent.getIntExtra("ALARMTAG", 0));
            assertEquals(move ? AlarmManager.INTERVAL_HOUR : AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            if (!move)
                assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        }
        // A new settings screen reads the stored movement state and shows it checked.
        assertTrue(openSettings().get().<Switch>findViewById(R.id.moveNotiSwitch).isChecked());

        settings.findViewById(R.id.moveNotiSwitch).performClick();
        settings.findViewById(R.id.reminderSwitch).performClick();
        // The second clicks cancel both alarms, and neither handler flag stays set.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(new MoveNotiHandler().getuserMoveNotiIsOn(app) || new MediNotiHandler().getuserMediNotiIsOn(app));
    }

    /** With notifications blocked a switch goes back off, sets nothing and asks for the permission. */
    @Test
    public void blockedNotificationsSetNoReminder() {
        // Blocks notifications for the app.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SettingActivity settings = openSettings().get();
        Switch move = settings.findViewById(R.id.moveNotiSwitch);
        move.performClick();
        // The switch is turned back off after the click.
        assertFalse(move.isChecked());
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tryingToBuyWithoutPlayStoreLeavesTheAppUnpaid() {
        SettingActivity settings = openSettings().get();
        // While unpaid, the description offers the Pro version.
        assertTrue(((TextView) settings.findViewById(R.id.tv_subdesscription)).getText().toString()
                .startsWith("Schalten Sie die Pro Version"));
        settings.findViewById(R.id.bt_buy).performClick();
        // With no product details loaded, pressing buy only shows this toast.
        assertEquals("Produktdetails fehlen", ShadowToast.getTextOfLatestToast());
        assertFalse(Utility.getSubscriptionIsValid(app));
    }

    @Test
    public void storedProFlagShowsAsBoughtUntilAPurchaseIsCanceled() {
        assertFalse(Utility.getSubscriptionIsValid(app));
        // Sets the stored flag directly, with no purchase.
        Utility.setValidSubScription(app, true);
        SettingActivity settings = openSettings().get();
        // Once bought, the buy button is hidden and the description changes.
        assertEquals(View.GONE, settings.findViewById(R.id.bt_buy).getVisibility());
        assertEquals("Die Pro Version wurde bereits erworben.",
                ((TextView) settings.findViewById(R.id.tv_subdesscription)).getText().toString());
        // A USER_CANCELED result with a null purchase list clears the stored flag.
        settings.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(Utility.getSubscriptionIsValid(app));
    }
}
