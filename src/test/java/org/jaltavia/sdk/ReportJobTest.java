package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCStatistics;

import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreStatistics;
import org.junit.Test;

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
            TRTCStatistics.TRTCRemoteStatistics bob = new TRTCStatistics.TRTCRemoteStatistics();
            bob.userId = "bob";
            bob.frameRate = 1;
            stats.remoteArray.add(bob);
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
    }
}
