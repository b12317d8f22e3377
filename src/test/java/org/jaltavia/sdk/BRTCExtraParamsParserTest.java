/*
 * Checks the shared extra-params parser end to end. A JSON string with named sections updates the
 * parser's getters. The change listener gets one block/field entry per changed setting. The parser
 * is reset and the listener removed at both ends, because getInstance returns one shared parser.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BRTCExtraParamsParserTest {

    @Test
    public void parseExtraParamsAppliesEachSectionAndReportsTheChangedFields() {
        BRTCExtraParamsParser parser = BRTCExtraParamsParser.getInstance();
        parser.reset();
        List<String> changed = new ArrayList<>();
        parser.setExtraParamsChangedEventListener(fields -> {
            for (BRTCExtraParamsParser.ChangedFieldInfo info : fields) {
                changed.add(info.blockName + "/" + info.fieldName);
            }
        });
        String json = "{\"brtc.global.config\":{\"sdk_domain\":\"http://127.0.0.1:1/report\",\"debug_debugging_information\":true},"
                + "\"brtc.field.trials\":{\"WebRTC-A\":\"Enabled\",\"\":\"dropped\"},"
                + "\"unknown.section\":{}}";
        // The global section reports each of its fields, the field-trials section one entry named
        // after itself, and the unknown section nothing.
        assertTrue(parser.parseExtraParams(json));
        assertEquals("http://127.0.0.1:1/report", parser.getErrorReportUrl());
        assertTrue(parser.isShowDebugPanel());
        assertEquals(List.of("brtc.global.config/debug_debugging_information", "brtc.global.config/sdk_domain",
                "brtc.field.trials/brtc.field.trials"), changed);
        assertEquals(json, parser.getExtraParams());

        // The same string (ignoring case) is not parsed again; neither is anything that is not JSON.
        changed.clear();
        // Neither a case change of the stored string nor text that is not JSON leads to a parse or
        // a listener call.
        assertFalse(parser.parseExtraParams(json.toUpperCase()));
        assertFalse(parser.parseExtraParams("not json"));
        assertTrue(changed.isEmpty());

        // A bad room_type index fails the parse but keeps what was parsed before it.
        assertFalse(parser.parseExtraParams("{\"brtc.global.config\":{\"api_url\":\"http://127.0.0.1:2\",\"room_type\":99}}"));
        assertEquals("http://127.0.0.1:2", parser.getApiUrl());
        assertEquals(json, parser.getExtraParams());
        parser.setExtraParamsChangedEventListener(null);
        parser.reset();
    }
}
