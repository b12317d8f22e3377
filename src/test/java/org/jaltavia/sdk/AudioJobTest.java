package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;


import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioQuality;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 4-5: local audio and remote audio, and the rules they rest on. */
public class AudioJobTest extends EngineTestBase {
    public AudioJobTest(String engine) {
        super(engine);
    }

    /** The voice volume event after the next one (the next may have been on its way already). */
    private Event settledVoiceVolume() {
        for (int i = 0; i < 2; i++) {
            clearEvents();
            await("onUserVoiceVolume");
        }
        return find("onUserVoiceVolume");
    }

    @Test
    public void localAudioStartsMutesSetsVolumesAndReportsVoiceVolume() {
        enterRoom();
        brtc.enableAudioVolumeEvaluation(100);
        brtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualitySpeech);
        await("onMicDidReady");
        await("onSendFirstLocalAudioFrame");

        brtc.setAudioCaptureVolume(60);
        brtc.setAudioPlayoutVolume(30);
        assertEquals(60, brtc.getAudioCaptureVolume());
        assertEquals(30, brtc.getAudioPlayoutVolume());
        // The stand-in microphone peaks at a quarter of full scale: 25 at volume 100, 15 at 60.
        Event voice = settledVoiceVolume();
        assertEquals(15, voice.args[1]);
        assertEquals("alice", ((BRTCDef.BRTCVolumeInfo) ((List<?>) voice.args[0]).get(0)).userId);

        brtc.muteLocalAudio(true);
        assertEquals(0, settledVoiceVolume().args[1]);
        brtc.stopLocalAudio();
        voice = settledVoiceVolume();
        assertEquals(0, voice.args[1]);
        assertEquals(0, ((List<?>) voice.args[0]).size());

        brtc.enableAudioVolumeEvaluation(0);
        sync();
        pump(200); // one may still be on its way
        clearEvents();
        pump(400);
        assertNull(find("onUserVoiceVolume"));
    }

    @Test
    public void remoteAudioMuteVolumeAndReceiveModeReachTheEngine() {
        brtc.setDefaultStreamRecvMode(false, true);
        enterRoom();
        remoteUserEnters("bob");
        brtc.muteRemoteAudio("bob", true);
        brtc.setRemoteAudioVolume("bob", 70);
        brtc.muteAllRemoteAudio(true);
        sync();
        assertEquals(Arrays.asList(false, true), handed("setDefaultStreamRecvMode"));
        assertEquals(true, handed("muteRemoteAudio:bob"));
        assertEquals(70, handed("setRemoteAudioVolume:bob"));
        assertEquals(true, handed("muteAllRemoteAudio"));
    }

    @Test
    public void localAudioRules() {
        // No engine before the room: the volume getters say so with -1.
        assertEquals(-1, brtc.getAudioCaptureVolume());
        assertEquals(-1, brtc.getAudioPlayoutVolume());
        enterRoom();

        // Unmuting before any start starts the microphone on the core engine (default quality); TRTC leaves it off.
        brtc.muteLocalAudio(false);
        sync();
        pump(200);
        if (isTrtc()) {
            assertNull(find("onMicDidReady"));
        } else {
            await("onSendFirstLocalAudioFrame");
            assertEquals(BRTCCoreAudioQuality.DEFAULT, handed("startLocalAudio"));
        }

        // Without the microphone permission the core adapter refuses to start and reports -1317.
        brtc.stopLocalAudio();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        sync();
        clearEvents();
        brtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic);
        if (isTrtc()) {
            await("onMicDidReady");
        } else {
            assertEquals(-1317, await("onError").args[0]);
            sync();
            assertNull(find("onMicDidReady"));
            assertEquals(BRTCCoreAudioQuality.DEFAULT, handed("startLocalAudio"));
        }
    }

    @Test
    public void remoteAudioRules() {
        enterRoom();
        remoteUserEnters("bob");
        brtc.muteRemoteAudio("bad id!", true); // not a valid user id: refused
        brtc.setRemoteAudioVolume("bob", 0);
        sync();
        assertNull(handed("muteRemoteAudio:bad id!"));
        // The TRTC adapter turns volume 0 into a mute; the core adapter hands the volume on.
        assertEquals(isTrtc() ? null : 0, handed("setRemoteAudioVolume:bob"));
        assertEquals(isTrtc() ? true : null, handed("muteRemoteAudio:bob"));

        // While all remote audio is muted, the TRTC adapter keeps each user muted.
        brtc.muteAllRemoteAudio(true);
        brtc.muteRemoteAudio("bob", false);
        sync();
        assertEquals(isTrtc(), handed("muteRemoteAudio:bob"));
    }
}
