/* Stand-in for the media engine's thread helpers. Not the real engine. */
package com.baijiayun;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    /**
     * Runs the runnable on the handler's thread, ahead of queued messages, and waits for it,
     * ignoring interrupts (the interrupt flag is restored). Runs inline when already on that thread.
     * Whatever the runnable throws is rethrown here.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runner) {
        if (Looper.myLooper() == handler.getLooper()) {
            runner.run();
            return;
        }
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.postAtFrontOfQueue(() -> {
            try {
                runner.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        if (!posted) {
            throw new IllegalStateException("Handler's looper has quit");
        }
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        } else if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        } else if (thrown[0] != null) {
            throw new RuntimeException(thrown[0]);
        }
    }
}
