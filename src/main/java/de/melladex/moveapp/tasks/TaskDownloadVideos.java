/*
 * doInBackground runs on a worker. It reads the pending names from DBData, copies each one the
 * expansion file holds, deletes its row after a good copy and counts it, then stores the number
 * still pending. onPostExecute runs on the UI thread with that count. It hides the row when
 * nothing is pending and shows either an error dialog or a summary toast. AsyncTask makes fields
 * set in doInBackground visible in onPostExecute, which is how pending gets from one to the other.
 */
package de.melladex.moveapp.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import de.melladex.moveapp.Application;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the videos still listed in table unloadVideos out of the expansion file into the app's
 * files folder, where the players read them, and takes each copied one off the list. A video the
 * expansion file lacks stays listed. Afterwards the settings' load row goes when the list is empty.
 */
public class TaskDownloadVideos extends AsyncTask<Void, Void, Integer> {
    final Activity activity;
    /**
     * The number of names still listed after the loop.
     */
    int pending;

    public TaskDownloadVideos(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int loaded = 0;
        try {
            DBData dbd = new DBData(activity);
            int version = Application.get().getExpansionFileVersion();
            for (String filename : dbd.unloadMedifiles()) {
                // Only entries the expansion file reports as present are copied; a missing one
                // stays listed and is not counted in loaded. The zip is opened again for each file
                // because copy closes it in its finally block.
                if (Application.get().isExpansionFileContentAvailable(filename)
                        && copy(APKExpansionSupport.getAPKExpansionZipFile(activity, version, version), filename)) {
                    // The row is deleted only after copy returned true, so a failed copy leaves
                    // the name pending for a later run.
                    dbd.deleteFromUnloadVideos(filename);
                    loaded++;
                }
            }
            pending = dbd.unloadVideoCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loaded;
    }

    /** Writes the entry to getFilesDir()/filename; a broken copy is removed. */
    private boolean copy(ZipResourceFile zip, String filename) throws IOException {
        File target = new File(activity.getFilesDir(), filename);
        // FileOutputStream truncates any partial file left earlier under the same name.
        try (InputStream in = zip.getInputStream(filename); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            // Each read returns at most 65536 bytes and returns -1 at the end of the entry, which
            // stops the loop.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial target is deleted so that no truncated video is left for the players.
            // Returning false keeps the name listed.
            target.delete();
            return false;
        } finally {
            zip.close();
        }
    }

    @Override
    protected void onPostExecute(Integer loaded) {
        // The task can outlive its activity, so it returns early rather than touch views or show a
        // dialog on a window that is going away.
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        if (pending == 0) {
            View row = activity.findViewById(R.id.unloadVideosLy);
            if (row != null)
                row.setVisibility(View.GONE);
        }
        // A missing expansion file takes precedence over the toast. Otherwise videos_loaded gets
        // the copied count and then the pending count; for example, 5 and 0 after a full load.
        if (!Application.get().expansionFilesAvailable()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(R.string.dialog_error_expansion_file_not_found)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.videos_loaded, loaded, pending), Toast.LENGTH_LONG).show();
        }
    }
}
