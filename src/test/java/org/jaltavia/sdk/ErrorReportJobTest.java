/*
 * Runs on the VLOUD engine only, because engines() is overridden. It starts a local HTTP server on
 * a free port and points the error report URL at it through callExperimentalAPI. It then joins,
 * denies microphone permission so that startLocalAudio fails with onError -1317, and expects a
 * POST carrying that code and the room id. The finally block restores the URL and stops the
 * server.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 19: errors the core adapter reports are posted to the report URL (the TRTC adapter reports none). */
public class ErrorReportJobTest extends EngineTestBase {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        return Collections.singletonList(new Object[]{"VLOUD"});
    }

    public ErrorReportJobTest(String engine) {
        super(engine);
    }

    @Test
    public void engineErrorsArePostedToTheReportUrl() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each request is queued as its method, a space and its body, so the assertion can
                // check both.
                received.add(exchange.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Length -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The URL the base setup installed is captured here so it can be restored afterwards.
        String defaultUrl = BRTCExtraParamsParser.getInstance().getErrorReportUrl();
        try {
            brtc.callExperimentalAPI("{\"brtc.global.config\":{\"sdk_domain\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/report\"}}");
            enterRoom();
            // Permission is denied only after joining, so the failure comes from starting the
            // microphone.
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
            brtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);
            assertEquals(-1317, await("onError").args[0]);
            // poll returns null after 5 s with no report; the assertion message then prints null.
            String request = received.poll(5, TimeUnit.SECONDS);
            assertTrue(request, request != null && request.startsWith("POST ")
                    && request.contains("\"code\":-1317") && request.contains("\"roomId\":\"room-1\""));
        } finally {
            brtc.callExperimentalAPI("{\"brtc.global.config\":{\"sdk_domain\":\"" + defaultUrl + "\"}}");
            // The restore is confirmed by polling the parser until it reports the URL again.
            waitUntil("default report URL", () -> defaultUrl.equals(BRTCExtraParamsParser.getInstance().getErrorReportUrl()));
            server.stop(0);
        }
    }
}
