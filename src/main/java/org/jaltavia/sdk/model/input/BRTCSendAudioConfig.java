package org.jaltavia.sdk.model.input;

/**
 * 音频发送（编码）参数
 */
public class BRTCSendAudioConfig {
    /** 码率 kbps */
    public int bitrate;
}
