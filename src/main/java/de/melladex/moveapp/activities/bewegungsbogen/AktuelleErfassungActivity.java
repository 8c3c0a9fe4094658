/*
 * Records one hour of a movement diary: a movement score from -3 to 3, a tremor level from 0 to 2,
 * a sleep flag, a free-text comment and an optional short video. All of these are held in one
 * MoveEntry until the save button writes it through DBData. onCreate fills the entry from intent
 * extras, or from the current date and hour when none are given, and loads that hour's medications
 * and the stored row uid. setStartLayouts then paints the buttons, and the click handlers change
 * the entry and repaint; sleep mode blocks score, tremor and video input. A camera capture goes to
 * a temporary file whose path, kept in mCurrentVideoPath across recreation, is copied to a fixed
 * per-hour name in onActivityResult.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.objects.MoveEntry;
import de.melladex.moveapp.objects.UserMedi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The public handlers taking one View (onSleepSegClick, onMoveSegClick, onTremorSegClick,
 * onSaveClick, onCommentClick, onVideoClick) are not called from Java here. Their public void
 * (View) signature is the form Android requires for onClick attributes in layout XML, so renaming
 * one breaks that binding.
 */
public class AktuelleErfassungActivity extends BaseActionBarActivity {

    /**
     * Ordered from most stiff to most excess, so the highlighted index is always moveValue + 3;
     * for example, -1 maps to index 2 and 3 maps to index 6.
     */
    private Button[] moveSegBtns;
    /**
     * Index equals tremorValue: 0 for none, 1 and 2 for the two wave levels.
     */
    private Button[] tremorSegBtns;
    private ImageView tremorIV;
    private Button sleepon;
    private Button sleepoff;
    private Button videoBtn;
    private Button commentBtn;
    /**
     * The entry being edited; every click handler writes into it and only onSaveClick persists it,
     * except video deletion, which updates the database row at once through its uid.
     */
    private MoveEntry currententry;
    private TextView medisTextView;
    /**
     * True only when the entry's date and hour both equal the device's current date and hour; new
     * videos may be recorded only then.
     */
    boolean actualHour = false;
    /**
     * Request code for the combined camera and microphone request, and the only code
     * onRequestPermissionsResult reacts to.
     */
    private static final int MY_PERMISSIONS_REQUEST = 811;
    /**
     * Set to true when the camera/microphone request is denied and back to false when it is
     * granted.
     */
    boolean showPermissionAlert = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aktuelleerfassung_activity);
        // A camera capture may come back to a recreated screen, which needs the file it wrote.
        if (savedInstanceState != null)
            mCurrentVideoPath = savedInstanceState.getString("mCurrentVideoPath");
        // These two values feed only the title; the same extras are read again below for the entry
        // itself. Without Datestring the screen opens for the present date and hour, and any HOUR
        // extra is ignored.
        String _dateStr = getIntent().getStringExtra("Datestring");
        int _hour = getIntent().getIntExtra("HOUR", 0);
        if (_dateStr == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            _dateStr = sdf.format(new Date());
            _hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }


        // For example, hour 14 gives "… 14-15 Uhr" and hour 23 gives "… 23-24 Uhr".
        getActionBar().setTitle(_dateStr + " " + _hour + "-" + (_hour + 1) + " Uhr");

        currententry = new MoveEntry();
        // Absent extras fall back to 0 or null, so a fresh entry starts awake, with movement 0, no
        // tremor and no video.
        currententry.sleep = getIntent().getIntExtra("SleepValue", 0);
        currententry.dateString = getIntent().getStringExtra("Datestring");
        currententry.entryHour = getIntent().getIntExtra("HOUR", 0);
        currententry.commentString = getIntent().getStringExtra("commentString");
        currententry.tremorValue = getIntent().getIntExtra("TremorValue", 0);
        currententry.moveValue = getIntent().getIntExtra("MoveValue", 0);
        currententry.hasvideo = getIntent().getIntExtra("HasVideo", 0);


        // An empty string gives the comment dialog a non-null starting text.
        if (currententry.commentString == null) {
            currententry.commentString = "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // Same fallback as the title: an entry without a date is for the current hour, taken from
        // _hour computed above.
        if (currententry.dateString == null) {
            currententry.dateString = sdf.format(new Date());
            currententry.entryHour = _hour;
        }
        Calendar cal_now = Calendar.getInstance();

        // Both parts must match, so the same clock hour on another day leaves actualHour false.
        if (currententry.dateString.equals(sdf.format(cal_now.getTime())) && currententry.entryHour == cal_now.get(Calendar.HOUR_OF_DAY)) {
            actualHour = true;
            System.out.println("ACTUAL HOUR = TRUE");
        }

        DBData dbdata = null;
        try {
            dbdata = new DBData(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Medications for this hour and date; they are only displayed, never edited here.
        currententry.medisForHour = dbdata.getMedisForHour(currententry.entryHour,currententry.dateString);
        // No caller passes the row's uid, which deleting or losing the video needs to clear its mark.
        currententry.uid = dbdata.getCurrentEntry(currententry.dateString, currententry.entryHour).uid;

        // The order of these lookups fixes the indices that setSegBtnBG and the moveValue switches
        // rely on.
        moveSegBtns = new Button[7];
        moveSegBtns[0] = findViewById(R.id.moveSeg_steif3);
        moveSegBtns[1] = findViewById(R.id.moveSeg_steif2);
        moveSegBtns[2] = findViewById(R.id.moveSeg_steif1);
        moveSegBtns[3] = findViewById(R.id.moveSeg_ok);
        moveSegBtns[4] = findViewById(R.id.moveSeg_ueber1);
        moveSegBtns[5] = findViewById(R.id.moveSeg_ueber2);
        moveSegBtns[6] = findViewById(R.id.moveSeg_ueber3);

        tremorSegBtns = new Button[3];
        tremorSegBtns[0] = findViewById(R.id.moveSeg_tremor0);
        tremorSegBtns[1] = findViewById(R.id.moveSeg_tremor1);
        tremorSegBtns[2] = findViewById(R.id.moveSeg_tremor2);
        tremorIV = findViewById(R.id.tremorImageview);

        sleepoff = findViewById(R.id.moveSeg_sleepNo);
        sleepon = findViewById(R.id.moveSeg_sleepYes);

        videoBtn = findViewById(R.id.bt_video);
        commentBtn = findViewById(R.id.bt_comment);

        medisTextView = findViewById(R.id.medis);

        // Lets a long medication list scroll inside the TextView instead of being cut off.
        medisTextView.setMovementMethod(new ScrollingMovementMethod());

        // Must run after every view above is looked up, because it paints them and may dim them.
        setStartLayouts();

        // On Android 11 and later, storage access is asked with request code 1.
        // onRequestPermissionsResult's switch only matches MY_PERMISSIONS_REQUEST, so this result
        // gets no handling there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (ContextCompat.checkSelfPermission(AktuelleErfassungActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AktuelleErfassungActivity.this, new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE}, 1);
            }
        }
        // Camera and microphone are requested together when either is missing; onVideoClick asks
        // again if they are still absent.
        if (ContextCompat.checkSelfPermission(AktuelleErfassungActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(AktuelleErfassungActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("*+* Permission has already been granted");
        } else {
            ActivityCompat.requestPermissions(AktuelleErfassungActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Paints the initial state from currententry without changing any of its values.
     */
    private void setStartLayouts() {
        // Each medication becomes one line: its time, then "Uhr:", then name, description, unit
        // and amount separated by spaces.
        String medistr = "";
        for (int i = 0; i < currententry.medisForHour.size(); i++) {
            UserMedi medi = currententry.medisForHour.get(i);
            medistr += medi.timestring + " Uhr: " + medi.medname + " " + medi.meddescription + " " + medi.unit + " " + medi.amount + "\n";
        }
        medisTextView.setText(medistr);

        // Values outside -3..3 match no case, which leaves every movement button in its layout
        // default.
        switch (currententry.moveValue) {
            case -3:
                setSegBtnBG(moveSegBtns, 0, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_steif3), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_movesteif3), getResources().getColor(R.color.move_steif3));
                break;
            case -2:
                setSegBtnBG(moveSegBtns, 1, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_steif2), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_movesteif2), getResources().getColor(R.color.move_steif2));
                break;
            case -1:
                setSegBtnBG(moveSegBtns, 2, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_steif1), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_movesteif1), getResources().getColor(R.color.move_steif1));
                break;
            case 0:
                setSegBtnBG(moveSegBtns, 3, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_moveok), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveok), getResources().getColor(R.color.move_ok));
                break;
            case 1:
                setSegBtnBG(moveSegBtns, 4, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_ueber1), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveueber1), getResources().getColor(R.color.move_ueber1));
                break;
            case 2:
                setSegBtnBG(moveSegBtns, 5, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_ueber2), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveueber2), getResources().getColor(R.color.move_ueber2));
                break;
            case 3:
                setSegBtnBG(moveSegBtns, 6, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_ueber3), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveueber3), getResources().getColor(R.color.move_ueber3));
                break;
        }

        // Value 0 hides the wave image, while 1 and 2 show wave1 or wave2. Values outside 0..2
        // leave the tremor row unpainted.
        switch (currententry.tremorValue) {
            case 0:
                tremorIV.setVisibility(View.INVISIBLE);
                setSegBtnBG(tremorSegBtns, 0, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor), getResources().getColor(R.color.bg_color));
                break;
            case 1:
                tremorIV.setVisibility(View.VISIBLE);
                tremorIV.setBackgroundResource(R.drawable.wave1);
                setSegBtnBG(tremorSegBtns, 1, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor), getResources().getColor(R.color.bg_color));
                break;
            case 2:
                tremorIV.setVisibility(View.VISIBLE);
                tremorIV.setBackgroundResource(R.drawable.wave2);
                setSegBtnBG(tremorSegBtns, 2, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor), getResources().getColor(R.color.bg_color));
                break;
        }
        System.out.println("*** SLEEPVALUE start " + currententry.sleep);
        // Any nonzero sleep value counts as asleep and dims the input controls to 20% opacity.
        if (currententry.sleep == 0) {//active
            setViewSelectedBg(sleepoff);
            setViewUnSelectedBg(sleepon);
        } else {
            setViewSelectedBg(sleepon);
            setViewUnSelectedBg(sleepoff);
            alphaToLayouts(0.2f);
        }
    }

    /**
     * Switching sleep on or off keeps the stored movement and tremor values. Only opacity and the
     * sleep flag change, and the flag is what the other handlers check.
     */
    public void onSleepSegClick(View sender) {

        int id = sender.getId();
        if (id == R.id.moveSeg_sleepNo) {//active
            currententry.sleep = 0;
            setViewSelectedBg(sleepoff);
            setViewUnSelectedBg(sleepon);
            alphaToLayouts(1f);
        } else if (id == R.id.moveSeg_sleepYes) {
            currententry.sleep = 1;
            setViewSelectedBg(sleepon);
            setViewUnSelectedBg(sleepoff);
            alphaToLayouts(0.2f);
        }
    }

    /**
     * Ignored while asleep. Each button sets moveValue and highlights index moveValue + 3 in its
     * own colour; for example, moveSeg_steif1 sets -1 and highlights index 2 with the steif1
     * drawables.
     */
    public void onMoveSegClick(View sender) {
        if (currententry.sleep == 1) return;
        int id = sender.getId();
        if (id == R.id.moveSeg_steif3) {//Bewegungssteifigkeit
            currententry.moveValue = -3;
            setSegBtnBG(moveSegBtns, 0, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_steif3), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_movesteif3), getResources().getColor(R.color.move_steif3));
        } else if (id == R.id.moveSeg_steif2) {//Bewegungssteifigkeit
            currententry.moveValue = -2;
            setSegBtnBG(moveSegBtns, 1, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_steif2), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_movesteif2), getResources().getColor(R.color.move_steif2));
        } else if (id == R.id.moveSeg_steif1) {//Bewegungssteifigkeit
            currententry.moveValue = -1;
            setSegBtnBG(moveSegBtns, 2, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_steif1), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_movesteif1), getResources().getColor(R.color.move_steif1));
        } else if (id == R.id.moveSeg_ok) {//OK
            currententry.moveValue = 0;
            setSegBtnBG(moveSegBtns, 3, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_moveok), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveok), getResources().getColor(R.color.move_ok));
        } else if (id == R.id.moveSeg_ueber1) {//Bewegungsüberschuß
            currententry.moveValue = 1;
            setSegBtnBG(moveSegBtns, 4, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_ueber1), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveueber1), getResources().getColor(R.color.move_ueber1));
        } else if (id == R.id.moveSeg_ueber2) {//Bewegungsüberschuß
            currententry.moveValue = 2;
            setSegBtnBG(moveSegBtns, 5, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_ueber2), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveueber2), getResources().getColor(R.color.move_ueber2));
        } else if (id == R.id.moveSeg_ueber3) {//Bewegungsüberschuß
            currententry.moveValue = 3;
            setSegBtnBG(moveSegBtns, 6, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_ueber3), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_moveueber3), getResources().getColor(R.color.move_ueber3));
        }
    }

    /**
     * Ignored while asleep. Sets tremorValue to the button's index and shows the matching wave
     * image, hiding it for 0. All three buttons share the same background-colour drawables.
     */
    public void onTremorSegClick(View sender) {
        if (currententry.sleep == 1) return;
        int id = sender.getId();
        if (id == R.id.moveSeg_tremor0) {
            tremorIV.setVisibility(View.INVISIBLE);
            currententry.tremorValue = 0;
            setSegBtnBG(tremorSegBtns, 0, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor), getResources().getColor(R.color.bg_color));
        } else if (id == R.id.moveSeg_tremor1) {
            tremorIV.setVisibility(View.VISIBLE);
            tremorIV.setBackgroundResource(R.drawable.wave1);
            currententry.tremorValue = 1;
            setSegBtnBG(tremorSegBtns, 1, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor), getResources().getColor(R.color.bg_color));
        } else if (id == R.id.moveSeg_tremor2) {
            tremorIV.setVisibility(View.VISIBLE);
            tremorIV.setBackgroundResource(R.drawable.wave2);
            currententry.tremorValue = 2;
            setSegBtnBG(tremorSegBtns, 2, ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor), ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor), getResources().getColor(R.color.bg_color));
        }
    }

    /**
     * Writes the whole entry. The screen closes only if DBData could be opened; on an IOException
     * the user stays on the screen and the entry is not saved.
     */
    public void onSaveClick(View sender) {

        try {
            new DBData(this).insertMoveEntry(currententry);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Comment edits go only into currententry. Cancel keeps the previous text, and nothing reaches
     * the database until onSaveClick.
     */
    public void onCommentClick(View sender) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Kommentar");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(currententry.commentString);
        builder.setView(input);

        builder.setPositiveButton("OK", (dialog, which) -> currententry.commentString = input.getText().toString());

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Ignored while asleep, and it needs both camera and microphone permissions, asking again
     * otherwise. An existing video opens the replace/delete dialog; without one, recording is
     * allowed only in the current hour, and other hours just get a notice.
     */
    public void onVideoClick(View sender) {
        if (currententry.sleep == 1) return;
        if (ContextCompat.checkSelfPermission(AktuelleErfassungActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AktuelleErfassungActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            if (currententry.hasvideo == 1) {
                showVideoAlert();
            } else {
                if (actualHour) {
                    reccordVideo();
                } else {
                    showNoVideoAlert();
                }
            }
        } else {
            ActivityCompat.requestPermissions(AktuelleErfassungActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST);
        }
    }
    /**
     * A file: URI string for the camera's temporary output. createVideoFile writes it,
     * onActivityResult reads and deletes the file, and onSaveInstanceState keeps it across
     * recreation.
     */
    String mCurrentVideoPath;
    Uri uriSavedVideo;
    /**
     * Starts the system camera for at most 10 seconds at low quality (EXTRA_VIDEO_QUALITY 0),
     * writing into a fresh temporary file exposed through FileProvider. If no camera app resolves
     * the intent, or the file cannot be created, nothing happens.
     */
    private void reccordVideo() {
        // Prefix for the temporary file: dots in dd.MM.yyyy become underscores, and the hour is
        // unpadded, so hour 9 ends in "_9". createTempFile adds a unique part before ".mp4".
        String filename="video_" + currententry.dateString.replace(".", "_") + "_" + currententry.entryHour;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        int recordingtime = 10;

        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordingtime);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        System.out.println("********* filename0 "+filename);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the video should go
            File videofile = null;
            try {
                videofile = createVideoFile(filename);
            } catch (IOException ex) {

                System.out.println(">>>>>>> creating Videofile IOException " + ex.getLocalizedMessage());
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (videofile != null) {
                Uri uriforvideofile = FileProvider
                        .getUriForFile(this,
                                "com.android.billingclient.fileprovider",
                                videofile);

                System.out.println("****** record video "+filename);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriforvideofile);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Creates an empty, uniquely named .mp4 in the app's Movies directory. As a side effect it
     * records the path in mCurrentVideoPath, which onActivityResult depends on to find the
     * capture.
     */
    private File createVideoFile(String filename) throws IOException {
        // Create the video file
        System.out.println("********* filename1 "+filename);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File video = File.createTempFile(
                filename,  /* prefix */
                ".mp4",   /* suffix */
                storageDir      /* directory */
        );
        // Save a file: path for use with ACTION_VIEW intents
        mCurrentVideoPath = "file:" + video.getAbsolutePath();
        System.out.println("********* mCurrentVideoPath "+mCurrentVideoPath);
        System.out.println("********* filename2 "+filename);
        return video;
    }
    /**
     * Offered when the entry already has a video. In the current hour, "Video löschen" deletes the
     * video and immediately records a replacement; in other hours it only deletes. "Video
     * abspielen" plays the stored file.
     */
    private void showVideoAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if (actualHour){
            alertDialogBuilder.setTitle("Video überschreiben?");
            alertDialogBuilder.setMessage("Es existiert bereits eine Aufnahme für den aktuellen Eintrag. Pro Stunde können Sie nur ein Video speichern. Wollen sie das aktuelle Video überschreiben?");
        }
        else {
            alertDialogBuilder.setTitle("Video löschen?");
            alertDialogBuilder.setMessage("Es existiert bereits eine Aufnahme für den aktuellen Eintrag. Pro Stunde können Sie nur ein Video speichern. Wollen sie das aktuelle Video löschen?");
        }
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Video löschen", (dialog, which) -> {
            // Cleared in memory first; deleteVideoFile also clears the mark in the database
            // directly, so the deletion sticks even without saving.
            currententry.hasvideo = 0;
            deleteVideoFile();
            if (actualHour){
                reccordVideo();
            }
            dialog.cancel();
        });

        alertDialogBuilder.setNeutralButton("Video abspielen", (dialog, which) -> {
            playVideoFromPath();
            dialog.cancel();
        });

        alertDialogBuilder.setNegativeButton("Abbrechen", (dialog, which) -> dialog.cancel());

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Shown for a past hour without a video, since recording is only possible in the current hour.
     */
    private void showNoVideoAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Kein Video vorhanden");
        alertDialogBuilder.setMessage("Für diesen Eintrag ist kein Video vorhanden.");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setNegativeButton("Abbrechen", (dialog, which) -> dialog.cancel());

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Removes the fixed-name video and the row's video mark. The name must match the one
     * onActivityResult writes and playVideoFromPath reads. A missing file only makes File.delete
     * return false, which is ignored.
     */
    private void deleteVideoFile() {

        String filename = "video_" + currententry.dateString.replace(".", "_") + "_" + Integer.toString(currententry.entryHour) + ".mp4";
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), filename);
        file.delete();

        try {
            new DBData(this).deleteVideoFromMoveEntry(currententry.uid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startActivityForResult in reccordVideo. A cancelled or failed
        // capture returns another result code and leaves hasvideo and the saved video untouched.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The target name is fixed per date and hour, so a new capture overwrites the earlier
            // video for that hour.
            String filename = "video_" + currententry.dateString.replace(".", "_") + "_" + Integer.toString(currententry.entryHour);
            currententry.hasvideo = 1;
            Uri videouri = Uri.parse(mCurrentVideoPath);
            System.out.println("**** videouri "+videouri);
            videouri.getPath();
            InputStream ins = null;
            FileOutputStream out = null;
            try {
                String newfilepath = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + filename+".mp4";
                // mCurrentVideoPath is a file: URI, which ContentResolver.openInputStream accepts.
                // The copy goes from the temporary capture to the fixed name.
                ins = getContentResolver().openInputStream(videouri);
                out = new FileOutputStream(newfilepath);
                // copyStream already closes both streams, so the later close calls act on closed
                // streams.
                copyStream(ins, out);
                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The camera's uniquely named file is not kept, whether it was copied or cancelled.
        if (requestCode == 1)
            new File(Uri.parse(mCurrentVideoPath).getPath()).delete();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate restores.
        outState.putString("mCurrentVideoPath", mCurrentVideoPath);
    }

    /**
     * Highlights one button of a segmented row: the chosen index gets the filled drawable and
     * white text, and all others get the border drawable and the given text colour. An index
     * outside the array leaves every button unselected.
     */
    private void setSegBtnBG(Button[] btnArray, int currentindex, Drawable bgselected, Drawable bgunselected, int textcolorid) {
        for (int i = 0; i < btnArray.length; i++) {
            Button currentbtn = btnArray[i];
            if (i != currentindex) {
                currentbtn.setBackground(bgunselected);
                currentbtn.setTextColor(textcolorid);
            } else {
                currentbtn.setBackground(bgselected);
                currentbtn.setTextColor(getResources().getColor(R.color.White));
            }
        }
    }

    /**
     * Selected style for the two sleep buttons: filled background-colour drawable with white text.
     */
    private void setViewSelectedBg(Button view) {
        view.setBackground(ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonfull_bgcolor));
        view.setTextColor(getResources().getColor(R.color.White));
    }

    /**
     * Unselected style for the sleep buttons, the inverse of setViewSelectedBg.
     */
    private void setViewUnSelectedBg(Button view) {
        view.setBackground(ContextCompat.getDrawable(AktuelleErfassungActivity.this, R.drawable.buttonborder_bgcolor));
        view.setTextColor(getResources().getColor(R.color.bg_color));
    }

    /**
     * Dims or restores every input except the two sleep buttons, so sleep mode can always be left;
     * 0.2 means asleep and 1 means awake. Opacity alone does not block touches, which is why the
     * handlers check sleep themselves.
     */
    private void alphaToLayouts(float alpha) {
        for (int i = 0; i < moveSegBtns.length; i++) {
            moveSegBtns[i].setAlpha(alpha);
        }
        for (int i = 0; i < tremorSegBtns.length; i++) {
            tremorSegBtns[i].setAlpha(alpha);
        }
        tremorIV.setAlpha(alpha);

        videoBtn.setAlpha(alpha);
        commentBtn.setAlpha(alpha);
    }

    /**
     * Plays the fixed-name file through a FileProvider URI with a read grant for the viewing app.
     * If the file is gone, the video mark is cleared in the database and in memory, so the next
     * video tap no longer shows the video dialog.
     */
    public void playVideoFromPath() {
        String filename = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/"+"video_" + currententry.dateString.replace(".", "_") + "_" + Integer.toString(currententry.entryHour) + ".mp4";
        System.out.println("********* filename "+filename);
        File file = new File(filename);

        if (file.isFile()) {
            Uri fileuri = FileProvider
                    .getUriForFile(this,
                            "com.android.billingclient.fileprovider",
                            file);
            System.out.println("****** fileuri "+fileuri);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileuri,"video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        else {
            Toast.makeText(mMoveApp.getContext(), "Video nicht gefunden", Toast.LENGTH_SHORT).show();
            DBData db = null;
            try {
                db = new DBData(this);
                } catch (IOException e) {
                e.printStackTrace();
            }
            db.deleteVideoFromMoveEntry(currententry.uid);
            currententry.hasvideo = 0;
        }

    }
    /**
     * Copies in 16 KiB chunks until read returns -1, then closes both streams, so callers must not
     * use either stream afterwards.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[16384];
        int read;
        while ((read = input.read(buffer)) > -1) {
            output.write(buffer, 0, read);
        }
        output.close();
        input.close();
    }

    /**
     * Only the camera/microphone request is handled. Only grantResults[0] is checked, which is the
     * camera entry in request order; an empty array, as on a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    System.out.println("*+* permission was granted, yay! ");
                    showPermissionAlert = false;

                } else {
                    System.out.println("*+* permission denied, boo! Disable the");

                    if (grantResults.length > 0){
                        System.out.println("*+* grantResults.length > 0");
                    } else {
                        System.out.println("*+* ! grantResults.length > 0");
                    }
                    showPermissionAlert = true;
                }
                return;
            }
        }
    }

    /**
     * Sends the user to this app's system settings page, where the permissions can be granted by
     * hand.
     */
    private void showCameraPermissionAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Um diese Funktion nutzen zu können benötigt MoveApp die Berechtigung auf ihre Camera, ihr Mikrofon und ihr Speicher zuzugreifen.");
        alertDialogBuilder.setMessage("Zugriff jetzt erlauben?");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Jetzt erlauben", (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            dialog.cancel();
        });

        alertDialogBuilder.setNegativeButton("Jetzt Nicht", (dialog, which) -> dialog.cancel());

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
