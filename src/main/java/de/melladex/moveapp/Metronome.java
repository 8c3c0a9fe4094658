package de.melladex.moveapp;

import android.content.Context;
import android.os.Vibrator;

import java.util.Arrays;

/**
 * The metronome's sound. play() streams one beat after another through AudioGenerator: the tick
 * of raw/musical075 (a mono 16-bit PCM WAV), then silence for the rest of the beat, until stop().
 * pause, setBpm, setVibration and stop come from the UI thread while play() runs on a worker.
 */
public class Metronome {

	// The AudioTrack is mono 16-bit, so one frame is 2 bytes.
	private static final int BYTES_PER_FRAME = 2;
	private static final long VIBRATION_MS = 50;

	private final AudioGenerator audioGenerator;
	private final Vibrator vibrator;
	private final Object lock = new Object();

	private int bpm = 72;
	private boolean paused = false;
	private boolean stopped = false;
	// Set when the current beat is to be cut short and a new one started.
	private boolean newBeat = false;
	private volatile boolean vibrate = false;

	public Metronome(Context context) {
		audioGenerator = new AudioGenerator(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Blocks until stop(). Silence is written in 50 ms pieces, so a pause, a cut beat or stop
	 * takes effect within one piece; after a pause the next beat starts with the tick.
	 */
	public void play() {
		synchronized (lock) {
			if (stopped) return;
		}
		audioGenerator.createPlayer(R.raw.musical075);
		int sampleRate = audioGenerator.getSampleRate();
		byte[] sound = audioGenerator.getAudioBuffer();
		byte[] silence = new byte[sampleRate / 20 * BYTES_PER_FRAME];
		try {
			while (true) {
				int beatBytes;
				synchronized (lock) {
					while (paused && !stopped) lock.wait();
					if (stopped) break;
					newBeat = false;
					beatBytes = sampleRate * 60 / bpm * BYTES_PER_FRAME;
				}
				if (vibrate) vibrator.vibrate(VIBRATION_MS);
				byte[] tick = sound.length <= beatBytes ? sound : Arrays.copyOf(sound, beatBytes);
				audioGenerator.writeSound(tick);
				for (int written = tick.length; written < beatBytes && !beatEnds(); ) {
					int n = Math.min(silence.length, beatBytes - written);
					audioGenerator.writeSound(n == silence.length ? silence : new byte[n]);
					written += n;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioGenerator.destroyAudioTrack();
	}

	private boolean beatEnds() {
		synchronized (lock) {
			return stopped || paused || newBeat;
		}
	}

	public void pause() {
		synchronized (lock) {
			paused = true;
		}
	}

	/**
	 * Sets the speed and resumes after a pause. checkCurrent leaves a running metronome alone when
	 * the speed is unchanged; runImmediatly starts a new beat at once instead of after the current.
	 */
	public void setBpm(int bpm, boolean checkCurrent, boolean runImmediatly) {
		synchronized (lock) {
			if (checkCurrent && !paused && bpm == this.bpm) return;
			this.bpm = bpm;
			paused = false;
			newBeat = runImmediatly;
			lock.notifyAll();
		}
	}

	public void setVibration(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void stop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}
}
