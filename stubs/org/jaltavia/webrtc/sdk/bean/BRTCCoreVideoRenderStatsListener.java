/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public interface BRTCCoreVideoRenderStatsListener {
    /** json: array of per-view render states. */
    void onStatsUpdate(String userId, int renderType, String json);
}
