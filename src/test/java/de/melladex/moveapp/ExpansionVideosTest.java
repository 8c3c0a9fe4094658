package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.melladex.moveapp.provider.ZipFileContentProvider;
import de.melladex.moveapp.tasks.TaskDownloadVideos;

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

/** J18: videos from the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionVideosTest {

    static final long EXPANSION_SIZE = 282704721L;
    static final String CLIP = "clip_1_1_hantelschwingen.mp4", INTRO = "intro_ebersbach.mp4", MIRROR = "spiegel_start.mp4";

    final Context app = RuntimeEnvironment.getApplication();
    File obb;

    /** The host has no external volume, so no OBB folder, until the test mounts one. */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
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
        return new DBData(app).unloadMedifiles();
    }

    void loadVideos(Activity activity) throws Exception {
        AsyncTask<Void, Void, Integer> task = new TaskDownloadVideos(activity).execute();
        task.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadButtonCopiesTheVideosOfTheExpansionFile() throws Exception {
        assertEquals(27, pending().size());
        writeExpansionFile(EXPANSION_SIZE);
        loadVideos(Robolectric.setupActivity(Activity.class));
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
        try {
            app.getContentResolver().openInputStream(ZipFileContentProvider.buildUri(MIRROR));
            throw new AssertionError("served an entry the file lacks");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void anExpansionFileOfAnotherSizeCountsAsAbsent() throws Exception {
        writeExpansionFile(EXPANSION_SIZE - 1);
        assertFalse(Application.get().isExpansionFileContentAvailable(CLIP));
        loadVideos(Robolectric.setupActivity(Activity.class));
        assertEquals(27, pending().size());
        assertFalse(new File(app.getFilesDir(), CLIP).exists());
    }
}
