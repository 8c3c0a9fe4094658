/*
 * Runs a spoken-word exercise: ten of 27 German words are drawn at random and shown one at a time,
 * and the user records each with the record and stop buttons. Stopping ends the RecordingThread,
 * shows a blocking progress dialog and opens a WebSocket to the configured server. The listener is
 * given the files directory and the name test01.raw, and processFinish receives the recognised
 * text. processFinish compares that text with the shown word, marks it right or wrong and offers
 * repeat or next. Next counts the word if its last answer was right, then advances or opens the
 * summary. currentExerciseIndex, isrightAnswered, rightCounter and dialog carry state between
 * these steps.
 */
package de.melladex.moveapp.activities.uebung;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.melladex.moveapp.AsyncResponse;
import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.RecordingThread;
import de.melladex.moveapp.tasks.WebSocketISiSpeechDataToServer;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ISiSpeechExerciseActivity extends BaseActionBarActivity implements View.OnClickListener, AsyncResponse {
    /** Setting with the speech server's WebSocket address; a run or test points it at a local server. */
    public static final String PREF_SPEECH_SERVER = "isispeech_server";
    /**
     * Fallback URL, read in onClick whenever the PREF_SPEECH_SERVER setting is absent.
     */
    public static final String DEFAULT_SPEECH_SERVER = "wss://speech.example/ws/hsa-asl-server";
    private TextView countLbl, instructionLbl, resultLbl;
    /**
     * currentExerciseIndex points into instructionDataArray, from 0 to its size minus one;
     * rightCounter counts words that were left with a right answer.
     */
    private int currentExerciseIndex, rightCounter, repeatCounter;
    private Button mRecordButton = null, stoppButton = null, repeatBtn, nextBtn;
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    String AudioSavePathInDevice = null;

    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * The ten words of this run, filled once by initDataArray and read by setLbls, processFinish
     * and auswerten.
     */
    private ArrayList<String> instructionDataArray;
    /**
     * Reset to false by setLbls, so pressing repeat discards an earlier right answer and only the
     * latest recognition for a word counts.
     */
    private boolean isrightAnswered;
    private RecordingThread mRecordingThread;
    /**
     * Shown in onClick while the server works and dismissed only in processFinish.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isispeechexercise_activity);
        getActionBar().setTitle("ISi Speech Projekt");
        countLbl = findViewById(R.id.countTV);
        instructionLbl = findViewById(R.id.inputTV);
        resultLbl = findViewById(R.id.resultTV);
        mRecordButton = findViewById(R.id.btn_reccord);
        mRecordButton.setOnClickListener(this);
        stoppButton = findViewById(R.id.btn_stop);
        stoppButton.setOnClickListener(this);
        repeatBtn = findViewById(R.id.btn_repeat);
        repeatBtn.setOnClickListener(this);
        nextBtn = findViewById(R.id.btn_nextQuestion);
        nextBtn.setOnClickListener(this);
        // The recording state of this thread decides whether record and stop taps do anything.
        mRecordingThread = new RecordingThread(this);
        rightCounter = 0;
        repeatCounter = 0;
        currentExerciseIndex = 0;
        // initDataArray must run before setLbls, which reads instructionDataArray at
        // currentExerciseIndex.
        initDataArray();
        setLbls();
    }

    @Override
    public void onClick(View v) {
        Log.e("Click", "click");
        int id = v.getId();
        if (id == R.id.btn_reccord) {
            // A tap while already recording is ignored, so no second recording is started.
            if(!mRecordingThread.recording()){
                mRecordButton.setVisibility(View.INVISIBLE);
                stoppButton.setVisibility(View.VISIBLE);
                startAudioRecordingSafe();
            }
        } else if (id == R.id.btn_stop) {
            if (mRecordingThread.recording()) {
                mRecordingThread.stopRecording();
                // Both buttons stay hidden until processFinish shows repeat and next; repeat's
                // setLbls brings the record button back.
                mRecordButton.setVisibility(View.INVISIBLE);
                stoppButton.setVisibility(View.INVISIBLE);
                ContextWrapper contextWrapper = new ContextWrapper(this);
                dialog = new ProgressDialog(this);
                dialog.setMessage("Ihre Eingabe wird ausgewertet");
                // The dialog cannot be dismissed by the user, so the screen stays blocked until
                // processFinish dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                // A new client is created for each evaluation and kept in the client field.
                client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(PreferenceManager.getDefaultSharedPreferences(this)
                                .getString(PREF_SPEECH_SERVER, DEFAULT_SPEECH_SERVER))
                        .build();
                // The path passed here is the files directory with a trailing slash; the file name
                // is test01.raw.
                WebSocketISiSpeechDataToServer listener = new WebSocketISiSpeechDataToServer(contextWrapper.getFilesDir() + "/",
                        "test01.raw");
                // Set before the socket is opened so that results from the listener reach
                // processFinish.
                listener.asyncResponse = this;
                client.newWebSocket(request, listener);
                client.dispatcher().executorService();

            }
        } else if (id == R.id.btn_repeat) {
            // The same word is shown again; setLbls clears the result and the right-answer flag.
            repeatCounter++;
            setLbls();
        } else if (id == R.id.btn_nextQuestion) {
            // A word counts once, when it is left, if its last answer was right. Advance only
            // while another word exists. On the last word this button, relabelled "Auswerten",
            // opens the summary instead.
            if (isrightAnswered)
                rightCounter++;
            if (currentExerciseIndex + 1 < instructionDataArray.size()) {
                currentExerciseIndex++;
                setLbls();
            } else auswerten();
        }
    }

    OkHttpClient client;

    /**
     * Builds the score dialog. Integer division sets the limits: with 10 words, "SUPER !!!" needs
     * at least 10 - 1 = 9 right, "Naja ... " needs at least 5, and anything lower gets the first
     * title.
     */
    private void auswerten() {
        String title = "Uih Uih Uih...";
        if (rightCounter >= instructionDataArray.size() - instructionDataArray.size() / 10)
            title = "SUPER !!!";
        else if (rightCounter >= instructionDataArray.size() / 2) title = "Naja ... ";
        AlertDialog.Builder a_builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        System.out.print("Theme_Material_Dialog_Alert");
        a_builder.setTitle(title)
                .setMessage(rightCounter + " von " + instructionDataArray.size() + " wurden erkannt.")
                .setPositiveButton("OK",
                        (dialog, id) -> {
                            dialog.cancel();
                            // Closing the dialog with OK also ends this activity, which ends the
                            // run.
                            finish();
                        });
        AlertDialog alert = a_builder.create();
        alert.show();
    }

    private void startAudioRecordingSafe() {
        mRecordingThread.startRecording();
    }

    /**
     * Configures a MediaRecorder for mono microphone input, AAC audio in a 3GP container, written
     * to AudioSavePathInDevice; it is not prepared or started here.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioEncodingBitRate(2);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Shuffles the 27 words and keeps the first ten, so each run uses ten distinct words in random
     * order; the list needs at least ten entries or get throws.
     */
    private void initDataArray() {
        ArrayList<String> temp = new ArrayList<>();

        temp.add("Frohnatur");
        temp.add("Geschenk");
        temp.add("Unterrock");
        temp.add("Wunder");
        temp.add("kalt");
        temp.add("Fuß");
        temp.add("Futter");
        temp.add("Schwalbe");
        temp.add("Stadt");
        temp.add("froh");
        temp.add("Mütze");
        temp.add("Kaiser");
        temp.add("Dampf");
        temp.add("Schwan");
        temp.add("Bock");
        temp.add("Lokal");
        temp.add("Busch");
        temp.add("Backe");
        temp.add("Kastanie");
        temp.add("Schiff");
        temp.add("Kleiderschrank");
        temp.add("Priorität");
        temp.add("Platzierung");
        temp.add("Ukulele");
        temp.add("Wiederholung");
        temp.add("Flunder");
        temp.add("Glück");

        Collections.shuffle(temp);

        instructionDataArray = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            instructionDataArray.add(temp.get(i));
        }
    }

    /**
     * Resets the screen for the word at currentExerciseIndex: only the record button is visible,
     * the result is empty and the word has the neutral colour.
     */
    private void setLbls() {
        isrightAnswered = false;
        repeatBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        stoppButton.setVisibility(View.INVISIBLE);
        mRecordButton.setVisibility(View.VISIBLE);
        resultLbl.setText("");
        instructionLbl.setTextColor(getResources().getColor(R.color.bg_color));
        instructionLbl.setText(instructionDataArray.get(currentExerciseIndex));
        // The index is shown counting from one: index 0 gives "Aufgabe 1 von 10".
        countLbl.setText("Aufgabe " + (currentExerciseIndex + 1) + " von " + instructionDataArray.size());
    }

    @Override
    public void processFinish(String output) {
        System.out.println("SCOUT PROCESS FINISHED: " + output);

        // The views are changed only on the UI thread, so the result may be delivered from any
        // thread.
        runOnUiThread(
                () -> {
                    dialog.dismiss();
                    // On the last word (index 9 of 10, 10 <= 10) the next button is relabelled
                    // "Auswerten", and onClick then opens the summary.
                    if (instructionDataArray.size() <= currentExerciseIndex + 1)
                        nextBtn.setText("Auswerten");
                    repeatBtn.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.VISIBLE);
                    System.out.println("SCOUT: " + instructionLbl.getText().toString());
                    // Three cases follow: an exact match ignoring case, output that contains the
                    // word ignoring case, and anything else, which is wrong. For the word "Fuß",
                    // "fuß" takes the first case and "ja Fuß bitte" the second.
                    if (output.equalsIgnoreCase(instructionLbl.getText().toString())) {
                        System.out.println("SCOUT RIGHT");
                        instructionLbl.setTextColor(getResources().getColor(R.color.right_answer));
                        resultLbl.setText("Super!\n" + instructionLbl.getText().toString() + " wurde verstanden");
                        isrightAnswered = true;
                    } else if (output.toLowerCase().contains(instructionLbl.getText().toString().toLowerCase())) {
                        System.out.println("SCOUT RIGHT2");
                        instructionLbl.setTextColor(getResources().getColor(R.color.right_answer));
                        // Case-insensitively removes the word followed by a space: "Schiff ahoi"
                        // gives "ahoi". A trailing word has no space after it, so "ahoi Schiff"
                        // stays unchanged.
                        String rest = output.replaceAll("(?i)" + instructionLbl.getText().toString() + " ", "");
                        System.out.println("SCOUT: " + rest);
                        resultLbl.setText("Super!\n" +
                                instructionLbl.getText().toString() + " wurde verstanden." +
                                "\nAber achten Sie beim nächsten Mal auf Zwischenrufe. Es wurde noch folgendes verstanden:\n" + rest);
                        isrightAnswered = true;
                    } else {
                        System.out.println("SCOUT WRONG");
                        instructionLbl.setTextColor(getResources().getColor(R.color.false_answer));
                        // Empty output gets the short message; otherwise the recognised text is
                        // shown as well.
                        if (output.length() == 0) {
                            resultLbl.setText("Ihre Eingabe wurde nicht verstanden.");
                        } else
                            resultLbl.setText("Ihre Eingabe wurde nicht verstanden." +
                                    "\nEs wurde folgendes verstanden:\n" + output);
                    }
                }
        );
    }
}
