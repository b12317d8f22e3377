/*
 * Checks that each action report built by ActionReportDataProvider carries the action name, the
 * uid from the options data and a sequence number. The number rises by one per report and starts
 * again at 1 after resetSequenceNumber. The counter is shared across calls, so the order of the
 * calls fixes the expected values.
 */
package org.jaltavia.sdk.adapter;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class ActionReportDataProviderTest {

    /**
     * Builds one report for the given action with fixed room and call values, then parses the
     * returned string as a JSON object. Each call uses up one sequence number.
     */
    private static JsonObject report(String action) {
        String msg = ActionReportDataProvider.getActionData(action, ActionReportDataProvider.getUnPubOptionsData("u1"),
                "u1", BRTCRoomConfig.BRTCEngineType.TRTC, "room1", "call1", 1L, 2L, 1, null);
        return JsonParser.parseString(msg).getAsJsonObject();
    }

    @Test
    public void sequenceCountsUpAndRestartsAfterReset() {
        // Resets first so that the first report gets 1, whatever reports were built before this
        // test.
        ActionReportDataProvider.resetSequenceNumber();
        JsonObject first = report("publish");
        assertEquals(1, first.get("seq").getAsLong());
        assertEquals("publish", first.get("action").getAsString());
        assertEquals("u1", first.getAsJsonObject("options").get("uid").getAsString());
        // The second report after the reset gets 2.
        assertEquals(2, report("unpublish").get("seq").getAsLong());

        // After a second reset the count starts over, so the next report gets 1 again.
        ActionReportDataProvider.resetSequenceNumber();
        assertEquals(1, report("joinRoom").get("seq").getAsLong());
    }
}
