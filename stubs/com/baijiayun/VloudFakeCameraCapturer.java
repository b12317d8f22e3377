/* Stand-in for the media engine's placeholder camera used without camera permission. Not the real engine. */
package com.baijiayun;

import android.content.Context;
import android.os.Handler;

/**
 * Delivers synthetic frames like a camera but has no device: no events handler, no switching,
 * zoom, torch or focus.
 */
public class VloudFakeCameraCapturer implements CameraVideoCapturer {
    private final FrameGenerator generator = new FrameGenerator();
    private Handler handler;
    private CapturerObserver observer;
    private boolean capturing;

    public VloudFakeCameraCapturer() {
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
            CapturerObserver capturerObserver) {
        this.handler = surfaceTextureHelper != null ? surfaceTextureHelper.getHandler() : null;
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (handler == null || observer == null) {
            return;
        }
        if (!capturing) {
            capturing = true;
            observer.onCapturerStarted(true);
        }
        generator.start(handler, observer, width, height, framerate, null);
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        capturing = false;
        generator.stop(handler);
        observer.onCapturerStopped();
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        switchCamera(switchEventsHandler, null);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError("No camera available");
        }
    }

    @Override
    public void setZoom(int zoom) {
    }

    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public float getCameraZoomMaxRatio() {
        return 0;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public boolean enableTorch(boolean enable) {
        return false;
    }

    @Override
    public boolean isAutoFocusEnable() {
        return false;
    }

    @Override
    public int enableCameraAutoFocus(boolean enable) {
        return -1;
    }

    @Override
    public int setCameraFocusPosition(int x, int y) {
        return -1;
    }

    @Override
    public void setForceOrientation(int orientation) {
        generator.setRotation(orientation == 90 || orientation == 180 || orientation == 270 ? orientation : 0);
    }
}
