package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCStatistics;

import org.jaltavia.sdk.adapter.BRTCRoomConfig;
import org.jaltavia.sdk.adapter.vloudcore.VloudRTC2;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.utils.HandlerManager;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreStatistics;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 18: statistics while in a room, and the other engine's data-channel reports. */
public class ReportJobTest extends EngineTestBase {
    public ReportJobTest(String engine) {
        super(engine);
    }

    @Test
    public void statisticsReachTheAppAndTheDataChannel() {
        enterRoom();
        remoteUserEnters("bob");
        if (!isTrtc()) {
            // The core adapter takes engine statistics once its reporter runs, which its first report shows.
            await("onStatistics");
        }
        // The engine measures 42 ms rtt and bob's video at 1 fps.
        if (isTrtc()) {
            TRTCStatistics stats = new TRTCStatistics();
            stats.rtt = 42;
            stats.remoteArray.add(remote("bob", 0, 1));
            TRTCCloud.sharedInstance(app).getListener().onStatistics(stats);
        } else {
            BRTCCoreStatistics stats = new BRTCCoreStatistics();
            stats.rtt = 42;
            BRTCCoreStatistics.RemoteStatistics bob = new BRTCCoreStatistics.RemoteStatistics();
            bob.userId = "bob";
            bob.frameRate = 1;
            stats.remoteStatistics = new BRTCCoreStatistics.RemoteStatistics[]{bob};
            BRTCCoreService.getBRTCCoreCallbackListener().onStatistics(stats);
        }
        waitUntil("statistics with bob", () -> events().stream().anyMatch(e -> e.name.equals("onStatistics")
                && ((BRTCStatistics) e.args[0]).rtt == 42 && ((BRTCStatistics) e.args[0]).remoteArray.size() == 1
                && "bob".equals(((BRTCStatistics) e.args[0]).remoteArray.get(0).userId)));
        if (!isTrtc()) {
            // The adapter reports every 2 s from entering the room.
            waitUntil("a second report", () -> events().stream().filter(e -> e.name.equals("onStatistics")).count() >= 2);
            return;
        }
        // Its stats (bob's 1 fps counts as a stutter) and actions go over the data channel.
        waitUntil("stats report", () -> BRTCCoreService.getDataChannelMessages().stream().anyMatch(m ->
                m.contains("\"type\":\"stats\"") && m.contains("\"remote\":\"bob\"") && m.contains("\"video_stutter\":1")));
        List<String> sent = BRTCCoreService.getDataChannelMessages();
        assertTrue(sent.toString(), sent.get(0).contains("\"type\":\"action\",\"action\":\"joinRoom\""));

        // Two users in one statistics call: each report carries its own user's figures. Delivered on
        // the API thread, the reports are serialized only after the whole call.
        TRTCStatistics two = new TRTCStatistics();
        two.remoteArray.add(remote("kai", 320, 12));
        two.remoteArray.add(remote("lena", 640, 2));
        HandlerManager.instance().runTaskUntilFinished(() -> TRTCCloud.sharedInstance(app).getListener().onStatistics(two));
        waitUntil("lena's report", () -> BRTCCoreService.getDataChannelMessages().stream().anyMatch(m -> m.contains("\"remote\":\"lena\"")));
        List<String> pulls = new ArrayList<>();
        for (String m : BRTCCoreService.getDataChannelMessages()) {
            JsonObject report = JsonParser.parseString(m).getAsJsonObject();
            String user = report.has("remote") ? report.get("remote").getAsString() : "";
            if (user.equals("kai") || user.equals("lena")) {
                JsonObject stats = report.getAsJsonObject("stats");
                pulls.add(user + " " + stats.getAsJsonObject("extend").getAsJsonObject("trtc").getAsJsonObject("remote").get("userId").getAsString()
                        + " " + stats.getAsJsonObject("resolution").get("width").getAsInt() + " " + stats.get("framerate").getAsInt());
            }
        }
        assertEquals(Arrays.asList("kai kai 320 12", "lena lena 640 2"), pulls);
    }

    @Test
    public void coreAdapterEnteringAgainReportsOnAFreshGrid() throws InterruptedException {
        if (isTrtc()) {
            return; // the core adapter's own 2 s reporter
        }
        // The same adapter leaves, and 4.5 s later enters again: one report at entry, not the missed ticks back to back.
        VloudRTC2 adapter = VloudRTC2.createVloudRTC(app, new BRTCRoomConfig(params("room-1", "alice")));
        adapter.init();
        adapter.setListener(listener);
        adapter.joinRoom();
        await("onStatistics");
        adapter.leaveRoom();
        Thread.sleep(4500); // the adapter keeps its grid by the wall clock
        clearEvents();
        adapter.joinRoom();
        await("onEnterRoom");
        pump(300);
        assertEquals(1, events().stream().filter(e -> e.name.equals("onStatistics")).count());
        adapter.leaveRoom();
    }

    private static TRTCStatistics.TRTCRemoteStatistics remote(String userId, int width, int frameRate) {
        TRTCStatistics.TRTCRemoteStatistics stats = new TRTCStatistics.TRTCRemoteStatistics();
        stats.userId = userId;
        stats.width = width;
        stats.frameRate = frameRate;
        return stats;
    }
}
