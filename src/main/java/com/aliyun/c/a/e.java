/*
 * On the main looper after an error, releases the transcoder and wakes the waiting c.a call.
 */
package com.aliyun.c.a;

class e implements Runnable {
    final d callback;

    e(d listener) {
        this.callback = listener;
    }

    @Override
    public void run() {
        callback.owner.transcode.release();
        callback.owner.latch.countDown();
    }
}
