/*
 * Lets the user pick a calendar week, rebuilds that week's PDF protocol and per-day graph images,
 * and hands them to a mail chooser in one share intent together with the week's video files.
 * onCreate starts at the current week. The next-week and last-week buttons change the week field,
 * delete the previous week's files, rebuild the list of days that have entries and generate the
 * PDF again. firstDayOfWeek, dateStrings and the generated files on external storage are shared
 * state: the deletion helpers find files through those fields, so they must run before the fields
 * are recomputed. Patient name and email are loaded from SharedPreferences in onCreate and written
 * back in onPause.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.GenerateGraphImage;
import de.melladex.moveapp.PDFMoveEntriesTable;
import de.melladex.moveapp.R;
import de.melladex.moveapp.TimeUtils;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.activities.SettingActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SendProtokollViaMailActivity extends BaseActionBarActivity {

    /**
     * Name of the private preferences file read in onCreate and written in onPause under the keys
     * PATIENTENNAME and EMAIL.
     */
    public static final String PREFS_NAME = "UserDataPrefsFile";
    /**
     * Calendar week number on screen. It starts at today's WEEK_OF_YEAR, is raised only while
     * below both the current week and 52, and is lowered only while above 0.
     */
    int week;
    TextView dateTV;
    RelativeLayout rl;
    PDFMoveEntriesTable pdf;
    ProgressBar progresshud;
    /**
     * Bounds of the shown week, formatted with dateFormat. firstDayOfWeek also keys the PDF file
     * name and every per-week database query.
     */
    String firstDayOfWeek, lastDayOfWeek;
    Date dateForWeek;
    SimpleDateFormat dateFormat;
    /**
     * Days of the shown week that have stored entries, in weekday order 1 to 7. This list drives
     * graph generation, image attachments and image deletion.
     */
    ArrayList<String> dateStrings;
    GenerateGraphImage generateGraphImage;
    ImageButton nextWeekBtn;
    DBData dbmanager;
    boolean showPermissionAlert;
    EditText patientTV, mailTV;
    SharedPreferences prefs;
    private final String productID = "moveapp_proversion";
    private String tag = "PurchsaseOnSendActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 812;
    private boolean blindbool;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendprotokoll_activity);

        showPermissionAlert = false;
        // firstDayOfWeek and lastDayOfWeek are produced with this pattern, and
        // TimeUtils.getDayOfWeekForDateString receives firstDayOfWeek in this form.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        // The week number is turned into a date inside that week, which TimeUtils then narrows to
        // the week's first and last day.
        dateForWeek = TimeUtils.dateForWeek(week);
        firstDayOfWeek = dateFormat.format(TimeUtils.firstDayOfWeek(dateForWeek));
        lastDayOfWeek = dateFormat.format(TimeUtils.lastDayOfWeek(dateForWeek));
        System.out.println("06022024 ONCREATE " + "firstDayOfWeek: " + firstDayOfWeek + " || lastDayOfWeek: " + lastDayOfWeek );

        nextWeekBtn = findViewById(R.id.btnnextWeek);
        nextWeekBtn.setVisibility(View.INVISIBLE);
        rl = findViewById(R.id.graph_ly);
        try {
            dbmanager =  new DBData(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        progresshud = findViewById(R.id.pbLoading);

        dateStrings = new ArrayList<>();
        // i runs from 1 to 7, one step per weekday. Only days with stored entries are kept, so a
        // week without entries leaves the list empty and later produces no graph images or image
        // attachments.
        for (int i = 1; i < 8; i++) {
            if (dbmanager.entriesForDayExits(TimeUtils.getDayOfWeekForDateString(i, firstDayOfWeek))) {
                dateStrings.add(TimeUtils.getDayOfWeekForDateString(i, firstDayOfWeek));
            }
        }
        System.out.println("06022024 ONCREATE dateStrings: " + dateStrings);

        generateGraphImage = new GenerateGraphImage();

        //BUTTONS & ACTIONS
        patientTV = findViewById(R.id.et_patient);
        mailTV = findViewById(R.id.et_mail);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        patientTV.setText(prefs.getString("PATIENTENNAME", ""));
        mailTV.setText(prefs.getString("EMAIL", ""));
        dateTV = findViewById(R.id.tv_dateselect);
        dateTV.setText(firstDayOfWeek + " - " + lastDayOfWeek);
        // If both storage permissions are already held, this builds the PDF once. The start call
        // below builds it again whatever the permission outcome.
        permissionstuff();
        pdf = new PDFMoveEntriesTable();
        PDFMoveEntriesTable.start(firstDayOfWeek, lastDayOfWeek, prefs.getString("PATIENTENNAME", ""), this);
    }

    /**
     * Builds the PDF when both write and read storage access are granted. Otherwise it shows the
     * explanatory dialog if Android asks for a rationale for write access, or else requests both
     * permissions together.
     */
    private void permissionstuff() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){
            PDFMoveEntriesTable.start(firstDayOfWeek, lastDayOfWeek, prefs.getString("PATIENTENNAME", ""), this);
            System.out.println("*+* Permission has already been granted");
        }else{
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user.
                System.out.println("*+* shouldShowRequestPermissionRationale");
                showPermissionAlert();
                showPermissionAlert = true;
            } else {
                System.out.println("*+* shouldShowRequestPermissionRationale else");
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST);
            }
        }
    }

    /**
     * Only the first result is checked; it belongs to WRITE_EXTERNAL_STORAGE because that comes
     * first in the requested array. An empty array means the request was cancelled and counts as
     * denied. Only showPermissionAlert is updated here; the PDF is not built.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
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
                    }else {
                        System.out.println("*+* ! " + "grantResults.length > 0");
                    }
                    showPermissionAlert = true;
                }
            }
        }
    }

    /**
     * The positive button opens this app's system details page, addressed by a package URI made
     * from getPackageName(), where the user can grant storage access by hand.
     */
    private void showPermissionAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SendProtokollViaMailActivity.this);
        builder.setTitle("Damit Ihr Bewegungsbogen als PDF Anhang versendet werden kann, muss die MoveApp die Berechtigung zum zugreifen auf ihren Speicher erhalten.");
        builder.setMessage("Zugriff jetzt erlauben?");
        builder.setCancelable(true);
        builder.setPositiveButton("Jetzt erlauben", (di, i) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            di.cancel();
        });
        builder.setNegativeButton("Jetzt Nicht", (di, i) -> di.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Creates the PDF and the graph images for the shown week, then collects them and the week's
     * videos as content URIs for one ACTION_SEND_MULTIPLE.
     */
    public void sendMailBtnClick(View view) {
        // The loading bar is visible only while the loop creates one graph image per day in
        // dateStrings, drawn using the graph layout rl.
        progresshud.setVisibility(View.VISIBLE);
        System.out.println("DateStrings: " + dateStrings);
        for (String date: dateStrings) {
            generateGraphImage.generateImageForDate(date, this, rl);
        }
        progresshud.setVisibility(View.INVISIBLE);
        // Built again here so the PDF carries the patient's name as typed.
        PDFMoveEntriesTable.start(firstDayOfWeek, lastDayOfWeek, patientTV.getText().toString(), this);
        File filePdf;
        // The path is rebuilt from the same firstDayOfWeek string that was just passed to start,
        // inside the app-specific Documents directory.
        filePdf = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Bewegungsbogen" + firstDayOfWeek + ".pdf");

        ArrayList<Uri> uriArray = new ArrayList<>();
        // The PDF is always the first attachment. getUriForFile turns each app-specific file into
        // a content URI that the receiving app can read through the FileProvider authority given
        // here.
        uriArray.add(FileProvider.getUriForFile(this, "com.android.billingclient.fileprovider", filePdf));

        for (String date: dateStrings) {
            // Graph images follow the pattern graph plus date plus .png in the Documents
            // directory, the same pattern deleteGraphImages removes.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/graph" + date + ".png");
            System.out.println("FILE EXISTS: " + filePdf.exists());
            uriArray.add(FileProvider.getUriForFile(this, "com.android.billingclient.fileprovider", file));
        }

        Intent intent;
        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // One MIME type is declared for the whole bundle, including the PNG and video URIs added
        // to it.
        intent.setType("application/pdf");
        // A recipient is set only when the mail field is non-empty; otherwise the receiving app
        // gets no address.
        if (mailTV.getText().toString().length() > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTV.getText().toString()});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "MoveApp Bewegungsbogen");
        String body = "";
        // The line naming the patient is prepended only when a name was typed. The fixed text
        // after it still embeds the name, even when empty, and the date range shown in dateTV.
        if (patientTV.getText().toString().length() > 0) {
            body = body + "Bewegungsbogen von " + patientTV.getText().toString() +"\n";
        }
        body = body + "Sehr geehrte Damen und Herren,\n\n" +
                "Sie erhalten hiermit die Auswertung für den Bewegungsbogen für den Patienten " + patientTV.getText().toString() +" für den Zeitraum " + dateTV.getText().toString() + ".\n" +
                "Dieses Bewegungsprotokoll dient dem Abbild der Beweglichkeit um gegebenenfalls Fluktuationen der Medikamentenwirkung aufzuzeigen. Dabei hat der Patient seine Beweglichkeit stündlich protokolliert und mit eventuellen Videos verdeutlicht. Eine Auswertung des Protokolls sollte nur vom behandelnden Fachpersonal und mit Abstimmung des Patienten vorgenommen werden.\n";
        // The medication plan, comments and video list for the week are looked up by
        // firstDayOfWeek and appended as plain-text sections after a blank line.
        String medisString = "Medikamentenplan:\n" + dbmanager.getMedisForPDF(firstDayOfWeek);
        String kommentarString = "Kommentare:" + dbmanager.allCommentsForWeek(firstDayOfWeek);
        String videosString = "Videos:" + dbmanager.allVideosForWeek(firstDayOfWeek);
        body = body +"\n" + medisString +"\n" + kommentarString + "\n\n" + videosString;
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Each of the week's videos is attached by file name from the app-specific Movies
        // directory, after the PDF and the graph images.
        ArrayList<String> videofileArray = dbmanager.allVideoFilenamesForWeek(firstDayOfWeek);
        for (String videofilename : videofileArray) {
            String videoPathStr = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + videofilename;
            File videoFile = new File(videoPathStr);
            System.out.println("SCOUT: " + videoPathStr );
            uriArray.add(FileProvider.getUriForFile(this, "com.android.billingclient.fileprovider", videoFile));
        }
        System.out.println("URISARRAY SIZE " + uriArray.size());
        System.out.println("URIS: " + uriArray);
        // The PDF URI was added unconditionally above, so at this point the list holds at least
        // one entry and this branch always runs.
        if(uriArray.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArray);
        }
        startActivity(Intent.createChooser(intent, "Email:"));
    }

    /**
     * Advances only while week is below both the current week and 52. For example, showing week 5
     * during week 7 moves to 6 and keeps the button; moving on to 7 hides it. When no advance is
     * possible, the same week's files are still deleted and built again.
     */
    public void nextWeekBtnClick(View view) {
        if (week < Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) && week < 52) {
            week++;
            dateForWeek = TimeUtils.dateForWeek(week);
            if (week == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) || week == 52) {
                nextWeekBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Runs before firstDayOfWeek and dateStrings are recomputed, so it removes the old week's
        // PDF and images. Placed after the recomputation, it would delete the new week's files and
        // leave the old ones behind.
        PDFMoveEntriesTable.deletePDFFILE(firstDayOfWeek, this);
        deleteGraphImages();


        firstDayOfWeek = dateFormat.format(TimeUtils.firstDayOfWeek(dateForWeek));
        lastDayOfWeek = dateFormat.format(TimeUtils.lastDayOfWeek(dateForWeek));
        System.out.println("06022024 NEXTWEEK " + "firstDayOfWeek: " + firstDayOfWeek + " || lastDayOfWeek: " + lastDayOfWeek );
        dateStrings = new ArrayList<>();
        // The same day scan as in onCreate, now for the newly selected week.
        for (int i = 1; i < 8; i++) {
            System.out.println("START FOR checklpc");
            if (dbmanager.entriesForDayExits(TimeUtils.getDayOfWeekForDateString(i, firstDayOfWeek))) {
                dateStrings.add(TimeUtils.getDayOfWeekForDateString(i, firstDayOfWeek));
            }
        }
        System.out.println("06022024 NEXTWEEK dateStrings: " + dateStrings);
        dateTV.setText(firstDayOfWeek + " - " + lastDayOfWeek);
        // Uses the saved PATIENTENNAME preference, which onPause last wrote, not the text
        // currently in the field.
        PDFMoveEntriesTable.start(firstDayOfWeek, lastDayOfWeek, prefs.getString("PATIENTENNAME", ""), this);
    }

    /**
     * Going back requires Utility.getSubscriptionIsValid to return true; otherwise only the
     * purchase dialog appears and no state changes. The next-week button is shown again because a
     * later week now exists.
     */
    public void lastWeekBtnClick(View view) {
        if (Utility.getSubscriptionIsValid(this)) {
            if (week > 0) {
                week--;
                dateForWeek = TimeUtils.dateForWeek(week);
                nextWeekBtn.setVisibility(View.VISIBLE);
            }
            // Deletes the old week's files before the week fields are recomputed, in the same
            // order as nextWeekBtnClick.
            PDFMoveEntriesTable.deletePDFFILE(firstDayOfWeek, this);
            deleteGraphImages();

            firstDayOfWeek = dateFormat.format(TimeUtils.firstDayOfWeek(dateForWeek));
            lastDayOfWeek = dateFormat.format(TimeUtils.lastDayOfWeek(dateForWeek));
            System.out.println("06022024 LASTWEEK " + "firstDayOfWeek: " + firstDayOfWeek + " || lastDayOfWeek: " + lastDayOfWeek );
            dateStrings = new ArrayList<>();
            for (int i = 1; i < 8; i++) {
                if (dbmanager.entriesForDayExits(TimeUtils.getDayOfWeekForDateString(i, firstDayOfWeek))) {
                    dateStrings.add(TimeUtils.getDayOfWeekForDateString(i, firstDayOfWeek));
                }
            }
            System.out.println("06022024 LASTWEEK dateStrings: " + dateStrings);
            dateTV.setText(firstDayOfWeek + " - " + lastDayOfWeek);
            PDFMoveEntriesTable.start(firstDayOfWeek, lastDayOfWeek, prefs.getString("PATIENTENNAME", ""), this);
        } else {
            showPurchaseAlert();
        }
    }


    /**
     * Lists the paid features; the buy button leads to SettingActivity through gotoSettings, and
     * cancel just closes the dialog.
     */
    private void showPurchaseAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Diese Funktion steht Ihnen nur in der Pro Version zur Verfügung.");
        builder.setMessage("Schalten Sie die Pro Version für ein Jahr für nur 5,49€ frei.\n" +
                "Die Pro Version beinhaltet folgende Features:\n" +
                "- Speichern von mehr als 10 Videoübungen\n" +
                "- E-Mailversand von alten Videoübungen (vor 3 Tagen)\n" +
                "- Anzeige und Auswertung von Bewegungsbögen die vor einer Woche erfasst wurden\n" +
                "- E-Mailversand von alten Wochenübersichten (Vor einer woche)");
        builder.setCancelable(true);
        builder.setPositiveButton("Jetzt kaufen", (di, i) -> gotoSettings());
        builder.setNegativeButton("Jetzt Nicht", (di, i) -> di.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void gotoSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        this.startActivity(intent);
    }

    /**
     * Deletes graph images only for the days currently in dateStrings. Days without entries never
     * had an image; for a missing file, delete simply returns false.
     */
    private void deleteGraphImages() {
        for (String date : dateStrings) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/graph" + date + ".png");
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // getCurrentFocus can be null, so the keyboard is hidden only when a view holds focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit writes synchronously. onCreate restores these values next time, and week
        // navigation reads PATIENTENNAME from here for the PDF.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PATIENTENNAME", patientTV.getText().toString());
        editor.putString("EMAIL", mailTV.getText().toString());
        editor.commit();
        System.out.println("SEND PDF onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("SEND PDF onStop");
    }

    @Override
    public void onDestroy() {
        // Removes the shown week's PDF and graph images before the activity is torn down, so the
        // generated files do not outlive this screen.
        PDFMoveEntriesTable.deletePDFFILE(firstDayOfWeek, this);
        deleteGraphImages();
        super.onDestroy();
    }
}
