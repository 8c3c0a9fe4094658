/*
 * Robolectric tests cover the mirror video exercises and the user's saved videos: a device with
 * back and front cameras and a 480p camcorder profile, the exercise screen that records with the
 * front camera while a start, main and optional end video play, the rows and files it saves, and
 * the list that plays or shares them. saved seeds the database and the Movies folder with files
 * timestamped in the past, which the two Pro gates read: nine saved videos still allow a new
 * exercise but ten do not, and a four-day-old video can't be shared while a two-day-old one can,
 * until Utility.setValidSubScription is set. next and click idle the main looper first, so starts
 * posted by the screens are seen.
 */
package de.melladex.moveapp.activities.videouebung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import de.melladex.moveapp.DBData;
import de.melladex.moveapp.FileProviderRoots;
import de.melladex.moveapp.R;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.activities.SettingActivity;
import de.melladex.moveapp.objects.UserExerciseVideo;

/** Mirror video exercises and my videos, with the Pro gates they rest on. */
@RunWith(RobolectricTestRunner.class)
public class VideouebungTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device: a back and a front camera, the back one's 480p profile in the given format. */
    private static void device(int fileFormat) {
        // Back camera under id 0, front camera under id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Only camera 0 gets a 480P profile of 720×480; the file format is the single value the
        // tests vary.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_480P, fileFormat, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
                MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        // MPEG_4 by default; the last test resets the profiles and uses THREE_GPP.
        device(MediaRecorder.OutputFormat.MPEG_4);
        // Granted up front so no screen waits on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Intent next(Activity activity) {
        // Runs posted work first, so an activity started from a posted task is seen; null if none
        // was started.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(int button) {
        // Taps a button of the latest dialog and runs what it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private VideouebungenActivity videouebungen() {
        // Reaches the video exercises through the main menu and checks the menu row started that
        // class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lay_videouebungen).performClick();
        Intent intent = next(main);
        assertEquals(VideouebungenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideouebungenActivity.class, intent).setup().get();
    }

    /** Taps an exercise row; gives the intent it starts, or null. */
    private static Intent tapExercise(VideouebungenActivity list, int row) {
        // Clicks a row and returns the intent it started, or null if it showed a dialog instead.
        ListView listView = list.findViewById(R.id.lvspiegeluebungen);
        shadowOf(listView).performItemClick(row);
        return next(list);
    }

    /** Starts the exercise screen; the surface comes up as on the device. */
    private static SpiegleuebungActivity exercise(Intent intent) {
        // The fake holder's callbacks are fired by hand: surfaceCreated, then a change to 720×480,
        // the profile's size.
        SpiegleuebungActivity activity = Robolectric.buildActivity(SpiegleuebungActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 720, 480);
        return activity;
    }

    private static ShadowVideoView video(SpiegleuebungActivity activity) {
        return Shadow.extract(activity.findViewById(R.id.videoView));
    }

    private static String played(SpiegleuebungActivity activity) {
        // Only the file name of the playing clip's URI is compared.
        return new File(video(activity).getVideoURIString()).getName();
    }

    private static void videoEnds(SpiegleuebungActivity activity) {
        // Calls the completion listener directly, with null for the player, as if the current clip
        // ended.
        video(activity).getOnCompletionListener().onCompletion(null);
    }

    private File movies() {
        // The app's external Movies folder, where recordings and seeded files live.
        return app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Writes count 64-byte files named uv<timestamp>_<i>.mp4 into Movies and a row per file with a
     * timestamp secondsAgo seconds in the past; 4 * 24 * 3600 = 345600 makes a four-day-old video.
     */
    private void saved(int count, long secondsAgo) throws Exception {
        for (int i = 0; i < count; i++) {
            long ts = System.currentTimeMillis() / 1000 - secondsAgo;
            // The index keeps names apart when several files share a second.
            File file = new File(movies(), "uv" + ts + "_" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
            new DBData(app).insertUserVideo("Lächeln", ts, file.getName());
        }
    }

    @Test
    public void exerciseRecordsWhileVideosPlayAndSaves() throws Exception {
        VideouebungenActivity list = videouebungen();
        ListView listView = list.findViewById(R.id.lvspiegeluebungen);
        // Three exercises in the list.
        assertEquals(3, listView.getAdapter().getCount());
        Intent intent = tapExercise(list, 0);
        // Row 0 names an end video in its intent.
        assertEquals("spiegel_ende", intent.getStringExtra("endVideo"));

        SpiegleuebungActivity activity = exercise(intent);
        // CAMERA_FACING_FRONT is 1 and the front camera was registered under id 1, so this shows
        // the front camera was opened.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals("Lächeln", activity.getActionBar().getTitle());
        // The start clip plays first.
        assertEquals("spiegel_start.mp4", played(activity));
        Button record = activity.findViewById(R.id.btn_reccord);
        // A tap while the start clip plays leaves the label at Aufnahme.
        record.performClick();
        assertEquals("Aufnahme", record.getText().toString());
        videoEnds(activity);
        // Once the start clip has ended, a tap turns the label to Stop and the main clip plays.
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        assertEquals("spiegel_laecheln.mp4", played(activity));
        // The main clip's end switches to the end video named in the intent.
        videoEnds(activity);
        assertEquals("spiegel_ende.mp4", played(activity));
        // This tap ends the take and saves it.
        record.performClick();

        // Exactly one row, for this exercise, whose file exists in Movies.
        ArrayList<UserExerciseVideo> videos = new DBData(app).getAllUserExerciseVideos();
        assertEquals(1, videos.size());
        assertEquals("Lächeln", videos.get(0).exercisename);
        assertTrue(new File(movies(), videos.get(0).videofilename).isFile());
        // A completion dialog whose positive button closes the screen.
        assertEquals("Übung abgeschlossen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myVideosListPlayAndSend() throws Exception {
        // One video a minute old, well inside the age gate.
        saved(1, 60);
        UserExerciseVideo video = new DBData(app).getAllUserExerciseVideos().get(0);
        VideouebungenActivity list = videouebungen();
        // This row opens the list of saved videos.
        list.findViewById(R.id.iv_isispeechrowbg).performClick();
        UserVideosActivity mine = Robolectric.buildActivity(UserVideosActivity.class, next(list)).setup().get();
        ListView listView = mine.findViewById(R.id.videoListView);
        // Runs posted work before the first row is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Lächeln", ((TextView) listView.getChildAt(0).findViewById(R.id.meditext)).getText().toString());

        // The positive button plays the video from its path in Movies.
        shadowOf(listView).performItemClick(0);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent play = next(mine);
        UserVideoPlayer player = Robolectric.buildActivity(UserVideoPlayer.class, play).setup().get();
        ShadowVideoView view = Shadow.extract(player.findViewById(R.id.videoplayerview));
        assertEquals(new File(movies(), video.videofilename).getPath(), view.getVideoURIString());

        // The neutral button shares: a chooser wrapping an ACTION_SEND intent in EXTRA_INTENT.
        shadowOf(listView).performItemClick(0);
        click(AlertDialog.BUTTON_NEUTRAL);
        Intent send = next(mine).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the expected file-provider authority, its path ending in the
        // Movies file.
        assertEquals("com.android.billingclient.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Movies/" + video.videofilename));
        assertEquals("MoveApp Spiegelübung", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void tenSavedVideosNeedPro() throws Exception {
        // Nine saved videos still let an exercise start.
        saved(9, 60);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lay_videouebungen).performClick();
        ActivityController<VideouebungenActivity> controller = Robolectric.buildActivity(VideouebungenActivity.class, next(main)).setup();
        VideouebungenActivity list = controller.get();
        assertEquals(SpiegleuebungActivity.class.getName(), tapExercise(list, 1).getComponent().getClassName());

        saved(1, 60);
        // The tenth video is added while the screen is open, then the screen is paused and resumed
        // before the next tap.
        controller.pause().resume();
        // With ten saved, the tap starts nothing and shows a dialog instead.
        assertNull(tapExercise(list, 1));
        click(AlertDialog.BUTTON_POSITIVE);
        // Its positive button leads to the settings screen.
        assertEquals(SettingActivity.class.getName(), next(list).getComponent().getClassName());

        // With a subscription the same row starts the exercise again.
        Utility.setValidSubScription(app, true);
        assertEquals(SpiegleuebungActivity.class.getName(), tapExercise(list, 1).getComponent().getClassName());
    }

    @Test
    public void sendingOlderThanThreeDaysNeedsPro() throws Exception {
        // One video four days old and one two days old.
        saved(1, 4 * 24 * 3600);
        saved(1, 2 * 24 * 3600);
        UserVideosActivity mine = Robolectric.buildActivity(UserVideosActivity.class).setup().get();
        ListView listView = mine.findViewById(R.id.videoListView);

        // Row 0 gets a dialog instead of a share, and its positive button leads to settings.
        shadowOf(listView).performItemClick(0);
        click(AlertDialog.BUTTON_NEUTRAL);
        assertNull(next(mine));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingActivity.class.getName(), next(mine).getComponent().getClassName());

        // Row 1 goes straight to the share chooser.
        shadowOf(listView).performItemClick(1);
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CHOOSER, next(mine).getAction());

        // With a subscription the four-day-old video can be shared too.
        Utility.setValidSubScription(app, true);
        shadowOf(listView).performItemClick(0);
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CHOOSER, next(mine).getAction());
    }

    @Test
    public void exerciseWithoutEndVideoStopsAfterMainVideo() throws Exception {
        // Removes the MPEG_4 profile from setUp before adding the THREE_GPP one.
        ShadowCamcorderProfile.reset();
        device(MediaRecorder.OutputFormat.THREE_GPP);
        Intent intent = tapExercise(videouebungen(), 2);
        // An empty endVideo means row 2 has no end video.
        assertEquals("", intent.getStringExtra("endVideo"));
        SpiegleuebungActivity activity = exercise(intent);
        Button record = activity.findViewById(R.id.btn_reccord);
        // After the start clip ends, two taps save no row.
        videoEnds(activity);
        record.performClick();
        record.performClick();
        assertEquals(0, new DBData(app).getUserExerciseVideoCount());
        // When the main clip ends the same clip stays, since there is no end video to switch to.
        videoEnds(activity);
        assertEquals("spiegel_wangen.mp4", played(activity));
        // This tap saves; the .3gp suffix follows the profile's THREE_GPP format.
        record.performClick();

        String file = new DBData(app).getAllUserExerciseVideos().get(0).videofilename;
        assertTrue(file.endsWith(".3gp"));
        assertTrue(new File(movies(), file).isFile());
    }
}
