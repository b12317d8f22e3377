/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public class BRTCCoreVolumeInfo {
    private final String userId;
    private final int volume;

    public BRTCCoreVolumeInfo(String userId, int volume) {
        this.userId = userId;
        this.volume = volume;
    }

    public String getUserId() {
        return userId;
    }

    /** 0..100. */
    public int getVolume() {
        return volume;
    }
}
