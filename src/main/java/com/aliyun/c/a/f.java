package com.aliyun.c.a;

/**
 * On the main looper after exit, releases the transcoder and wakes the waiting c.a call.
 */
class f implements Runnable {
    final d callback;

    f(d listener) {
        this.callback = listener;
    }

    @Override
    public void run() {
        callback.owner.transcode.release();
        callback.owner.latch.countDown();
    }
}
