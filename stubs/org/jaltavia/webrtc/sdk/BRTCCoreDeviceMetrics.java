/* Stand-in for the native media engine's Java facade: device metrics (render statistics sink). Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRenderStatsListener;

public class BRTCCoreDeviceMetrics {
    private static final String TAG = "BRTCCoreDeviceMetrics";
    private volatile String lastRenderStats;

    private final BRTCCoreVideoRenderStatsListener renderStatsListener = (userId, renderType, json) -> {
        lastRenderStats = json;
        LogUtil.v(TAG, "render stats of " + userId + "(" + renderType + "): " + json);
    };

    public BRTCCoreDeviceMetrics(Context context) {
        // Context unused: nothing device-specific is measured here.
    }

    public BRTCCoreVideoRenderStatsListener getRenderStatsListener() {
        return renderStatsListener;
    }

    /** Stand-in hook: the last JSON reported through the render stats listener, or null. */
    public String getLastRenderStats() {
        return lastRenderStats;
    }
}
