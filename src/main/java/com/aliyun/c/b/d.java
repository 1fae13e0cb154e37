/*
 * Callbacks for captured pictures or raw bytes, draw and init readiness, progress time, hitting
 * the maximum duration, the finish path, errors and clip completion.
 */
package com.aliyun.c.b;

import android.graphics.Bitmap;

public interface d {
    void onPictureBack(Bitmap bitmap);
    void onPictureDataBack(byte[] data);
    void onDrawReady();
    void onProgress(long time);
    void onMaxDuration();
    void onFinish(String path);
    void onError(int error);
    void onComplete(boolean validClip, long clipDuration);
    void onInitReady();
}
