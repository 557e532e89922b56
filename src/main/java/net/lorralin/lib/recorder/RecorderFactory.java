package net.lorralin.lib.recorder;

public class RecorderFactory {

    public Recorder newRecorder(String type) {
        // Null type throws NullPointerException; matching is case-sensitive.
        switch (type) {
            case "MP3":
                return new Mp3Recorder();
            case "AAC":
                return new AacRecorder();
            // Unknown types fall back to AAC.
            default:
                return new AacRecorder();
        }
    }
}
