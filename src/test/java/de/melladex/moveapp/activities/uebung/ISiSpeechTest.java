/*
 * Robolectric tests run the speech exercise end to end: a tone from the shadow microphone is
 * recorded to test01.raw, sent to a local SpeechServer at the WebSocket URL put into the
 * preferences, and the server's reply, taken from the heard field, decides the result text, the
 * word colour and the final mark. say carries each round: it sets what the server will answer and
 * whether the microphone gives tone or silence, waits for the file, stops, and idles the main
 * looper until the next-question button shows. Other tests cover the menu path, an unreachable
 * server, microphone permissions and the score thresholds.
 */
package de.melladex.moveapp.activities.uebung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import de.melladex.moveapp.R;
import isispeech.SpeechServer;

/**
 * Speech exercise: words recorded from the (shadow) microphone go over the WebSocket to the speech-server
 * stand-in on this machine; its operator here is the test, which says what was heard.
 */
@RunWith(RobolectricTestRunner.class)
public class ISiSpeechTest {

    /**
     * Built fresh for each test and closed in tearDown; its port is read back and written into the
     * preference each time.
     */
    private SpeechServer server;
    /**
     * What the server reports as heard; volatile because the server's callback reads it apart from
     * the test thread.
     */
    private volatile String heard = "";
    /**
     * Read by the microphone source on the recording thread.
     */
    private volatile boolean voice;

