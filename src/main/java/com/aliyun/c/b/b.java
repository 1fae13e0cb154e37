/*
 * Declares the camera and recording settings a component exposes, judged by the parameter types: a
 * GLSurfaceView to draw on, camera type, flash, video quality, media info, an EffectFilter, frame
 * and texture-id callbacks, an output path, and a d listener for results. Most methods are
 * overloads of a few single-letter names, so the argument type selects which one runs.
 */
package com.aliyun.c.b;

import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

public interface b {

    int a(EffectFilter filter);

    a a();

    void a(float value);

    void a(float x, float y);

    void a(int value);

    void a(GLSurfaceView surfaceView);

    /**
     * Registers the listener that gets pictures, progress, finish, errors and clip completion.
     */
    void a(d callback);

    void a(VideoQuality quality);

    void a(CameraType cameraType);

    void a(MediaInfo mediaInfo);

    void a(OnFrameCallBack callback);

    void a(OnTextureIdCallBack callback);

    void a(String path);

    void a(boolean enabled);

    boolean a(FlashType flashType);

    void b();

    void b(float value);

    void b(int value);

    void c();

    void c(int value);

    void d();

    void d(int value);

    int e();

    int f();

    void g();

    void h();

    int i();

    void j();

    Uri k();
}
