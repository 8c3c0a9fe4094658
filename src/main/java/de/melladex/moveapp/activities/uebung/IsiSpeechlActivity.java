/*
 * Entry screen of the speech project with two images: one opens the information screen and the
 * other the exercise. onCreate checks the microphone and storage permissions by API level and
 * either requests them or, when the platform asks for a rationale, shows an alert that leads to
 * the app's system settings. The results in onRequestPermissionsResult, and the rationale case,
 * set showPermissionAlert. A tap on the start image reads that flag and either shows the alert
 * again or opens the exercise.
 */
package de.melladex.moveapp.activities.uebung;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;

public class IsiSpeechlActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request code used from Android 11 on and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Request code used below Android 11 and matched in the other branch of
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 812;
    /**
     * True after a denial or a rationale case; the start image then shows the alert instead of
     * opening the exercise while permissions are still missing.
     */
    boolean showPermissionAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isispeech_activty);

        ImageView info = findViewById(R.id.iv_isispeechrowbg);
        info.setOnClickListener(this);
        ImageView start = findViewById(R.id.iv_isispeechrowbg2);
        start.setOnClickListener(this);
        getActionBar().setTitle("ISi Speech Projekt");

        // From Android 11 the check covers RECORD_AUDIO and READ_EXTERNAL_STORAGE. Older versions
        // gate on WRITE_EXTERNAL_STORAGE and RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // Only WRITE_EXTERNAL_STORAGE is checked for a rationale. When one is due, the
                // alert replaces the request and the flag keeps it coming back on start taps.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    System.out.println("*+* shouldShowRequestPermissionRationale");
                    showPermissionAlert();
                    showPermissionAlert = true;

                } else {
                    System.out.println("*+* shouldShowRequestPermissionRationale else");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

                }
            } else {
                // Permission has already been granted
                System.out.println("*+* Permission has already been granted");

            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first image opens the information screen and the second opens the exercise.
        if (id == R.id.iv_isispeechrowbg) {
            Intent intent = new Intent(this, ISiSpeechInfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_isispeechrowbg2) {
            // Permissions granted meanwhile in the system settings clear the alert.
            if (showPermissionAlert && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                showPermissionAlert();
            else {
                Intent intent = new Intent(this, ISiSpeechExerciseActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The ternary keeps the log from reading index 0 of an empty array.
        System.out.println("*+*: " + (permissions.length > 0 ? permissions[0] : "") + requestCode);
        // From Android 11 only grantResults[0], RECORD_AUDIO, decides; below, both
        // WRITE_EXTERNAL_STORAGE and RECORD_AUDIO must be granted. An empty result, as from an
        // interrupted request, counts as denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Results for any other request code fall through the switch and leave the flag
            // unchanged.
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("*+* permission was granted, yay! ");
                        showPermissionAlert = false;
                    } else {
                        // permission denied: show the alert on the next start attempt
                        System.out.println("*+* permission denied, boo! Disable the");
                        if (grantResults.length > 0) System.out.println("*+* grantResults.length > 0");
                        else System.out.println("*+* ! grantResults.length > 0");
                        showPermissionAlert = true;
                    }
                }
            }
        } else {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                    // The length must be above 1 before grantResults[1] is read; the order follows
                    // the request array, storage first and then microphone.
                    if (grantResults.length > 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("*+* permission was granted, yay! ");
                        showPermissionAlert = false;
                    } else {
                        // permission denied: show the alert on the next start attempt
                        System.out.println("*+* permission denied, boo! Disable the");
                        if (grantResults.length > 0) System.out.println("*+* grantResults.length > 0");
                        else System.out.println("*+* ! grantResults.length > 0");
                        showPermissionAlert = true;
                    }
                }
            }
        }
    }

    /**
     * The alert does not request permissions itself: the positive button opens the app's system
     * details page, where the user can grant them, and the negative button or a cancel only closes
     * the dialog.
     */
    private void showPermissionAlert() {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
        a_builder.setTitle("Um diese Funktion nutzen zu können benötigt MoveApp die Berechtigung auf ihr Mikrofon zuzugreifen und Daten zu speichern.")
                .setMessage("Zugriff jetzt erlauben?")
                .setCancelable(true)
                .setPositiveButton("Jetzt erlauben",
                        (dialog, id) -> {

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI with this app's package name selects this app's page
                            // in the settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.cancel();
                        })
                .setNegativeButton("Jetzt Nicht", (dialog, id) -> dialog.cancel());
        AlertDialog alert = a_builder.create();
        alert.show();

    }
}
