// Plain stand-in for the recorder SDK's native media parser: tells whether a file is mp3 audio.
package com.duanqu.transcode;

import java.io.IOException;

public class NativeParser {
    private static final int AUDIO_FORMAT = 16;
    private String format = "";

    public int init(String path) {
        try {
            format = Mp3Frames.firstFrame(Mp3Frames.read(path)) >= 0 ? "mp3" : "";
            return 0;
        } catch (IOException e) {
            format = "";
            return -1;
        }
    }

    /** Key 16 names the audio format: "mp3" for an mp3 file, "" otherwise. */
    public String getValue(int key) {
        return key == AUDIO_FORMAT ? format : "";
    }

    public void release() {
    }

    public void dispose() {
    }
}
