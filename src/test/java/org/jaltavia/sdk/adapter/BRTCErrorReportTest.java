/*
 * Starts a local HTTP server and points the SDK's report domain at it through the extra params. It
 * then checks that an error report is POSTed as a JSON body carrying the app, room, user and call
 * ids from the room config, plus the code, message and method. After stop(), a report must produce
 * no request within half a second. Setting the base params again makes reports flow once more. The
 * blocking queue passes each request from the server's thread to the test thread.
 */
package org.jaltavia.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCExtraParamsParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BRTCErrorReportTest {

    @Test
    public void reportsArePostedWithTheRoomParamsAndStopDropsThemUntilRestarted() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Stores the method and body as one string, such as "POST {...}", so the test can
                // check both. The body is read before the response is sent.
                received.add(exchange.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
            // The sdk_domain under brtc.global.config sets where reports are sent. The test
            // expects parsing to succeed.
            assertTrue(BRTCExtraParamsParser.getInstance().parseExtraParams(
                    "{\"brtc.global.config\":{\"sdk_domain\":\"" + url + "\"}}"));

            BRTCRoomConfig config = new BRTCRoomConfig(new BRTCDef.BRTCParams("app1", "room1", "user1", "sig"));
            // The callId in the posted body comes from this parsed result, here "call1".
            config.parseVTResult("{\"engine\":\"VLOUD\",\"callId\":\"call1\"}");
            BRTCErrorReport report = BRTCErrorReport.getInstance();
            // Supplies the ids that end up in the body. The test calls it again later to resume
            // reporting after stop.
            report.setReportBaseParams(config);
            report.addReportTask(-1001, "camera error");

            // Sending happens off the test thread, so the test waits up to five seconds; null
            // means no request arrived.
            String request = received.poll(5, TimeUnit.SECONDS);
            assertTrue(request, request != null && request.startsWith("POST "));
            // substring(5) drops the five characters of "POST " and leaves only the JSON body.
            JsonObject body = JsonParser.parseString(request.substring(5)).getAsJsonObject();
            assertEquals("app1", body.get("appId").getAsString());
            assertEquals("room1", body.get("roomId").getAsString());
            assertEquals("user1", body.get("userId").getAsString());
            assertEquals("call1", body.get("callId").getAsString());
            assertEquals(-1001, body.get("code").getAsInt());
            assertEquals("camera error", body.get("msg").getAsString());
            assertEquals(InternalConstant.REPORT_ERR_METHOD, body.get("method").getAsString());

            report.stop();
            report.addReportTask(-1002, "after stop");
            // A half-second quiet window: the test passes only if nothing arrives after stop.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));

            // Calling setReportBaseParams again after stop restarts reporting.
            report.setReportBaseParams(config);
            report.addReportTask(-1003, "restarted");
            request = received.poll(5, TimeUnit.SECONDS);
            assertTrue(request, request != null && request.contains("\"code\":-1003"));
            // Leaves the shared report instance stopped when the test ends.
            report.stop();
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
