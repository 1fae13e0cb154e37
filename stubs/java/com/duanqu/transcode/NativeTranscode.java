// Plain stand-in for the recorder SDK's native transcoder: cuts a time range of an mp3 by copying its frames.
package com.duanqu.transcode;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeTranscode {
    public interface TranscodeCallback {
        void onProgress(int progress);

        void onPartComplete(int part);

        void onError(int error);

        void onExit(long duration);
    }

    private String input, output;
    private long startMs, endMs;
    private TranscodeCallback callback;

    /** Codec choices are ignored: the output keeps the input's mp3 frames. */
    public void setExtraParam(int key, int value) {
    }

    public void setElementParam(String path, long startMs, long endMs, int p3, int p4, int p5, int p6, int p7, int p8) {
        this.input = path;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public int init(int p0, int p1, int p2, int p3, String output, String tempDir) {
        this.output = output;
        return 0;
    }

    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    /**
     * Writes, on a worker thread, every frame that starts within [start, end) to the output, then
     * calls onExit with the output's duration in microseconds, or onError. Returns -1 if not set up.
     */
    public int start() {
        if (input == null || output == null || callback == null) {
            return -1;
        }
        new Thread() {
            @Override
            public void run() {
                long duration = 0;
                try (FileOutputStream out = new FileOutputStream(output)) {
                    byte[] data = Mp3Frames.read(input);
                    long time = 0;
                    int off = Mp3Frames.firstFrame(data);
                    long[] frame;
                    while ((frame = Mp3Frames.frame(data, off)) != null) {
                        if (time >= startMs * 1000 && time < endMs * 1000) {
                            out.write(data, off, (int) frame[0]);
                            duration += frame[1];
                        }
                        time += frame[1];
                        off += (int) frame[0];
                    }
                } catch (IOException e) {
                    callback.onError(-1);
                    return;
                }
                callback.onExit(duration);
            }
        }.start();
        return 0;
    }

    public void release() {
    }

    public void dispose() {
    }
}
