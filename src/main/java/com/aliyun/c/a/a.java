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
    private int c;
    private AudioRecord d;
    private byte[] e;
    private volatile boolean a_3 = false;
    private Handler i;
    private NativeAudio g;
    private int h = 0;
    private b j;
    private a_2 b;
    private boolean f;

    public a() {
        i = new Handler(Looper.getMainLooper());
    }

    public void a(NativeAudio nativeAudio) {
        this.g = nativeAudio;
        if (this.g != null) {
            // h is the sound id handed to addSound for every chunk. It stays 0 until a NativeAudio
            // is set.
            h = this.g.getSoundId();
        }
    }

    public int a() {
        return h;
    }

    public void a(a_2 listener) {
        this.b = listener;
        a_3 = true;
        // Twice the minimum buffer for 44100 Hz mono 16-bit PCM. A negative result is an error
        // code, and e then stays unallocated.
        c = 2 * AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (c < 0) {
            Log.e("AudioRecorder", "audio buffer size error");
        } else {
            e = new byte[c];
        }
        // Each call starts a new capture thread. a_3 is set true first, so the read loop runs at
        // once.
        j = new b();
        j.start();
    }

    public void a(boolean notifyOnStop) {
        this.f = notifyOnStop;
        // Clearing a_3 ends the read loop after the current read. f decides whether listener a()
        // is called after the recorder is released.
        a_3 = false;
    }

    public void b() {
        if (j != null) {
            j.a();
        }
    }

    private class b extends Thread {
        private boolean c = true;
        private long b;


        public void a() {
            b = System.nanoTime();
            a.this.b.a(b);
        }

        @Override
        public void run() {
            try {
                a.this.d = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        a.this.c);
                a.this.d.startRecording();
            } catch (Exception ex) {
                c = false;
            }
            if (a.this.g == null) {
                c = false;
            }
            // b stays 0 until a() marks a start time, so the success or failure callback fires
            // only before that mark.
            if (b == 0 && a.this.b != null) {
                if (c) {
                    a.this.b.b();
                } else {
                    a.this.b.c();
                }
            }
            while (a.this.a_3) {
                int numberRead = 0;
                try {
                    numberRead = a.this.d.read(a.this.e, 0, a.this.c);
                } catch (Exception ex) {
                    // read failures are skipped; the loop keeps polling until stopped
                }
                if (numberRead > 0) {
                    // Microseconds since the start mark. For example, 2,500,000,000 ns elapsed
                    // gives 2,500,000.
                    long pts = (System.nanoTime() - b) / 1000;
                    if (a.this.g != null) {
                        // 16-bit mono is 2 bytes per sample, so 4096 bytes read is 2048 samples.
                        a.this.g.addSound(a.this.h, numberRead, numberRead / 2, a.this.e, pts);
                    }
                }
            }
            try {
                a.this.d.stop();
            } catch (Exception ex) {
            }
            try {
                a.this.d.release();
                a.this.d = null;
            } catch (Exception ex) {
            }
            if (a.this.b != null && a.this.f) {
                Log.e("AliyunMediaRecorder", "onStop");
                a.this.b.a();
            }
            // Resetting the mark lets the next run report success or failure again.
            b = 0;
        }

    }

    public interface a_2 {
        void b();

        void c();

        void a(long startTime);

        void a();
    }

}
