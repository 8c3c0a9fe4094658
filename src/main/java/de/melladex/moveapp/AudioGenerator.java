/*
 * Loads a mono 16-bit PCM WAV raw resource into memory and plays PCM bytes through a streaming
 * AudioTrack. createPlayer first parses the resource's header, which sets the sample rate, the
 * frame size and an audio buffer sized to the data chunk, and fills that buffer; it then opens and
 * starts a track at that rate. Callers afterwards push bytes with writeSound and end with
 * destroyAudioTrack. If the header is rejected, the buffer stays empty and the track still opens
 * at 8000 Hz.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioGenerator {

    private AudioTrack audioTrack;
    private Context context;
    /**
     * Fallback rate, overwritten only when readWavHeader accepts a header, so a rejected file
     * leaves the track at 8000 Hz.
     */
    private int sampleRate = 8000;
    private static final int HEADER_SIZE = 44;
    private byte[] audioBuffer;
    /**
     * Block-align field of the WAV header, in bytes per sample frame; 2 for a 16-bit mono file.
     */
    private int frameSize;


    public AudioGenerator(Context context) {
        this.context = context;
        this.audioBuffer = new byte[0];

    }

    public void createPlayer(int id) {
        this.readWav(id);

        // The buffer size argument equals the sample rate in bytes; with 2-byte mono frames that
        // is half a second, e.g. 8000 bytes = 4000 samples = 0.5 s at 8000 Hz.
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.sampleRate, AudioTrack.MODE_STREAM);
        this.audioTrack.play();

    }

    public void writeSound(byte[] buffer) {
        // Buffers that arrive before createPlayer, after destroyAudioTrack or while the track is
        // not playing are dropped without error.
        if (this.audioTrack != null &&
                this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED &&
                this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            this.audioTrack.write(buffer, 0, buffer.length);
        }
    }

    /**
     * Precondition: createPlayer has run and this has not been called since, because the track is
     * used here without a null check.
     */
    public void destroyAudioTrack() {
        this.audioTrack.stop();
        this.audioTrack.release();
        this.audioTrack = null;
    }


    /**
     * Read wav audio file
     */
    private void readWav(int id) {
        // If no descriptor is returned, audioBuffer stays empty and sampleRate keeps its old
        // value.
        AssetFileDescriptor afd = this.context.getResources().openRawResourceFd(id);
        if (afd != null) {
            DataInputStream inputDataStream;
            FileInputStream fis = null;
            try {
                fis = afd.createInputStream();
                inputDataStream = new DataInputStream(fis);
                if (this.readWavHeader(inputDataStream)) {
                    // Runs only after the header has sized audioBuffer to the data chunk, with the
                    // stream positioned at the first sample byte.
                    inputDataStream.read(this.audioBuffer, 0, this.audioBuffer.length);
                }
                inputDataStream.close();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the 44-byte header little-endian and accepts only PCM (format 1), one channel, 8000 to
     * 48000 Hz and 16 bits per sample. Fields sit at fixed offsets: format 20, channels 22, rate
     * 24, block align 32, bits 34, and the next chunk ID at 36.
     */
    private boolean readWavHeader(DataInputStream inputDataStream) throws IOException {
        ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_SIZE);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        inputDataStream.read(headerBuffer.array(), headerBuffer.arrayOffset(), headerBuffer.capacity());
        headerBuffer.rewind();
        headerBuffer.position(headerBuffer.position() + 20);
        int format = headerBuffer.getShort();
        if (format != 1) {
            return false;
        }
        short channels = headerBuffer.getShort();
        if (channels != 1) {
            return false;
        }
        int sampleRate = headerBuffer.getInt();
        if (sampleRate < 8000 || sampleRate > 48000) {
            return false;
        }
        headerBuffer.position(headerBuffer.position() + 4);
        this.frameSize = headerBuffer.getShort();
        int bitsPerSample = headerBuffer.getShort();
        if (bitsPerSample != 16) {
            return false;
        }

        // skip chunks until the "data" chunk is reached
        int chunkID = headerBuffer.getInt();
        while (chunkID != 0x61746164) {
            // The 4 bytes after a chunk ID hold that chunk's size. The stream is already past this
            // chunk's 8-byte header, so skipping the size lands on the next chunk header, whose 8
            // bytes are loaded into the front of the buffer.
            inputDataStream.skip(headerBuffer.getInt());
            headerBuffer.rewind();
            inputDataStream.read(headerBuffer.array(), headerBuffer.arrayOffset(), 8);
            headerBuffer.rewind();
            chunkID = headerBuffer.getInt();
        }
        // The buffer position is now just after the data chunk ID, so this reads the data size;
        // e.g. 16000 bytes of 16-bit mono at 8000 Hz is one second.
        int dataSize = headerBuffer.getInt();
        if (dataSize <= 0) {
            return false;
        }
        // The fields change only here, after every check has passed.
        this.sampleRate = sampleRate;
        this.audioBuffer = new byte[dataSize];
        return true;
    }


    public byte[] getAudioBuffer() {
        return audioBuffer;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public int getFrameSize() {
        return frameSize;
    }
}
