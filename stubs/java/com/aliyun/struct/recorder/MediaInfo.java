// Plain stand-in for the Aliyun short-video SDK's recording format (only named as a type).
package com.aliyun.struct.recorder;

public class MediaInfo {
}
