package de.melladex.moveapp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Shared helpers: the stored Pro flag that the paid features read, video playback from the
 * app's files and bitmap scaling.
 */
public class Utility {

    private static final String PREFS_FILE = "UserDataPrefsFile";
    private static final String PREF_PRO_VALID = "ProVersionIsValid";

    public Utility() {
    }

    /** The Pro version's state as the last purchase result stored it; unpaid until then. */
    public static boolean getSubscriptionIsValid(Context context) {
        return context.getSharedPreferences(PREFS_FILE, 0).getBoolean(PREF_PRO_VALID, false);
    }

    public static void setValidSubScription(Context context, boolean valid) {
        context.getSharedPreferences(PREFS_FILE, 0).edit().putBoolean(PREF_PRO_VALID, valid).commit();
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** Plays the file at path in the VideoView with the controller, or says that it is missing. */
    public static void playVideoTMP(Context context, VideoView videoView, MediaController mediaController, String path) {
        if (!new File(path).isFile()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_error_title)
                    .setMessage(R.string.dialog_error_video_not_found)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show();
            return;
        }
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        videoView.requestFocus();
        videoView.start();
    }
}
