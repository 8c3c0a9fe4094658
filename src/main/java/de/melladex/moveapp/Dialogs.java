package de.melladex.moveapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's plain alert dialogs: a message with one OK button, and a question with cancel and OK.
 */
public class Dialogs {

    public static void showOkDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, okListener)
                .show();
    }

    /** listeners[0] answers the cancel button, listeners[1] the OK button. */
    public static void showOkCancelDialog(Activity activity, String title, String message, DialogInterface.OnClickListener[] listeners) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.btn_cancel, listeners[0])
                .setPositiveButton(R.string.btn_ok, listeners[1])
                .show();
    }
}
