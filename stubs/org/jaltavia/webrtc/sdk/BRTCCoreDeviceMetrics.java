/* Stand-in for the native media engine's Java facade: device metrics (render statistics sink). Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRenderStatsListener;

public class BRTCCoreDeviceMetrics {
    private static final String TAG = "BRTCCoreDeviceMetrics";

    private final BRTCCoreVideoRenderStatsListener renderStatsListener = (userId, renderType, json) -> {
        LogUtil.v(TAG, "render stats of " + userId + "(" + renderType + "): " + json);
    };

    public BRTCCoreDeviceMetrics(Context context) {
        // Context unused: nothing device-specific is measured here.
    }

    public BRTCCoreVideoRenderStatsListener getRenderStatsListener() {
        return renderStatsListener;
    }
}
