package net.lorralin.lib.recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records AAC in an MPEG-4 file through the framework's MediaRecorder.
 */
public class AacRecorder implements Recorder {

    private MediaRecorder mRecorder;

    @Override
    public synchronized void prepare(File file) throws IOException {
        release();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(64000);
        mRecorder.setOutputFile(file.getPath());
        mRecorder.prepare();
    }

    /**
     * MediaRecorder records on its own, so this returns once recording has begun.
     */
    @Override
    public synchronized void start() {
        if (mRecorder != null) {
            mRecorder.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() throws when nothing was recorded yet.
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public synchronized void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
