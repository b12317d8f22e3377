/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public enum BRTCCoreWaterMarkSrcType {
    WATER_MARK_SRC_TYPE_RGBA32,
    WATER_MARK_SRC_TYPE_BGRA32
}
