/*
 * Checks the outcome codes that parseVTResult gives for empty, malformed and incomplete engine
 * results, where the first failing check decides the code. It also checks the values a config
 * exposes after a successful VLOUD or TRTC parse. Each case parses into a fresh config built from
 * the same params, so no earlier result carries over.
 */
package org.jaltavia.sdk.adapter;

import static org.junit.Assert.assertEquals;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.adapter.BRTCRoomConfig.BRTCEngineType;
import org.jaltavia.sdk.adapter.BRTCRoomConfig.VTParseResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BRTCRoomConfigTest {

    private static VTParseResult parse(String vtResult) {
        return newConfig().parseVTResult(vtResult);
    }

    /**
     * Fixed params: app id "app1", room "room1" and user "user1".
     */
    private static BRTCRoomConfig newConfig() {
        return new BRTCRoomConfig(new BRTCDef.BRTCParams("app1", "room1", "user1", "sig"));
    }

    @Test
    public void parseVTResultGivesSuccessOrTheFirstFailingRule() {
        assertEquals(VTParseResult.EMPTY_RESULT, parse(null));
        // A string of only spaces counts as empty, not as invalid JSON.
        assertEquals(VTParseResult.EMPTY_RESULT, parse("  "));
        assertEquals(VTParseResult.INVALID_JSON, parse("{\"engine\":"));
        // An array is valid JSON but not an object, so it still gives INVALID_JSON.
        assertEquals(VTParseResult.INVALID_JSON, parse("[\"TRTC\"]"));
        assertEquals(VTParseResult.NO_ENGINE, parse("{\"callId\":\"c\"}"));
        assertEquals(VTParseResult.UNKNOWN_ENGINE, parse("{\"engine\":\"OTHER\"}"));
        // A TRTC result needs both trtcAppId and trtcSign; either one alone gives
        // MISSING_TRTC_PARAMS.
        assertEquals(VTParseResult.MISSING_TRTC_PARAMS, parse("{\"engine\":\"TRTC\",\"trtcSign\":\"s\"}"));
        assertEquals(VTParseResult.MISSING_TRTC_PARAMS, parse("{\"engine\":\"TRTC\",\"trtcAppId\":1400}"));

        BRTCRoomConfig vloud = newConfig();
        assertEquals(VTParseResult.SUCCESS, vloud.parseVTResult("{\"engine\":\"VLOUD\",\"callId\":\"c1\"}"));
        assertEquals(BRTCEngineType.VLOUD, vloud.getEngineType());
        assertEquals("c1", vloud.getCallId());
        // The result has no brtcAppId, so the app id from the params, "app1", is returned.
        assertEquals("app1", vloud.getBrtcAppId());
        // With no videoFrameRate in the result, the rate is 2.
        assertEquals(2, vloud.getVideoFrameRate());

        BRTCRoomConfig trtc = newConfig();
        assertEquals(VTParseResult.SUCCESS, trtc.parseVTResult("{\"engine\":\"TRTC\",\"callId\":\"c2\",\"trtcAppId\":1400,"
                + "\"trtcSign\":\"s\",\"brtcAppId\":\"b1\",\"videoFrameRate\":5}"));
        assertEquals(BRTCEngineType.TRTC, trtc.getEngineType());
        assertEquals(1400, trtc.getTrtcAppId());
        assertEquals("s", trtc.getTrtcSign());
        // A brtcAppId in the result, here "b1", replaces "app1" from the params.
        assertEquals("b1", trtc.getBrtcAppId());
        assertEquals(5, trtc.getVideoFrameRate());
    }
}
