/*
 * Parses a JSON string of extra SDK parameters into one process-wide set of audio, video, network
 * and debug settings that other code reads through getters. parseExtraParams validates the input
 * and skips repeats, then parseInternal walks the top-level sections and hands each known one to a
 * section parser. Each section parser assigns fields only for keys that are present and records
 * each key it applied as a ChangedFieldInfo. After the walk, a registered listener receives the
 * accumulated change list, which is then cleared. All callers share the single instance from
 * getInstance, so values from one parse stay in place until a later string overrides them.
 */
package org.jaltavia.sdk;

import com.baijiayun.Size;
import com.baijiayun.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jaltavia.sdk.utils.HandlerManager;
import org.jaltavia.sdk.utils.ParamsChecker;

// 场景化参数module
public class BRTCExtraParamsParser {
    private final static String TAG = "BRTCExtraParamsParser";
    /**
     * Created lazily by getInstance; every caller of getInstance shares this one parser and its
     * parsed values.
     */
    private static BRTCExtraParamsParser parserInstance;
    /**
     * One entry per element of the "hw_dec_limit" array. A missing "Codec" leaves codecName null,
     * and a missing "MaxCount" leaves maxInstanceCount at 0. As a non-static inner class, each
     * instance is tied to the parser that built it.
     */
    public class HardwareDecoderLimitInfo {
        public String codecName;
        public int maxInstanceCount;
    }

    /**
     * One entry per element of the "proxies" array; each of the four fields is filled only from
     * the key of the same name, so absent keys leave null or 0.
     */
    public class ProxyInfo {
        public String dcurl;
        public int delay;
        public String location;
        public String url;
    }

    /**
     * The last string that parseExtraParams accepted. Each new input is compared with it ignoring
     * case so that a repeat is skipped, and reset empties it so that the same string can be
     * accepted again.
     */
    private String extraParams = "";

    /**
     * Gets one ChangedFieldInfo for each key a section parser applied. It is emptied after the
     * listener is notified, by resetChangeFields, or by reset; with no listener set, entries from
     * successive parses pile up here.
     */
    private final List<ChangedFieldInfo> changeFields = new ArrayList<>();
    /**
     * Names a changed setting by its top-level section and the key inside it, e.g.
     * ("brtc.audio.config", "aec"). For "brtc.field.trials" and "api", both parts repeat the
     * section name.
     */
    public static class ChangedFieldInfo {
        public final String blockName;
        public final String fieldName;

        ChangedFieldInfo(String blockName, String fieldName) {
            this.blockName = blockName;
            this.fieldName = fieldName;
        }
    }

    public String getExtraParams() {
        return extraParams;
    }

    /**
     * Called synchronously from parseInternal with the live changeFields list. The list is cleared
     * as soon as the callback returns, so an implementation that needs the entries later must copy
     * them.
     */
    public interface ExtraParamsChangedEventListener {
        void extraParamsChanged(List<ChangedFieldInfo> changeFields);
    }


    /**
     * Held until replaced; null means no callback and no automatic clearing of changeFields.
     */
    private ExtraParamsChangedEventListener changedEventListener;

    /**
     * Clears only the stored input and pending changes; parsed setting fields and the accumulated
     * lists keep their values. Because extraParams is emptied, an input equal to the previous one
     * is no longer skipped as a repeat.
     */
    public void reset() {
        extraParams = "";
        changeFields.clear();
    }

    public boolean isEnableNativeLog() {
        return enableNativeLog;
    }

    public int getNativeLogLevel() {
        return nativeLogLevel;
    }

    /**
     * Returns the internal list itself, so callers also see entries appended by later parses.
     */
    public List<HardwareDecoderLimitInfo> getHardwareDecoderLimitInfoList() {
        return hardwareDecoderLimitInfoList;
    }

