/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** The index is the public stream id: 0 = big, 1 = small, 2 = sub (screen). */
public enum BRTCCoreVideoStreamType {
    BIG(0),
    SMALL(1),
    SUB(2);

    private final int nativeIndex;

    BRTCCoreVideoStreamType(int nativeIndex) {
        this.nativeIndex = nativeIndex;
    }

    public int getNativeIndex() {
        return nativeIndex;
    }

    /** Unknown indexes give BIG. */
    public static BRTCCoreVideoStreamType getTypeByIndex(int index) {
        for (BRTCCoreVideoStreamType type : values()) {
            if (type.nativeIndex == index) {
                return type;
            }
        }
        return BIG;
    }
}
