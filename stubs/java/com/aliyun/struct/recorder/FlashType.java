// Plain stand-in for the Aliyun short-video SDK's flash mode.
package com.aliyun.struct.recorder;

public enum FlashType {
    OFF
}
