// Plain stand-in for the recorder SDK's native parameter keys and values.
package com.struct;

public class NativeStruct {
    public enum QuRecorderKey {
        VideoCodecIdKey(1), AudioCodecIdKey(2);

        private final int value;

        QuRecorderKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum QuVideoCodecIdValue {
        AlivcH264Codec(1);

        private final int value;

        QuVideoCodecIdValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum QuAudioCodecIdValue {
        HardwareAAC(1);

        private final int value;

        QuAudioCodecIdValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
