/*
 * startRecording spawns one worker that runs record(), which reads the microphone in a loop while
 * the volatile flag recording stays true. stopRecording clears the flag and joins the worker, so
 * the file is closed by the time it returns. Each run of record() truncates the file, so a new
 * recording replaces the last one. If record() ends early on a failure, recording stays true until
 * stopRecording is called.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone on a background thread as raw 16 kHz, 16-bit mono PCM (little-endian,
 * no header) into getFilesDir()/test01.raw, the file the speech exercise sends to the server.
 */
public class RecordingThread {

    public static final String FILE_NAME = "test01.raw";
    private static final int SAMPLE_RATE = 16000;

    private final File file;
    private volatile boolean recording;
    private Thread thread;

    public RecordingThread(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
    }

    public boolean recording() {
        return recording;
    }

    public void startRecording() {
        // A second start while one is running is ignored, and the current thread and file are
        // kept.
        if (recording)
            return;
        recording = true;
        thread = new Thread(this::record, "RecordingThread");
        thread.start();
    }

    /** Stops the capture and returns once the file is complete. */
    public void stopRecording() {
        // The flag is cleared before the join, so the worker sees false once its current read
        // returns. A null thread means nothing was started.
        recording = false;
        if (thread == null)
            return;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for an unsupported format. The fallback
        // is one second of audio: 16000 samples × 2 bytes = 32000 bytes.
        if (bufferSize <= 0)
            bufferSize = SAMPLE_RATE * 2;
        // bufferSize bytes hold bufferSize / 2 shorts; for example, 32000 bytes give 16000
        // samples, so read * 2 bytes always fit in the ByteBuffer.
        short[] samples = new short[bufferSize / 2];
        ByteBuffer bytes = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
        AudioRecord audioRecord = null;
        // Opening the stream creates or truncates the file first, so a failed microphone start
        // still leaves an empty test01.raw.
        try (FileOutputStream out = new FileOutputStream(file)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e("RecordingThread", "microphone not available");
                return;
            }
            audioRecord.startRecording();
            while (recording) {
                // read returns the number of shorts read, or a negative error code, which ends the
                // loop.
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0)
                    break;
                bytes.clear();
                for (int i = 0; i < read; i++)
                    bytes.putShort(samples[i]);
                // Each short was put as two little-endian bytes, so read samples fill exactly read
                // * 2 bytes of the array.
                out.write(bytes.array(), 0, read * 2);
            }
            audioRecord.stop();
        } catch (IOException | IllegalStateException | SecurityException e) {
            Log.e("RecordingThread", "recording failed", e);
        } finally {
            // Runs on every exit, including the early return when the recorder failed to
            // initialise, so the native recorder is always released.
            if (audioRecord != null)
                audioRecord.release();
        }
    }
}
