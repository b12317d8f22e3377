/*
 * The first test sends an SEI message and a custom command and checks that the core engine
 * recorded them. It then injects remote messages through the engine's callback listener and
 * expects them at the app's listener with byte-array payloads. The second test checks
 * sendCustomCmdMsg's limits: cmd ids 1..10, payloads of at most 1000 bytes, and at most 30
 * messages and 8000 bytes in a second.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import org.jaltavia.webrtc.sdk.BRTCCoreCallbackListener;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 11: SEI and custom messages reach the engine, remote ones reach the app; sendCustomCmdMsg's limits. */
public class MessageJobTest extends EngineTestBase {
    public MessageJobTest(String engine) {
        super(engine);
    }

    @Test
    public void messagesAreSentAndRemoteMessagesArrive() {
        enterRoom();
        assertTrue(brtc.sendSEIMsg(bytes("frame-tag"), 2));
        assertTrue(brtc.sendCustomCmdMsg(3, bytes("hello"), true, true));
        if (isTrtc()) {
            // The TRTC listener takes byte payloads, while the core listener below takes strings.
            TRTCCloudListener trtc = TRTCCloud.sharedInstance(app).getListener();
            trtc.onRecvCustomCmdMsg("bob", 2, 7, bytes("hi"));
            trtc.onRecvSEIMsg("bob", bytes("tag"));
        } else {
            // The core records sent messages as "sei:text" and "cmd:id:text".
            assertEquals(List.of("sei:frame-tag", "cmd:3:hello"), BRTCCoreService.getSentMessages());
            BRTCCoreCallbackListener core = BRTCCoreService.getBRTCCoreCallbackListener();
            core.onRecvCustomCmdMsg("bob", 2, 7, "hi");
            core.onRecvSEIMsg("bob", "tag");
        }
        // assertArrayEquals compares the nested byte arrays element by element, so the string
        // payload must come back as the same bytes.
        assertArrayEquals(new Object[]{"bob", 2, 7, bytes("hi")}, await("onRecvCustomCmdMsg").args);
        assertArrayEquals(new Object[]{"bob", bytes("tag")}, await("onRecvSEIMsg").args);
    }

    @Test
    public void customMessagesKeepToCmdSizeAndRateLimits() throws InterruptedException {
        enterRoom();
        // 0 and 11 are refused while 10 is accepted below, which bounds the ids to 1..10.
        assertFalse(brtc.sendCustomCmdMsg(0, bytes("x"), true, true));
        assertFalse(brtc.sendCustomCmdMsg(11, bytes("x"), true, true));
        // 1001 bytes are refused and exactly 1000 are accepted.
        assertFalse(brtc.sendCustomCmdMsg(1, new byte[1001], true, true));
        assertTrue(brtc.sendCustomCmdMsg(10, new byte[1000], true, true));
        // The accepted id-10 message plus 29 more makes 30 in this second.
        for (int i = 1; i < 30; i++) {
            assertTrue("message " + (i + 1), brtc.sendCustomCmdMsg(1, bytes("m"), true, true));
        }
        assertFalse("31st message in a second", brtc.sendCustomCmdMsg(1, bytes("m"), true, true));

        // Sleeping 1.1 s moves the sends past the one-second mark, so the limits start again.
        Thread.sleep(1100);
        for (int i = 0; i < 8; i++) {
            assertTrue("up to 8000 bytes in a second", brtc.sendCustomCmdMsg(1, new byte[1000], true, true));
        }
        // 8 × 1000 = 8000 bytes are accepted, so one more byte goes over.
        assertFalse("8001 bytes in a second", brtc.sendCustomCmdMsg(1, bytes("m"), true, true));
        if (!isTrtc()) {
            // Only accepted sends are recorded: 30 from the first second and 8 from the next.
            assertEquals(30 + 8, BRTCCoreService.getSentMessages().size());
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
