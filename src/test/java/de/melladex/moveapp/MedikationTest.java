/*
 * Tests the medication screens as a user moves through them from the main menu, under Robolectric.
 * Covered are the plan grouped by time, picking or adding a medicine name, choosing strength,
 * amount and times with their input checks, daily reminders in AlarmManager, a photo taken through
 * a camera app registered in the shadow package manager, and the notification AlarmReceiver posts.
 * The helpers chain together. openPlan opens the plan, openEdit goes from plan to list to edit
 * screen, addTime confirms one time picker, and addMedi fills and saves a whole medicine. next
 * takes each newly started activity, checks its class and builds it with the intent that started
 * it.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.activities.mediaktion.MedikamentEditActivity;
import de.melladex.moveapp.activities.mediaktion.MedikamentInfoSubview;
import de.melladex.moveapp.activities.mediaktion.MedikationActivity;
import de.melladex.moveapp.activities.mediaktion.MedikationHinzufuegenActivity;
import de.melladex.moveapp.activities.mediaktion.MedikationListeActivity;
import de.melladex.moveapp.objects.UserMedi;
import de.melladex.moveapp.receiver.AlarmReceiver;

/** The medication plan, adding a medicine, its photo and its reminder, run from the main menu as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class MedikationTest {

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Pops the next started activity; if nothing was started the intent is null and the class
        // check throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static ActivityController<MedikationActivity> openPlan() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lay_medikation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MedikationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MedikationActivity.class, intent).setup();
    }

    /** Plan, add, the medicine's row in the list: its edit screen. */
    static MedikamentEditActivity openEdit(MedikationActivity plan, String name) {
        plan.findViewById(R.id.bt_hinzufuegen).performClick();
        MedikationListeActivity liste = next(plan, MedikationListeActivity.class);
        ListView lv = liste.findViewById(R.id.lv_medikamente);
        // Clicks every list row whose item equals the name; with no match nothing starts and next
        // then fails.
        for (int i = 0; i < lv.getCount(); i++)
            if (name.equals(lv.getItemAtPosition(i)))
                lv.performItemClick(null, i, i);
        return next(liste, MedikamentEditActivity.class);
    }

    static void addTime(MedikamentEditActivity edit, int hour, int minute) {
        edit.findViewById(R.id.bt_savetimes).performClick();
        // The latest dialog is the picker the button just opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so the new time is in the edit screen's list
        // before the next step.
        ShadowLooper.idleMainLooper();
    }

    static void addMedi(MedikationActivity plan, String name, String amount, int h1, int h2) {
        MedikamentEditActivity edit = openEdit(plan, name);
        addTime(edit, h1, 0);
        addTime(edit, h2, 0);
        ((EditText) edit.findViewById(R.id.amount_ET)).setText(amount);
        edit.findViewById(R.id.bt_save).performClick();
        // A finishing edit screen shows that the save passed all input checks.
        assertTrue(edit.isFinishing());
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
        // The alarms currently held by the shadow AlarmManager; a cancelled alarm no longer
        // appears.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static String rows(ListView lv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Each row is built fresh from the adapter; time separators carry textSeparator and
            // medicine rows meditext, joined with '|', e.g. "08:00 Uhr|Amantadin 100 mg|".
            TextView text = row.findViewById(R.id.textSeparator);
            out.append(text != null ? text.getText() : ((TextView) row.findViewById(R.id.meditext)).getText()).append('|');
        }
        return out.toString();
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    @Test
    public void planByTimeWithRemindersInfoAndDelete() {
        ActivityController<MedikationActivity> ctl = openPlan();
        MedikationActivity plan = ctl.get();
        assertEquals(View.VISIBLE, plan.findViewById(R.id.tv_keineMedis).getVisibility());

        addMedi(plan, "Amantadin", "1", 8, 20);
        // Turning reminders on after the first medicine schedules one alarm per saved time: 08:00
        // and 20:00 give 2.
        plan.findViewById(R.id.reminderSwitch).performClick();
        assertEquals(2, alarms(plan).size());
        addMedi(plan, "Ropinirol", "2", 12, 8);
        // With reminders on, saving Ropinirol schedules its two times at once, 2 + 2 = 4.
        assertEquals(4, alarms(plan).size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(plan))
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The list is refilled only when the screen resumes.
        ctl.pause().resume();

        ListView lv = plan.findViewById(R.id.alertsListView);
        // Rows are ordered by time with a header for each time; 08:00 has both medicines.
        assertEquals("08:00 Uhr|Amantadin 100 mg|Ropinirol 2 mg|12:00 Uhr|Ropinirol 2 mg|20:00 Uhr|Amantadin 100 mg|", rows(lv));
        assertEquals(View.INVISIBLE, plan.findViewById(R.id.tv_keineMedis).getVisibility());

        plan.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals(plan.getString(R.string.dialog_medikamente),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The second row is Amantadin at 08:00: confirm its deletion.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sind Sie sicher, dass Sie diesen Eintrag löschen wollen?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("08:00 Uhr|Ropinirol 2 mg|12:00 Uhr|Ropinirol 2 mg|20:00 Uhr|Amantadin 100 mg|", rows(lv));
        // Only the deleted row's alarm is removed; four became three.
        assertEquals(3, alarms(plan).size());

        plan.findViewById(R.id.reminderSwitch).performClick();
        // Turning reminders off cancels every alarm.
        assertEquals(0, alarms(plan).size());
    }

    @Test
    public void addNameStrengthAmountAndTimesWithChecks() throws Exception {
        MedikationActivity plan = openPlan().get();
        plan.findViewById(R.id.bt_hinzufuegen).performClick();
        MedikationListeActivity liste = next(plan, MedikationListeActivity.class);
        ListView lv = liste.findViewById(R.id.lv_medikamente);
        // The 7 seeded names, starting with Amantadin.
        assertEquals(7, lv.getCount());
        assertEquals("Amantadin", lv.getItemAtPosition(0));

        liste.findViewById(R.id.bt_hinzufuegen).performClick();
        MedikationHinzufuegenActivity neu = next(liste, MedikationHinzufuegenActivity.class);
        ((EditText) neu.findViewById(R.id.et_medikament)).setText("Madopar");
        neu.findViewById(R.id.bt_speichern).performClick();
        assertTrue(neu.isFinishing());
        // A fresh list screen reads the names anew; Madopar appears at position 4 of 8, not at the
        // end.
        ListView names = Robolectric.setupActivity(MedikationListeActivity.class).findViewById(R.id.lv_medikamente);
        assertEquals(8, names.getCount());
        assertEquals("Madopar", names.getItemAtPosition(4));

        MedikamentEditActivity edit = openEdit(plan, "Pramipexol");
        assertEquals("Pramipexol", ((TextView) edit.findViewById(R.id.tv_mediName)).getText().toString());
        Spinner strength = edit.findViewById(R.id.subtitlespinner);
        // The strength spinner shows its own order, not the order that getSubtitelsForMedicine
        // returns.
        assertEquals("0,7 mg", strength.getItemAtPosition(0));
        assertEquals("0,18 mg", strength.getItemAtPosition(1));
        assertEquals("0,088 mg", strength.getItemAtPosition(2));
        strength.setSelection(1);
        ((Spinner) edit.findViewById(R.id.amountspinner)).setSelection(2);
        // Lets the spinners' selection callbacks run before saving.
        ShadowLooper.idleMainLooper();

        edit.findViewById(R.id.bt_save).performClick();
        // The missing time is checked before the amount, so this message comes first.
        assertEquals("Sie haben keine Zeit für die Einnahme hinterlegt.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        addTime(edit, 7, 5);
        addTime(edit, 19, 30);
        assertEquals(2, ((ListView) edit.findViewById(R.id.lv_times)).getCount());
        edit.findViewById(R.id.bt_save).performClick();
        assertEquals("Bitte geben Sie eine Menge an.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With a missing amount the screen stays open.
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.amount_ET)).setText("3");
        edit.findViewById(R.id.bt_save).performClick();
        assertTrue(edit.isFinishing());
        List<UserMedi> saved = new DBData(edit).allusermedis();
        assertEquals(2, saved.size());
        // Stored times are zero-padded, 7:05 becoming 07:05.
        assertEquals("07:05", saved.get(0).timestring);
        assertEquals("19:30", saved.get(1).timestring);
        assertEquals("Pramipexol 0,18 mg 3 Tropfen", saved.get(0).medname + " " + saved.get(0).meddescription
                + " " + saved.get(0).unit + " " + saved.get(0).amount);
    }

    /** A camera app on the device. */
    static void cameraApp(Activity app) {
        // Registers a fake camera activity with an ACTION_IMAGE_CAPTURE filter in the default
        // category, so a capture intent resolves to something on the shadow device.
        ComponentName camera = new ComponentName("de.example.camera", "de.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void photoFromCameraShownInEditPlanAndDetailThenDeleted() throws Exception {
        Activity app = Robolectric.setupActivity(MainActivity.class);
        // With the permission granted up front, choosing the camera goes straight to capture
        // without a permission request.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraApp(app);

        ActivityController<MedikationActivity> ctl = openPlan();
        MedikationActivity plan = ctl.get();
        MedikamentEditActivity edit = openEdit(plan, "Amantadin");
        edit.findViewById(R.id.btnMediFoto).performClick();
        // Item 0 of the photo dialog is taking a new picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("com.android.billingclient.fileprovider",
                ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        File pictures = edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] temp = pictures.listFiles();
        // Exactly one temporary file in Pictures waits for the camera.
        assertEquals(1, temp.length);
        // Writes an 80x60 JPEG into it, as the camera app would.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", temp[0]);
        // On RESULT_OK the picture is stored under name and strength with the space dropped:
        // Amantadin and "100 mg" give Amantadin_100mg.jpg.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        File photo = new File(pictures, "Amantadin_100mg.jpg");
        assertTrue(photo.exists());

        addTime(edit, 8, 0);
        addTime(edit, 20, 0);
        ((EditText) edit.findViewById(R.id.amount_ET)).setText("1");
        edit.findViewById(R.id.bt_save).performClick();

        // Opened again, the button loads the saved photo.
        edit = openEdit(plan, "Amantadin");
        // Opening the same medicine again loads the saved picture into the button; the bitmap's
        // description carries the provider path.
        ImageButton button = edit.findViewById(R.id.btnMediFoto);
        assertTrue(shadowOf(((BitmapDrawable) button.getDrawable()).getBitmap()).getDescription()
                .contains("fileprovider/ext_files/Pictures/Amantadin_100mg.jpg"));

        ctl.pause().resume();
        ListView lv = plan.findViewById(R.id.alertsListView);
        // Row 1 is Amantadin at 08:00; its thumbnail is shown only when a photo exists.
        View image = lv.getAdapter().getView(1, null, lv).findViewById(R.id.mediimage);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        MedikamentInfoSubview detail = next(plan, MedikamentInfoSubview.class);
        // The detail view gives the time, name, strength, amount and unit, then the other intake
        // times from otherTimesForMedi.
        assertEquals("Einnahme um 08:00 Uhr\nAmantadin 100 mg 1 Tablette(n) \n\nWeitere Einnahmezeiten:\n20:00 Uhr",
                ((TextView) detail.findViewById(R.id.tv_mediinfotxt)).getText().toString());

        // With a photo present, the photo button offers deletion instead of taking a new picture.
        edit.findViewById(R.id.btnMediFoto).performClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bild löschen?", shadowOf(delete).getTitle().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(photo.exists());
        ctl.pause().resume();
        // After the file is deleted and the plan refreshed, the thumbnail is hidden.
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.mediimage).getVisibility());
    }

    @Test
    public void cameraAskedAgainAfterADenialAndItsPhotoKeptAcrossARecreatedScreen() throws Exception {
        MedikationActivity plan = openPlan().get();
        cameraApp(plan);
        // The rationale flag makes the screen behave as after an earlier denial, so choosing the
        // camera requests the permission instead of starting the capture.
        shadowOf(plan.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<MedikamentEditActivity> ctl = Robolectric.buildActivity(MedikamentEditActivity.class,
                openEdit(plan, "Amantadin").getIntent()).setup();
        ctl.get().findViewById(R.id.btnMediFoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(ctl.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(plan.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered directly; the grant lets the screen start the capture
        // intent.
        ctl.get().onRequestPermissionsResult(4, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the camera app is in front while the edit screen is recreated
        MedikamentEditActivity again = ctl.recreate().get();
        File pictures = again.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The one temporary file is filled after recreation, as the camera would.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", pictures.listFiles()[0]);
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
        // The recreated screen still stores the photo under the medicine's name.
        assertTrue(new File(pictures, "Amantadin_100mg.jpg").exists());
    }

    @Test
    public void medicationAlarmPostsNotificationOpeningThePlan() {
        Context context = Robolectric.setupActivity(MainActivity.class);
        // Schedules 08:05 with the reminder text.
        new AlarmReceiver().setAlarm(context, 8, 5, "Amantadin 100 mg 1 Tablette(n) einehmen.");
        // The intent saved in the scheduled PendingIntent is what fires at that time.
        Intent fired = shadowOf(alarms(context).get(0).operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up with the text as tag and 805 as id for the 08:05 alarm.
        Notification posted = shadowOf(nm).getNotification("Amantadin 100 mg 1 Tablette(n) einehmen.", 805);
        assertEquals("08:05 Amantadin 100 mg 1 Tablette(n) einehmen.",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MedikationActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second medicine at the same time keeps its own reminder; the next day's replaces the old one.
        new AlarmReceiver().onReceive(context, new Intent(fired).putExtra("medicineName", "Levodopa"));
        new AlarmReceiver().onReceive(context, fired);
        // A broadcast without the medication tag posts nothing.
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("ALARMTAG", 2));
        // Levodopa at the same time adds a second notification and the repeated firing replaces
        // the first, so there are 2 in all.
        assertEquals(2, shadowOf(nm).size());

        // the same medicine at 1:15 and at 11:05 keeps both alarms
        new AlarmReceiver().setAlarm(context, 1, 15, "Levodopa");
        new AlarmReceiver().setAlarm(context, 11, 5, "Levodopa");
        assertEquals(3, alarms(context).size());
    }
}
