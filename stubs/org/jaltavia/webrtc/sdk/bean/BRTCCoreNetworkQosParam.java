/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public class BRTCCoreNetworkQosParam {
    public enum BRTCCoreVideoQosPreference {
        SMOOTH,
        CLEAR
    }

    public final BRTCCoreVideoQosPreference preference;
    public final BRTCCoreVideoStreamType streamType;

    public BRTCCoreNetworkQosParam(BRTCCoreVideoQosPreference preference, BRTCCoreVideoStreamType streamType) {
        this.preference = preference;
        this.streamType = streamType;
    }
}
