/* Stand-in for the media engine's hardware encoder factory (only its model exception list). Not the real engine. */
package com.baijiayun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HardwareVideoEncoderFactory {
    /** Device models on which H.264 hardware encoding is not used; process-wide, duplicates allowed. */
    public static final List<String> H264_HW_EXCEPTION_MODELS =
            Collections.synchronizedList(new ArrayList<>());

    private HardwareVideoEncoderFactory() {
    }
}
