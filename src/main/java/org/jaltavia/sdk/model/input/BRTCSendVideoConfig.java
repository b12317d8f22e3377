/*
 * Holds the video encoding settings a caller passes in: resolution, frame rate, bitrate,
 * orientation mode and codec. The no-argument constructor goes through the four-argument one with
 * 640x360, 15 fps, 400 kbps and automatic orientation. The frame-rate enum is stored only as its
 * plain int value. configEquals compares all five settings field by field, and toString prints the
 * same fields for logs.
 */
package org.jaltavia.sdk.model.input;

/**
 * 视频发送（编码）参数，默认值与 BRTCDef.BRTCVideoEncParam 一致：640x360、15 fps、400 kbps、自适应方向
 */
public class BRTCSendVideoConfig {

    /**
     * 视频分辨率
     */
    public static class BRTCVideoResolution {
        public int width;
        public int height;

        public BRTCVideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * 视频帧率
     */
    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        public final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }
    }

    /**
     * 画面方向模式
     */
    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_AUTO,
        ORIENTATION_MODE_PORTRAIT,
        ORIENTATION_MODE_LANDSACPE
    }

    /**
     * 编码格式。ordinal 与内核 BRTCCoreCodecType 的顺序一致（H264, VP8），不要调整顺序
     */
    public enum VideoCodec {
        H264,
        VP8
    }

    public BRTCVideoResolution resolution;
    /** 帧率 fps */
    public int frameRate;
    /** 码率 kbps */
    public int bitrate;
    public ORIENTATION_MODE orientationMode;
    /**
     * codec is set only by this initializer and by neither constructor, so every new config starts
     * as H264.
     */
    public VideoCodec codec = VideoCodec.H264;

    public BRTCSendVideoConfig() {
        this(new BRTCVideoResolution(640, 360), FRAME_RATE.FRAME_RATE_FPS_15, 400, ORIENTATION_MODE.ORIENTATION_MODE_AUTO);
    }

    public BRTCSendVideoConfig(BRTCVideoResolution resolution, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.resolution = resolution;
        // Unboxes the enum to its int, so a null frameRate argument throws NullPointerException
        // here.
        this.frameRate = frameRate.value;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    /**
     * 比较分辨率、帧率、码率、编码格式和方向模式；other 为 null 时返回 false
     */
    public boolean configEquals(BRTCSendVideoConfig other) {
        if (other == null) {
            return false;
        }
        // Two null resolutions count as equal, and one null against one set counts as different.
        // Otherwise only width and height are compared, because BRTCVideoResolution does not
        // override equals.
        boolean sameResolution = resolution == null ? other.resolution == null
                : other.resolution != null && resolution.width == other.resolution.width
                && resolution.height == other.resolution.height;
        // The enum fields compare with ==, since each enum constant is a single instance.
        return sameResolution && frameRate == other.frameRate && bitrate == other.bitrate
                && codec == other.codec && orientationMode == other.orientationMode;
    }

    @Override
    public String toString() {
        return "BRTCSendVideoConfig{resolution=" + resolution + ", frameRate=" + frameRate
                + ", bitrate=" + bitrate + ", codec=" + codec + ", orientationMode=" + orientationMode + "}";
    }
}
