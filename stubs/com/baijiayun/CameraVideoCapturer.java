/* Stand-in for the media engine's camera capturer interface. Not the real engine. */
package com.baijiayun;

import android.content.Context;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onCameraOpened(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(String cameraName, boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
            CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    /** Stops capture; a later startCapture opens the camera again. */
    void dispose();

    /** Moves to the next camera of the enumerator. */
    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);

    void setZoom(int zoom);

    boolean isCameraZoomSupported();

    float getCameraZoomMaxRatio();

    boolean isCameraTorchSupported();

    boolean enableTorch(boolean enable);

    boolean isAutoFocusEnable();

    /** 0 on success, negative when unsupported. */
    int enableCameraAutoFocus(boolean enable);

    /** 0 on success, negative when unsupported. */
    int setCameraFocusPosition(int x, int y);

    /** 0, 90, 180 or 270 forces that frame rotation; any other value clears it. */
    void setForceOrientation(int orientation);
}
