package com.aliyun.c.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.audio.NativeAudio;

/**
 * Native 层录制声音
 */
public class a {
    private int bufferSize;
    private AudioRecord audioRecord;
    private byte[] buffer;
    private volatile boolean recording = false;
    private Handler handler;
    private NativeAudio nativeAudio;
    private int soundId = 0;
    private RecordThread recordThread;
    private a_2 listener;
    private boolean notifyOnStop;

    public a() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void a(NativeAudio nativeAudio) {
        this.nativeAudio = nativeAudio;
        if (this.nativeAudio != null) {
            // soundId is handed to addSound for every chunk. It stays 0 until a NativeAudio is
            // set.
            soundId = this.nativeAudio.getSoundId();
        }
    }

    public int a() {
        return soundId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
        recording = true;
        // Twice the minimum buffer for 44100 Hz mono 16-bit PCM. A negative result is an error
        // code, and buffer then stays unallocated.
        bufferSize = 2 * AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize < 0) {
            Log.e("AudioRecorder", "audio buffer size error");
        } else {
            buffer = new byte[bufferSize];
        }
        // Each call starts a new capture thread. recording is set true first, so the read loop
        // runs at once.
        recordThread = new RecordThread();
        recordThread.start();
    }

    public void a(boolean notifyOnStop) {
        this.notifyOnStop = notifyOnStop;
        // Clearing recording ends the read loop after the current read. notifyOnStop decides
        // whether listener a() is called after the recorder is released.
        recording = false;
    }

    public void b() {
        if (recordThread != null) {
            recordThread.markStart();
        }
    }

    private class RecordThread extends Thread {
        private boolean started = true;
        private long startTime;


        public void markStart() {
            startTime = System.nanoTime();
            listener.a(startTime);
        }

        @Override
        public void run() {
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
                audioRecord.startRecording();
            } catch (Exception ex) {
                started = false;
            }
            if (nativeAudio == null) {
                started = false;
            }
            // startTime stays 0 until markStart() marks a start time, so the success or failure
            // callback fires only before that mark.
            if (startTime == 0 && listener != null) {
                if (started) {
                    listener.b();
                } else {
                    listener.c();
                }
            }
            while (recording) {
                int numberRead = 0;
                try {
                    numberRead = audioRecord.read(buffer, 0, bufferSize);
                } catch (Exception ex) {
                    // read failures are skipped; the loop keeps polling until stopped
                }
                if (numberRead > 0) {
                    // Microseconds since the start mark. For example, 2,500,000,000 ns elapsed
                    // gives 2,500,000.
                    long pts = (System.nanoTime() - startTime) / 1000;
                    if (nativeAudio != null) {
                        // 16-bit mono is 2 bytes per sample, so 4096 bytes read is 2048 samples.
                        nativeAudio.addSound(soundId, numberRead, numberRead / 2, buffer, pts);
                    }
                }
            }
            try {
                audioRecord.stop();
            } catch (Exception ex) {
            }
            try {
                audioRecord.release();
                audioRecord = null;
            } catch (Exception ex) {
            }
            if (listener != null && notifyOnStop) {
                Log.e("AliyunMediaRecorder", "onStop");
                listener.a();
            }
            // Resetting the mark lets the next run report success or failure again.
            startTime = 0;
        }

    }

    public interface a_2 {
        void b();

        void c();

        void a(long startTime);

        void a();
    }

}
