/*
 * Drives RtcEngine the way an app would, on the engine named by the constructor argument, and
 * checks what reaches the BRTC instance underneath and which callbacks come back. Each test gets a
 * new engine from createEngine, and destroyEngine tears it down. A single handler turns each
 * callback it overrides into a short string in calls, and tests wait on those strings with
 * awaitCall or waitUntil. On the core engine, settings are read back through
 * BRTCCoreService.getSetting. Checks the TRTC adapter cannot answer are skipped, or the test
 * returns early.
 */
package org.jaltavia.io.agora.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.VideoFrame;
import com.baijiayun.utils.LogUtil;
import com.tencent.trtc.TRTCCloudDef;

import org.jaltavia.io.agora.rtc.internal.RtcEngineImpl;
import org.jaltavia.io.agora.rtc.video.VideoCanvas;
import org.jaltavia.io.agora.rtc.video.VideoEncoderConfiguration;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCEx;
import org.jaltavia.sdk.EngineTestBase;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.BRTCSurfaceViewRenderer;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioQuality;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoEncParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoStreamType;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 21-25: the RtcEngine API as an app calls it, on both engines, and the rules it rests on. */
public class RtcEngineJobTest extends EngineTestBase {
    /**
     * Fixed uid used by join(), so expected strings such as "join room-1 12345678" can be written
     * out in advance.
     */
    private static final int UID = 12345678;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Callback strings in arrival order; the copy-on-write list lets waitUntil scan it while
     * callbacks append to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Callbacks not overridden here add nothing to calls.
     */
    private final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            calls.add("join " + channel + " " + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            calls.add("leave");
        }

        @Override
        public void onFirstLocalAudioFramePublished(int elapsed) {
            calls.add("audioPublished");
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            calls.add("localVideo");
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            calls.add("remoteVideo " + uid + " " + width + "x" + height);
        }

