/*
 * Robolectric tests drive the aids screens reached from the main menu: the metronome, whose sound
 * is caught through ShadowAudioTrack and measured in bytes per beat, and the speech board, whose
 * moving bars and touch marks are checked by polling and by drawing into bitmaps. open walks main
 * menu, aids menu and a tapped row, while the speed tests build their screen directly. In the
 * metronome test the player runs on its own single-thread executor, so the Beats listener can park
 * that thread at a tick while the test thread changes the speed; await and release pass control
 * back and forth through the listener's monitor.
 */
package de.melladex.moveapp.activities.hilfsmittel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import de.melladex.moveapp.ExtendedSpinner;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

/** Aids menu, metronome, speech board, and the speed rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HilfsmittelTest {

    /** Opens the aids menu from the main menu and taps one of its rows. */
    static <T extends Activity> T open(Class<T> screen, int row) {
        // Each step builds the next activity from the intent the previous one started, so the
        // screen under test gets the same extras as on a device; the assertion fails early if the
        // row starts some other class.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lay_hilfsmittel).performClick();
        Intent toAids = shadowOf(main).getNextStartedActivity();
        HilfsmittelActivity aids = Robolectric.buildActivity(HilfsmittelActivity.class, toAids).setup().get();
        aids.findViewById(row).performClick();
        Intent next = shadowOf(aids).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The bytes of each beat the AudioTrack gets; holds the player at the next tick once enough are in. */
    static class Beats implements ShadowAudioTrack.OnAudioDataWrittenListener {
        /**
         * One entry per beat: the summed length of every buffer from the beat's first non-silent
         * buffer up to the next one; silence before the first tick is not counted.
         */
        final List<Integer> bytes = new ArrayList<>();
        /**
         * Beats to record before the player is held; it starts at 0, so a tick written before
         * await is called blocks at once.
         */
        int wanted;
        /**
         * Set once the player is parked at the tick after the wanted beats; await waits for it.
         */
        boolean held;

        @Override
        public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            // A buffer with any nonzero byte starts a new beat, and all-zero buffers only lengthen
            // the current one.
            boolean tick = false;
            for (byte b : data) tick |= b != 0;
            if (tick) {
                // Runs on the audio thread and parks while wanted beats are already in, so the
                // count never runs past what the test asked for; the loop re-checks after each
                // wake because await's own notifyAll also wakes it.
                while (bytes.size() >= wanted) {
                    held = true;
                    notifyAll();
                    // On interrupt the buffer is dropped uncounted.
                    try { wait(); } catch (InterruptedException e) { return; }
                }
                bytes.add(0);
            }
            // Adds the buffer to the latest beat; at 60 bpm the tick buffer plus the silence after
            // it reach 88200 bytes before the next tick.
            if (!bytes.isEmpty()) bytes.set(bytes.size() - 1, bytes.get(bytes.size() - 1) + data.length);
        }

        /**
         * Raises the target, wakes a parked player and waits up to 10 s for it to park again;
         * after await(3), exactly three beats are recorded and the fourth tick is blocked.
         */
        synchronized void await(int beats) throws InterruptedException {
            wanted = beats;
            held = false;
            notifyAll();
            long end = System.currentTimeMillis() + 10000;
            while (!held && System.currentTimeMillis() < end) wait(100);
            assertTrue("no tick after " + bytes.size() + " beats", held);
        }

        /**
         * Lifts the limit for good so the player never parks again and can finish once the
         * metronome is off.
         */
        synchronized void release() {
            wanted = Integer.MAX_VALUE;
            notifyAll();
        }
    }

    /**
     * Opens the spinner, picks a position, then hands window focus back as a closed dropdown
     * would; speedComesFromTheSpinnerPosition checks hasBeenOpened() is false after this.
     */
    static void pickSpeed(MetronomActivity metronom, int position) {
        ExtendedSpinner spinner = metronom.findViewById(R.id.spinner);
        spinner.performClick();
        spinner.setSelection(position);
        metronom.onWindowFocusChanged(true);
    }

    @Test
    public void aidsMenuOpensMetronomeAndSpeechBoard() {
        open(MetronomActivity.class, R.id.metronomLy);
        open(SprechbrettActivity.class, R.id.sprechbrettLy);
    }

    @Test
    public void metronomeTicksAtTheChosenSpeed() throws Exception {
        // With all background tasks on this one thread, the listener's wait blocks only the player
        // while the test thread keeps clicking.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        Beats beats = new Beats();
        // Registered before the screen opens so no early tick is missed; it is static state and is
        // removed at the end.
        ShadowAudioTrack.addAudioDataListener(beats);
        MetronomActivity metronom = open(MetronomActivity.class, R.id.metronomLy);
        TextView shown = metronom.findViewById(R.id.tvBmpValue);

        // Vibration is switched on here; the 50 ms checked below comes from it.
        metronom.findViewById(R.id.vibrationCheckBox).performClick();
        pickSpeed(metronom, 10);
        assertEquals("60 bpm", shown.getText().toString());
        metronom.findViewById(R.id.metronomSwitch).performClick();
        // The speed changes only after three full beats at 60 bpm are in and the player is parked.
        beats.await(3);
        pickSpeed(metronom, 40);
        assertEquals("120 bpm", shown.getText().toString());
        // Beat four started at the old speed and runs into the new one, so only beats five and six
        // are compared below.
        beats.await(6);
        metronom.findViewById(R.id.metronomSwitch).performClick();
        // Switching off alone would leave the player parked at its next tick; release lets it run
        // out so the executor can terminate.
        beats.release();
        worker.shutdown();
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
        ShadowAudioTrack.removeAudioDataListener(beats);

        // 44.1 kHz mono 16-bit: a beat at 60 bpm is 88200 bytes, at 120 bpm 44100 (the 4th spans the change).
        assertEquals(List.of(88200, 88200, 88200), beats.bytes.subList(0, 3));
        // subList(4, 6) is beats five and six; index 3 is skipped.
        assertEquals(List.of(44100, 44100), beats.bytes.subList(4, 6));
        Vibrator vibrator = (Vibrator) metronom.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        metronom.onIvInfoClick();
        assertEquals(metronom.getString(R.string.dialog_metronom),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void speedComesFromTheSpinnerPosition() {
        // Built directly, without the menu, to check the initial state.
        MetronomActivity metronom = Robolectric.setupActivity(MetronomActivity.class);
        ExtendedSpinner spinner = metronom.findViewById(R.id.spinner);
        TextView shown = metronom.findViewById(R.id.tvBmpValue);
        // Every value here fits 40 + 2 × position bpm: the default 72 is position 16, position 10
        // gives 60, and 51, the last of 52 entries, gives 142.
        assertEquals("72 bpm", shown.getText().toString());
        assertEquals(52, spinner.getCount());
        pickSpeed(metronom, 0);
        assertEquals("40 bpm", shown.getText().toString());
        pickSpeed(metronom, 51);
        assertEquals("142 bpm", shown.getText().toString());
        // The selected item is the shown label itself.
        assertEquals("142 bpm", spinner.getSelectedItem());
        assertFalse(spinner.hasBeenOpened());
    }

    static float firstBar(SprechbrettActivity board) {
        // Child 0 of draw_view is the bar view; child 1 is the marker layer used in the touch
        // test.
        SprechbrettActivity.DrawView bars = (SprechbrettActivity.DrawView) ((ViewGroup) board.findViewById(R.id.draw_view)).getChildAt(0);
        return bars.lines.get(0).getStartY();
    }

    /**
     * Polls the first bar's start Y every 10 ms; true at the first change within withinMs, false
     * if it never changes.
     */
    static boolean barsMove(SprechbrettActivity board, long withinMs) throws InterruptedException {
        float start = firstBar(board);
        long end = System.currentTimeMillis() + withinMs;
        while (System.currentTimeMillis() < end) {
            if (firstBar(board) != start) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void speechBoardScrollsMarksAndGoesHome() throws Exception {
        SprechbrettActivity board = open(SprechbrettActivity.class, R.id.sprechbrettLy);
        board.findViewById(R.id.iv_play).performClick();
        assertTrue(barsMove(board, 2000));
        board.findViewById(R.id.iv_pause).performClick();
        // Gives a step already under way time to land, so the check below sees only movement after
        // the pause.
        Thread.sleep(100);
        assertFalse(barsMove(board, 200));

        View marker = ((ViewGroup) board.findViewById(R.id.draw_view)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A touch down at (100, 200) on the marker layer.
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Runs the work the touch posted before drawing.
        ShadowLooper.idleMainLooper();
        // Native graphics mode renders real pixels; green, (pixel >> 8) & 0xFF, reads 0xFF at the
        // touched point.
        Bitmap shot = Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(shot));
        assertEquals(0xFF, shot.getPixel(100, 200) >> 8 & 0xFF);
        // After 300 ms of main-looper time the mark is gone: on a fully cleared bitmap the redrawn
        // pixel is transparent 0.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Clears the earlier drawing so only the new draw is seen.
        shot.eraseColor(0);
        marker.draw(new Canvas(shot));
        assertEquals(0, shot.getPixel(100, 200));

        board.findViewById(R.id.iv_info).performClick();
        assertEquals(board.getString(R.string.dialog_sprechbrett),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The house button goes straight back to the main menu.
        board.findViewById(R.id.iv_haus).performClick();
        Intent home = shadowOf(board).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void speechBoardSpeedStaysWithinZeroAndTen() throws Exception {
        SprechbrettActivity board = Robolectric.setupActivity(SprechbrettActivity.class);
        View plus = board.findViewById(R.id.iv_plus), minus = board.findViewById(R.id.iv_minus);
        TextView speed = board.findViewById(R.id.tv_zahl);
        // Five taps reach 10, where plus is disabled.
        for (int i = 0; i < 5; i++) plus.performClick();
        assertEquals("10", speed.getText().toString());
        assertFalse(plus.isEnabled());
        assertTrue(barsMove(board, 2000));
        // Ten taps bring 10 down to 0, one step per tap.
        for (int i = 0; i < 10; i++) minus.performClick();
        assertEquals("0", speed.getText().toString());
        assertFalse(minus.isEnabled());
        assertTrue(plus.isEnabled());
        // Lets a step in progress finish before checking that speed 0 stops the bars.
        Thread.sleep(50);
        assertFalse(barsMove(board, 200));
        // One step up from 0 moves the bars again and re-enables minus.
        plus.performClick();
        assertEquals("1", speed.getText().toString());
        assertTrue(minus.isEnabled());
        assertTrue(barsMove(board, 2000));
        // Pauses so no moving board is left running after the test.
        board.findViewById(R.id.iv_pause).performClick();
    }
}
