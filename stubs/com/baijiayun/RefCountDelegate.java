/* Stand-in for the media engine's reference counter. Not the real engine. */
package com.baijiayun;

import java.util.concurrent.atomic.AtomicInteger;

/** Count starts at 1; the callback (may be null) runs once when it reaches 0. */
public class RefCountDelegate {
    private final AtomicInteger refCount = new AtomicInteger(1);
    private final Runnable releaseCallback;

    public RefCountDelegate(Runnable releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    public void retain() {
        if (refCount.incrementAndGet() < 2) {
            throw new IllegalStateException("retain() called on an object with refcount < 1");
        }
    }

    public void release() {
        int count = refCount.decrementAndGet();
        if (count < 0) {
            throw new IllegalStateException("release() called on an object with refcount < 1");
        }
        if (count == 0 && releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
