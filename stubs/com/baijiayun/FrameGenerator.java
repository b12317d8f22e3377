/* Stand-in helper (not part of the real engine's API): produces synthetic I420 frames for the capturer stand-ins. */
package com.baijiayun;

import android.os.Handler;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Posts width x height I420 frames at fps on a handler and hands each to the observer. Y changes
 * a little every frame, U and V are 128. stop() takes effect for every frame not yet started.
 */
final class FrameGenerator {
    private final Object lock = new Object();
    private Object token;
    private boolean paused;
    private int rotation;

    /** onFirstFrame (may be null) runs on the handler just before the first frame is delivered. */
    void start(Handler handler, CapturerObserver observer, int width, int height, int fps,
            Runnable onFirstFrame) {
        final int frameWidth = Math.max(2, width);
        final int frameHeight = Math.max(2, height);
        final long intervalMs = 1000L / Math.max(1, Math.min(60, fps));
        final Object runToken = new Object();
        synchronized (lock) {
            stopLocked(handler);
            token = runToken;
        }
        handler.postAtTime(new Runnable() {
            private long frameCount;

            @Override
            public void run() {
                int frameRotation;
                synchronized (lock) {
                    if (token != runToken) {
                        return;
                    }
                    handler.postAtTime(this, runToken, SystemClock.uptimeMillis() + intervalMs);
                    if (paused) {
                        return;
                    }
                    frameRotation = rotation;
                }
                if (frameCount == 0 && onFirstFrame != null) {
                    onFirstFrame.run();
                }
                VideoFrame frame = new VideoFrame(createBuffer(frameWidth, frameHeight, frameCount),
                        frameRotation, System.nanoTime());
                frameCount++;
                try {
                    observer.onFrameCaptured(frame);
                } finally {
                    frame.release();
                }
            }
        }, runToken, SystemClock.uptimeMillis());
    }

    void stop(Handler handler) {
        synchronized (lock) {
            stopLocked(handler);
        }
    }

    /** Paused generators keep their timer but deliver nothing. */
    void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
        }
    }

    void setRotation(int rotation) {
        synchronized (lock) {
            this.rotation = rotation;
        }
    }

    private void stopLocked(Handler handler) {
        if (token != null && handler != null) {
            handler.removeCallbacksAndMessages(token);
        }
        token = null;
    }

    private static JavaI420Buffer createBuffer(int width, int height, long frameIndex) {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        fill(buffer.getDataY(), (byte) (16 + (frameIndex * 4) % 220));
        fill(buffer.getDataU(), (byte) 128);
        fill(buffer.getDataV(), (byte) 128);
        return buffer;
    }

    private static void fill(ByteBuffer plane, byte value) {
        // allocate() gives heap planes.
        Arrays.fill(plane.array(), plane.arrayOffset(), plane.arrayOffset() + plane.capacity(), value);
    }
}
