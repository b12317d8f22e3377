/* Stand-in for the media engine's camera capturer: opens nothing, delivers synthetic frames. Not the real engine. */
package com.baijiayun;

import android.content.Context;
import android.os.Handler;

import com.baijiayun.utils.LogUtil;

/**
 * Capturer behind Camera1Enumerator and Camera2Enumerator. startCapture reports opening, opened
 * and started on the calling thread, then frames flow on the helper's handler (the first one is
 * preceded by onFirstFrameAvailable). An unknown device reports onCameraError instead.
 */
class CameraCapturer implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturer";

    /** What a device offers, as read by its enumerator. */
    static final class Capabilities {
        final float maxZoom;
        final boolean torch;
        final boolean autoFocus;

        Capabilities(float maxZoom, boolean torch, boolean autoFocus) {
            this.maxZoom = Math.max(1f, maxZoom);
            this.torch = torch;
            this.autoFocus = autoFocus;
        }
    }

    interface Device extends CameraEnumerator {
        Capabilities getCapabilities(String deviceName);
    }

    private final Device enumerator;
    private final CameraEventsHandler eventsHandler;
    private final FrameGenerator generator = new FrameGenerator();
    private String cameraName;
    private Capabilities capabilities;
    private Handler handler;
    private CapturerObserver observer;
    private boolean capturing;
    private int zoom = 1;
    private boolean torchOn;
    private boolean autoFocusOn;

    CameraCapturer(Device enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.eventsHandler = eventsHandler;
        selectCamera(cameraName);
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
            CapturerObserver capturerObserver) {
        this.handler = surfaceTextureHelper != null ? surfaceTextureHelper.getHandler() : null;
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // The engine's capturer throws when startCapture comes before initialize, while this stub
        // only logs and returns without reporting any event.
        if (handler == null || observer == null) {
            LogUtil.e(TAG, "startCapture before initialize");
            return;
        }
        // A repeated start while capturing restarts frames at the new size and rate, while the
        // engine's capturer logs that a session is already open and ignores the call.
        if (capturing) {
            generator.start(handler, observer, width, height, framerate, null);
            return;
        }
        eventsHandler.onCameraOpening(cameraName);
        if (findDevice(cameraName) == null) {
            eventsHandler.onCameraError("Camera " + cameraName + " not found");
            return;
        }
        capturing = true;
        eventsHandler.onCameraOpened(cameraName);
        observer.onCapturerStarted(true);
        generator.start(handler, observer, width, height, framerate, eventsHandler::onFirstFrameAvailable);
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (!capturing) {
            return;
        }
        // No onCameraClosed is reported here, unlike the engine's capturer, which reports it once
        // its camera session closes.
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
        // The switch happens at once on the calling thread, even when not capturing, while the
        // engine's capturer switches on its camera thread and reports an error if the camera is
        // not running.
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            reportSwitchError(switchEventsHandler, "No camera to switch to");
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cameraName)) {
                index = i;
            }
        }
        switchTo(switchEventsHandler, names[(index + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String name) {
        String device = findDevice(name);
        if (device == null) {
            reportSwitchError(switchEventsHandler, "Camera " + name + " not found");
            return;
        }
        switchTo(switchEventsHandler, device);
    }

    private void switchTo(CameraSwitchHandler switchEventsHandler, String device) {
        synchronized (this) {
            selectCamera(device);
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(device, enumerator.isFrontFacing(device));
        }
    }

    private void reportSwitchError(CameraSwitchHandler switchEventsHandler, String error) {
        LogUtil.w(TAG, "switchCamera: " + error);
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError(error);
        }
    }

    /** Zoom, torch and focus are per device and reset on a switch. */
    private void selectCamera(String name) {
        cameraName = name;
        capabilities = findDevice(name) != null ? enumerator.getCapabilities(name)
                : new Capabilities(1f, false, false);
        zoom = 1;
        torchOn = false;
        autoFocusOn = capabilities.autoFocus;
    }

    private String findDevice(String name) {
        if (name == null) {
            return null;
        }
        for (String device : enumerator.getDeviceNames()) {
            if (device.equalsIgnoreCase(name)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public synchronized void setZoom(int zoom) {
        if (isCameraZoomSupported()) {
            this.zoom = Math.max(1, Math.min((int) capabilities.maxZoom, zoom));
        }
    }

    @Override
    public synchronized boolean isCameraZoomSupported() {
        return capabilities.maxZoom > 1f;
    }

    @Override
    public synchronized float getCameraZoomMaxRatio() {
        return capabilities.maxZoom;
    }

    @Override
    public synchronized boolean isCameraTorchSupported() {
        return capabilities.torch;
    }

    @Override
    public synchronized boolean enableTorch(boolean enable) {
        if (!capabilities.torch) {
            return false;
        }
        torchOn = enable;
        return true;
    }

    @Override
    public synchronized boolean isAutoFocusEnable() {
        return autoFocusOn;
    }

    @Override
    public synchronized int enableCameraAutoFocus(boolean enable) {
        if (!capabilities.autoFocus) {
            return -1;
        }
        autoFocusOn = enable;
        return 0;
    }

    @Override
    public synchronized int setCameraFocusPosition(int x, int y) {
        if (!capabilities.autoFocus || x < 0 || y < 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public void setForceOrientation(int orientation) {
        generator.setRotation(orientation == 90 || orientation == 180 || orientation == 270 ? orientation : 0);
    }
}
