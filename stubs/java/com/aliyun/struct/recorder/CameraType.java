// Plain stand-in for the Aliyun short-video SDK's camera choice.
package com.aliyun.struct.recorder;

public enum CameraType {
    BACK
}
