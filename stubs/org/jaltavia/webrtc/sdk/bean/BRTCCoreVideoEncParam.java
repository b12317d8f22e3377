/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** Encoder settings of one published stream. */
public class BRTCCoreVideoEncParam {
    /** Order must equal BRTCSendVideoConfig.VideoCodec (fromIndex maps its ordinal). */
    public enum BRTCCoreCodecType {
        H264,
        VP8;

        /** Out-of-range indexes give H264. */
        public static BRTCCoreCodecType fromIndex(int index) {
            BRTCCoreCodecType[] all = values();
            return index >= 0 && index < all.length ? all[index] : H264;
        }
    }

    public final BRTCCoreCodecType codecType;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoBitrate;

    private BRTCCoreVideoEncParam(Builder b) {
        codecType = b.codecType;
        videoWidth = b.videoWidth;
        videoHeight = b.videoHeight;
        videoFps = b.videoFps;
        videoBitrate = b.videoBitrate;
    }

    @Override
    public String toString() {
        return codecType + " " + videoWidth + "x" + videoHeight + "@" + videoFps + "fps " + videoBitrate + "kbps";
    }

    public static class Builder {
        private BRTCCoreCodecType codecType = BRTCCoreCodecType.H264;
        private int videoWidth;
        private int videoHeight;
        private int videoFps;
        private int videoBitrate;

        public Builder codecType(BRTCCoreCodecType codecType) {
            this.codecType = codecType;
            return this;
        }

        public Builder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public Builder videoFps(int videoFps) {
            this.videoFps = videoFps;
            return this;
        }

        public Builder videoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public BRTCCoreVideoEncParam build() {
            return new BRTCCoreVideoEncParam(this);
        }
    }
}
