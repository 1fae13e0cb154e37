package com.aliyun.c.a;

class f implements Runnable {
    final d a;

    f(d listener) {
        this.a = listener;
    }

    @Override
    public void run() {
        // Same as the error path: release, then free the waiting caller.
        a.a.a.release();
        a.a.c.countDown();
    }
}
