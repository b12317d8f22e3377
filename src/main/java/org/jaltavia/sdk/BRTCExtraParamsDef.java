/*
 * Holds string constants for configuration: default service addresses, dotted section names, and
 * the shorter setting keys listed after each section. The sections are global, audio, video, app
 * and field trials, and each dotted name is followed by the keys for that section. There are no
 * methods and no state, only compile-time constants.
 */
package org.jaltavia.sdk;

public class BRTCExtraParamsDef {

    /**
     * Default address for SDK reports, kept as a constant so every reference shares one value.
     */
    public static final String DEFAULT_SDK_REPORT_URL
            = "https://report.rtc-vendor.example/brtcsdkreport";
    /**
     * Default primary API address. The next constant is the backup address used alongside it.
     */
    public static final String DEFAULT_API_URL = "https://api.rtc-vendor.example";
    public static final String DEFAULT_API_BACKUP_URL = "https://open.rtc-vendor.example";

    /**
     * 全局配置
     */
    public static final String BRTC_GLOBAL_CONFIG = "brtc.global.config";

    /**
     * 开启 native log
     */
    public static final String GLOBAL_CONFIG_NATIVE_LOG = "native_log";

    /**
     * 硬解码并发数限制
     */
    public static final String GLOBAL_CONFIG_HW_DEC_LIMIT = "hw_dec_limit";
    /**
     * 业务 domain
     */
    public static final String GLOBAL_CONFIG_SDK_DOMAIN = "sdk_domain";
    /**
     * API 服务地址
     */
    public static final String GLOBAL_CONFIG_API_URL = "api_url";
    /**
     * Key for the backup API address, declared right after the api_url key for the primary one.
     */
    public static final String GLOBAL_CONFIG_API_URL_BACKUP = "api_url_backup";

    /**
     * 房间类型
     */
    public static final String GLOBAL_CONFIG_ROOM_TYPE = "room_type";
    /**
     * 是否关闭 SDK log
     */
    public static final String GLOBAL_CONFIG_SILENCE = "silence";

    /**
     * 代理地址
     */
    public static final String GLOBAL_CONFIG_PROXIES = "proxies";
    /**
     * 是否忽略证书
     */
    public static final String GLOBAL_CONFIG_TRUST_ALL_SSL = "trust_all_ssl";

    /**
     * debug 视图背景色
     */
    public static final String GLOBAL_CONFIG_DEBUG_VIEW_BACK_COLOR = "debug_view_back_color";
    /**
     * vt 超时时间
     */
    public static final String GLOBAL_CONFIG_VT_TIMEOUT = "vt_timeout";
    /**
     * vt 最大重试次数
     */
    public static final String GLOBAL_CONFIG_VT_MAX_RETRY = "vt_max_retry";
    // 是否打开调试信息视图
    public static final String GLOBAL_CONFIG_SHOW_DEBUG_PANEL
            = "debug_debugging_information";
    /**
     * 音频配置
     */
    public static final String BRTC_AUDIO_CONFIG = "brtc.audio.config";
    /**
     * Auto Echo Cancellation
     */
    public static final String AUDIO_CONFIG_AEC = "aec";
    /**
     * Noise Suppression
     */
    public static final String AUDIO_CONFIG_NS = "ns";
    /**
     * Auto Gain Control
     */
    public static final String AUDIO_CONFIG_AGC = "agc";
    /**
     * Keys for the DAAEC switch and the built-in AEC, NS and AGC switches. Unlike most keys here,
     * the three builtIn values mix upper and lower case.
     */
    public static final String AUDIO_CONFIG_DAAEC = "daaec";
    public static final String AUDIO_CONFIG_BUILTINAEC = "builtInaec";
    public static final String AUDIO_CONFIG_BUILTINNS = "builtInns";
    public static final String AUDIO_CONFIG_BUILTINAGC = "builtInagc";
    /**
     * AGC2
     */
    public static final String AUDIO_CONFIG_AGC2 = "agc2";
    /**
     * Key for the AGC2 gain, listed after the agc2 switch.
     */
    public static final String AUDIO_CONFIG_AGC2_GAIN_DB = "agc2_gain_db";
    /**
     * 高通滤波
     */
    public static final String AUDIO_CONFIG_HIGHPASS_FILTER = "highpass_filter";
    /**
     * Key for enabling the AEC dump, listed in the audio section.
     */
    public static final String AUDIO_CONFIG_AEC_DUMP_ENABLE = "aec_dump_enable";

