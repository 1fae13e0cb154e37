/*
 * Receives native transcode events. Error and exit each post a runnable to the owner's main
 * handler, and progress and part events are ignored.
 */
package com.aliyun.c.a;

import com.duanqu.transcode.NativeTranscode;

class d implements NativeTranscode.TranscodeCallback {
    final c owner;

    d(c owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int i) {
    }

    @Override
    public void onPartComplete(int i) {
    }

    @Override
    public void onError(int i) {
        owner.mainHandler.post(new e(this));
    }

    @Override
    public void onExit(long l) {
        owner.mainHandler.post(new f(this));
    }
}