    public String getErrorReportUrl() {
        return errorReportUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiUrlBackup() {
        return apiUrlBackup;
    }

    /**
     * The same live list that parseGlobalConfig appends to; getProxies gives the raw JSON text of
     * the last "proxies" value instead.
     */
    public List<ProxyInfo> getProxyInfoList() {
        return proxyInfoList;
    }

    public boolean isIgnoreSSL() {
        return ignoreSSL;
    }

    public boolean isUseCustomBkColorForVideoView() {
        return useCustomBkColorForVideoView;
    }

    public int getVtTimeout() {
        return vtTimeout;
    }

    public int getVtMaxRetryCount() {
        return vtMaxRetryCount;
    }

    public boolean isEnableAec() {
        return enableAec;
    }

    public boolean isEnableNs() {
        return enableNs;
    }

    public boolean isEnableAgc() {
        return enableAgc;
    }

    public boolean isEnableHighPassFilter() {
        return enableHighPassFilter;
    }

    public boolean isEnableDelayAgnostic() {
        return enableDelayAgnostic;
    }

    public boolean isEnableBuiltInAec() {
        return enableBuiltInAec;
    }

    public boolean isEnableBuiltInNs() {
        return enableBuiltInNs;
    }

    public boolean isEnableBuiltInAgc() {
        return enableBuiltInAgc;
    }

    public boolean isEnableDumpAec() {
        return enableDumpAec;
    }

    public boolean isEnableAgc2() {
        return enableAgc2;
    }

    public int getAgc2GainDb() {
        return agc2GainDb;
    }

    public int getAgc2AdaptiveDigitalInitGainDb() {
        return agc2AdaptiveDigitalInitGainDb;
    }

    public List<String> getForceBuiltInAecList() {
        return forceBuiltInAecList;
    }

    public List<String> getDelayAgnoticDeviceBlackList() {
        return delayAgnoticDeviceBlackList;
    }

    public List<String> getSpecialAudioSourcelList() {
        return specialAudioSourcelList;
    }

    public List<String> getAudioAgc2BlackList() {
        return audioAgc2BlackList;
    }

    public int getDefaultMicVolume() {
        return defaultMicVolume;
    }

    public int getDefaultSpeakerVolume() {
        return defaultSpeakerVolume;
    }

    public boolean isEnablePrecreateAudioRecord() {
        return enablePrecreateAudioRecord;
    }

    public boolean isUseLegacyAudioTrack() {
        return useLegacyAudioTrack;
    }

    public int getLocalMirrorMode() {
        return localMirrorMode;
    }

    public int getEncodeMirrorMode() {
        return encodeMirrorMode;
    }

    public int getVideoCodecNameCode() {
        return videoCodecNameCode;
    }

    public List<String> getVideoHardwareEncoderBlackList() {
        return videoHardwareEncoderBlackList;
    }

    public String getCameraType() {
        return cameraType;
    }

    public boolean isCameraToTexture() {
        return cameraToTexture;
    }

    public Size getVideoHardwareDecoderSizeLimit() {
        return videoHardwareDecoderSizeLimit;
    }

    public boolean isAutoSetSmallStreamRatio() {
        return autoSetSmallStreamRatio;
    }

    public String getComments() {
        return comments;
    }

    public Map<String, String> getFieldTrialsMap() {
        return fieldTrialsMap;
    }

    /**
     * Raw JSON text of the last "proxies" value as Gson serialises it, or null until a "proxies"
     * key has been parsed.
     */
    public String getProxies() {
        return proxies;
    }

    public BRTCDef.BRTCRoomType getRoomType() {
        return roomType;
    }

    public boolean getSilence() {
        return silence;
    }

    public boolean isShowDebugPanel() {
        return showDebugPanel;
    }

    /**
     * Set to true whenever "debug_debugging_information" is present, whatever that key's value is.
     */
    public boolean isShowDebugPanelwithLandscape() {
        return showDebugPanelwithLandscape;
    }

    /**
     * Live list; see changeFields for when it is emptied.
     */
    public List<ChangedFieldInfo> getChangeFields() {
        return changeFields;
    }

    public void resetChangeFields() {
        changeFields.clear();
    }

    // 成员变量
    private boolean enableNativeLog = false;
    private int nativeLogLevel = 1;
    /**
     * Appended to on every parse that carries "hw_dec_limit" and not cleared anywhere in this
     * class, so the same key in a later string adds further entries.
     */
    private final List<HardwareDecoderLimitInfo> hardwareDecoderLimitInfoList = new ArrayList<>();
    private String errorReportUrl = "https://report.example/sdkreport";
    private String apiUrl = "https://api.example";
    private String apiUrlBackup = "https://api-backup.example";
    /**
     * Replaced by BRTCRoomType.values()[n] for a "room_type" of n, so the number is the enum
     * constant's declaration position.
     */
    private BRTCDef.BRTCRoomType roomType = BRTCDef.BRTCRoomType.NORMAL;
    private boolean silence = false;
    private String proxies;
    private final List<ProxyInfo> proxyInfoList = new ArrayList<>();
    private boolean ignoreSSL;
    private boolean useCustomBkColorForVideoView;
    private int vtTimeout;
    private int vtMaxRetryCount;
    private boolean showDebugPanel;
    private boolean showDebugPanelwithLandscape;
    private boolean enableAec;
    private boolean enableNs;
    private boolean enableAgc;
    private boolean enableHighPassFilter;
    private boolean enableDelayAgnostic;
    private boolean enableBuiltInAec;
    private boolean enableBuiltInNs;
    private boolean enableBuiltInAgc;
    private boolean enableDumpAec;
    private boolean enableAgc2;
    private int agc2GainDb = 10;
    private int agc2AdaptiveDigitalInitGainDb = 20;
    /**
     * These four device lists and videoHardwareEncoderBlackList grow by appending; only
     * audioAgc2BlackList skips strings it already holds.
     */
    private final List<String> forceBuiltInAecList = new ArrayList<>();
    private final List<String> delayAgnoticDeviceBlackList = new ArrayList<>();
    private final List<String> specialAudioSourcelList = new ArrayList<>();
    private final List<String> audioAgc2BlackList = new ArrayList<>();
    private int defaultMicVolume = 100;
    private int defaultSpeakerVolume = 50;
    private boolean enablePrecreateAudioRecord;
    private boolean useLegacyAudioTrack;
    private int localMirrorMode;
    private int encodeMirrorMode;
    private int videoCodecNameCode;
    private List<String> videoHardwareEncoderBlackList = new ArrayList<>();
    private String cameraType;
    private boolean cameraToTexture;
    /**
     * Null until a "video_hw_decoder_limit" object is parsed; after that, the same Size object is
     * updated in place.
     */
    private Size videoHardwareDecoderSizeLimit;
    private boolean autoSetSmallStreamRatio;
    private String comments;
    /**
     * Keys from "brtc.field.trials" are merged in: a later value for the same key overwrites the
     * earlier one, and nothing in this class removes keys.
     */
    private Map<String, String> fieldTrialsMap = new HashMap<>();

    /**
     * Double-checked lazy creation. The unsynchronised null test avoids taking the lock once the
     * instance exists, and the second test inside the lock stops two threads that both saw null
     * from creating two parsers.
     */
    public static BRTCExtraParamsParser getInstance() {
        if (parserInstance == null) {
            synchronized (BRTCExtraParamsParser.class) {
                if (parserInstance == null) {
                    parserInstance = new BRTCExtraParamsParser();
                }
            }
        }
        return parserInstance;
    }

    /**
     * Returns true only when the string is new and parseInternal completed without throwing. Input
     * rejected by ParamsChecker.checkJSON, or equal to the last accepted string ignoring case,
     * returns false before any field changes, so re-sending identical parameters produces no
     * change list.
     */
    public boolean parseExtraParams(String paramsStr) {
        HandlerManager.instance().checkIsOnApiTaskThread(false);
        if (!ParamsChecker.checkJSON(paramsStr) || extraParams.compareToIgnoreCase(paramsStr) == 0) {
            return false;
        }

        // The "api" section stores the input before the parse ends, so a failed parse puts the
        // last accepted string back.
        String lastParams = extraParams;
        // Any exception from Gson or the section parsers lands in the catch, for example a value
        // of the wrong JSON type or a "room_type" index outside the enum. Fields assigned before
        // the exception keep their new values, and only extraParams is rolled back.
        try {
            if (!parseInternal(paramsStr)) {
                return false;
            }
            // Stored only after every section was applied, so the repeat check in the next call
            // compares against input that was fully parsed.
            extraParams = paramsStr;
            return true;
        } catch (Exception e) {
            extraParams = lastParams;
            LogUtil.e(TAG, "parseExtraParams failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * A new listener takes effect from the next parse; passing null stops notifications and lets
     * changeFields keep growing.
     */
    public void setExtraParamsChangedEventListener(ExtraParamsChangedEventListener listener) {
        changedEventListener = listener;
    }

    /**
     * Each key is optional: a present key overwrites its field and adds one change entry, and an
     * absent key leaves the previous value. Nested objects and arrays are read with
     * getAsJsonObject or getAsJsonArray, which throw if the value has another JSON type.
     */
    private void parseGlobalConfig(JsonElement element) {
        JsonObject contentObject = element.getAsJsonObject();
        if (contentObject.has("native_log")) {
            JsonObject nativeLogObject = contentObject.getAsJsonObject("native_log");
            // Inside "native_log", "enable" and "level" are each optional, but the change entry is
            // added whenever the "native_log" object exists.
            if (nativeLogObject.has("enable")) {
                enableNativeLog = nativeLogObject.get("enable").getAsBoolean();
            }
            if (nativeLogObject.has("level")) {
                nativeLogLevel = nativeLogObject.get("level").getAsInt();
            }
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "native_log"));
        }
        if (contentObject.has("debug_debugging_information")) {
            showDebugPanel = contentObject.get("debug_debugging_information").getAsBoolean();
            showDebugPanelwithLandscape = true;
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "debug_debugging_information"));
        }
        if (contentObject.has("hw_dec_limit")) {
            JsonArray hardwareDecoderLimit = contentObject.getAsJsonArray("hw_dec_limit");
            // Each array element becomes a new entry even if its keys are missing; an element that
            // is not a JSON object makes getAsJsonObject throw.
            for (JsonElement hardwareInfoElement : hardwareDecoderLimit) {
                HardwareDecoderLimitInfo hardwareDecoderInfo = new HardwareDecoderLimitInfo();
                JsonObject decoderObj = hardwareInfoElement.getAsJsonObject();
                if (decoderObj.has("Codec")) {
                    hardwareDecoderInfo.codecName = decoderObj.get("Codec").getAsString();
                }
                if (decoderObj.has("MaxCount")) {
                    hardwareDecoderInfo.maxInstanceCount = decoderObj.get("MaxCount").getAsInt();
                }
                hardwareDecoderLimitInfoList.add(hardwareDecoderInfo);
            }
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "hw_dec_limit"));
        }
        if (contentObject.has("sdk_domain")) {
            errorReportUrl = contentObject.get("sdk_domain").getAsString();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "sdk_domain"));
        }
        if (contentObject.has("api_url")) {
            apiUrl = contentObject.get("api_url").getAsString();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "api_url"));
        }
        if (contentObject.has("api_url_backup")) {
            apiUrlBackup = contentObject.get("api_url_backup").getAsString();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "api_url_backup"));
        }
        if (contentObject.has("room_type")) {
            int roomTypeInt = contentObject.get("room_type").getAsInt();
            // Example: a "room_type" of 1 picks the second BRTCRoomType constant. A negative
            // value, or one not below values().length, throws ArrayIndexOutOfBoundsException
            // before roomType or changeFields is touched.
            roomType = BRTCDef.BRTCRoomType.values()[roomTypeInt];
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "room_type"));
        }
        if (contentObject.has("silence")) {
            silence = contentObject.get("silence").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "silence"));
        }
        if (contentObject.has("proxies")) {
            // The raw text is taken before the array is walked, so it is stored even if a later
            // element fails to parse.
            proxies = contentObject.get("proxies").toString();
            // proxies 解析
            JsonArray proxiesObject = contentObject.getAsJsonArray("proxies");
            for (JsonElement proxyElement : proxiesObject) {
                ProxyInfo proxyInfo = new ProxyInfo();
                JsonObject proxyObj = proxyElement.getAsJsonObject();
                if (proxyObj.has("dcurl")) {
                    proxyInfo.dcurl = proxyObj.get("dcurl").getAsString();
                }
                if (proxyObj.has("delay")) {
                    proxyInfo.delay = proxyObj.get("delay").getAsInt();
                }
                if (proxyObj.has("location")) {
                    proxyInfo.location = proxyObj.get("location").getAsString();
                }
                if (proxyObj.has("url")) {
                    proxyInfo.url = proxyObj.get("url").getAsString();
                }
                // New entries are appended after any from earlier parses, because the list is not
                // cleared first.
                proxyInfoList.add(proxyInfo);
            }
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "proxies"));
        }
        if (contentObject.has("trust_all_ssl")) {
            ignoreSSL = contentObject.get("trust_all_ssl").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "trust_all_ssl"));
        }
        if (contentObject.has("vt_timeout")) {
            vtTimeout = contentObject.get("vt_timeout").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "vt_timeout"));
        }
        if (contentObject.has("vt_max_retry")) {
            vtMaxRetryCount = contentObject.get("vt_max_retry").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "vt_max_retry"));
        }
        if (contentObject.has("debug_view_back_color")) {
            useCustomBkColorForVideoView = contentObject.get("debug_view_back_color").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.global.config", "debug_view_back_color"));
        }
    }

    /**
     * Reads flags with getAsBoolean and gains and volumes with getAsInt. As in the global section,
     * only present keys change state, and each one adds a "brtc.audio.config" entry.
     */
    private void parseAudioConfig(JsonElement element) {
        JsonObject contentObject = element.getAsJsonObject();
        if (contentObject.has("aec")) {
            enableAec = contentObject.get("aec").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "aec"));
        }
        if (contentObject.has("ns")) {
            enableNs = contentObject.get("ns").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "ns"));
        }
        if (contentObject.has("agc")) {
            enableAgc = contentObject.get("agc").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "agc"));
        }
        if (contentObject.has("daaec")) {
            enableDelayAgnostic = contentObject.get("daaec").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "daaec"));
        }
        if (contentObject.has("builtInaec")) {
            enableBuiltInAec = contentObject.get("builtInaec").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "builtInaec"));
        }
        if (contentObject.has("builtInns")) {
            enableBuiltInNs = contentObject.get("builtInns").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "builtInns"));
        }
        if (contentObject.has("builtInagc")) {
            enableBuiltInAgc = contentObject.get("builtInagc").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "builtInagc"));
        }
        if (contentObject.has("agc2")) {
            enableAgc2 = contentObject.get("agc2").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "agc2"));
        }
        if (contentObject.has("agc2_gain_db")) {
            agc2GainDb = contentObject.get("agc2_gain_db").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "agc2_gain_db"));
        }
        if (contentObject.has("highpass_filter")) {
            enableHighPassFilter = contentObject.get("highpass_filter").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "highpass_filter"));
        }
        if (contentObject.has("aec_dump_enable")) {
            enableDumpAec = contentObject.get("aec_dump_enable").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "aec_dump_enable"));
        }

        // Each whitelist or blacklist array is read element by element with getAsString, so its
        // elements must be JSON primitives. Strings are added without a duplicate check.
        if (contentObject.has("android_builtinaec_whitelist")) {
            JsonArray array = contentObject.getAsJsonArray("android_builtinaec_whitelist");
            for (JsonElement item : array) {
                String str = item.getAsString();
                forceBuiltInAecList.add(str);
            }

            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "android_builtinaec_whitelist"));
        }

        if (contentObject.has("android_daaec_blacklist")) {
            JsonArray array = contentObject.getAsJsonArray("android_daaec_blacklist");
            for (JsonElement item : array) {
                String str = item.getAsString();
                delayAgnoticDeviceBlackList.add(str);
            }

            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "android_daaec_blacklist"));
        }

        if (contentObject.has("android_audio_source_whitelist")) {
            JsonArray array = contentObject.getAsJsonArray("android_audio_source_whitelist");
            for (JsonElement item : array) {
                String str = item.getAsString();
                specialAudioSourcelList.add(str);
            }

            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "android_audio_source_whitelist"));
        }
        if (contentObject.has("agc2_adaptive_digital_init_gain_db")) {
            agc2AdaptiveDigitalInitGainDb = contentObject.get("agc2_adaptive_digital_init_gain_db").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "agc2_adaptive_digital_init_gain_db"));
        }
        if (contentObject.has("android_audio_agc2_blacklist")) {
            JsonArray array = contentObject.getAsJsonArray("android_audio_agc2_blacklist");
            for (JsonElement item : array) {
                String str = item.getAsString();
                // Unlike the other lists, this one stays free of duplicates: sending ["a","b"] and
                // later ["b","c"] leaves a, b, c.
                if (!audioAgc2BlackList.contains(str)) {
                    audioAgc2BlackList.add(str);
                }
            }

            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "android_audio_agc2_blacklist"));
        }

        if (contentObject.has("sdk_default_microphone_volume")) {
            defaultMicVolume = contentObject.get("sdk_default_microphone_volume").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "sdk_default_microphone_volume"));
        }

        if (contentObject.has("sdk_default_speaker_volume")) {
            defaultSpeakerVolume = contentObject.get("sdk_default_speaker_volume").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "sdk_default_speaker_volume"));
        }

        if (contentObject.has("precreate_audiorecord")) {
            enablePrecreateAudioRecord = contentObject.get("precreate_audiorecord").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "precreate_audiorecord"));
        }

        if (contentObject.has("use_legacy_audio_track")) {
            useLegacyAudioTrack = contentObject.get("use_legacy_audio_track").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.audio.config", "use_legacy_audio_track"));
        }
    }

    /**
     * Handles the "brtc.video.params" section. The mirror modes and the codec are stored as plain
     * ints without range checks, and each present key adds one change entry.
     */
    private void parseVideoParams(JsonElement element) {
        JsonObject contentObject = element.getAsJsonObject();
        if (contentObject.has("local_mirror")) {
            localMirrorMode = contentObject.get("local_mirror").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.video.params", "local_mirror"));
        }
        if (contentObject.has("enc_mirror")) {
            encodeMirrorMode = contentObject.get("enc_mirror").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.video.params", "enc_mirror"));
        }
        if (contentObject.has("codec_name")) {
            videoCodecNameCode = contentObject.get("codec_name").getAsInt();
            changeFields.add(new ChangedFieldInfo("brtc.video.params", "codec_name"));
        }
        if (contentObject.has("android_hardware_encode_blacklist")) {
            JsonArray array = contentObject.getAsJsonArray("android_hardware_encode_blacklist");
            for (JsonElement item : array) {
                String str = item.getAsString();
                videoHardwareEncoderBlackList.add(str);
            }

            changeFields.add(new ChangedFieldInfo("brtc.video.params", "android_hardware_encode_blacklist"));
        }

        if (contentObject.has("camera_enum_type")) {
            // The entry for "camera_enum_type" is recorded even when the object has neither "type"
            // nor "to_texture".
            JsonObject cameraEnumTypeObject = contentObject.getAsJsonObject("camera_enum_type");
            if (cameraEnumTypeObject.has("type")) {
                cameraType = cameraEnumTypeObject.get("type").getAsString();
            }
            if (cameraEnumTypeObject.has("to_texture")) {
                cameraToTexture = cameraEnumTypeObject.get("to_texture").getAsBoolean();
            }

            changeFields.add(new ChangedFieldInfo("brtc.video.params", "camera_enum_type"));
        }

        if (contentObject.has("video_hw_decoder_limit")) {
            JsonObject videoHwDecoderLimitObject = contentObject.getAsJsonObject("video_hw_decoder_limit");
            // Allocated on first use only. After that, each dimension is overwritten only when its
            // key is present, so {"width":1280} followed later by {"height":720} yields 1280 x
            // 720.
            if (videoHardwareDecoderSizeLimit == null) {
                videoHardwareDecoderSizeLimit = new Size(0, 0);
            }
            if (videoHwDecoderLimitObject.has("width")) {
                videoHardwareDecoderSizeLimit.width = videoHwDecoderLimitObject.get("width").getAsInt();
            }
            if (videoHwDecoderLimitObject.has("height")) {
                videoHardwareDecoderSizeLimit.height = videoHwDecoderLimitObject.get("height").getAsInt();
            }

            changeFields.add(new ChangedFieldInfo("brtc.video.params", "video_hw_decoder_limit"));
        }

        if (contentObject.has("auto_set_smallstream_ratio")) {
            autoSetSmallStreamRatio = contentObject.get("auto_set_smallstream_ratio").getAsBoolean();
            changeFields.add(new ChangedFieldInfo("brtc.video.params", "auto_set_smallstream_ratio"));
        }
    }

    /**
     * Only "comments" is read from this section; any other key in it is ignored without a warning.
     */
    private void parseAppConfig(JsonElement element) {
        JsonObject contentObject = element.getAsJsonObject();
        if (contentObject.has("comments")) {
            comments = contentObject.get("comments").getAsString();
            changeFields.add(new ChangedFieldInfo("brtc.app.config", "comments"));
        }
    }

    /**
     * Every value is read as a string; a value that is an object or array makes getAsString throw,
     * which aborts the whole parse.
     */
    private void parseFieldTrials(JsonElement element) {
        JsonObject jsonObject = element.getAsJsonObject();

        for (Map.Entry<String, JsonElement> jsonItem : jsonObject.entrySet()) {
            String key = jsonItem.getKey();
            String value = jsonItem.getValue().getAsString();
            // Pairs with an empty key or an empty value are skipped, so an empty string cannot
            // overwrite an existing trial.
            if (!key.isEmpty() && !value.isEmpty()) {
                fieldTrialsMap.put(key, value);
            }
        }
        // One entry for the whole section, added even when every pair was skipped.
        changeFields.add(new ChangedFieldInfo("brtc.field.trials", "brtc.field.trials"));
    }

    /**
     * Dispatches each top-level section to its parser and then notifies the listener. Sections run
     * in the order Gson keeps them, which is their order in the input text, so a later section
     * sees state set by an earlier one.
     */
    private boolean parseInternal(String paramsStr) {
        Gson gson = new Gson();
        // A new Gson is built for each call; a malformed string throws here and is handled by the
        // caller's catch.
        JsonObject rootObject = gson.fromJson(paramsStr, JsonObject.class);

        for (Map.Entry<String, JsonElement> section : rootObject.entrySet()) {
            final String sectionName = section.getKey();
            final JsonElement contentObject = section.getValue();

            switch (sectionName) {
                case "brtc.global.config":
                    parseGlobalConfig(contentObject);
                    break;
                case "brtc.audio.config":
                    parseAudioConfig(contentObject);
                    break;
                case "brtc.video.params":
                    parseVideoParams(contentObject);
                    break;
                case "brtc.app.config":
                    parseAppConfig(contentObject);
                    break;
                case "brtc.field.trials":
                    parseFieldTrials(contentObject);
                    break;
                // The contents of the "api" section are not read; only the whole input string is
                // stored and a marker entry is recorded.
                case "api":
                    extraParams = paramsStr;
                    changeFields.add(new ChangedFieldInfo("api", "api"));
                    break;
                // Unknown sections are logged and skipped rather than failing the parse.
                default:
                    LogUtil.w(TAG, "Unknown extra params section: " + sectionName);
                    break;
            }
        }

        // The listener sees the changes from this parse plus any left over from earlier parses
        // made while no listener was set.
        if (changedEventListener != null) {
            changedEventListener.extraParamsChanged(changeFields);
            // Cleared only after a listener ran; without one, the entries stay available through
            // getChangeFields.
            changeFields.clear();
        }

        return true;
    }
}
