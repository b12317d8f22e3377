/* Stand-in for the media engine's screen capturer: no projection is opened, synthetic frames are delivered. Not the real engine. */
package com.baijiayun;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;

/**
 * startCapture reports started and delivers frames on the helper's handler; enableScreenStream(false)
 * holds frames back until re-enabled; stopCapture reports stopped. The projection callback is
 * kept but never fired here (its onStop means the system ended the projection).
 */
public class ScreenCapturerAndroid {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private final FrameGenerator generator = new FrameGenerator();
    private Handler handler;
    private CapturerObserver observer;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
            CapturerObserver capturerObserver) {
        if (surfaceTextureHelper == null || capturerObserver == null) {
            throw new IllegalArgumentException("surfaceTextureHelper and capturerObserver must be set");
        }
        this.handler = surfaceTextureHelper.getHandler();
        this.observer = capturerObserver;
    }

    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null) {
            throw new IllegalStateException("startCapture before initialize");
        }
        if (!capturing) {
            capturing = true;
            observer.onCapturerStarted(true);
        }
        generator.start(handler, observer, width, height, framerate, null);
    }

    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        generator.stop(handler);
        observer.onCapturerStopped();
    }

    /** false pauses frame delivery, true resumes it. */
    public void enableScreenStream(boolean enable) {
        generator.setPaused(!enable);
    }
}
