// Part of the recorder SDK stand-in: walks the MPEG audio Layer III frames of an mp3 file.
package com.duanqu.transcode;

import java.io.IOException;
import java.io.RandomAccessFile;

final class Mp3Frames {
    private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATE = {44100, 48000, 32000};

    private Mp3Frames() {
    }

    static byte[] read(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        }
    }

    /** Offset of the first frame, after an ID3v2 tag if there is one; -1 when no frame starts there. */
    static int firstFrame(byte[] d) {
        int off = 0;
        if (d.length >= 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            off = 10 + ((d[6] & 0x7F) << 21 | (d[7] & 0x7F) << 14 | (d[8] & 0x7F) << 7 | (d[9] & 0x7F));
            if ((d[5] & 0x10) != 0) {
                off += 10;
            }
        }
        return frame(d, off) == null ? -1 : off;
    }

    /** {length in bytes, duration in microseconds} of the whole frame at off, or null when none is there. */
    static long[] frame(byte[] d, int off) {
        if (off < 0 || off + 4 > d.length || (d[off] & 0xFF) != 0xFF || (d[off + 1] & 0xE0) != 0xE0) {
            return null;
        }
        int version = (d[off + 1] >> 3) & 3;
        int layer = (d[off + 1] >> 1) & 3;
        int bitrateIndex = (d[off + 2] >> 4) & 0xF;
        int rateIndex = (d[off + 2] >> 2) & 3;
        int padding = (d[off + 2] >> 1) & 1;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? BITRATE_V1 : BITRATE_V2)[bitrateIndex] * 1000;
        int sampleRate = SAMPLE_RATE[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int samples = mpeg1 ? 1152 : 576;
        int length = samples / 8 * bitrate / sampleRate + padding;
        if (off + length > d.length) {
            return null;
        }
        return new long[]{length, samples * 1000000L / sampleRate};
    }
}