    @Before
    public void setUp() throws Exception {
        // The callback ignores the duration and level it gets and returns whatever heard holds at
        // that moment.
        server = new SpeechServer(0, (seconds, rms) -> heard);
        // commit writes synchronously, so the URL is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ISiSpeechExerciseActivity.PREF_SPEECH_SERVER,
                        "ws://127.0.0.1:" + server.getPort() + "/ws/hsa-asl-server").commit();
        // Granted up front so no permission prompt interrupts recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the microphone: a tone while the person speaks, else silence, a few ms per buffer
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Amplitude 6000 stays well inside the 16-bit range of ±32767; silence is all
                // zeros.
                for (int i = 0; i < size; i++)
                    data[offset + i] = voice ? (short) (6000 * Math.sin(i * 0.2)) : 0;
                try {
                    // About 5 ms per read paces the recording thread instead of letting it fill
                    // the file in a tight loop.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see the
                    // interrupt.
                    Thread.currentThread().interrupt();
                }
                // Every read fills the whole requested buffer.
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The shadow source is global, so it is cleared for the tests that follow.
        ShadowAudioRecord.clearSource();
        server.close();
    }

    /** Records while the person says words ("" is silence) and waits for the server's answer. */
    private void say(ISiSpeechExerciseActivity exercise, String words) throws Exception {
        // Set before recording so the server answers with these words; an empty string also makes
        // the microphone silent.
        heard = words;
        voice = !words.isEmpty();
        File recording = new File(exercise.getFilesDir(), "test01.raw");
        // Removing the old recording makes the wait below see only new audio.
        recording.delete();
        exercise.findViewById(R.id.btn_reccord).performClick();
        // Waits up to 10 s for audio to reach the file, so stop is never pressed on an empty
        // recording.
        for (long end = System.currentTimeMillis() + 10000; recording.length() == 0
                && System.currentTimeMillis() < end; )
            Thread.sleep(5);
        exercise.findViewById(R.id.btn_stop).performClick();
        View next = exercise.findViewById(R.id.btn_nextQuestion);
        // The answer is awaited off the main looper; idling it lets posted UI updates run until
        // the next button shows or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; next.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    private static String text(ISiSpeechExerciseActivity exercise, int id) {
        return ((TextView) exercise.findViewById(id)).getText().toString();
    }

    private static int wordColour(ISiSpeechExerciseActivity exercise) {
        return ((TextView) exercise.findViewById(R.id.inputTV)).getCurrentTextColor();
    }

    @Test
    public void wordRecordedSentAndJudgedFromTheMainMenu() throws Exception {
        // Reaches the exercise through the main menu, shared with UebungenTest.
        UebungenActivity uebungen = UebungenTest.openUebungen();
        uebungen.findViewById(R.id.iv_isispeechrowbg).performClick();
        IsiSpeechlActivity start = Robolectric.buildActivity(IsiSpeechlActivity.class,
                shadowOf(uebungen).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.iv_isispeechrowbg).performClick();
        // The first tile opens the info screen, the second the exercise.
        assertEquals(ISiSpeechInfoActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.iv_isispeechrowbg2).performClick();
        Intent exerciseIntent = shadowOf(start).getNextStartedActivity();
        ISiSpeechExerciseActivity exercise = Robolectric.buildActivity(ISiSpeechExerciseActivity.class,
                exerciseIntent).setup().get();
        // The exercise starts at question 1 of 10.
        assertEquals("Aufgabe 1 von 10", text(exercise, R.id.countTV));

        String word = text(exercise, R.id.inputTV);
        say(exercise, word);
        File recording = new File(exercise.getFilesDir(), "test01.raw");
        // Two bytes per 16-bit sample, so a complete recording has an even, nonzero length.
        assertTrue(recording.length() > 0 && recording.length() % 2 == 0);
        assertEquals("Super!\n" + word + " wurde verstanden", text(exercise, R.id.resultTV));
        assertEquals(exercise.getColor(R.color.right_answer), wordColour(exercise));

        // Repeat keeps the word, clears the result and shows the record button again.
        exercise.findViewById(R.id.btn_repeat).performClick();
        assertEquals(word, text(exercise, R.id.inputTV));
        assertEquals("", text(exercise, R.id.resultTV));
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.btn_reccord).getVisibility());
        exercise.findViewById(R.id.btn_nextQuestion).performClick();
        assertEquals("Aufgabe 2 von 10", text(exercise, R.id.countTV));
    }

    @Test
    public void answerIsRightPartlyRightWrongOrEmpty() throws Exception {
        ISiSpeechExerciseActivity exercise = Robolectric.setupActivity(ISiSpeechExerciseActivity.class);
        String word = text(exercise, R.id.inputTV);
        say(exercise, word.toLowerCase()); // "Fuß" has no one-letter capital form
        // The lowercase answer still counts as right.
        assertEquals("Super!\n" + word + " wurde verstanden", text(exercise, R.id.resultTV));

        exercise.findViewById(R.id.btn_repeat).performClick();
        // An extra word keeps the right colour and adds a remark listing what else was heard.
        say(exercise, word + " bitte");
        assertEquals(exercise.getColor(R.color.right_answer), wordColour(exercise));
        assertEquals("Super!\n" + word + " wurde verstanden.\nAber achten Sie beim nächsten Mal auf Zwischenrufe."
                + " Es wurde noch folgendes verstanden:\nbitte", text(exercise, R.id.resultTV));

        exercise.findViewById(R.id.btn_repeat).performClick();
        // A different word turns the colour wrong and shows what was heard.
        say(exercise, "Haus");
        assertEquals(exercise.getColor(R.color.false_answer), wordColour(exercise));
        assertEquals("Ihre Eingabe wurde nicht verstanden.\nEs wurde folgendes verstanden:\nHaus",
                text(exercise, R.id.resultTV));

        exercise.findViewById(R.id.btn_repeat).performClick();
        // Silence gives the short message with nothing heard.
        say(exercise, "");
        assertEquals(exercise.getColor(R.color.false_answer), wordColour(exercise));
        assertEquals("Ihre Eingabe wurde nicht verstanden.", text(exercise, R.id.resultTV));
    }

    @Test
    public void unreachableServerEndsTheWait() throws Exception {
        // Closed before the exercise starts, so no connection is possible; say still returns,
        // since the next button appears anyway.
        server.close();
        ISiSpeechExerciseActivity exercise = Robolectric.setupActivity(ISiSpeechExerciseActivity.class);
        say(exercise, text(exercise, R.id.inputTV));
        assertEquals("Ihre Eingabe wurde nicht verstanden.", text(exercise, R.id.resultTV));
    }

    @Test
    public void microphoneAskedForAndTheStartTileFollowsItsGrant() {
        Application app = RuntimeEnvironment.getApplication();
        // The microphone is denied before the start screen opens, so it asks for permissions at
        // start.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        IsiSpeechlActivity start = Robolectric.setupActivity(IsiSpeechlActivity.class);
        // Feeds back request code 1 for the permissions the screen asked for, as the first denied
        // and the second granted.
        start.onRequestPermissionsResult(1, shadowOf(start).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        start.findViewById(R.id.iv_isispeechrowbg2).performClick();
        // With the microphone still denied, the exercise tile asks again instead of starting.
        assertEquals("Zugriff jetzt erlauben?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // granted in the system settings, then the start tile again
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start.findViewById(R.id.iv_isispeechrowbg2).performClick();
        assertEquals(ISiSpeechExerciseActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // below Android 11, with storage granted, the microphone is asked for and its denial keeps the alert
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is global static state, so it is set to Q (API 29) only inside try and restored
        // in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            start = Robolectric.setupActivity(IsiSpeechlActivity.class);
            // With storage granted, the microphone is the second permission asked for.
            String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.RECORD_AUDIO, asked[1]);
            // A result with the microphone denied keeps the alert up on the next tile tap.
            start.onRequestPermissionsResult(812, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            start.findViewById(R.id.iv_isispeechrowbg2).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Ten words, the last rights of them said right and the rest silent: the final mark. The last word is said twice. */
    private AlertDialog finalMark(int rights) throws Exception {
        ISiSpeechExerciseActivity exercise = Robolectric.setupActivity(ISiSpeechExerciseActivity.class);
        for (int i = 0; i < 10; i++) {
            // For rights = 9, questions 1 to 9 (i from 1) are answered with the shown word and
            // only the first is silent.
            String answer = i >= 10 - rights ? text(exercise, R.id.inputTV) : "";
            say(exercise, answer);
            // The tenth word is said again after repeat; the 9 von 10 message below shows a
            // repeated right answer is not counted twice.
            if (i == 9) {
                exercise.findViewById(R.id.btn_repeat).performClick();
                say(exercise, answer);
            }
            exercise.findViewById(R.id.btn_nextQuestion).performClick();
        }
        // After the tenth answer the button reads Auswerten and the mark dialog is the latest
        // alert.
        assertEquals("Auswerten", text(exercise, R.id.btn_nextQuestion));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void finalMarkThresholds() throws Exception {
        // 9 right gives the top title.
        AlertDialog nine = finalMark(9);
        assertEquals("SUPER !!!", shadowOf(nine).getTitle().toString());
        assertEquals("9 von 10 wurden erkannt.", shadowOf(nine).getMessage().toString());
        // 8 and 5 share the middle title, while 4 falls to the lowest one, so one boundary lies
        // between 8 and 9 and another between 4 and 5.
        assertEquals("Naja ... ", shadowOf(finalMark(8)).getTitle().toString());
        assertEquals("Naja ... ", shadowOf(finalMark(5)).getTitle().toString());
        assertEquals("Uih Uih Uih...", shadowOf(finalMark(4)).getTitle().toString());
    }
}
