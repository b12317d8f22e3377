/* Stand-in for the third-party RTC engine's camera device manager, as the txcore adapter calls it.
 * Not the real SDK. */
package com.tencent.liteav.device;

public interface TXDeviceManager {
    boolean isFrontCamera();

    float getCameraZoomMaxRatio();

    /** 0 on success. */
    int setCameraZoomRatio(float ratio);

    /** 0 on success. */
    int enableCameraAutoFocus(boolean enable);

    boolean isAutoFocusEnabled();

    /** 0 on success. */
    int setCameraFocusPosition(int x, int y);

    /** true on success. */
    boolean enableCameraTorch(boolean enable);
}
