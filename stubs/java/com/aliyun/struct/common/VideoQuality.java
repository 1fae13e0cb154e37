// Plain stand-in for the Aliyun short-video SDK's video quality.
package com.aliyun.struct.common;

public enum VideoQuality {
    SD
}
