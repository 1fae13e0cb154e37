/*
 * Drives classes a and c from JUnit tests under the app's Robolectric runner. Two tests supply a
 * microphone source or no NativeAudio and watch the flags set by the shared listener. The other
 * two write input files into the app cache and check c's boolean result and its output file.
 */
package com.aliyun.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duanqu.qupai.audio.NativeAudio;
import com.lanvotia.colavideo.AppTestRunner;
import com.lanvotia.colavideo.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The vendored recorder classes through the SDK stand-ins. */
@RunWith(AppTestRunner.class)
public class RecorderClassesTest {
    /**
     * Atomic so that a value set on another thread is visible to the test thread reading it.
     */
    private final AtomicBoolean ready = new AtomicBoolean(), failed = new AtomicBoolean(), stopped = new AtomicBoolean();
    private final a.a_2 listener = new a.a_2() {
        @Override
        public void b() {
            ready.set(true);
        }

        @Override
        public void c() {
            failed.set(true);
        }

        @Override
        public void a(long startTime) {
        }

        @Override
        public void a() {
            stopped.set(true);
        }
    };

    @After
    public void clearSource() {
        // The audio source is static on ShadowAudioRecord, so clearing it keeps one test's
        // microphone source from reaching the next test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsMicrophoneIntoNativeAudio() {
        // The microphone delivers 7s, at about real-time pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read fills the requested span with 7 and reports the whole span as read,
                // so each captured byte should be 7.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        NativeAudio audio = new NativeAudio();
        a recorder = new a();
        recorder.a(audio);
        recorder.a(listener);
        // Stops only after some sound has been captured, so the comparison below covers a
        // non-empty array.
        TestSupport.waitFor(() -> audio.getSound().length > 0);
        recorder.a(true);
        TestSupport.waitFor(stopped::get);

        assertTrue(ready.get());
        assertFalse(failed.get());
        assertEquals(audio.getSoundId(), recorder.a());
        byte[] sound = audio.getSound();
        byte[] sevens = new byte[sound.length];
        Arrays.fill(sevens, (byte) 7);
        assertTrue(Arrays.equals(sevens, sound));
    }

    @Test
    public void recordingWithoutNativeAudioReportsFailure() {
        // No NativeAudio is attached before the listener; this test expects that case to end with
        // the listener's c() callback setting failed.
        a recorder = new a();
        recorder.a(listener);
        TestSupport.waitFor(failed::get);
        recorder.a(false);
        assertFalse(ready.get());
    }

    @Test
    public void cutsRangeOfMp3() throws Exception {
        // 400 MPEG-1 Layer III frames, 128 kbit/s at 44100 Hz: 417 bytes and 26122 us each.
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.mp3");
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp3");
        // Only the three header bytes are set; the remaining 414 bytes of each frame stay zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream stream = new FileOutputStream(in)) {
            for (int i = 0; i < 400; i++) {
                stream.write(frame);
            }
        }
        c cutter = new c();
        AtomicReference<Boolean> result = new AtomicReference<>();
        // a blocks until the transcoder's exit reaches the main looper, so it runs off the main thread.
        new Thread(() -> result.set(cutter.a(in.getPath(), out.getPath(), 2, 3))).start();
        TestSupport.waitFor(() -> result.get() != null);
        cutter.a();

        // The size check counts 191 − 77 + 1 = 115 whole frames. 2,000,000 / 26,122 ≈ 76.6 makes
        // 77 the first frame starting at or after 2 s, and 5,000,000 / 26,122 ≈ 191.4 makes 191
        // the last frame starting before 5 s.
        assertTrue(result.get());
        // Frames starting in [2 s, 5 s): numbers 77 to 191.
        assertEquals(115 * 417, out.length());
    }

    @Test
    public void refusesInputThatIsNotMp3() throws Exception {
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.txt");
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp3");
        try (FileOutputStream stream = new FileOutputStream(in)) {
            stream.write("not audio".getBytes("UTF-8"));
        }
        assertFalse(new c().a(in.getPath(), out.getPath(), 0, 1));
        // A rejected input must also leave no output file behind.
        assertFalse(out.exists());
    }
}
