/*
 * Checks video encoding and local-video calls on both engines by reading what each engine was
 * handed, the settings string of the core renderer, and which camera ids the core capturer logs as
 * opened. Each test makes its calls, calls sync, and then compares the results. The TRTC branches
 * expect translated TRTCCloudDef values, and the core branches expect core bean values or their
 * string forms. camera() replaces Robolectric's cameras with chosen facings and output sizes
 * before the room is entered. The native graphics mode gives real bitmaps, so pixel sizes and the
 * turned watermark can be measured.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCRenderConfig;
import org.jaltavia.webrtc.sdk.BRTCSurfaceViewRenderer;
import org.jaltavia.webrtc.sdk.BRTCTextureViewRenderer;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreNetworkQosParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRotation;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreWaterMarkSrcType;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6-7: video encoding and local video, and the rules they rest on. Real bitmaps: the watermark is turned. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobTest extends EngineTestBase {
    public VideoJobTest(String engine) {
        super(engine);
    }

    /**
     * Only size, frame rate and bandwidth are set; resolutionMode and the other fields keep their
     * defaults unless the caller sets them.
     */
    private static BRTCDef.BRTCVideoEncParam enc(int width, int height, int fps, int kbps) {
        BRTCDef.BRTCVideoEncParam param = new BRTCDef.BRTCVideoEncParam();
        param.width = width;
        param.height = height;
        param.fps = fps;
        param.bandWidth = kbps;
        return param;
    }

    /** The core engine's renderer that the SDK put into an app's view. */
    private static String display(BRTCVideoView view) {
        // The casts hold only on the core engine: on TRTC the canvas view is a TXCloudVideoView,
        // so the callers use this only in non-TRTC branches.
        return ((BRTCTextureViewRenderer) ((BRTCAdaptCanvas) view).getCanvas().getView()).getDisplaySettings();
    }

    @Test
    public void videoEncodingSettingsReachTheEngine() {
        enterRoom();
        brtc.setNetworkQosParam(new BRTCDef.BRTCNetworkQosParam(BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear,
                BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig));
        // The big stream is set to 960x540 at 20 fps and 900 kbps in portrait; each engine below
        // must show these figures in its own form.
        BRTCDef.BRTCVideoEncParam big = enc(960, 540, 20, 900);
        big.resolutionMode = BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait;
        brtc.setVideoEncoderParam(big);
        brtc.enableEncSmallVideoStream(true, enc(320, 180, 10, 100));
        brtc.setVideoEncoderMirror(true);
        brtc.setVideoEncoderRotation(BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90);
        // One 8x4 ARGB bitmap is used as both the mute image and the watermark, so the core checks
        // can be traced back to 8 and 4.
        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        brtc.setVideoMuteImage(image, 5);
        brtc.setWatermark(image, 0, 0.1f, 0.2f, 0.3f, 0.4f);
        // sync comes before any handed() read, so the values read are the ones left after all the
        // calls above.
        sync();

        assertEquals(true, handed("setVideoEncoderMirror"));
        if (isTrtc()) {
            TRTCCloudDef.TRTCVideoEncParam p = (TRTCCloudDef.TRTCVideoEncParam) handed("setVideoEncoderParam");
            // On TRTC, 960x540 becomes the 960_540 constant and portrait becomes its mode
            // constant, with 20 fps and 900 kbps; the minimum bitrate that TRTC receives is 540.
            assertEquals(Arrays.asList(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT,
                    20, 900, 540), Arrays.asList(p.videoResolution, p.videoResolutionMode, p.videoFps, p.videoBitrate, p.minVideoBitrate));
            List<?> small = (List<?>) handed("enableEncSmallVideoStream");
            p = (TRTCCloudDef.TRTCVideoEncParam) small.get(1);
            assertEquals(Arrays.asList(true, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180, 10, 100),
                    Arrays.asList(small.get(0), p.videoResolution, p.videoFps, p.videoBitrate));
            assertEquals(TRTCCloudDef.TRTC_VIDEO_ROTATION_90, handed("setVideoEncoderRotation"));
            // The QoS call gives TRTC the preference's int value together with server control.
            assertEquals(Arrays.asList(BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear.getValue(),
                    TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER), handed("setNetworkQosParam"));
            assertEquals(Arrays.asList(image, 5), handed("setVideoMuteImage"));
            // TRTC receives the image, the stream 0 and three fractions, 0.1, 0.2 and 0.3; the
            // fourth fraction, 0.4, is not among the values handed.
            assertEquals(Arrays.asList(image, 0, 0.1f, 0.2f, 0.3f), handed("setWatermark"));
        } else {
            // The core encoder setting is checked through its string form: codec, size, frame rate
            // and bitrate.
            assertEquals("H264 960x540@20fps 900kbps", String.valueOf(handed("setVideoEncoderParam")));
            assertEquals("[true, H264 320x180@10fps 100kbps]", String.valueOf(handed("enableSmallVideoStream")));
            assertEquals(BRTCCoreVideoRotation.ROTATION_90, handed("setVideoEncoderRotation"));
            BRTCCoreNetworkQosParam qos = (BRTCCoreNetworkQosParam) handed("setNetworkQosParam");
            assertEquals(BRTCCoreNetworkQosParam.BRTCCoreVideoQosPreference.CLEAR, qos.preference);
            List<?> mute = (List<?>) handed("setVideoMuteImage");
            // The mute image reaches the core engine as raw bytes: 8 x 4 pixels at 4 bytes each
            // makes 128 bytes, followed by width 8, height 4 and the 5 passed in.
            assertEquals(Arrays.asList(8 * 4 * 4, 8, 4, 5), Arrays.asList(((byte[]) mute.get(0)).length, mute.get(1), mute.get(2), mute.get(3)));
            // Offsets become pixels of the encode size, for the half-size image turned a quarter: 960 * 0.8 - 2, 540 * 0.1.
            List<?> mark = (List<?>) handed("setWaterMark:BIG");
            // Only list items 1, 4, 5 and 7 are checked: the BGRA32 source type, the offsets 766
            // and 54, and a flag that must be true.
            assertEquals(Arrays.asList(BRTCCoreWaterMarkSrcType.WATER_MARK_SRC_TYPE_BGRA32, 766f, 54f, true),
                    Arrays.asList(mark.get(1), mark.get(4), mark.get(5), mark.get(7)));
        }
    }

    @Test
    public void localPreviewRendersAndReportsFirstFrames() {
        enterRoom();
        BRTCVideoView view = new BRTCAdaptCanvas(app);
        brtc.startLocalPreview(true, view);
        brtc.muteLocalVideo(false); // as RtcEngine's enableVideo does: the TRTC adapter starts local video muted
        await("onCameraDidReady");
        Event first = await("onFirstVideoFrame");
        // The first local frame is reported for user "alice" on stream 0, the big stream.
        assertEquals(Arrays.asList("alice", 0), Arrays.asList(first.args[0], first.args[1]));
        assertEquals(0, await("onSendFirstLocalVideoFrame").args[0]);

        BRTCDef.BRTCRenderParams render = new BRTCDef.BRTCRenderParams();
        render.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90;
        render.mirrorType = BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable;
        brtc.setLocalRenderParams(render);
        // A second view shows the same picture on the core engine (the TRTC adapter has no extra local views).
        BRTCVideoView second = new BRTCAdaptCanvas(app);
        ((BRTCEx) brtc).addLocalPreview(second);
        sync();
        if (isTrtc()) {
            // TRTC receives rotation 90, fill mode and mirror enabled; the fill mode appears even
            // though the params never set fillMode.
            assertEquals(Arrays.asList(TRTCCloudDef.TRTC_VIDEO_ROTATION_90, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL,
                    TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE), handed("setLocalRenderParams"));
            // On TRTC, the second canvas is never given an inner canvas, so it stays null.
            assertNull(((BRTCAdaptCanvas) second).getCanvas());
            // The canvas flips its video view: a horizontal mirror is a horizontal flip, not a turn.
            BRTCVideoView canvas = ((BRTCAdaptCanvas) view).getCanvas();
            ((BRTCRenderConfig) canvas).setMirror(true, false);
            View video = ((TXCloudVideoView) canvas.getView()).getVideoView();
            // Mirroring only horizontally gives a scaleX of -1 with scaleY 1 and no rotation, so
            // no turn is mixed in.
            assertEquals(Arrays.asList(-1f, 1f, 0f), Arrays.asList(video.getScaleX(), video.getScaleY(), video.getRotation()));
        } else {
            // After the mirror and 90-degree render params, the core renderer reports exactly this
            // string.
            assertEquals("true,false,SCALE_ASPECT_FILL,90", display(view));
            // The added preview must have settings equal to the main view's, so the render params
            // apply to both.
            assertEquals(display(view), display(second));
            ((BRTCEx) brtc).removeLocalPreview(second);
            sync();
            // Removing the extra preview clears its inner canvas on the core engine.
            assertNull(((BRTCAdaptCanvas) second).getCanvas());
        }

        // Muted video is not sent: after a restart the first sent frame waits for the unmute.
        brtc.muteLocalVideo(true);
        // The mute is made before the stop, so the restarted preview begins with local video
        // muted.
        brtc.stopLocalPreview();
        sync();
        clearEvents();
        brtc.startLocalPreview(true, view);
        await("onCameraDidReady");
        pump(300);
        // The camera is ready, yet 300 ms of pumping sends no first frame while video stays muted.
        assertNull(find("onSendFirstLocalVideoFrame"));
        brtc.muteLocalVideo(false);
        // Unmuting alone releases the first sent frame, with 0 as its first argument.
        assertEquals(0, await("onSendFirstLocalVideoFrame").args[0]);
    }

    /** The ids the core engine's camera capturer opened, in order. */
    private static List<String> camerasOpened() {
        // Log lines are read in the order they were written, so the list gives the order in which
        // cameras were opened.
        List<String> ids = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CameraCaptureWrapper")) {
            if (item.msg.startsWith("Camera opened: ")) {
                ids.add(item.msg.substring("Camera opened: ".length()));
            }
        }
        return ids;
    }

    @Test
    public void askedFacingPicksTheCameraOpened() {
        // Back camera "0" offers 1280x720 and 640x480, while front camera "1" offers only 960x540.
        camera("0", CameraCharacteristics.LENS_FACING_BACK, new Size(1280, 720), new Size(640, 480));
        camera("1", CameraCharacteristics.LENS_FACING_FRONT, new Size(960, 540));
        enterRoom();
        BRTCVideoView view = new BRTCAdaptCanvas(app);
        brtc.startLocalPreview(false, view);
        await("onCameraDidReady");
        // Asking for the back camera must leave the device manager reporting a camera that is not
        // front-facing.
        assertFalse(brtc.getDeviceManager().isFrontCamera());
        brtc.stopLocalPreview();
        sync();
        clearEvents();
        brtc.startLocalPreview(true, view);
        await("onCameraDidReady");
        assertTrue(brtc.getDeviceManager().isFrontCamera());
        if (!isTrtc()) {
            assertEquals(Arrays.asList("0", "1"), camerasOpened()); // 0 is the back camera, 1 the front
            // The front camera captures at its own size closest to the default 640x360, not the back one's.
            Event first = await("onFirstVideoFrame");
            // The front camera has only 960x540, so the first frame's width and height (args 2 and
            // 3) must be 960 and 540.
            assertEquals(Arrays.asList(960, 540), Arrays.asList(first.args[2], first.args[3]));
        }
    }

    /** Replaces a camera with one of that facing whose only output sizes are these. */
    private void camera(String id, int facing, Size... sizes) {
        // The characteristics start empty, and only facing and the stream map are filled in, so
        // nothing else is offered.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // The id is removed before it is added, so any camera Robolectric already had under that
        // id is replaced and not duplicated.
        shadowOf(cameras).removeCamera(id);
        shadowOf(cameras).addCamera(id, characteristics);
    }

    @Test
    public void encoderRules() {
        enterRoom();
        BRTCDef.BRTCVideoEncParam vga = enc(640, 480, 15, 500);
        brtc.setVideoEncoderParam(vga);
        brtc.setNetworkQosParam(new BRTCDef.BRTCNetworkQosParam(null, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig));
        sync();
        // A null preference is refused, and nothing is recorded as handed.
        assertNull(handed("setNetworkQosParam")); // no preference: refused
        // The first encoder param handed is kept, so the core branch can compare object identity
        // with it.
        Object first = handed("setVideoEncoderParam");
        assertNotNull(first);
        if (isTrtc()) {
            // A 4:3 size takes the 4:3 ladder; the smooth preference lets the encoder lower the resolution.
            assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480, ((TRTCCloudDef.TRTCVideoEncParam) first).videoResolution);
            brtc.setNetworkQosParam(new BRTCDef.BRTCNetworkQosParam(BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth,
                    BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig));
            brtc.setVideoEncoderParam(vga);
            sync();
            // Under the smooth preference, the param handed to TRTC has enableAdjustRes set.
            assertTrue(((TRTCCloudDef.TRTCVideoEncParam) handed("setVideoEncoderParam")).enableAdjustRes);
            // Landscape encoder mirror: horizontal is the mirror alone, vertical the mirror turned half round.
            brtc.setVideoEncoderMirror(true);
            sync();
            // A mirror with no vertical request leaves the rotation that TRTC receives at 0.
            assertEquals(TRTCCloudDef.TRTC_VIDEO_ROTATION_0, handed("setVideoEncoderRotation"));
            brtc.callExperimentalAPI("{\"brtc.video.params\":{\"enc_mirror\":2}}");
            sync();
            // enc_mirror 2 gives TRTC both mirror true and a rotation of 180.
            assertEquals(Arrays.asList(true, TRTCCloudDef.TRTC_VIDEO_ROTATION_180),
                    Arrays.asList(handed("setVideoEncoderMirror"), handed("setVideoEncoderRotation")));
        } else {
            // Equal settings are not sent again; a G-sensor mode overrides an explicit rotation;
            // a watermark must be ARGB_8888.
            brtc.setVideoEncoderParam(enc(640, 480, 15, 500));
            brtc.setGSensorMode(BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_UIAUTOLAYOUT);
            brtc.setVideoEncoderRotation(BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180);
            brtc.setWatermark(Bitmap.createBitmap(8, 4, Bitmap.Config.RGB_565), 0, 0.1f, 0.2f, 0.3f, 0.4f);
            sync();
            // An equal new param is not handed again, so the recorded object is still the very
            // first one.
            assertSame(first, handed("setVideoEncoderParam"));
            // Once the G-sensor mode is set, the explicit 180 rotation never reaches the engine.
            assertNull(handed("setVideoEncoderRotation"));
            // An RGB_565 bitmap is refused as a watermark, so nothing is recorded for the big
            // stream.
            assertNull(handed("setWaterMark:BIG"));
        }
    }

    @Test
    public void localVideoRules() {
        BRTCVideoView view = new BRTCAdaptCanvas(app);
        // The camera-id form is posted, not queued: made before the room, it is lost.
        ((BRTCEx) brtc).startLocalPreview("1", view);
        enterRoom();
        pump(300);
        // 300 ms after entering, no camera has become ready from the earlier id-form call.
        assertNull(find("onCameraDidReady"));

        // Render params with a missing field are refused whole.
        brtc.startLocalPreview(true, view);
        await("onFirstVideoFrame");
        sync();
        // On TRTC the baseline is null, which means no render params have been handed yet; on the
        // core engine it is the renderer's current settings string.
        String before = isTrtc() ? null : display(view);
        BRTCDef.BRTCRenderParams bad = new BRTCDef.BRTCRenderParams();
        bad.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
        bad.fillMode = null;
        brtc.setLocalRenderParams(bad);
        sync();
        // The refused params leave nothing handed on TRTC and an unchanged settings string on the
        // core engine.
        assertEquals(before, isTrtc() ? handed("setLocalRenderParams") : display(view));
    }

    @Test
    public void preferredCameraCaptureOnlyAndSurfaceView() {
        enterRoom();
        // The core engine only: the TRTC adapter has none of these three calls.
        BRTCEx ex = (BRTCEx) brtc;
        BRTCVideoView view = new BRTCAdaptCanvas(app);
        brtc.startLocalPreview(true, view);
        await("onCameraDidReady");
        // Id "0" is the default back camera, since this test does not call camera().
        ex.startLocalPreview("0", view); // the back camera
        sync();
        pump(300);
        // The core engine switches to the back camera; TRTC ignores the id form and stays on the
        // front camera.
        assertEquals(isTrtc(), brtc.getDeviceManager().isFrontCamera());
        brtc.stopLocalPreview();
        sync();

        clearEvents();
        // The camera is opened with no view at all; the ready event shows that it opened on the
        // core engine only.
        ex.enableVideoCapture(true); // opens the camera without a preview
        sync();
        pump(200);
        assertEquals(!isTrtc(), find("onCameraDidReady") != null);
        ex.enableVideoCapture(false);

        // A preview on the app's SurfaceView renderer: the camera frames reach it.
        BRTCSurfaceViewRenderer surface = new BRTCSurfaceViewRenderer(app);
        // The app's own SurfaceView renderer is initialized by the test before the SDK receives
        // it.
        surface.init(null, "local");
        ex.startLocalPreview(surface);
        sync();
        pump(300);
        // A rendered-frame count above zero shows that the camera frames reached the app's
        // renderer, on the core engine only.
        assertEquals(!isTrtc(), surface.getRenderState().framesRendered > 0);
    }
}