        @Override
        public void onAudioMixingStateChanged(int state, int errorCode) {
            calls.add("mixing " + state + " " + errorCode);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // Format is "volume <total>" then " uid:volume" per speaker, e.g. "volume 25
            // 12345678:25" for one speaker, or just "volume 0" when the array is empty.
            StringBuilder s = new StringBuilder("volume " + totalVolume);
            for (AudioVolumeInfo info : speakers) {
                s.append(" ").append(info.uid).append(":").append(info.volume);
            }
            calls.add(s.toString());
        }
    };
    private RtcEngine rtc;

    public RtcEngineJobTest(String engine) {
        super(engine);
    }

    @Before
    public void createEngine() throws Exception {
        // A fresh instance, so that the base's queued setListener cannot replay over the engine's.
        BRTC.destroySharedInstance();
        rtc = RtcEngine.create(app, "1400000001", handler);
        // brtc is fetched again because the base's instance was destroyed above.
        brtc = BRTC.sharedInstance(app);
    }

    @After
    public void destroyEngine() {
        // Destroying here makes the next test's create build a new engine.
        RtcEngine.destroy();
        LogUtil.setLogFileName(null);
    }

    private void awaitCall(String call) {
        // Matches the exact string; the failure message carries the current list, so a timeout
        // shows what did arrive.
        waitUntil(call + " in " + calls, () -> calls.contains(call));
    }

    private void join() {
        // Expects 0 and blocks until the join callback names room-1 and the fixed UID.
        assertEquals(0, rtc.joinChannel("sig", "room-1", null, UID));
        awaitCall("join room-1 " + UID);
    }

    /**
     * Formats encoder parameters as width x height @ fps , bitrate, e.g. 960, 540, 24 and 900 give
     * "960x540@24,900"; anything other than a BRTCCoreVideoEncParam fails the cast.
     */
    private static String encoder(Object param) {
        BRTCCoreVideoEncParam p = (BRTCCoreVideoEncParam) param;
        return p.videoWidth + "x" + p.videoHeight + "@" + p.videoFps + "," + p.videoBitrate;
    }

    @Test
    public void engineIsCreatedJoinsLeavesAndIsDestroyed() throws Exception {
        // A null context yields no engine, while create with a context returns the existing
        // instance until destroy.
        assertNull(RtcEngine.create(null, "1400000001", handler));
        assertEquals("3.6.0-rc1", RtcEngine.getSdkVersion());
        List<String> second = new CopyOnWriteArrayList<>();
        rtc.addHandler(new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                second.add(channel + " " + uid);
            }
        });
        assertSame(rtc, RtcEngine.create(app, "1400000001", handler));

        // With uid 0 the engine picks one: eight digits, no leading zero. The added handler must
        // see the same uid as the first one.
        assertEquals(0, rtc.joinChannel("sig", "room-1", null, 0));
        waitUntil("join in " + calls, () -> !calls.isEmpty());
        String uid = calls.get(0).substring("join room-1 ".length());
        assertTrue(calls.get(0), calls.get(0).startsWith("join room-1 ") && uid.matches("[1-9][0-9]{7}"));
        assertEquals("room-1 " + uid, second.get(0));
        assertEquals(0, rtc.leaveChannel());
        awaitCall("leave");

        RtcEngine.destroy();
        // After destroy, create builds a new instance.
        assertNotSame(rtc, RtcEngine.create(app, "1400000001", handler));
    }

    @Test
    public void audioCallsReachTheEngine() {
        assertEquals(0, rtc.setAudioProfile(4, 2)); // MUSIC_HIGH_QUALITY, before joining
        join();
        Object music = isTrtc() ? TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC : BRTCCoreAudioQuality.MUSIC;
        // Profile 4, set before joining, must reach startLocalAudio as the music quality of
        // whichever engine is under test.
        waitUntil("music quality", () -> music.equals(handed("startLocalAudio")));
        assertEquals(0, rtc.setAudioProfile(1, 1));
        assertEquals(0, rtc.adjustPlaybackSignalVolume(200));
        // After adjustPlaybackSignalVolume(200), the playout volume read back through BRTC is
        // expected to be 75.
        assertEquals(75, brtc.getAudioPlayoutVolume());
        assertEquals(0, rtc.enableAudioVolumeIndication(100, 3, false));
        // The test microphone peaks at a quarter of full scale, so total and local uid both read
        // 25. Muting drops both to 0, and disabling local audio leaves no speaker entry.
        awaitCall("volume 25 " + UID + ":25");
        assertEquals(0, rtc.muteLocalAudioStream(true));
        awaitCall("volume 0 " + UID + ":0");
        assertEquals(0, rtc.enableLocalAudio(false));
        awaitCall("volume 0");

        assertEquals(0, rtc.setDefaultAudioRoutetoSpeakerphone(false));
        assertEquals(0, rtc.muteAllRemoteAudioStreams(true));
        // Route and remote-mute flags are only readable on the core engine.
        if (!isTrtc()) {
            assertEquals(BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece, ((BRTCEx) brtc).getCurrentAudioRoute());
            assertEquals(true, BRTCCoreService.getSetting("muteAllRemoteAudio"));
            rtc.muteAllRemoteAudioStreams(false);
            brtc.getAudioPlayoutVolume();
            assertEquals(false, BRTCCoreService.getSetting("muteAllRemoteAudio"));
        }
    }

    @Test
    public void videoCallsReachTheEngine() {
        join();
        SurfaceView local = RtcEngine.CreateRendererView(app);
        assertTrue(local instanceof BRTCSurfaceViewRenderer);
        assertEquals(View.VISIBLE, local.getVisibility());
        VideoEncoderConfiguration config = new VideoEncoderConfiguration();
        config.dimensions.width = 960;
        config.dimensions.height = 540;
        config.frameRate = 24;
        config.bitrate = 900;
        config.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
        assertEquals(0, rtc.setVideoEncoderConfiguration(config));
        VideoCanvas canvas = new VideoCanvas();
        canvas.view = local;
        assertEquals(0, rtc.setupLocalVideo(canvas));
        assertEquals(0, rtc.enableVideo());
        assertEquals(0, rtc.enableDualStreamMode(true));
        assertEquals(0, rtc.switchCamera());
        // Switching from the default front camera leads to the back one, possibly after a delay,
        // hence waitUntil.
        waitUntil("back camera", () -> !brtc.getDeviceManager().isFrontCamera());

        VideoCanvas remote = new VideoCanvas();
        remote.view = RtcEngine.CreateRendererView(app);
        remote.uid = 4242;
        assertEquals(0, rtc.setupRemoteVideo(remote));
        // A remote canvas binds its renderer to the uid's big stream.
        assertEquals("4242_Big", ((BRTCSurfaceViewRenderer) remote.view).getResourceName());
        // Everything below reads core-service settings or feeds frames through BRTCCoreService, so
        // the TRTC run stops here.
        if (isTrtc()) {
            return;
        }
        awaitCall("localVideo");
        assertEquals("960x540@24,900", encoder(BRTCCoreService.getSetting("setVideoEncoderParam")));
        List<?> small = (List<?>) BRTCCoreService.getSetting("enableSmallVideoStream");
        assertEquals(true, small.get(0));
        // Dual-stream mode turns on the small stream with a 320x180 encoder at 10 fps and bitrate
        // 200.
        assertEquals("320x180@10,200", encoder(small.get(1)));
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(320, 180), 0, 0);
        // Delivery is retried until the remote view accepts the frame; the first frame then raises
        // the remote first-frame callback with its 320x180 size.
        waitUntil("remote view", () -> BRTCCoreService.deliverRemoteVideoFrame("4242", BRTCCoreVideoStreamType.BIG, frame));
        awaitCall("remoteVideo 4242 320x180");

        assertEquals(0, rtc.setVideoProfile(1040, false));
        assertEquals(0, rtc.enableLocalVideo(false));
        brtc.getAudioPlayoutVolume();
        // setVideoProfile(1040, false) must replace the 960x540 settings with 480x848 at 15 fps
        // and bitrate 600.
        assertEquals("480x848@15,600", encoder(BRTCCoreService.getSetting("setVideoEncoderParam")));
        // The first pump lets frames already under way land. With local video disabled, the count
        // must then stay the same over another second.
        pump(200);
        long frames = ((BRTCSurfaceViewRenderer) local).getRenderState().framesReceived;
        pump(1000);
        assertEquals(frames, ((BRTCSurfaceViewRenderer) local).getRenderState().framesReceived);
        assertEquals(0, rtc.disableVideo());
        // After disableVideo the core service refuses remote frames, possibly after a delay.
        waitUntil("remote video muted", () -> !BRTCCoreService.deliverRemoteVideoFrame("4242", BRTCCoreVideoStreamType.BIG, frame));
    }

    @Test
    public void audioMixingPlaysPausesSeeksAndStops() throws Exception {
        File wav = tmp.newFile("one-second.wav");
        // A 44-byte WAV header plus 96000 zero bytes. Mono 16-bit at 48000 Hz is 2 bytes per
        // sample, so the data is one second of silence, and the RIFF size is 36 plus the data
        // size.
        ByteBuffer b = ByteBuffer.allocate(44 + 96000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 96000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(96000);
        Files.write(wav.toPath(), b.array());
        join();

        assertEquals(0, rtc.startAudioMixing(wav.getPath(), false, false, 0));
        if (isTrtc()) {
            // The TRTC adapter plays no music: no state change and no position.
            pump(300);
            assertEquals(-1, rtc.getAudioMixingCurrentPosition());
            assertTrue(calls.toString(), calls.stream().noneMatch(c -> c.startsWith("mixing")));
            return;
        }
        // The core engine reports state 710, error 0, once playing. Pausing must freeze the
        // position across 1.5 seconds of pumping, a seek must read back exactly, and resuming
        // reports 713.
        awaitCall("mixing 710 0");
        assertEquals(0, rtc.pauseAudioMixing());
        long paused = rtc.getAudioMixingCurrentPosition();
        pump(1500);
        assertEquals(paused, rtc.getAudioMixingCurrentPosition());
        assertEquals(0, rtc.setAudioMixingPosition(800));
        assertEquals(800, rtc.getAudioMixingCurrentPosition());
        assertEquals(0, rtc.resumeAudioMixing());
        awaitCall("mixing 713 0");

        rtc.startAudioMixing(wav.getPath(), true, false, 0);
        assertEquals(0, rtc.stopAudioMixing());
        // After stop, the position getter returns -1, the same value the TRTC branch gets.
        assertEquals(-1, rtc.getAudioMixingCurrentPosition());
    }

    @Test
    public void clientRoleChannelProfileParametersAndLogFile() throws Exception {
        File log = new File(tmp.getRoot(), "rtc.log");
        // Set before joining; the test expects the later setChannelProfile call to appear in this
        // file.
        assertEquals(0, rtc.setLogFile(log.getPath()));
        join();
        awaitCall("audioPublished");
        assertEquals(0, rtc.setClientRole(Constants.CLIENT_ROLE_AUDIENCE));
        assertEquals(0, rtc.setClientRole(Constants.CLIENT_ROLE_BROADCASTER));
        // Going to audience and back to broadcaster publishes audio again, so the publish callback
        // must have come twice.
        waitUntil("published again", () -> calls.stream().filter("audioPublished"::equals).count() == 2);

        assertEquals(0, rtc.setChannelProfile(1));
        assertEquals(0, rtc.setParameters("{\"rtc.test\":1}"));
        brtc.getAudioPlayoutVolume();
        // The JSON given to setParameters must arrive unchanged as the callExperimentalAPI
        // setting.
        assertEquals("{\"rtc.test\":1}", BRTCCoreService.getSetting("callExperimentalAPI"));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("setChannelProfile: 1"));
    }

    @Test
    public void refusedArgumentsNoEngineAndWrongThread() throws Exception {
        // Roles 0 and 3 and a negative interval each return -2.
        assertEquals(-2, rtc.setClientRole(0));
        assertEquals(-2, rtc.setClientRole(3));
        assertEquals(-2, rtc.enableAudioVolumeIndication(-1, 3, false));

        // Built directly with a null context, this engine returns -7 from each call tried, the
        // position getter included.
        RtcEngine none = new RtcEngineImpl(null, "1400000001", handler);
        assertEquals(-7, none.setClientRole(1));
        assertEquals(-7, none.leaveChannel());
        assertEquals(-7, none.enableLocalAudio(true));
        assertEquals(-7, none.enableVideo());
        assertEquals(-7, none.setParameters("{}"));
        assertEquals(-7, none.getAudioMixingCurrentPosition());

        int[] result = new int[1];
        // setupLocalVideo from a thread other than the test's own returns -1000. The array carries
        // the result out of the lambda, and join() makes it visible before the assert.
        Thread worker = new Thread(() -> result[0] = rtc.setupLocalVideo(new VideoCanvas()));
        worker.start();
        worker.join();
        assertEquals(-1000, result[0]);
    }
}
