/*
 * Copies a time range of an mp3 file into a new output file with the native transcoder, blocking
 * the caller until the native side reports an error or exit. a(...) first probes the input with a
 * parser, then sets codecs, range and output, and waits on a latch. The d callback posts e or f to
 * the main looper, and each of them releases the transcoder and counts the latch down.
 */
package com.aliyun.c.a;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeParser;
import com.duanqu.transcode.NativeTranscode;
import com.struct.NativeStruct;

import java.util.concurrent.CountDownLatch;

public class c {
    NativeTranscode transcode;
    CountDownLatch latch;
    private String tempDir;
    Handler mainHandler;

    public c() {
        transcode = new NativeTranscode();
        tempDir = FileUtils.getTempDirectoryPath();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Blocks until the transcode callback counts the latch down. Returns false if the input is not
     * mp3, start fails or the wait is interrupted.
     */
    public boolean a(String in, String out, long startSeconds, long durationSeconds) {
        // A fresh latch on each call, so a wait never sees a countdown left over from an earlier
        // run.
        latch = new CountDownLatch(1);
        NativeParser parser = new NativeParser();
        parser.init(in);
        // Only input whose parser value 16 equals "mp3" goes on; the parser is released and
        // disposed whether or not it matches.
        boolean canTranscode = parser.getValue(16).equals("mp3");
        parser.release();
        parser.dispose();
        if (!canTranscode) {
            return false;
        }

        transcode.setExtraParam(NativeStruct.QuRecorderKey.VideoCodecIdKey.getValue(), NativeStruct.QuVideoCodecIdValue.AlivcH264Codec.getValue());
        transcode.setExtraParam(NativeStruct.QuRecorderKey.AudioCodecIdKey.getValue(), NativeStruct.QuAudioCodecIdValue.HardwareAAC.getValue());

        // Seconds become milliseconds, e.g. start 2 and duration 5 give a range of 2000 to 7000.
        transcode.setElementParam(in, startSeconds * 1000, (startSeconds + durationSeconds) * 1000, 0, 0, 0, 0, 0, 0);

        transcode.init(0, 1, 0, 0, out, tempDir);

        transcode.setCallback(new d(this));

        if (transcode.start() < 0) {
            return false;
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    public void a() {
        transcode.dispose();
    }
}
