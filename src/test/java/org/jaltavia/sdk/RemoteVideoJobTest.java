/*
 * Drives a remote user "bob" through view, render-parameter, stream-type and mute calls, and
 * checks what the views hold and what each engine receives. On the core engine, remoteFrame()
 * pushes a frame through BRTCCoreService, and its boolean result shows whether any view took it.
 * On the TRTC path, the first-frame callback is raised by hand and subscribe actions are read back
 * from the data-channel messages. settle() runs between each group of calls and the asserts, so
 * that queued API-thread work and main-thread work are done before anything is read.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoStreamType;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** Job 8: remote video views, render params, mutes and stream type; remote user events reach the app. */
public class RemoteVideoJobTest extends EngineTestBase {
    private static final BRTCDef.BRTCVideoStreamType BIG = BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig;

    public RemoteVideoJobTest(String engine) {
        super(engine);
    }

    @Test
    public void remoteUserIsShownAndFollowsViewAndMuteCalls() throws Exception {
        enterRoom();
        remoteUserEnters("bob");
        // Bob's video must be reported as available before any view is attached; the later calls
        // assume that state.
        assertArrayEquals(new Object[]{"bob", true}, await("onUserVideoAvailable").args);
        BRTCAdaptCanvas view = new BRTCAdaptCanvas(app);
        BRTCAdaptCanvas extra = new BRTCAdaptCanvas(app);
        // Two canvases take bob's big stream: the main one here and an extra one through BRTCEx,
        // which is removed again at the end.
        brtc.startRemoteView("bob", BIG, view);
        ((BRTCEx) brtc).addRemoteView("bob", BIG, extra);
        BRTCDef.BRTCRenderParams params = new BRTCDef.BRTCRenderParams();
        params.rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90;
        params.mirrorType = BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable;
        brtc.setRemoteRenderParams("bob", BIG, params);
        // The stream-type call returns 0 at once; whether the engine got SMALL is checked later
        // from the recorded setting.
        assertEquals(0, brtc.setRemoteVideoStreamType("bob", BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall));
        settle();
        // Attaching a view puts exactly one child into the canvas's view group, on both engines.
        assertEquals(1, ((ViewGroup) view.getView()).getChildCount());
        if (isTrtc()) {
            // The TRTC listener is fed a first frame for the big stream at 320x180, so that the
            // await below sees the same "bob", 0, 320, 180 arguments as the core path.
            TRTCCloud.sharedInstance(app).getListener().onFirstVideoFrame("bob", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, 320, 180);
        } else {
            assertTrue(remoteFrame());
            assertEquals(1, ((ViewGroup) extra.getView()).getChildCount());
            Object renderer = view.getCanvas().getView();
            // Scaling comes out as SCALE_ASPECT_FILL even though the params set only rotation and
            // mirror.
            assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, rendererSetting(renderer, "scalingType"));
            // A rotation of BRTCVideoRotation_90 reaches the renderer as an extraRotation of 90.
            assertEquals(90, rendererSetting(renderer, "extraRotation"));
            assertEquals(true, rendererSetting(renderer, "mirror"));
            assertEquals(BRTCCoreVideoStreamType.SMALL, BRTCCoreService.getSetting("setRemoteVideoStreamType:bob"));
        }
        assertArrayEquals(new Object[]{"bob", 0, 320, 180}, await("onFirstVideoFrame").args);
        BRTCAdaptCanvas moved = new BRTCAdaptCanvas(app);
        brtc.updateRemoteView("bob", BIG, moved);
        settle();
        assertEquals(1, ((ViewGroup) moved.getView()).getChildCount());
        if (!isTrtc()) {
            assertTrue(remoteFrame());
            // On the core engine, a frame shown in the moved view raises a new first-frame event,
            // so two are counted in all.
            waitUntil("first frame in the new view", () -> events().stream().filter(e -> e.name.equals("onFirstVideoFrame")).count() == 2);
        }

        brtc.muteRemoteVideoStream("bob", BIG, true);
        brtc.muteRemoteVideoStream("bob", BIG, true); // repeated: no second report
        settle();
        // On TRTC, no frame is pushed and the check passes as it stands; on the core engine, a
        // muted big stream's frame is taken by no view.
        assertTrue(isTrtc() || !remoteFrame());
        brtc.muteRemoteVideoStream("bob", BIG, false);
        brtc.muteAllRemoteVideoStreams(true);
        settle();
        if (isTrtc()) {
            brtc.muteAllRemoteVideoStreams(false);
            settle();
            // The single mute, its unmute, the mute-all and the unmute-all give four alternating
            // actions; the repeated mute adds none.
            assertEquals(List.of("unsubscribe", "subscribe", "unsubscribe", "subscribe"), actions());
            // Unmuting all subscribes bob's video again.
            List<String> sent = BRTCCoreService.getDataChannelMessages();
            // The last message sent must carry options.video set to true; a message without that
            // object would throw here.
            assertTrue(com.google.gson.JsonParser.parseString(sent.get(sent.size() - 1)).getAsJsonObject()
                    .getAsJsonObject("options").get("video").getAsBoolean());
        } else {
            assertFalse(remoteFrame());
            brtc.muteAllRemoteVideoStreams(false);
            settle();
            assertTrue(remoteFrame());
        }

        ((BRTCEx) brtc).removeRemoteView("bob", BIG, extra);
        // The extra view is removed before stopping, so the null canvas checked below comes from
        // the remove call and not from the stop.
        brtc.stopRemoteView("bob", BIG);
        settle();
        if (!isTrtc()) {
            assertNull(extra.getCanvas());
            assertFalse(remoteFrame());
        }
    }

    /** Lets the API thread run every call queued so far (a getter runs there in turn), then the main thread. */
    private void settle() {
        // The volume value is thrown away: the call matters only because it returns after every
        // earlier queued call has run.
        brtc.getAudioCaptureVolume();
        pump(50);
    }

    /** Plays a decoded frame of bob's big stream through the core stand-in; false when no view takes it. */
    private static boolean remoteFrame() {
        // A new 320x180 I420 buffer is allocated on each call, so repeated deliveries never share
        // a frame.
        return BRTCCoreService.deliverRemoteVideoFrame("bob", BRTCCoreVideoStreamType.BIG,
                new VideoFrame(JavaI420Buffer.allocate(320, 180), 0, 0));
    }

    /** What the core's view renderer stand-in was handed (kept in its shared renderer state). */
    private static Object rendererSetting(Object renderer, String name) throws ReflectiveOperationException {
        // Two levels of private fields are read through reflection; if either name is missing,
        // NoSuchFieldException fails the test through the method's throws clause.
        Field core = renderer.getClass().getDeclaredField("core");
        core.setAccessible(true);
        Object state = core.get(renderer);
        Field field = state.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(state);
    }

    /** The subscribe/unsubscribe action reports sent over the data channel. */
    private static List<String> actions() {
        // Every message is parsed as a JSON object, so a non-object message would throw. The
        // contains filter matches both "subscribe" and "unsubscribe".
        return BRTCCoreService.getDataChannelMessages().stream()
                .map(m -> com.google.gson.JsonParser.parseString(m).getAsJsonObject())
                .filter(m -> m.has("action") && m.get("action").getAsString().contains("subscribe"))
                .map(m -> m.get("action").getAsString()).collect(Collectors.toList());
    }
}
