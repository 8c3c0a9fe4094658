/*
 * Tests the hour entry screen in two parts. The first saves movement, tremor, comment and sleep
 * and reads them back. The second covers the video button's three paths: recording, playing and
 * deleting. Hours are opened the way the day log opens them, so the screen receives the extras the
 * log builds from stored rows. Dialogs are driven through the latest AlertDialog shown, and
 * FileProvider's cached roots are cleared before each test because the video files are shared
 * through it.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.melladex.moveapp.activities.bewegungsbogen.AktuelleErfassungActivity;
import de.melladex.moveapp.activities.bewegungsbogen.TagesProtokollActivity;
import de.melladex.moveapp.objects.MoveEntry;

/** The hour entry and its video. */
@RunWith(RobolectricTestRunner.class)
public class HourEntryTest {

    /** Opens an hour as the day log does: the day's list, then a tap on the hour's row. */
    static AktuelleErfassungActivity openFromDayLog(String date, int hour) {
        // HOUR 24 lists the whole day, so any hour from 0 to 23 has a row to tap.
        TagesProtokollActivity day = Robolectric.buildActivity(TagesProtokollActivity.class,
                new Intent().putExtra("Datestring", date).putExtra("HOUR", 24)).setup().get();
        ListView list = day.findViewById(R.id.entryListView);
        list.performItemClick(null, hour, hour);
        // The intent that the log started on the tap becomes the hour screen's launch intent.
        return Robolectric.buildActivity(AktuelleErfassungActivity.class,
                shadowOf(day).getNextStartedActivity()).setup().get();
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        FileProviderRoots.forget();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void press(int button) {
        // Clicks one button of the latest dialog, then idles the main looper so queued work runs
        // before the next check.
        latestDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hourEntrySavesAndReopensWithItsValuesAndMedicines() throws Exception {
        DBData db = new DBData(Application.get());
        // Adds two intakes; only the 08:30 one falls in hour 8 and is listed on that hour's
        // screen.
        db.insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "08:30");
        db.insertSelectedMedi("Levodopa", "100 mg", "1", "Tablette(n)", "18:00");

        AktuelleErfassungActivity hour = openFromDayLog("10.12.2025", 8);
        assertEquals("10.12.2025 8-9 Uhr", hour.getActionBar().getTitle().toString());
        assertEquals("08:30 Uhr: Levodopa 100 mg 1 Tablette(n)\n",
                ((TextView) hour.findViewById(R.id.medis)).getText().toString());
        // Picks the ueber2 movement segment and the tremor2 segment, then types a comment in the
        // dialog. The move value is later read back as 2.
        hour.findViewById(R.id.moveSeg_ueber2).performClick();
        hour.findViewById(R.id.moveSeg_tremor2).performClick();
        hour.findViewById(R.id.bt_comment).performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText("zittrig");
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving finishes the screen.
        hour.onSaveClick(null);
        assertTrue(hour.isFinishing());

        AktuelleErfassungActivity again = openFromDayLog("10.12.2025", 8);
        // A chosen segment shows white text. Reopening hour 8 and finding white on ueber2 and
        // tremor2, but not on ok, shows that the saved values were restored.
        int white = again.getResources().getColor(R.color.White);
        assertEquals(white, ((Button) again.findViewById(R.id.moveSeg_ueber2)).getCurrentTextColor());
        assertFalse(white == ((Button) again.findViewById(R.id.moveSeg_ok)).getCurrentTextColor());
        assertEquals(white, ((Button) again.findViewById(R.id.moveSeg_tremor2)).getCurrentTextColor());
        again.findViewById(R.id.bt_comment).performClick();
        assertEquals("zittrig", ((EditText) shadowOf(latestDialog()).getView()).getText().toString());

        // asleep: the other inputs are dimmed and take no change, the sleep is saved
        AktuelleErfassungActivity night = openFromDayLog("10.12.2025", 3);
        // Sleep yes is picked first, so the later taps on steif3 and tremor1 change nothing. Those
        // inputs are dimmed to alpha 0.2, while sleep no stays at full alpha.
        night.findViewById(R.id.moveSeg_sleepYes).performClick();
        night.findViewById(R.id.moveSeg_steif3).performClick();
        night.findViewById(R.id.moveSeg_tremor1).performClick();
        assertEquals(0.2f, night.findViewById(R.id.moveSeg_steif3).getAlpha(), 0f);
        assertEquals(1f, night.findViewById(R.id.moveSeg_sleepNo).getAlpha(), 0f);
        night.onSaveClick(null);
        // The sleeping hour is stored with sleep 1 and move and tremor left at 0, and hour 8 keeps
        // its move value 2.
        MoveEntry saved = db.getCurrentEntry("10.12.2025", 3);
        assertEquals(1, saved.sleep);
        assertEquals(0, saved.moveValue);
        assertEquals(0, saved.tremorValue);
        assertEquals(2, db.getCurrentEntry("10.12.2025", 8).moveValue);
    }

    @Test
    public void videoOfTheCurrentHourIsRecordedPlayedAndDeletedAndPastHoursShowTheNotice() throws Exception {
        // Granting camera and audio permission and registering a camera app lets the video capture
        // intent resolve.
        shadowOf(Application.get()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(Application.get().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        File movies = Application.get().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // The recording path runs on today's current hour. A past hour is checked below to start
        // no capture.
        int now = TimeUtils.getCurrentHour();

        // the current hour records through the camera app and keeps the capture under its fixed name,
        // also when the screen is recreated while the camera app is in front
        ActivityController<AktuelleErfassungActivity> ctl = Robolectric.buildActivity(AktuelleErfassungActivity.class,
                new Intent().putExtra("Datestring", today).putExtra("HOUR", now)).setup();
        AktuelleErfassungActivity hour = ctl.get();
        hour.findViewById(R.id.bt_video).performClick();
        // The capture is started for a result. It is also taken off the plain started-activity
        // queue so later reads of that queue do not return it.
        Intent capture = shadowOf(hour).getNextStartedActivityForResult().intent;
        shadowOf(hour).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture output is a content URI from the file provider. The test stands in for the
        // camera by writing three bytes to the file named by the URI's last path segment in the
        // movies dir.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.android.billingclient.fileprovider", output.getAuthority());
        File temp = new File(movies, output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Recreating the screen before the result arrives checks that the pending capture survives
        // recreation.
        hour = ctl.recreate().get();
        shadowOf(hour).receiveResult(capture, Activity.RESULT_OK, null);
        // Expected file name: video_, then the date with dots replaced by underscores, then the
        // hour, then .mp4. For 09.12.2025 hour 7 this gives video_09_12_2025_7.mp4.
        String name = "video_" + today.replace(".", "_") + "_" + now + ".mp4";
        assertEquals(3, Files.readAllBytes(new File(movies, name).toPath()).length);
        hour.onSaveClick(null);
        // Saving stores hasvideo 1 for the hour.
        assertEquals(1, new DBData(Application.get()).getCurrentEntry(today, now).hasvideo);

        // With a video present, the button asks whether to overwrite it. The neutral button plays
        // the video instead, through a view intent that grants read access to its content URI.
        hour.findViewById(R.id.bt_video).performClick();
        assertEquals("Video überschreiben?", shadowOf(latestDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent play = shadowOf(hour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.android.billingclient.fileprovider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith(name));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // a past hour's video is deleted with its mark; a past hour without one shows the notice
        DBData db = new DBData(Application.get());
        // A past hour with the video mark set and a file under the expected name.
        MoveEntry past = DBDataTest.entry("09.12.2025", 7, 0, 0, 0, "", 1);
        db.insertMoveEntry(past);
        File pastVideo = new File(movies, "video_09_12_2025_7.mp4");
        Files.write(pastVideo.toPath(), new byte[]{4});
        AktuelleErfassungActivity old = openFromDayLog("09.12.2025", 7);
        old.findViewById(R.id.bt_video).performClick();
        assertEquals("Video löschen?", shadowOf(latestDialog()).getTitle().toString());
        // Confirming deletes the file and clears the mark. The loop then checks that no capture
        // was started from the past hour.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pastVideo.exists());
        assertEquals(0, db.getCurrentEntry("09.12.2025", 7).hasvideo);
        for (Intent started; (started = shadowOf(old).getNextStartedActivity()) != null; )
            assertFalse(MediaStore.ACTION_VIDEO_CAPTURE.equals(started.getAction()));

        // Hour 6 has no row and no video, so the notice dialog appears.
        AktuelleErfassungActivity empty = openFromDayLog("09.12.2025", 6);
        empty.findViewById(R.id.bt_video).performClick();
        assertEquals("Kein Video vorhanden", shadowOf(latestDialog()).getTitle().toString());
    }
}