    /**
     * 内置 AEC 白名单
     */
    public static final String AUDIO_CONFIG_ANDROID_BUILTINAEC_WHITELIST
            = "android_builtinaec_whitelist";
    /**
     * DAAEC 黑名单
     */
    public static final String AUDIO_CONFIG_ANDROID_DAAEC_BLACKLIST
            = "android_daaec_blacklist";
    /**
     * 音频源白名单
     */
    public static final String AUDIO_CONFIG_ANDROID_AUDIO_SOURCE_WHITELIST
            = "android_audio_source_whitelist";
    /**
     * AGC2 黑名单
     */
    public static final String AUDIO_AGC2_BLACK_LIST = "android_audio_agc2_blacklist";
    /**
     * AGC2 自适应数字增益初始值
     */
    public static final String AUDIO_AUTO_GAIN_CONTROL2_AD_INIT_GAIN_DB
            = "agc2_adaptive_digital_init_gain_db";

    /**
     * Key for the SDK's default microphone volume in the audio section.
     */
    public static final String AUDIO_CONFIG_SDK_DEFAULT_MICROPHONE_VOLUME
            = "sdk_default_microphone_volume";

    /**
     * Key for the SDK's default speaker volume, paired with the microphone key above.
     */
    public static final String AUDIO_CONFIG_SDK_DEFAULT_SPEAKER_VOLUME
            = "sdk_default_speaker_volume";

    /**
     * 预创建 AudioRecord
     */
    public static final String PRE_CREATE_AUDIORECORD = "precreate_audiorecord";
    /**
     * 是否使用旧版 AudioTrack
     */
    public static final String USE_LEGACY_AUDIO_TRACK = "use_legacy_audio_track";

    /**
     * 视频参数
     */
    public static final String BRTC_VIDEO_PARAMS = "brtc.video.params";

    /**
     * 本地预览镜像
     */
    public static final String VIDEO_PARAMS_LOCAL_MIRROR = "local_mirror";
    /**
     * 编码镜像
     */
    public static final String VIDEO_PARAMS_ENC_MIRROR = "enc_mirror";
    /**
     * 编码器类型
     */
    public static final String VIDEO_PARAMS_CODEC_NAME = "codec_name";
    /**
     * Android 硬件编码黑名单
     */
    public static final String VIDEO_PARAMS_ANDROID_HARDWARE_ENCODE_BLACKLIST
            = "android_hardware_encode_blacklist";

    /**
     * 摄像头枚举方式（Camera1/Camera2）
     */
    public static final String VIDEO_PARAMS_CAMERA_ENUM_TYPE = "camera_enum_type";

    /**
     * This key lives in the video section and is a separate string from the global hw_dec_limit
     * key, even though both describe a hardware decoder limit.
     */
    public static final String VIDEO_PARAMS_VIDEO_HW_DECODER_LIMIT = "video_hw_decoder_limit";

    /**
     * Key in the video section for setting the small stream ratio automatically.
     */
    public static final String VIDEO_PARAMS_AUTO_SET_SMALLSTREAM_RATIO = "auto_set_smallstream_ratio";

    /**
     * App 配置
     */
    public static final String BRTC_APP_CONFIG = "brtc.app.config";
    /**
     * The only key listed under the app section.
     */
    public static final String APP_CONFIG_COMMENTS = "comments";

    /**
     * Field trials
     */
    public static final String BRTC_FIELD_TRIALS = "brtc.field.trials";
    /**
     * Listed under the field trials section. Its string value is just api.
     */
    public static final String BRTC_TRTC_EXPERIMENTAL_KEY = "api";
}
