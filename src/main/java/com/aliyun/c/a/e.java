package com.aliyun.c.a;

class e implements Runnable {
    final d a;

    e(d listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        // Release the transcoder first, then free the waiting caller.
        a.a.a.release();
        a.a.c.countDown();
    }
}
