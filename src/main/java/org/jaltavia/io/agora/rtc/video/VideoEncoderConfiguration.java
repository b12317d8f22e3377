package org.jaltavia.io.agora.rtc.video;

/**
 * 视频编码属性。默认 640x360、15 fps、400 kbps、自适应方向。
 */
public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width = 640;
        public int height = 360;
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE,
        ORIENTATION_MODE_FIXED_LANDSCAPE,
        ORIENTATION_MODE_FIXED_PORTRAIT,
    }

    // Must not be null.
    public VideoDimensions dimensions = new VideoDimensions();
    public int frameRate = 15;
    // kbps, passed unchanged to the encoder; it must be positive.
    public int bitrate = 400;
    // Must not be null.
    public ORIENTATION_MODE orientationMode = ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
}
