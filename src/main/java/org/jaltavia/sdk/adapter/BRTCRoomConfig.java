/*
 * Combines the join parameters with the engine choice and credentials taken from the VT result.
 * The constructor copies appId, roomId, userId and role from BRTCParams. parseVTResult checks the
 * result in a fixed order and writes the private fields only once every check has passed, and the
 * getters expose them. Until a parse succeeds, the engine is VLOUD, callId is "", videoFrameRate
 * is 2 and brtcAppId equals appId.
 */
package org.jaltavia.sdk.adapter;

import com.baijiayun.utils.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.jaltavia.sdk.BRTCDef;

/**
 * 房间配置：进房参数加上房间信息（VT）请求的结果。
 * <p>
 * VT 结果是一个 JSON 对象：
 * <pre>
 * {"engine":"VLOUD" | "TRTC",   // BRTCEngineType 的名字；TRTC 使用 TXRTC2，VLOUD 使用 VloudRTC2
 *  "callId":"&lt;id&gt;",            // 每次请求一个新的 id；缺省时本地生成
 *  "trtcAppId":&lt;int&gt;,           // engine 为 TRTC 时必填
 *  "trtcSign":"&lt;string&gt;",       // engine 为 TRTC 时必填（非空）
 *  "brtcAppId":"&lt;string&gt;",      // 缺省时使用进房参数的 appId
 *  "videoFrameRate":&lt;int&gt;}      // 帧率卡顿阈值，可选，默认 2
 * </pre>
 * 解析失败时依次返回：空结果、非法 JSON（或不是对象）、缺少 engine、未知 engine、缺少 TRTC 参数。
 */
public class BRTCRoomConfig {
    private static final String TAG = "BRTCRoomConfig";

    /**
     * 引擎类型
     */
    public enum BRTCEngineType {
        TRTC,
        VLOUD
    }

    /**
     * VT 结果解析结果。失败时 ordinal 会通过 onError 的 Bundle("errorCode") 交给应用，不要调整顺序
     */
    public enum VTParseResult {
        /**
         * Ordinals: SUCCESS 0, EMPTY_RESULT 1, INVALID_JSON 2, NO_ENGINE 3, UNKNOWN_ENGINE 4,
         * MISSING_TRTC_PARAMS 5.
         */
        SUCCESS,
        EMPTY_RESULT,
        INVALID_JSON,
        NO_ENGINE,
        UNKNOWN_ENGINE,
        MISSING_TRTC_PARAMS
    }

    public String appId;
    public String roomId;
    public String userId;
    public BRTCDef.BRTCRoleType role;

    private BRTCEngineType engineType = BRTCEngineType.VLOUD;
    private String callId = "";
    private int trtcAppId;
    private String trtcSign;
    private String brtcAppId;
    private int videoFrameRate = 2;

    public BRTCRoomConfig(BRTCDef.BRTCParams params) {
        appId = params.appId;
        roomId = params.roomId;
        userId = params.userId;
        role = params.role;
        // brtcAppId starts as the join appId and changes only if the VT result has a non-empty
        // brtcAppId.
        brtcAppId = params.appId;
    }

    /**
     * 解析 VT 结果，格式见类注释。只有返回 SUCCESS 时才更新本对象；不会抛出异常
     */
    public VTParseResult parseVTResult(String vtResult) {
        // Null, "" and whitespace-only input such as "  " all give EMPTY_RESULT.
        if (vtResult == null || vtResult.trim().isEmpty()) {
            return VTParseResult.EMPTY_RESULT;
        }
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(vtResult);
            // Well-formed JSON that is not an object, such as "[1]" or "42", is reported as
            // INVALID_JSON as well.
            if (!element.isJsonObject()) {
                return VTParseResult.INVALID_JSON;
            }
            json = element.getAsJsonObject();
        } catch (Exception e) {
            LogUtil.e(TAG, "parseVTResult: invalid json, " + e.getMessage());
            return VTParseResult.INVALID_JSON;
        }

        // An engine value that is an object or an array reads as null here, so it also gives
        // NO_ENGINE.
        String engineName = getString(json, "engine");
        if (engineName == null || engineName.isEmpty()) {
            return VTParseResult.NO_ENGINE;
        }
        BRTCEngineType engine;
        try {
            // valueOf matches case-sensitively: "trtc" gives UNKNOWN_ENGINE, while "TRTC" passes.
            engine = BRTCEngineType.valueOf(engineName);
        } catch (IllegalArgumentException e) {
            return VTParseResult.UNKNOWN_ENGINE;
        }

        // Both values are read before the engine check, but they are required only for TRTC. A
        // VLOUD result may omit them, and trtcAppId is then stored as 0 with a null trtcSign.
        Integer vtTrtcAppId = getInt(json, "trtcAppId");
        String vtTrtcSign = getString(json, "trtcSign");
        if (engine == BRTCEngineType.TRTC && (vtTrtcAppId == null || vtTrtcSign == null || vtTrtcSign.isEmpty())) {
            return VTParseResult.MISSING_TRTC_PARAMS;
        }

        // This is the point of commit: every early return above leaves the object exactly as it
        // was.
        engineType = engine;
        trtcAppId = vtTrtcAppId == null ? 0 : vtTrtcAppId;
        trtcSign = vtTrtcSign;
        String vtCallId = getString(json, "callId");
        // A missing or empty callId is replaced by a random UUID, so each such successful parse
        // gets a new id.
        callId = (vtCallId == null || vtCallId.isEmpty()) ? UUID.randomUUID().toString() : vtCallId;
        String vtBrtcAppId = getString(json, "brtcAppId");
        if (vtBrtcAppId != null && !vtBrtcAppId.isEmpty()) {
            brtcAppId = vtBrtcAppId;
        }
        Integer vtFrameRate = getInt(json, "videoFrameRate");
        if (vtFrameRate != null) {
            // Stored with no range check, so 0 or a negative number is kept as given.
            videoFrameRate = vtFrameRate;
        }
        LogUtil.i(TAG, "parseVTResult: engine=" + engineType + ", callId=" + callId);
        return VTParseResult.SUCCESS;
    }

    // null when the key is missing, JSON null or not a primitive
    private static String getString(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // A numeric primitive is returned as its text, so 5 becomes "5".
        return (value != null && value.isJsonPrimitive()) ? value.getAsString() : null;
    }

    // null when the key is missing or not an integer
    private static Integer getInt(JsonObject json, String key) {
        try {
            JsonElement value = json.get(key);
            // A numeric string such as "15" yields 15. Text such as "abc", or true, throws
            // NumberFormatException and yields null.
            return (value != null && value.isJsonPrimitive()) ? value.getAsInt() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public BRTCEngineType getEngineType() {
        return engineType;
    }

    public String getCallId() {
        return callId;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getTrtcAppId() {
        return trtcAppId;
    }

    public String getTrtcSign() {
        return trtcSign;
    }

    public String getBrtcAppId() {
        return brtcAppId;
    }
}
