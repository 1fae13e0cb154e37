// Plain stand-in for the VOD upload client's video metadata (the app sends none).
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
}
