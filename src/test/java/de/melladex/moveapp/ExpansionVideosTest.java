/*
 * Tests how videos are taken from the expansion file in the OBB folder. The settings load button
 * copies the entries it finds into the app's files dir and reports how many remain, while the
 * content provider streams entries straight from the file. Each test mounts external storage,
 * writes a sparse file whose tail is a small zip, and deletes the file afterwards. DBData's
 * pending list counts the videos still to load, and a file of the wrong size counts as absent.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.melladex.moveapp.activities.SettingActivity;
import de.melladex.moveapp.provider.ZipFileContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Videos from the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionVideosTest {

    /**
     * File size the tests expect the app to accept; the last test shows that a file one byte
     * shorter is treated as absent.
     */
    static final long EXPANSION_SIZE = 282704721L;
    /**
     * CLIP and INTRO are written into the zip. MIRROR is a video that the pending list names but
     * the zip lacks.
     */
    static final String CLIP = "clip_1_1_hantelschwingen.mp4", INTRO = "intro_ebersbach.mp4", MIRROR = "spiegel_start.mp4";

    final Context app = RuntimeEnvironment.getApplication();
    File obb;

    /** The host has no external volume, so no OBB folder, until the test mounts one. */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Main expansion file name for version code 1 of this package. The update test keeps this
        // name while raising the installed version code.
        obb = new File(app.getObbDir(), "main.1.de.melladex.moveapp.obb");
    }

    /** A sparse file of the given size that ends in a zip holding CLIP and INTRO. */
    void writeExpansionFile(long size) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{CLIP, INTRO}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("video " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        // setLength brings the file to its full size without writing the leading bytes. The zip
        // then fills the last bytes of the file, where a zip reader looks for the central
        // directory.
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(size - bytes.size());
            file.seek(size - bytes.size());
            file.write(bytes.toByteArray());
        }
    }

    @After
    public void deleteExpansionFile() {
        obb.delete();
    }

    List<String> pending() throws Exception {
        // Names of the videos that DBData still lists as not loaded: 27 before any load.
        return new DBData(app).unloadMedifiles();
    }

    /** Opens the settings from the main menu and taps the load button; the task runs to its end. */
    void loadVideos() {
        // Runs the AsyncTask work inline on the calling thread so the load finishes inside the
        // click. Idling the main looper afterwards shows its toast or dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingActivity settings = SettingsTest.openSettings().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.unloadVideosLy).getVisibility());
        settings.findViewById(R.id.bt_loadMediaFiles).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadButtonCopiesTheVideosOfTheExpansionFile() throws Exception {
        // Two zip entries are loaded out of 27 pending videos, leaving 25, which the toast
        // reports.
        assertEquals(27, pending().size());
        writeExpansionFile(EXPANSION_SIZE);
        loadVideos();
        assertEquals("2 Videos geladen, 25 fehlen noch.", ShadowToast.getTextOfLatestToast());
        List<String> left = pending();
        assertEquals(25, left.size());
        assertFalse(left.contains(CLIP) || left.contains(INTRO));
        assertEquals("video " + CLIP, new String(Files.readAllBytes(new File(app.getFilesDir(), CLIP).toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(app.getFilesDir(), INTRO).isFile());
        // a named video the expansion file lacks stays pending
        assertTrue(left.contains(MIRROR));
        assertFalse(new File(app.getFilesDir(), MIRROR).exists());
    }

    @Test
    public void providerServesTheEntriesOfTheExpansionFile() throws Exception {
        writeExpansionFile(EXPANSION_SIZE);
        // left open: closing a descriptor needs java.io opened to Robolectric, which this build does not do
        InputStream in = app.getContentResolver().openInputStream(ZipFileContentProvider.buildUri(INTRO));
        assertEquals("video " + INTRO, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        // A name that the zip lacks must fail with FileNotFoundException rather than return a
        // stream.
        try {
            app.getContentResolver().openInputStream(ZipFileContentProvider.buildUri(MIRROR));
            throw new AssertionError("served an entry the file lacks");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void anUpdateWithoutANewExpansionFileKeepsTheFileOfItsVersion() throws Exception {
        // Raises the installed version code to 2 while the only file is named for version 1. Both
        // the provider and the load must still find that file.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        writeExpansionFile(EXPANSION_SIZE);
        InputStream in = app.getContentResolver().openInputStream(ZipFileContentProvider.buildUri(INTRO));
        assertEquals("video " + INTRO, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        loadVideos();
        assertEquals("2 Videos geladen, 25 fehlen noch.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpansionFileOfAnotherSizeCountsAsAbsent() throws Exception {
        // The file is one byte short: its zip is intact, but the file is rejected. The error
        // dialog shows, all 27 videos stay pending and nothing is copied.
        writeExpansionFile(EXPANSION_SIZE - 1);
        assertFalse(Application.get().isExpansionFileContentAvailable(CLIP));
        loadVideos();
        assertEquals(app.getString(R.string.dialog_error_expansion_file_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(27, pending().size());
        assertFalse(new File(app.getFilesDir(), CLIP).exists());
    }
}
