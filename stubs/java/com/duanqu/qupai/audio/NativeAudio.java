// Plain stand-in for the recorder SDK's native audio sink: keeps the PCM it is given, per sound id.
package com.duanqu.qupai.audio;

import java.io.ByteArrayOutputStream;

public class NativeAudio {
    private static int nextId = 1;
    private final int soundId;
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();

    public NativeAudio() {
        synchronized (NativeAudio.class) {
            soundId = nextId++;
        }
    }

    public int getSoundId() {
        return soundId;
    }

    public synchronized void addSound(int id, int size, int samples, byte[] data, long pts) {
        if (id == soundId) {
            sound.write(data, 0, size);
        }
    }

    /** The PCM bytes kept so far. */
    public synchronized byte[] getSound() {
        return sound.toByteArray();
    }
}
