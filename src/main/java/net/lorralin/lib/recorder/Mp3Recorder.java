/*
 * A take runs in three steps: prepare() ends any earlier take, then opens the microphone, the
 * encoder and the output file; start() runs the read-and-encode loop on the caller's thread;
 * stop() ends the loop and waits for it. mRecording marks a running loop, and closeTake() refuses
 * to free anything while it is set, so the loop's own finally block does the closing when it ends.
 * The fields are guarded by this object's lock, except mStopped, which the loop polls without it.
 */
package net.lorralin.lib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone (AudioRecord, 44.1 kHz mono 16-bit PCM) and encodes it to a 64 kbit/s
 * MP3 file with LAME (jump3r) as it goes.
 */
public class Mp3Recorder implements Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;
    /** PCM bytes read per round: 200 ms. */
    private static final int CHUNK = SAMPLE_RATE / 5 * 2;
    /**
     * After this wait prepare() fails, while stop() returns and leaves the running loop to close
     * the file itself.
     */
    private static final long STOP_WAIT_MS = 3000;

    private AudioRecord mAudioRecord;
    private LameEncoder mEncoder;
    private OutputStream mOut;
    private int mBufferSize;
    private volatile boolean mStopped;
    /**
     * Guarded by the lock; true only while start()'s loop is running.
     */
    private boolean mRecording;

    @Override
    public synchronized void prepare(File file) throws IOException {
        // Setting the flag first makes a running loop end, so the wait below can succeed.
        mStopped = true;
        waitForTake();
        if (mRecording) {
            throw new IOException("The last take is still running");
        }
        closeTake();
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // CHUNK is 44100 / 5 * 2 = 17640 bytes, i.e. 8820 16-bit samples, or 200 ms; a larger
        // platform minimum wins.
        mBufferSize = Math.max(minBuffer, CHUNK);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            closeTake();
            throw new IOException("Microphone not available");
        }
        mEncoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        mOut = new BufferedOutputStream(new FileOutputStream(file));
        // Cleared last, so start() only runs a take whose parts all opened.
        mStopped = false;
    }

    /**
     * Records until stop(), then finishes and closes the file. Does nothing when not prepared or
     * already stopped.
     */
    @Override
    public void start() {
        AudioRecord record;
        LameEncoder encoder;
        OutputStream out;
        synchronized (this) {
            // A second start() while the loop runs, or start() after stop() without a new
            // prepare(), returns at once.
            if (mAudioRecord == null || mStopped || mRecording) {
                return;
            }
            // Held in locals so the loop can run outside the lock and stop() can still take it.
            record = mAudioRecord;
            encoder = mEncoder;
            out = mOut;
            mRecording = true;
        }
        byte[] pcm = new byte[Math.min(mBufferSize, encoder.getPCMBufferSize())];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try {
            record.startRecording();
            while (!mStopped) {
                int read = record.read(pcm, 0, pcm.length);
                // A negative count is an AudioRecord error code and ends the take.
                if (read < 0) {
                    break;
                }
                if (read > 0) {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                }
            }
            record.stop();
            // Flushes the frames the encoder still holds once the microphone has stopped.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            synchronized (this) {
                // Cleared before closeTake(), which would otherwise refuse; notifyAll wakes a
                // stop() or prepare() waiting in waitForTake().
                mRecording = false;
                closeTake();
                notifyAll();
            }
        }
    }

    /**
     * Ends the take and returns once the file is complete.
     */
    @Override
    public synchronized void stop() {
        // The lock is held throughout, but wait() releases it so the loop's finally block can
        // enter.
        mStopped = true;
        waitForTake();
        // Frees a take that was prepared but never started; after a finished loop nothing is left
        // to close.
        closeTake();
    }

    @Override
    public void release() {
        // The same as stop(): a later prepare() can still start a new take.
        stop();
    }

    private void waitForTake() {
        long end = System.currentTimeMillis() + STOP_WAIT_MS;
        long left;
        // Rechecks the remaining time after each wake-up, so spurious or early wake-ups do not end
        // the wait too soon.
        while (mRecording && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void closeTake() {
        // Never frees the recorder, encoder or stream while the loop may still be using them.
        if (mRecording) {
            return;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mEncoder != null) {
            mEncoder.close();
            mEncoder = null;
        }
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOut = null;
        }
    }
}
