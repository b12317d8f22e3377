/*
 * Sends SDK log lines to a file in the app's files dir, to a listener and to the console, then
 * makes three setAudioCaptureVolume calls. The call with 55 runs at Info with the console off, 66
 * runs at Warn, and 77 runs at Info with the console on. So 55 must appear in the listener and the
 * file but not on the console, 66 nowhere, and 77 on the console. The logger is reset after each
 * test because its settings hold for the whole process.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baijiayun.utils.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 16: SDK log lines go to the console, the set file and the app's listener, above the set level. */
public class LogJobTest extends EngineTestBase {
    public LogJobTest(String engine) {
        super(engine);
    }

    @After
    public void resetLogger() {
        LogUtil.reset(); // the logger's settings are process-wide
    }

    @Test
    public void logLinesReachConsoleFileAndListenerAtTheSetLevel() throws Exception {
        File dir = new File(app.getFilesDir(), "sdk-logs");
        brtc.setLogDirPath(dir.getPath());
        ((BRTCEx) brtc).setLogFile("sdk.log");
        brtc.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo);
        brtc.setConsoleEnabled(false);
        List<String> lines = new ArrayList<>();
        brtc.setLogListener((log, level, module) -> {
            synchronized (lines) {
                lines.add(module + "/" + level + " " + log);
            }
        });
        enterRoom();
        brtc.setAudioCaptureVolume(55);
        // The synchronous getter returns only after the queued setter has run and logged.
        brtc.getAudioCaptureVolume(); // waits for the queued call
        // At Warn, the Info line for 66 is filtered from every output.
        brtc.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelWarn);
        brtc.setAudioCaptureVolume(66);
        brtc.getAudioCaptureVolume();
        brtc.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo);
        brtc.setConsoleEnabled(true);
        brtc.setAudioCaptureVolume(77);
        brtc.getAudioCaptureVolume();

        String text;
        synchronized (lines) {
            text = String.join("\n", lines);
        }
        // Listener lines are built as module/level message; here the module is BRTCSDK and the
        // level value is 2.
        assertTrue(text, text.contains("BRTCSDK/2 BRTC-root: setAudioCaptureVolume: 55"));
        assertFalse(text, text.contains("setAudioCaptureVolume: 66"));
        String file = new String(Files.readAllBytes(new File(dir, "sdk.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("BRTC-root: setAudioCaptureVolume: 55"));
        assertFalse(file.contains("setAudioCaptureVolume: 66"));
        StringBuilder console = new StringBuilder();
        // ShadowLog keeps what reached the Android log, which stands for console output here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BRTC-root")) {
            console.append(item.msg).append('\n');
        }
        // 55 was logged while the console was off, so only 77 appears under the tag.
        assertFalse(console.toString(), console.toString().contains("setAudioCaptureVolume: 55"));
        assertTrue(console.toString(), console.toString().contains("setAudioCaptureVolume: 77"));
    }
}
