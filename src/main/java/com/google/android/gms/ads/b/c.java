package com.google.android.gms.ads.b;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The thread starts as soon as it is constructed. If the latch is not counted down within
 * timeoutMillis, it calls owner.c().
 */
class c extends Thread {
    CountDownLatch a;
    private WeakReference<a> owner;
    private long timeoutMillis;
    volatile boolean b;

    public c(a owner, long timeoutMillis) {
        // Weakly held. If the owner is collected first, timeOut() does nothing and b stays false.
        this.owner = new WeakReference<>(owner);
        this.timeoutMillis = timeoutMillis;
        this.a = new CountDownLatch(1);
        this.b = false;
        start();
    }

    private void timeOut() {
        a owner = this.owner.get();
        if (owner != null) {
            owner.c();
            this.b = true;
        }
    }

    public boolean a() {
        return this.b;
    }

    public void cancel() {
        this.a.countDown();
    }

    public void run() {
        try {
            if (!this.a.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
                timeOut();
            }
        } catch (InterruptedException e) {
            // An interrupt is handled the same as a timeout.
            timeOut();
        }
    }
}
