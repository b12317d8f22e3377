/* Stand-in for the media engine's legacy-camera enumerator: reads android.hardware.Camera info. Not the real engine. */
package com.baijiayun;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/** Device names are the camera indexes ("0", "1", ...). */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraCapturer.Device {
    // Recorded only: stand-in frames are always heap I420.
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = cameraInfo(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = cameraInfo(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** Preview sizes with the widest preview fps range (fps); opens the camera briefly. */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        Camera.Parameters parameters = parameters(deviceName);
        List<Camera.Size> sizes = parameters != null ? parameters.getSupportedPreviewSizes() : null;
        if (sizes == null) {
            return formats;
        }
        int minFps = 0;
        int maxFps = 0;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null && !ranges.isEmpty()) {
            minFps = Integer.MAX_VALUE;
            for (int[] range : ranges) {
                minFps = Math.min(minFps, range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000);
                maxFps = Math.max(maxFps, range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000);
            }
        }
        for (Camera.Size size : sizes) {
            formats.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, minFps, maxFps));
        }
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName, eventsHandler);
    }

    @Override
    public CameraCapturer.Capabilities getCapabilities(String deviceName) {
        Camera.Parameters parameters = parameters(deviceName);
        if (parameters == null) {
            return new CameraCapturer.Capabilities(1f, false, false);
        }
        float maxZoom = 1f;
        List<Integer> ratios = parameters.isZoomSupported() ? parameters.getZoomRatios() : null;
        if (ratios != null && !ratios.isEmpty()) {
            maxZoom = ratios.get(ratios.size() - 1) / 100f;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        List<String> focusModes = parameters.getSupportedFocusModes();
        boolean autoFocus = focusModes != null && (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                || focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO));
        return new CameraCapturer.Capabilities(maxZoom,
                flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH), autoFocus);
    }

    private static int index(String deviceName) {
        try {
            int index = Integer.parseInt(deviceName);
            return index >= 0 && index < Camera.getNumberOfCameras() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Camera.CameraInfo cameraInfo(String deviceName) {
        int index = index(deviceName);
        if (index < 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Camera.Parameters parameters(String deviceName) {
        int index = index(deviceName);
        if (index < 0) {
            return null;
        }
        Camera camera = null;
        try {
            camera = Camera.open(index);
            return camera != null ? camera.getParameters() : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
