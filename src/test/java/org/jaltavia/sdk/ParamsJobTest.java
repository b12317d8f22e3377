/*
 * Checks that experimental JSON settings and several BRTCEx-only options reach whichever engine
 * the test runs with. The first test sends field trials before entering the room and video, app
 * and global config after it. It then checks, per engine, either the recorded engine settings and
 * the overlay window count, or the report on the data channel. The second test makes the fallback,
 * SVC, pull-user and encryption calls, checks the root log line, and on the core engine checks the
 * recorded settings.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.jaltavia.sdk.sm.BRTCSMOption;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRotation;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 17 and 20: experimental params applied by the adapter; fallback, SVC, pull users, encryption options. */
public class ParamsJobTest extends EngineTestBase {
    public ParamsJobTest(String engine) {
        super(engine);
    }

    @Test
    public void experimentalParamsAreParsedAndAppliedByTheAdapter() {
        // The debug panel is counted below as an added window view, so overlay drawing is allowed
        // before any config asks for it.
        ShadowSettings.setCanDrawOverlays(true);
        // Given before the room: kept and applied when the adapter starts.
        brtc.callExperimentalAPI("{\"brtc.field.trials\":{\"Jaltavia-Test/\":\"Enabled/\"}}");
        enterRoom();
        String json = "{\"brtc.video.params\":{\"enc_mirror\":2},\"brtc.app.config\":{\"comments\":\"note-1\"},"
                + "\"brtc.global.config\":{\"debug_debugging_information\":true}}";
        brtc.callExperimentalAPI(json);
        brtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
        // Passes once the core service's last recorded experimental call equals this exact second
        // JSON string, which shows the call got through before anything is checked.
        waitUntil("the JSON handed to the engine", () -> json.equals(BRTCCoreService.getSetting("callExperimentalAPI")));
        // Robolectric's shadow of the window manager lists the added views, so showing and hiding
        // the panel is read as a view count of one or zero.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        if (isTrtc()) {
            // The comments go out with the next report over the data channel.
            waitUntil("audioEnable report", () -> BRTCCoreService.getDataChannelMessages().stream()
                    .anyMatch(m -> m.contains("\"audioEnable\"") && m.contains("\"comments\":\"note-1\"")));
        } else {
            assertTrue(BRTCCoreService.getAllFieldTrails().contains("Jaltavia-Test/Enabled/"));
            // The single enc_mirror value 2 turns into two engine settings: mirror true here and
            // rotation 180 on the next line.
            assertEquals(true, BRTCCoreService.getSetting("setVideoEncoderMirror"));
            assertEquals(BRTCCoreVideoRotation.ROTATION_180, BRTCCoreService.getSetting("setVideoEncoderRotation"));
            waitUntil("debug panel shown", () -> windows.getViews().size() == 1);
        }
        // This wait sits outside the engine branch, so turning the flag off must leave no window
        // views on both engines.
        brtc.callExperimentalAPI("{\"brtc.global.config\":{\"debug_debugging_information\":false}}");
        waitUntil("debug panel hidden", () -> windows.getViews().isEmpty());
    }

    @Test
    public void fallbackSvcPullUsersAndEncryptionOptionsArePassedOn() {
        enterRoom();
        // The four calls below exist only on BRTCEx, so the shared instance is cast; an instance
        // of another type would throw ClassCastException here.
        BRTCEx ex = (BRTCEx) brtc;
        ex.setVideoFallbackEnable(true);
        ex.setVideoSvcEnable(true, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall);
        ex.pullUsers(3);
        BRTCSMOption options = new BRTCSMOption();
        options.enable = true;
        ex.setNationalEncryptOptions(options);
        ex.getCurrentAudioRoute(); // waits for the queued calls
        // No engine takes encryption options: they are only logged.
        assertTrue(ShadowLog.getLogsForTag("BRTC-root").stream()
                .anyMatch(item -> item.msg.equals("setNationalEncryptOptions: BRTCSMOption{enable=true}")));
        if (isTrtc()) {
            return; // that adapter takes none of these; neither adapter pulls users
        }
        // The SVC setting is recorded under a key that carries the stream type, so the small
        // stream lands under SMALL.
        assertEquals(true, BRTCCoreService.getSetting("setVideoFallbackEnable"));
        assertEquals(true, BRTCCoreService.getSetting("setVideoSvcEnable:SMALL"));
    }
}
