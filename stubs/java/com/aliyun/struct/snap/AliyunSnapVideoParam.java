// Plain stand-in for the Aliyun short-video SDK's recorder settings: the stand-in recorder uses none of them.
package com.aliyun.struct.snap;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

public class AliyunSnapVideoParam {
    public static class Builder {
        public Builder setResulutionMode(int mode) {
            return this;
        }

        public Builder setRatioMode(int mode) {
            return this;
        }

        public Builder setRecordMode(int mode) {
            return this;
        }

        public Builder setBeautyLevel(int level) {
            return this;
        }

        public Builder setBeautyStatus(boolean on) {
            return this;
        }

        public Builder setCameraType(CameraType type) {
            return this;
        }

        public Builder setFlashType(FlashType type) {
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            return this;
        }

        public Builder setMaxDuration(int millis) {
            return this;
        }

        public Builder setMinDuration(int millis) {
            return this;
        }

        public Builder setVideQuality(VideoQuality quality) {
            return this;
        }

        public Builder setGop(int gop) {
            return this;
        }

        public Builder setSortMode(int mode) {
            return this;
        }

        /**
         * Returns an object holding none of the values set, whereas the SDK's builder carries them
         * into the param.
         */
        public AliyunSnapVideoParam build() {
            return new AliyunSnapVideoParam();
        }
    }
}
