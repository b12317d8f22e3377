/*
 * Drives BRTC's device manager against Robolectric's camera and audio shadows on either engine.
 * richBackCamera first replaces camera 0 with a back camera that has zoom, flash, autofocus and
 * two output sizes. The test then enters a room, registers a frame listener and starts a
 * front-camera preview. Camera and audio calls are made first and checked afterwards. The TRTC run
 * checks what that adapter exposes and returns; the core run reads settings back through
 * BRTCCoreService and watches captured frames.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.util.Size;

import com.tencent.trtc.TRTCCloud;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 13: the device manager drives the camera and the audio devices. */
public class DeviceJobTest extends EngineTestBase {
    public DeviceJobTest(String engine) {
        super(engine);
    }

    @Test
    public void deviceManagerDrivesCameraAndAudioDevices() {
        richBackCamera();
        enterRoom();
        // Filled by the frame listener and read inside waitUntil, so both lock the list.
        List<BRTCVideoFrame> frames = new ArrayList<>();
        brtc.setLocalVideoProcessListener(BRTCVideoFrame.BRTC_VIDEO_PIXEL_FORMAT_I420,
                BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, new BRTCListener.BRTCVideoFrameListener() {
                    @Override
                    public int onProcessVideoFrame(BRTCVideoFrame src, BRTCVideoFrame dst) {
                        synchronized (frames) {
                            frames.add(src);
                        }
                        return 0;
                    }

                    @Override
                    public void onGLContextCreated() {
                    }

                    @Override
                    public void onGLContextDestroy() {
                    }
                });
        brtc.startLocalPreview(true, new BRTCAdaptCanvas(app));
        BRTCDeviceManager dm = brtc.getDeviceManager();
        assertTrue(dm.isFrontCamera());
        // Switching to the camera already in use keeps it; switching with false moves to the back
        // camera.
        dm.switchCamera(true); // the camera in use is the one asked for: it stays
        assertTrue(dm.isFrontCamera());
        dm.switchCamera(false);
        assertFalse(dm.isFrontCamera());
        assertTrue(dm.isCameraZoomSupported());
        // The core engine reports the 4 set as camera 0's maximum digital zoom; the TRTC adapter
        // reports 5.
        assertEquals(isTrtc() ? 5f : 4f, dm.getCameraZoomMaxRatio(), 0f);
        assertTrue(dm.isAutoFocusEnabled());
        dm.enableCameraAutoFocus(false);
        assertFalse(dm.isAutoFocusEnabled());
        assertTrue(dm.isCameraTorchSupported());

        // Route, volume type, audio focus, preferred input, G-sensor mode, encoder rotation and
        // forced orientation are set here; the core run checks them below.
        dm.setAudioRoute(BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece);
        dm.setSystemVolumeType(BRTCDef.BRTCSystemVolumeType.BRTCSystemVolumeTypeVOIP);
        dm.enableAutoRequestAudioFocus(false);
        AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC).build();
        dm.setPreferredAudioInput(mic);
        brtc.setGSensorMode(BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_UIAUTOLAYOUT);
        brtc.setVideoEncoderRotation(BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90);
        dm.setForceOrientation(90);
        if (isTrtc()) {
            // The other engine lists no cameras and keeps the route to itself.
            assertEquals(0, dm.getCameraNames().length);
            assertTrue(dm.getCameraSupportFormat("0").isEmpty());
            assertEquals(BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece.getValue(), TRTCCloud.sharedInstance(app).getAudioRoute());
            return;
        }
        String[] names = dm.getCameraNames();
        // Sorted so the check does not depend on the order the names come back in.
        Arrays.sort(names);
        assertArrayEquals(new String[]{"0", "1"}, names);
        List<String> formats = new ArrayList<>();
        for (BRTCDef.BRTCCameraCaptureFormat format : dm.getCameraSupportFormat("0")) {
            formats.add(format.width + "x" + format.height);
        }
        // containsAll lets the manager list more sizes than the two given to camera 0.
        assertTrue(formats.toString(), formats.containsAll(Arrays.asList("1280x720", "640x480")));
        assertEquals(BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece, ((BRTCEx) brtc).getCurrentAudioRoute());
        assertEquals(BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece, await("onAudioRouteChange").args[0]);
        // The earpiece route and the VOIP volume type must reach the core service as
        // voice-communication usage and communication audio mode.
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, BRTCCoreService.getSetting("setSystemVolumeType"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, BRTCCoreService.getSetting("updateAudioMode"));
        assertEquals(false, BRTCCoreService.getSetting("enableAutoRequestAudioFocus"));
        assertSame(mic, BRTCCoreService.getSetting("setPreferredAudioInput"));
        // In a G-sensor mode the sensor, not the app, sets the encoder rotation.
        assertNull(BRTCCoreService.getSetting("setVideoEncoderRotation"));
        // Polls the listener's latest frame until it carries rotation 1 after
        // setForceOrientation(90).
        waitUntil("a frame turned by the forced orientation", () -> {
            synchronized (frames) {
                return !frames.isEmpty() && frames.get(frames.size() - 1).rotation == 1;
            }
        });
        ((BRTCEx) brtc).switchMultipleCamera("1");
        // Selecting camera id 1 must make the front camera current again.
        waitUntil("front camera by id", dm::isFrontCamera);
    }

    /** Camera 0 (back) gains zoom, a torch, autofocus and two output sizes. */
    private void richBackCamera() {
        // Every key set here shapes what the manager reads for camera 0: maximum digital zoom 4,
        // flash, AUTO focus, and 1280x720 plus 640x480 outputs.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{CameraCharacteristics.CONTROL_AF_MODE_AUTO});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Camera 0 is removed first so that these characteristics take its place.
        shadowOf(cameras).removeCamera("0");
        shadowOf(cameras).addCamera("0", back);
    }
}
