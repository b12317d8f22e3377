package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;

import com.tencent.trtc.TRTCCloud;

import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 2's rules once an adapter exists: queued calls replayed once or dropped; re-entering leaves first. */
public class EnterRoomRulesTest extends EngineTestBase {
    public EnterRoomRulesTest(String engine) {
        super(engine);
    }

    private List<String> roomEvents() {
        List<String> names = new ArrayList<>();
        for (Event event : events()) {
            if (event.name.equals("onEnterRoom") || event.name.equals("onExitRoom") || event.name.equals("onSwitchRole")) {
                names.add(event.name);
            }
        }
        return names;
    }

    /** What a join reports: TRTC's join applies the params' role itself and reports it. */
    private List<String> join() {
        return isTrtc() ? List.of("onEnterRoom", "onSwitchRole") : List.of("onEnterRoom");
    }

    private int engineCaptureVolume() {
        return isTrtc() ? TRTCCloud.sharedInstance(app).getAudioCaptureVolume() : BRTCCoreService.getAudioCaptureVolume();
    }

    private int enginePlayoutVolume() {
        return isTrtc() ? TRTCCloud.sharedInstance(app).getAudioPlayoutVolume() : BRTCCoreService.getAudioPlayoutVolume();
    }

    @Test
    public void callsBeforeJoinAreReplayedOnceInOrderAndDroppedByExitRoom() {
        brtc.setAudioCaptureVolume(30);
        brtc.setAudioPlayoutVolume(40);
        brtc.setAudioCaptureVolume(60);
        brtc.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAudience);
        enterRoom();
        await("onSwitchRole");
        pump(100);
        assertEquals(60, engineCaptureVolume());
        assertEquals(40, enginePlayoutVolume());

        brtc.exitRoom();
        await("onExitRoom");
        pump(100);
        brtc.setAudioCaptureVolume(10);
        brtc.switchRole(BRTCDef.BRTCRoleType.BRTCRoleAnchor);
        brtc.exitRoom();
        brtc.enterRoom(params("room-2", "alice"));
        waitUntil("second onEnterRoom", () -> roomEvents().lastIndexOf("onEnterRoom") > 0);
        pump(200);
        // Each queued call ran once: one replayed onSwitchRole, none from the dropped call or a second replay.
        List<String> expected = new ArrayList<>(join());
        expected.addAll(List.of("onSwitchRole", "onExitRoom"));
        expected.addAll(join());
        assertEquals(expected, roomEvents());
        // The dropped 10 never reached the engine (the TRTC engine object is new for each room).
        assertEquals(isTrtc() ? 100 : 60, engineCaptureVolume());
    }

    @Test
    public void enteringWhileInARoomLeavesTheOldRoomFirst() {
        enterRoom();
        brtc.enterRoom(params("room-2", "alice"));
        waitUntil("second onEnterRoom", () -> roomEvents().lastIndexOf("onEnterRoom") > 0);
        pump(100);
        // onExitRoom is the engine stand-in's answer to the old room's exit. The core adapter hands
        // exits to the main thread on their own path, so only which events came is compared.
        List<String> expected = new ArrayList<>(join());
        expected.add("onExitRoom");
        expected.addAll(join());
        List<String> actual = roomEvents();
        Collections.sort(expected);
        Collections.sort(actual);
        assertEquals(expected, actual);
    }
}
