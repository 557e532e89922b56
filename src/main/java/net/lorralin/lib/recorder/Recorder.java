package net.lorralin.lib.recorder;

import java.io.File;
import java.io.IOException;

/**
 * One microphone take at a time: prepare(file), then start() on a thread of its own (it returns
 * when the take ends), stop() from any thread. The same recorder can take again after another
 * prepare; release() frees it for good.
 */
public interface Recorder {

    void prepare(File file) throws IOException;

    void start();

    void stop();

    void release();
}
