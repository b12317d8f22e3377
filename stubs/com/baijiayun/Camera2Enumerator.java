/* Stand-in for the media engine's camera2-based enumerator: reads the system camera list. Not the real engine. */
package com.baijiayun;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;

import java.util.ArrayList;
import java.util.List;

public class Camera2Enumerator implements CameraCapturer.Device {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The engine's check also answers false when any camera reports the legacy hardware level,
     * while this stub only asks whether the camera service is a CameraManager.
     */
    public static boolean isSupported(Context context) {
        return context != null && context.getSystemService(Context.CAMERA_SERVICE) instanceof CameraManager;
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager != null ? cameraManager.getCameraIdList() : new String[0];
        } catch (CameraAccessException | RuntimeException e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return lensFacing(deviceName) == CameraMetadata.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return lensFacing(deviceName) == CameraMetadata.LENS_FACING_BACK;
    }

    /** Output sizes of the stream map with the widest target fps range; empty without a map. */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        CameraCharacteristics characteristics = characteristics(deviceName);
        if (characteristics == null) {
            return formats;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] sizes = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;
        if (sizes == null) {
            return formats;
        }
        // Every size gets this one range, while the engine's enumerator caps each size's maximum
        // by that size's minimum frame duration.
        int minFps = Integer.MAX_VALUE;
        int maxFps = 0;
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                minFps = Math.min(minFps, range.getLower());
                maxFps = Math.max(maxFps, range.getUpper());
            }
        }
        if (maxFps == 0) {
            minFps = 0;
        }
        for (android.util.Size size : sizes) {
            formats.add(new CameraEnumerationAndroid.CaptureFormat(size.getWidth(), size.getHeight(), minFps, maxFps));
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
        CameraCharacteristics characteristics = characteristics(deviceName);
        if (characteristics == null) {
            return new CameraCapturer.Capabilities(1f, false, false);
        }
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        boolean autoFocus = false;
        if (afModes != null) {
            for (int mode : afModes) {
                autoFocus |= mode != CameraMetadata.CONTROL_AF_MODE_OFF;
            }
        }
        return new CameraCapturer.Capabilities(maxZoom != null ? maxZoom : 1f,
                flash != null && flash, autoFocus);
    }

    private int lensFacing(String deviceName) {
        CameraCharacteristics characteristics = characteristics(deviceName);
        Integer facing = characteristics != null ? characteristics.get(CameraCharacteristics.LENS_FACING) : null;
        return facing != null ? facing : -1;
    }

    private CameraCharacteristics characteristics(String deviceName) {
        try {
            return cameraManager != null && deviceName != null
                    ? cameraManager.getCameraCharacteristics(deviceName) : null;
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
    }
}
