/*
 * Runs SDK work on one background HandlerThread, created on the first call to instance(), and
 * posts UI work to the main looper. Tasks posted to the API thread run one at a time in posting
 * order. runTaskUntilFinished lets any other thread wait for a task's result and rethrows the
 * task's runtime failure in the caller. setContext only stores an application context.
 */
package org.jaltavia.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baijiayun.utils.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Owns the SDK's API task thread (one HandlerThread, FIFO) and posts to the main thread.
 */
public class HandlerManager {
    private static final String TAG = "HandlerManager";
    /**
     * volatile so the double-checked locking in instance() publishes a fully built object to other
     * threads.
     */
    private static volatile HandlerManager instance;

    private final HandlerThread apiTaskThread;
    private final Handler apiTaskHandler;
    /**
     * Posts to this handler run later even when made from the main thread; they never run inline.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private HandlerManager() {
        apiTaskThread = new HandlerThread("BRTC-API-Thread");
        apiTaskThread.start();
        apiTaskHandler = new Handler(apiTaskThread.getLooper());
    }

    public static HandlerManager instance() {
        if (instance == null) {
            synchronized (HandlerManager.class) {
                if (instance == null) {
                    instance = new HandlerManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context, or null when the argument is null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public boolean isAlive() {
        // True once the API thread has started and until it ends.
        return apiTaskThread.isAlive();
    }

    private boolean isOnApiTaskThread() {
        return Thread.currentThread() == apiTaskThread;
    }

    /**
     * Always queued, even from the API thread itself.
     */
    public void runTaskOnApiTaskThread(Runnable task) {
        // Returns at once; the task runs after every task posted before it.
        apiTaskHandler.post(task);
    }

    public void runDelayedTaskOnApiTaskThread(Runnable task, long delayMs) {
        apiTaskHandler.postDelayed(task, delayMs);
    }

    /**
     * Blocks until the task has run; runs it inline when already on the API thread.
     */
    public void runTaskUntilFinished(Runnable task) {
        runTaskUntilFinished(() -> {
            task.run();
            return null;
        });
    }

    public <T> T runTaskUntilFinished(Callable<T> task) {
        // Runs inline here because waiting on the latch from the API thread would block the only
        // thread that can run the task.
        if (isOnApiTaskThread()) {
            return call(task);
        }
        // One-element arrays carry the result and the failure out of the lambda, which can capture
        // only effectively final locals. The latch's countDown and await make the writes visible
        // to the waiting thread.
        Object[] result = new Object[1];
        RuntimeException[] error = new RuntimeException[1];
        CountDownLatch done = new CountDownLatch(1);
        apiTaskHandler.post(() -> {
            try {
                result[0] = call(task);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught. An Error thrown by the task propagates on the
                // API thread, and the finally block still releases the waiter.
                error[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before throwing. The queued task may still run later.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for the API task thread", e);
        }
        if (error[0] != null) {
            // Rethrows the task's exception in the caller's thread, keeping the stack trace it got
            // on the API thread.
            throw error[0];
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    private static <T> T call(Callable<T> task) {
        try {
            return task.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void runTaskOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * @param throwIfNot true throws when not on the API thread, false only logs a warning.
     */
    public void checkIsOnApiTaskThread(boolean throwIfNot) {
        if (isOnApiTaskThread()) {
            return;
        }
        if (throwIfNot) {
            throw new IllegalStateException("Not on the API task thread: " + Thread.currentThread().getName());
        }
        LogUtil.w(TAG, "Not on the API task thread: " + Thread.currentThread().getName());
    }
}
