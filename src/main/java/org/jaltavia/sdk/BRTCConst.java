/*
 * String keys for settings: quality-report thresholds, audio encode redundancy, Android device
 * black and white lists, and SDK feature switches, plus a default local address. What each
 * constant carries is its string text, not its Java name, so editing a value changes the key
 * itself.
 */
package org.jaltavia.sdk;

/**
 * 一些常量集合
 */
public class BRTCConst {
    // 质量上报相关阈值信息key
    public static final String RTC_SETTING_VIDEO_LOST_RATE_THRESHOLD = "video_loss_rate_threshold";             // 视频丢包上限
    public static final String RTC_SETTING_AUDIO_LOST_RATE_THRESHOLD = "audio_loss_rate_threshold";             // 音频丢包上限
    public static final String RTC_SETTING_SEND_FPS_THRESHOLD = "send_frame_rate_threshold";                    // 发送帧率下限
    public static final String RTC_SETTING_VIDEO_RENDER_INTERVAL_THRESHOLD = "video_frame_render_interval_threshold";    // 远端视频卡顿阀值上限
    public static final String RTC_SETTING_AUDIO_RENDER_INTERVAL_THRESHOLD = "audio_frame_render_interval_threshold";    // 远端音频卡顿阀值上限
    /**
     * The key text says upload_rate_interval while the Java name says UPRATE; keep the text
     * unchanged if the constant is renamed.
     */
    public static final String RTC_SETTING_QUALITY_UPRATE_INTERVAL = "meet_call_quality_upload_rate_interval";  // 质量上报间隔

    // 音频编码冗余设置
    public static final String RTC_SETTING_AUDIO_ENCODE_REDUNDANCY = "audio_opus_encode_redundancy";

    // SDK黑白名单相关 START
    public static final String DAAEC_BLACK_LIST = "android_daaec_blacklist";              // daaec黑名单
    public static final String BUILTIN_AEC_WHITE_LIST = "android_builtinaec_whitelist";        // builtinaec硬件AEC白名单
    public static final String HW_ENCODE_BLACK_LIST = "android_hardware_encode_blacklist";  // 硬编码黑名单
    public static final String AUDIO_SOURCE_WHITE_LIST = "android_audio_source_whitelist";
    public static final String AUDIO_AGC2_BLACK_LIST = "android_audio_agc2_blacklist";
    // SDK黑白名单相关 END

    public static final String SDK_DEFAULT_MICROPHONE_VOLUME = "sdk_default_microphone_volume";
    /**
     * These keys share the sdk_ prefix pattern. In SDK_VIDEO_CLOSE_ENABLED the text differs from
     * the Java name, reading sdk_video_can_close_enabled.
     */
    public static final String SDK_DEFAULT_SPEAKER_VOLUME = "sdk_default_speaker_volume";
    public static final String SDK_TCC_ENABLED = "sdk_tcc_enabled";
    public static final String SDK_VIDEO_ADAPTION_ENABLED = "sdk_video_adaption_enabled";
    public static final String SDK_VIDEO_CLOSE_ENABLED = "sdk_video_can_close_enabled";
    public static final String SDK_AUDIO_ADAPTION_ENABLED = "sdk_audio_adaption_enabled";
    public static final String SDK_FEC_REDUNDANCY_ENABLED = "sdk_fec_redundancy_enabled";
    public static final String SDK_FEC_VERSION = "sdk_fec_version";
    public static final String SDK_SVC_ENABLED = "sdk_svc_enabled";
    public static final String SDK_VIDEO_SVC_MODE = "sdk_video_svc_mode";
    /**
     * Unlike its neighbours, this key text has no sdk_ prefix.
     */
    public static final String SDK_EXTEND = "extend";
    /**
     * The name and text differ here too: the key text is sdk_base_on_demand_enabled.
     */
    public static final String SDK_VIDEO_NEGO_ENABLE = "sdk_base_on_demand_enabled";

    public static final String DEFAULT_LOCAL_IP = "127.0.0.1";

    private BRTCConst(){
        // Throwing blocks even reflective construction, leaving the class a pure holder of static
        // constants.
        throw new IllegalStateException("BRTCConst class");
    }
}
