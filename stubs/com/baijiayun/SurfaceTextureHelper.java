/* Stand-in for the media engine's capture-thread helper: a handler thread, no GL texture. Not the real engine. */
package com.baijiayun;

import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        // The project never disposes helpers; a daemon thread keeps them from holding the process.
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Always returns a helper; the context (may be null) is unused. */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        thread.quitSafely();
    }
}
