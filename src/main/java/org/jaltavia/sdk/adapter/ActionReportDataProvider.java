/*
 * Builds the JSON strings for action reports and the small "options" objects they embed; nothing
 * here sends them. getActionData merges the caller's action name, options, ids and timestamps with
 * a sequence number, the SDK version and an engine flag. The option builders each return a fresh
 * JsonObject, mostly {"uid": uid} plus a few fields. The sequence counter is static and shared by
 * every caller in the process until resetSequenceNumber clears it.
 */
package org.jaltavia.sdk.adapter;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicLong;

import org.jaltavia.sdk.utils.BRTCUtility;

/**
 * 构造通过数据通道发送的行为（action）上报数据，本身不发送。
 * 消息格式：{"type":"action","action","options","seq","user","room","callId","sendTs","receiveTs",
 * "success","comments","platform":"Android","version","webrtcType"}；seq 从 1 开始，resetSequenceNumber 后重新计数。
 */
public class ActionReportDataProvider {

    /**
     * incrementAndGet hands every message a distinct, increasing seq without locking, even across
     * threads.
     */
    private static final AtomicLong sequenceNumber = new AtomicLong(0);

    /**
     * Private constructor; the class offers only static helpers.
     */
    private ActionReportDataProvider() {
    }

    /**
     * 重置上报序号，下一条消息的 seq 为 1
     */
    public static void resetSequenceNumber() {
        // Set to 0 rather than 1 because getActionData increments before use, so the next seq is
        // 1.
        sequenceNumber.set(0);
    }

    /**
     * Returns the serialized object. A null options becomes {} and a null comments becomes "". A
     * null engineType fails the TRTC comparison, so webrtcType is 0.
     */
    public static String getActionData(String action,
                                       JsonObject options,
                                       String userId,
                                       BRTCRoomConfig.BRTCEngineType engineType,
                                       String roomId,
                                       String callId,
                                       long sendTs,
                                       long receiveTs,
                                       int success,
                                       String comments) {
        JsonObject data = new JsonObject();
        data.addProperty("type", "action");
        data.addProperty("action", action);
        data.add("options", options == null ? new JsonObject() : options);
        // The number is consumed here even if the caller never sends the string. Two concurrent
        // calls get different seq values but may be sent in either order.
        data.addProperty("seq", sequenceNumber.incrementAndGet());
        data.addProperty("user", userId);
        data.addProperty("room", roomId);
        data.addProperty("callId", callId);
        data.addProperty("sendTs", sendTs);
        data.addProperty("receiveTs", receiveTs);
        data.addProperty("success", success);
        data.addProperty("comments", comments == null ? "" : comments);
        data.addProperty("platform", "Android");
        data.addProperty("version", BRTCUtility.getSdkVersion());
        // Same value as the stats messages: 1 for TRTC
        data.addProperty("webrtcType", engineType == BRTCRoomConfig.BRTCEngineType.TRTC ? 1 : 0);
        return data.toString();
    }

    /**
     * A join report carries an empty options object.
     */
    public static JsonObject getJoinOptionsData() {
        return new JsonObject();
    }

    public static JsonObject getLeaveOptionsData(String reason) {
        JsonObject options = new JsonObject();
        options.addProperty("reason", reason);
        return options;
    }

    /**
     * The audio and video enable and disable builders, along with unpublish and unsubscribe, all
     * yield the same {"uid": uid}; the action name passed to getActionData is what tells them
     * apart.
     */
    public static JsonObject getAudioEnableOptionsData(String uid) {
        return uidOptions(uid);
    }

    public static JsonObject getAudioDisableOptionsData(String uid) {
        return uidOptions(uid);
    }

    public static JsonObject getVideoEnableOptionsData(String uid) {
        return uidOptions(uid);
    }

    public static JsonObject getVideoDisableOptionsData(String uid) {
        return uidOptions(uid);
    }

    /**
     * Adds each argument under its own key on top of uid, with no checks. For example,
     * ("camera","u1",true,true,true,false,640,360,15,400,"h264",0,"") gives
     * {"uid":"u1","source":"camera","audio":true,"video":true,"audioEnabled":true,"videoEnabled":false,"width":640,...}.
     */
    public static JsonObject getPublishOptionsData(String source,
                                                   String uid,
                                                   boolean hasAudio,
                                                   boolean hasVideo,
                                                   boolean audioEnabled,
                                                   boolean videoEnabled,
                                                   int width,
                                                   int height,
                                                   int frameRate,
                                                   int bitrate,
                                                   String codec,
                                                   int reserved,
                                                   String extend) {
        JsonObject options = uidOptions(uid);
        options.addProperty("source", source);
        options.addProperty("audio", hasAudio);
        options.addProperty("video", hasVideo);
        options.addProperty("audioEnabled", audioEnabled);
        options.addProperty("videoEnabled", videoEnabled);
        options.addProperty("width", width);
        options.addProperty("height", height);
        options.addProperty("frameRate", frameRate);
        options.addProperty("bitrate", bitrate);
        options.addProperty("codec", codec);
        options.addProperty("reserved", reserved);
        options.addProperty("extend", extend);
        return options;
    }

    public static JsonObject getUnPubOptionsData(String uid) {
        return uidOptions(uid);
    }

    public static JsonObject getSubscribeOptionsData(boolean audio, boolean video, String uid) {
        JsonObject options = uidOptions(uid);
        options.addProperty("audio", audio);
        options.addProperty("video", video);
        return options;
    }

    public static JsonObject getUnSubOptionsData(String uid) {
        return uidOptions(uid);
    }

    /**
     * The only builder here that carries no uid, just the two dimensions.
     */
    public static JsonObject getResolutionOptionsData(int width, int height) {
        JsonObject options = new JsonObject();
        options.addProperty("width", width);
        options.addProperty("height", height);
        return options;
    }

    /**
     * A new object per call, so callers can add keys without affecting any other report.
     */
    private static JsonObject uidOptions(String uid) {
        JsonObject options = new JsonObject();
        options.addProperty("uid", uid);
        return options;
    }
}
