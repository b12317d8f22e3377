/*
 * Adapts the TRTC library to the BRTCAdapter interface. SDK calls are translated into TRTCCore
 * calls, and TRTC callbacks arrive in TXRTCListener, which updates per-user stream state and
 * forwards them to listenerProxy. uidToStream holds one BRTCTXStream per user id, local and
 * remote. The mute maps and flags record requested states, so that subscribe, unsubscribe, publish
 * and unpublish action reports go to the data channel only when a state changes. Statistics
 * callbacks are converted into BRTCStatistics and, for each remote stream, into a JSON report
 * posted to the data channel. joinRoom should run before the local mute methods, and leaveRoom
 * destroys and clears the core, which is created only in the constructor.
 */
package org.jaltavia.sdk.adapter.txcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.baijiayun.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCAVError;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCExtraParamsParser;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.ActionReportDataProvider;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCAdapter;
import org.jaltavia.sdk.adapter.BRTCRoomConfig;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.utils.BRTCUtility;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.util.CpuUtil;
import org.jaltavia.webrtc.sdk.util.WifiUtil;

/**
 * One instance wraps one TRTCCore and is built only through createTXRTC, since the constructor is
 * private.
 */
public class TXRTC2 extends BRTCAdapter {
    private static final String TAG = "TXRTC";
    /**
     * Listener callbacks and statistics dumps log under their own tags, both derived from TAG.
     */
    private static final String LISTENER_TAG = TAG + "-Listener";
    private static final String STATS_TAG = TAG + "-Stats";

    /**
     * Lock object taken around the local-statistics step of the stats conversion.
     */
    private final Object dataChannelSync = new Object();
    private TRTCCore trtcCore;
    /**
     * Maps each user id, the local user included, to its stream. It is filled by joinRoom, remote
     * enter events and updateStreamState, and an entry is removed when that user leaves.
     */
    private ConcurrentHashMap<String, BRTCTXStream> uidToStream;
    private TXRTCListener txrtcListener;
    /**
     * Mute state each caller requested per remote user, kept apart from the effective state, which
     * also depends on the mute-all flags. Each media's mute method reads the other media's map to
     * choose between subscribe and unsubscribe.
     */
    private ConcurrentHashMap<String, Boolean> videoMutes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> audioMutes = new ConcurrentHashMap<>();
    /**
     * Last requested mute per user for which reporting was handled; an equal new request returns
     * early, so the same report is not sent twice.
     */
    private ConcurrentHashMap<String, Boolean> lastVideoMutes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> lastAudioMutes = new ConcurrentHashMap<>();
    /**
     * Latest video availability per remote user from onUserVideoAvailable. The remote stats report
     * uses it to decide stutter and treats an absent user as unavailable.
     */
    private ConcurrentHashMap<String, Boolean> videoAvailableMap = new ConcurrentHashMap<>();
    private boolean printStatsLog;
    private Gson gson = new Gson();
    /**
     * True after a publish report has been sent with no matching unpublish since; shared by
     * muteLocalAudio and muteLocalVideo.
     */
    private boolean isPublished;

    /**
     * Set by the mute-all methods; while true, per-user mute calls send a mute to the core
     * whatever value was requested.
     */
    private boolean isVideoAllMute;
    private boolean isAudioAllMute;
    /**
     * Both start true, so the first unmute of either media sends the publish report. Each is
     * updated at the end of its mute method, after the publish checks have read it.
     */
    private boolean localVideoMute = true;
    private boolean localAudioMute = true;

    /**
     * Last main encoder config. muteLocalVideo fills in defaults if none was set, and the publish
     * report reads resolution, frame rate, bitrate and codec from it.
     */
    private BRTCSendVideoConfig videoConfig;
    /**
     * Small-stream config, kept only while the small stream is enabled; muteLocalVideo re-enables
     * the small stream with it on unmute.
     */
    private BRTCSendVideoConfig smallVideoConfig;

    /**
     * Start time and byte total of the current one-second send window in sendCustomCmdMsg; a start
     * of zero means no window has begun yet.
     */
    private long startMills;
    private long dataSize;
    /**
     * Free text from the extra params, copied into every action report and stats report.
     */
    private String comments;
    /**
     * Frame rate at or below which an available remote video counts as stuttering; joinRoom
     * replaces this starting value with the room's configured frame rate.
     */
    private int frameRateThreshold = 2;

    /**
     * Builds an action report from the action name and options, stamps it with the room, user,
     * engine type, call id and current comments, and sends it on the data channel. Every caller in
     * this class passes the current time for both timestamps and 1 for success.
     */
    private void sendActionReport(final String action,
                                  final JsonObject options,
                                  final long sendTs,
                                  final long receiveTs,
                                  final int success) {
        String msg = ActionReportDataProvider.getActionData(action,
                                                            options,
                                                            roomConfig.userId,
                                                            roomConfig.getEngineType(),
                                                            roomConfig.roomId,
                                                            roomConfig.getCallId(),
                                                            sendTs,
                                                            receiveTs,
                                                            success,
                                                            comments);
        BRTCCoreService.sendDataByDC(msg);
    }

    /**
     * Receives TRTC callbacks, logs most of them, keeps the stream maps current and forwards each
     * event to listenerProxy, converting to BRTC types where they differ.
     */
    public class TXRTCListener extends TRTCCloudListener {
        @Override
        public void onError(int errCode, String errMsg, Bundle bundle) {
            LogUtil.e(LISTENER_TAG, "onError, errCode:" + errCode + ", errMsg:" + errMsg);
            // A failed screen capture start is stopped on the core before the error is forwarded.
            // The TRTC bundle is not passed on; listenerProxy receives null as the third argument.
            if (errCode == BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_START_FAIL) {
                trtcCore.stopScreenCapture();
            }
            listenerProxy.onError(errCode, errMsg, null);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            LogUtil.w(LISTENER_TAG, "onWarning, code:" + warningCode + ", msg:" + warningMsg);
        }

        @Override
        public void onEnterRoom(long result) {
            LogUtil.i(LISTENER_TAG, "onEnterRoom, result:" + result);

            // The join report is sent with success 1 whatever the result value, and the result is
            // then forwarded unchanged.
            sendActionReport("joinRoom",
                             ActionReportDataProvider.getJoinOptionsData(),
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
            listenerProxy.onEnterRoom(result);
        }

        @Override
        public void onExitRoom(int reason) {
            LogUtil.i(LISTENER_TAG, "onExitRoom, reason:" + reason);
            // The exit is forwarded to listeners before the leave report is built.
            listenerProxy.onExitRoom(reason);

            // Reason 1 is reported as Evicted and 2 as room_close; 0 and any other value are
            // reported as Quit.
            String strReason = "Quit";
            switch (reason) {
                case 1:
                    strReason = "Evicted";
                    break;
                case 2:
                    strReason = "room_close";
                    break;
                case 0:
                default: break;
            }
            sendActionReport("leaveRoom",
                             ActionReportDataProvider.getLeaveOptionsData(strReason),
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            LogUtil.i(LISTENER_TAG, "onSwitchRole, errCode:" + errCode + ", errMsg:" + errMsg);
            listenerProxy.onSwitchRole(errCode, errMsg);
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            LogUtil.i(LISTENER_TAG, "onConnectOtherRoom, userId:" + userId + ", errCode:" + errCode + ", errMsg" + errMsg);
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            LogUtil.i(LISTENER_TAG, "onDisConnectOtherRoom, errCode:" + errCode + ", errMsg:" + errMsg);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            LogUtil.i(LISTENER_TAG, "onRemoteUserEnterRoom, userId:" + userId);
            // Remote streams use the user id for both constructor arguments. The put replaces any
            // stream already mapped to this user, such as one created earlier by
            // updateStreamState.
            BRTCTXStream stream = new BRTCTXStream(userId, userId);
            uidToStream.put(userId, stream);
            listenerProxy.onRemoteUserEnterRoom(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            LogUtil.i(LISTENER_TAG, "onRemoteUserLeaveRoom, userId:" + userId + ", reason:" + reason);
            // Audio mute entries and the last reported mutes are removed so a rejoining user is
            // reported again. Video mute and availability entries are kept.
            uidToStream.remove(userId);
            lastAudioMutes.remove(userId);
            lastVideoMutes.remove(userId);
            audioMutes.remove(userId);
            listenerProxy.onRemoteUserLeaveRoom(userId, reason);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            LogUtil.i(LISTENER_TAG, "onUserVideoAvailable, userId:" + userId + ", available:" + available);
            // The stream's video flag is updated before listeners hear of the change, and the
            // availability map is updated afterwards, so the next stats report sees the new value.
            updateStreamState(userId, available, null, null, null);
            listenerProxy.onUserVideoAvailable(userId, available);
            videoAvailableMap.put(userId, available);
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            LogUtil.i(LISTENER_TAG, "onUserSubStreamAvailable, userId:" + userId + ", available:" + available);
            listenerProxy.onUserSubStreamAvailable(userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            LogUtil.i(LISTENER_TAG, "onUserAudioAvailable, userId:" + userId + ", available:" + available);
            updateStreamState(userId, null, available, null, null);
            listenerProxy.onUserAudioAvailable(userId, available);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LogUtil.i(LISTENER_TAG, "onFirstVideoFrame, userId:" + userId + ", streamType:" + streamType + ", width:" + width + ", height:" + height);
            // A null user id denotes the local user's frame, so it is mapped to the local id
            // before the lookup.
            if (userId == null) {
                userId = roomConfig.userId;
            }

            BRTCTXStream stream = uidToStream.get(userId);
            if (stream != null) {
                // The frame size is recorded only when a stream already exists for the user; no
                // stream is created here.
                stream.setFrameSize(width, height);
            }
            // Listeners always receive the big stream type here, whatever streamType the library
            // reported.
            listenerProxy.onFirstVideoFrame(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig.getValue(), width, height);
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            LogUtil.i(LISTENER_TAG, "onFirstAudioFrame, userId:" + userId);
            if (userId == null) {
                userId = roomConfig.userId;
            }
            // If the local id is also null, nothing is forwarded.
            if (userId != null) {
                listenerProxy.onFirstAudioFrame(userId);
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            LogUtil.i(LISTENER_TAG, "onSendFirstLocalVideoFrame, streamType:" + streamType);
            listenerProxy.onSendFirstLocalVideoFrame(streamType);
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            LogUtil.i(LISTENER_TAG, "onSendFirstLocalAudioFrame,");
            listenerProxy.onSendFirstLocalAudioFrame();
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        }

        @Override
        public void onStatistics(TRTCStatistics trtcStatistics) {
            // Every statistics callback is converted, which also posts the remote stats reports,
            // before listeners get the result.
            listenerProxy.onStatistics(TRTCToBRTCStatistics(trtcStatistics));
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult, int completedCount, int totalCount) {

        }

        @Override
        public void onConnectionLost() {
            LogUtil.w(LISTENER_TAG, "onConnectionLost");
            listenerProxy.onConnectionLost();
        }

        @Override
        public void onTryToReconnect() {
            LogUtil.i(LISTENER_TAG, "onTryToReconnect");
            listenerProxy.onTryToReconnect();
        }

        @Override
        public void onConnectionRecovery() {
            LogUtil.i(LISTENER_TAG, "onConnectionRecovery");
            listenerProxy.onConnectionRecovery();
        }

        @Override
        public void onCameraDidReady() {
            LogUtil.i(TAG, "onCameraDidReady");
            listenerProxy.onCameraDidReady();
        }

        @Override
        public void onMicDidReady() {
            LogUtil.i(TAG, "onMicDidReady");
            listenerProxy.onMicDidReady();
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            LogUtil.i(LISTENER_TAG, "onAudioRouteChanged, newRoute:" + newRoute + ", oldRoute:" + oldRoute);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            ArrayList<BRTCDef.BRTCVolumeInfo> brtcVolumeInfo = new ArrayList<>();
            // A null list from the library is forwarded as an empty list, and the total volume is
            // passed through unchanged.
            if (userVolumes != null) {
                for (TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo : userVolumes) {
                    brtcVolumeInfo.add(new BRTCDef.BRTCVolumeInfo(trtcVolumeInfo.userId, trtcVolumeInfo.volume));
                }
            }
            listenerProxy.onUserVoiceVolume(brtcVolumeInfo, totalVolume);
        }

        @Override
        public void onStartPublishing(int err, String errMsg) {

        }

        @Override
        public void onStopPublishing(int err, String errMsg) {

        }

        @Override
        public void onStartPublishCDNStream(int err, String errMsg) {

        }

        @Override
        public void onStopPublishCDNStream(int err, String errMsg) {

        }

        @Override
        public void onSetMixTranscodingConfig(int err, String errMsg) {

        }

        @Override
        public void onAudioEffectFinished(int effectId, int code) {

        }

        @Override
        public void onScreenCaptureStarted() {
            listenerProxy.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCapturePaused() {
            listenerProxy.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            listenerProxy.onScreenCaptureResumed();
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            listenerProxy.onScreenCaptureStoped(reason);
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message) {
            listenerProxy.onRecvCustomCmdMsg(userId, cmdId, seq, message);
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdId, int errCode, int missed) {
            listenerProxy.onMissCustomCmdMsg(userId, cmdId, errCode, missed);
        }

        @Override
        public void onRecvSEIMsg(String uid, byte[] msg) {
            listenerProxy.onRecvSEIMsg(uid, msg);
        }
    }

    /**
     * Returns 1 for a stutter and 0 otherwise. With a threshold of 15, an available video at 10
     * fps gives 1 and one at 20 fps gives 0; an unavailable video gives 0 at any rate.
     */
    private int checkFreeze(boolean isVideoAvailable, int frameRate) {
        if (isVideoAvailable) {
            if (frameRate <= frameRateThreshold) {
                return 1;
            }
        }
        return 0;
    }
    /**
     * Copies the library's totals and per-stream arrays into a BRTCStatistics for listeners, and
     * builds one shared statsJson template whose per-stream parts are rewritten for each local and
     * remote entry. Each remote entry becomes a pull report that is serialized and posted to the
     * data channel. Each local entry becomes a push report that is only written to the log when
     * stats logging is on.
     */
    private BRTCStatistics TRTCToBRTCStatistics(TRTCStatistics trtcStatistics) {
        BRTCStatistics statistics = new BRTCStatistics();
        statistics.appCpu = trtcStatistics.appCpu;
        statistics.rtt = trtcStatistics.rtt;
        // Loss percentages are capped at 100, so an upLoss of 130 becomes 100 and one of 40 stays
        // 40.
        statistics.upLoss = (trtcStatistics.upLoss > 100) ? 100 : trtcStatistics.upLoss;
        statistics.downLoss = (trtcStatistics.downLoss > 100) ? 100 : trtcStatistics.downLoss;
        statistics.sendBytes = trtcStatistics.sendBytes;
        statistics.receiveBytes = trtcStatistics.receiveBytes;

        statistics.localArray = new ArrayList<>();
        statistics.remoteArray = new ArrayList<>();

        JsonObject statsJson = new JsonObject();

        JsonArray transport = new JsonArray();
        JsonObject transportItem = new JsonObject();
        transportItem.addProperty("ip", "");
        transportItem.addProperty("type", "");
        transportItem.addProperty("localIp", "");
        transportItem.addProperty("localCandidateType", "");
        transportItem.addProperty("remoteCandidateType", "");
        transportItem.addProperty("networkType", "");
        // Only rtt is filled in the transport entry; the other transport fields are written as
        // empty strings.
        transportItem.addProperty("rtt", statistics.rtt);
        transport.add(transportItem);

        JsonObject cpu = new JsonObject();

        cpu.addProperty("appCpu", statistics.appCpu);
        // System CPU is sampled through CpuUtil on every conversion and stored next to the app CPU
        // reported by the library.
        cpu.addProperty("systemCpu", CpuUtil.getSystemCpuUsage());

        JsonObject packetLossAudio = new JsonObject();

        packetLossAudio.addProperty("upload", 0);
        packetLossAudio.addProperty("download", 0);

        JsonObject packetLossVideo = new JsonObject();

        packetLossVideo.addProperty("upload", 0);
        packetLossVideo.addProperty("download", 0);

        JsonObject packetLoss = new JsonObject();

        packetLoss.add("audio", packetLossAudio);
        packetLoss.add("video", packetLossVideo);

        JsonObject qualityAudio = new JsonObject();

        qualityAudio.addProperty("jitter", 0);
        qualityAudio.addProperty("interruptionCount", 0);
        qualityAudio.addProperty("interruptionDuration", 0);

        JsonObject qualityVideo = new JsonObject();

        qualityVideo.addProperty("jitter", 0);
        qualityVideo.addProperty("interruptionCount", 0);
        qualityVideo.addProperty("interruptionDuration", 0);

        JsonObject quality = new JsonObject();

        quality.add("audio", qualityAudio);
        quality.add("video", qualityVideo);

        JsonObject statisticsAudio = new JsonObject();

        statisticsAudio.addProperty("packetsSent", 0);
        statisticsAudio.addProperty("packetsReceived", 0);
        statisticsAudio.addProperty("bytesSent", 0);
        statisticsAudio.addProperty("bytesReceived", 0);
        statisticsAudio.addProperty("framesEncoded", 0);
        statisticsAudio.addProperty("framesDecoded", 0);
        statisticsAudio.addProperty("framesSent", 0);

        JsonObject statisticsVideo = new JsonObject();

        statisticsVideo.addProperty("packetsSent", 0);
        statisticsVideo.addProperty("packetsReceived", 0);
        statisticsVideo.addProperty("bytesSent", 0);
        statisticsVideo.addProperty("bytesReceived", 0);
        statisticsVideo.addProperty("framesEncoded", 0);
        statisticsVideo.addProperty("framesDecoded", 0);
        statisticsVideo.addProperty("framesSent", 0);

        JsonObject statistic = new JsonObject();

        statistic.add("audio", statisticsAudio);
        statistic.add("video", statisticsVideo);

        JsonObject bandwidth = new JsonObject();

        bandwidth.addProperty("download", 0);
        bandwidth.addProperty("upload", 0);

        statsJson.add("transport", transport);
        statsJson.add("cpu", cpu);
        statsJson.addProperty("audioLevel", 0);
        statsJson.add("packetLoss", packetLoss);
        statsJson.add("quality", quality);
        statsJson.add("statistics", statistic);
        statsJson.add("bandwidth", bandwidth);

        // Each local entry is also appended to the returned localArray, in the library's order.
        if (!trtcStatistics.localArray.isEmpty()) {
            for (TRTCStatistics.TRTCLocalStatistics trtcLocalStatistics : trtcStatistics.localArray) {
                BRTCStatistics.BRTCLocalStatistics localStatistics = new BRTCStatistics.BRTCLocalStatistics();
                localStatistics.width = trtcLocalStatistics.width;
                localStatistics.height = trtcLocalStatistics.height;
                localStatistics.frameRate = trtcLocalStatistics.frameRate;
                localStatistics.videoBitrate = trtcLocalStatistics.videoBitrate;
                localStatistics.audioSampleRate = trtcLocalStatistics.audioSampleRate;
                localStatistics.audioBitrate = trtcLocalStatistics.audioBitrate;
                localStatistics.streamType = trtcLocalStatistics.streamType;

                statistics.localArray.add(localStatistics);

                // Local bitrates are reported as upload, with download written as 0; the remote
                // loop below uses the opposite sides.
                JsonObject bitrateAudio = new JsonObject();

                bitrateAudio.addProperty("upload", localStatistics.audioBitrate);
                bitrateAudio.addProperty("download", 0);

                JsonObject bitrateVideo = new JsonObject();

                bitrateVideo.addProperty("upload", localStatistics.videoBitrate);
                bitrateVideo.addProperty("download", 0);

                JsonObject bitrate = new JsonObject();

                bitrate.add("audio", bitrateAudio);
                bitrate.add("video", bitrateVideo);

                JsonObject resolution = new JsonObject();

                resolution.addProperty("width", localStatistics.width);
                resolution.addProperty("height", localStatistics.height);

                // Each stream replaces framerate, bitrate, resolution and extend on statsJson; a
                // remote report takes its own copy, as it is serialized later.
                statsJson.addProperty("framerate", localStatistics.frameRate);
                statsJson.add("bitrate", bitrate);
                statsJson.add("resolution", resolution);

                JsonObject localJson = new JsonObject();

                localJson.addProperty("width", trtcLocalStatistics.width);
                localJson.addProperty("height", trtcLocalStatistics.height);
                localJson.addProperty("frameRate", trtcLocalStatistics.frameRate);
                localJson.addProperty("videoBitrate", trtcLocalStatistics.videoBitrate);
                localJson.addProperty("audioSampleRate", trtcLocalStatistics.audioSampleRate);
                localJson.addProperty("audioBitrate", trtcLocalStatistics.audioBitrate);
                localJson.addProperty("streamType", trtcLocalStatistics.streamType);
                localJson.addProperty("audioCaptureState", trtcLocalStatistics.audioCaptureState);

                JsonObject trtcJson = new JsonObject();

                trtcJson.add("local", localJson);

                JsonObject extendJson = new JsonObject();

                extendJson.add("trtc", trtcJson);

                statsJson.add("extend", extendJson);

                // Push report for the local user: stream and user are both the local id, remote is
                // empty, and only the up loss rate is filled.
                JsonObject trtcStats = new JsonObject();
                trtcStats.addProperty("type", "stats");
                trtcStats.addProperty("stream", roomConfig.userId);
                trtcStats.addProperty("ts", System.currentTimeMillis());
                trtcStats.add("stats", statsJson);
                trtcStats.addProperty("user", roomConfig.userId);
                trtcStats.addProperty("room", roomConfig.roomId);
                trtcStats.addProperty("remote", "");
                trtcStats.addProperty("flow", "push");
                trtcStats.addProperty("platform", "Android");
                trtcStats.addProperty("version", BRTCUtility.getSdkVersion());
                trtcStats.addProperty("webrtcType", 1);
                trtcStats.addProperty("callId", roomConfig.getCallId());
                trtcStats.addProperty("audio_stutter", 0);
                trtcStats.addProperty("video_stutter", 0);
                // Memory use and Wi-Fi strength are sampled again for each report as it is built.
                trtcStats.addProperty("mem", CpuUtil.getMemUsage(context));
                trtcStats.addProperty("wifi_strength", WifiUtil.getInstance(context).getWifiStrength());
                trtcStats.addProperty("comments", comments);
                trtcStats.addProperty("upLossRate", statistics.upLoss);
                trtcStats.addProperty("downLossRate", 0);
                trtcStats.addProperty("downLink", 0);
                trtcStats.addProperty("blockOp", 0);

                if (printStatsLog) {
                    Log.d(STATS_TAG, "Local stats:" + gson.toJson(trtcStats));
                }
                // Local stats are not sent over the data channel
                synchronized (dataChannelSync) {
                }
            }
        }
        if (!trtcStatistics.remoteArray.isEmpty()) {
            for (TRTCStatistics.TRTCRemoteStatistics trtcRemoteStatistics : trtcStatistics.remoteArray) {
                BRTCStatistics.BRTCRemoteStatistics remoteStatistics = new BRTCStatistics.BRTCRemoteStatistics();
                remoteStatistics.userId = trtcRemoteStatistics.userId;
                remoteStatistics.finalLoss = trtcRemoteStatistics.finalLoss;
                remoteStatistics.width = trtcRemoteStatistics.width;
                remoteStatistics.height = trtcRemoteStatistics.height;
                remoteStatistics.frameRate = trtcRemoteStatistics.frameRate;
                remoteStatistics.videoBitrate = trtcRemoteStatistics.videoBitrate;
                remoteStatistics.audioSampleRate = trtcRemoteStatistics.audioSampleRate;
                remoteStatistics.audioBitrate = trtcRemoteStatistics.audioBitrate;
                remoteStatistics.jitterBufferDelay = trtcRemoteStatistics.jitterBufferDelay;
                remoteStatistics.streamType = trtcRemoteStatistics.streamType;

                statistics.remoteArray.add(remoteStatistics);

                // Remote bitrates are reported as download, with upload written as 0.
                JsonObject bitrateAudio = new JsonObject();

                bitrateAudio.addProperty("upload", 0);
                bitrateAudio.addProperty("download", remoteStatistics.audioBitrate);

                JsonObject bitrateVideo = new JsonObject();

                bitrateVideo.addProperty("upload", 0);
                bitrateVideo.addProperty("download", remoteStatistics.videoBitrate);

                JsonObject bitrate = new JsonObject();

                bitrate.add("audio", bitrateAudio);
                bitrate.add("video", bitrateVideo);

                JsonObject resolution = new JsonObject();

                resolution.addProperty("width", remoteStatistics.width);
                resolution.addProperty("height", remoteStatistics.height);

                statsJson.addProperty("framerate", remoteStatistics.frameRate);
                statsJson.add("bitrate", bitrate);
                statsJson.add("resolution", resolution);

                JsonObject remoteJson = new JsonObject();

                remoteJson.addProperty("userId", trtcRemoteStatistics.userId);
                remoteJson.addProperty("finalLoss", trtcRemoteStatistics.finalLoss);
                remoteJson.addProperty("width", trtcRemoteStatistics.width);
                remoteJson.addProperty("height", trtcRemoteStatistics.height);
                remoteJson.addProperty("frameRate", trtcRemoteStatistics.frameRate);
                remoteJson.addProperty("videoBitrate", trtcRemoteStatistics.videoBitrate);
                remoteJson.addProperty("audioSampleRate", trtcRemoteStatistics.audioSampleRate);
                remoteJson.addProperty("audioBitrate", trtcRemoteStatistics.audioBitrate);
                remoteJson.addProperty("streamType", trtcRemoteStatistics.streamType);
                remoteJson.addProperty("jitterBufferDelay", trtcRemoteStatistics.jitterBufferDelay);
                remoteJson.addProperty("point2PointDelay", trtcRemoteStatistics.point2PointDelay);
                remoteJson.addProperty("audioTotalBlockTime", trtcRemoteStatistics.audioTotalBlockTime);
                remoteJson.addProperty("audioBlockRate", trtcRemoteStatistics.audioBlockRate);
                remoteJson.addProperty("videoTotalBlockTime", trtcRemoteStatistics.videoTotalBlockTime);
                remoteJson.addProperty("videoBlockRate", trtcRemoteStatistics.videoBlockRate);

                JsonObject trtcJson = new JsonObject();

                trtcJson.add("remote", remoteJson);

                JsonObject extendJson = new JsonObject();

                extendJson.add("trtc", trtcJson);

                statsJson.add("extend", extendJson);

                // Pull report for one remote user: stream and remote are that user's id, user is
                // the local id, and only the down loss rate is filled.
                JsonObject trtcStats = new JsonObject();
                trtcStats.addProperty("type", "stats");
                trtcStats.addProperty("stream", trtcRemoteStatistics.userId);
                trtcStats.addProperty("ts", System.currentTimeMillis());
                trtcStats.add("stats", statsJson.deepCopy());
                trtcStats.addProperty("user", roomConfig.userId);
                trtcStats.addProperty("room", roomConfig.roomId);
                trtcStats.addProperty("remote", trtcRemoteStatistics.userId);
                trtcStats.addProperty("flow", "pull");
                trtcStats.addProperty("platform", "Android");
                trtcStats.addProperty("version", BRTCUtility.getSdkVersion());
                trtcStats.addProperty("webrtcType", 1);
                trtcStats.addProperty("callId", roomConfig.getCallId());
                trtcStats.addProperty("audio_stutter", 0);
                // Stutter is 1 when the user's video is known to be available and its frame rate
                // is at or below frameRateThreshold; a user missing from videoAvailableMap counts
                // as unavailable.
                trtcStats.addProperty("video_stutter", checkFreeze(
                        videoAvailableMap.containsKey(trtcRemoteStatistics.userId) ? videoAvailableMap.get(trtcRemoteStatistics.userId) : false,
                        remoteStatistics.frameRate));
                trtcStats.addProperty("mem", CpuUtil.getMemUsage(context));
                trtcStats.addProperty("wifi_strength", WifiUtil.getInstance(context).getWifiStrength());
                trtcStats.addProperty("comments", comments);
                trtcStats.addProperty("upLossRate", 0);
                trtcStats.addProperty("downLossRate", statistics.downLoss);
                trtcStats.addProperty("downLink", 0);
                trtcStats.addProperty("blockOp", 0);

                if (printStatsLog) {
                    Log.d(STATS_TAG, "Remote(" + trtcRemoteStatistics.userId + ") stats:" + gson.toJson(trtcStats));
                }
                // Serialization and sending are deferred to the task handed to postTask rather
                // than done inside this loop.
                postTask(() -> BRTCCoreService.sendDataByDC(gson.toJson(trtcStats)));
            }
        }

        // The BRTC copy is returned even when both arrays were empty, in which case its lists are
        // empty.
        return statistics;
    }

    /**
     * Creates the core, registers the listener with it and only then creates the stream map. The
     * core is not created again anywhere else in this class.
     */
    private TXRTC2(Context ctx, BRTCRoomConfig brtcParams) {
        super(ctx, brtcParams);
        trtcCore = new TRTCCore(context);
        txrtcListener = new TXRTCListener();
        trtcCore.init(txrtcListener);
        uidToStream = new ConcurrentHashMap<>();
        LogUtil.i(TAG, "LiteAVSDK_TRTC version: " + trtcCore.getVersion());
    }

    /**
     * Factory for the adapter; it passes the context and room config straight to the private
     * constructor.
     */
    public static TXRTC2 createTXRTC(Context ctx, BRTCRoomConfig brtcParams) {
        return new TXRTC2(ctx, brtcParams);
    }

    /**
     * Returns the user's BRTCStream, or null when no stream is mapped for that id.
     */
    private BRTCStream getStreamInfo(String uid) {
        BRTCStream stream;
        BRTCTXStream txStream = uidToStream.get(uid);
        if (txStream != null) {
            stream = txStream.getBRtcStream();
        } else {
            stream = null;
        }
        return stream;
    }

    /**
     * Sets only the flags passed as non-null and leaves the rest unchanged. A missing stream is
     * created first with the user id as both constructor arguments, so after any call the user is
     * mapped.
     */
    private void updateStreamState(String uid, Boolean hasVideo, Boolean hasAudio, Boolean muteVideo,
                                   Boolean muteAudio) {
        BRTCStream stream = getStreamInfo(uid);
        if (stream == null) {
            BRTCTXStream txStream = new BRTCTXStream(uid, uid);
            uidToStream.put(uid, txStream);
            stream = txStream.getBRtcStream();
        }
        if (hasVideo != null) {
            stream.setHasVideo(hasVideo);
        }
        if (hasAudio != null) {
            stream.setHasAudio(hasAudio);
        }
        if (muteVideo != null) {
            stream.setMuteVideo(muteVideo);
        }
        if (muteAudio != null) {
            stream.setMuteAudio(muteAudio);
        }
    }

    /**
     * Writes one mute flag on the given stream, audio or video chosen by isAudio; the stream must
     * not be null.
     */
    private void muteLocalBRtcStreamAV(BRTCStream bRtcStream, boolean isAudio, boolean isMute) {
        if (isAudio) {
            bRtcStream.setMuteAudio(isMute);
        } else {
            bRtcStream.setMuteVideo(isMute);
        }
    }

    @Override
    public void joinRoom() {
        // From here on the stutter threshold follows the configured frame rate; with 15
        // configured, a remote video at 15 fps or less counts as stuttering.
        frameRateThreshold = roomConfig.getVideoFrameRate();
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = roomConfig.getTrtcAppId();
        trtcParams.userId = roomConfig.userId;
        trtcParams.userSig = roomConfig.getTrtcSign();
        // The anchor role maps to the TRTC anchor role; every other role maps to audience.
        trtcParams.role = (roomConfig.role == BRTCDef.BRTCRoleType.BRTCRoleAnchor
                                   ? TRTCCloudDef.TRTCRoleAnchor
                                   : TRTCCloudDef.TRTCRoleAudience);
        trtcParams.streamId = roomConfig.userId;
        trtcParams.roomId = -1;
        JsonObject group = new JsonObject();
        // The room id and the BRTC app id are joined with @, so room abc in app xyz gives
        // strGroupId abc@xyz, which is serialized as the businessInfo JSON.
        group.addProperty("strGroupId", roomConfig.roomId + "@" + roomConfig.getBrtcAppId());
        trtcParams.businessInfo = gson.toJson(group);
        trtcCore.joinRoom(trtcParams);
        // The local stream gets a random UUID as its second argument, unlike remote streams, and
        // replaces any local entry created before joining.
        BRTCTXStream stream = new BRTCTXStream(trtcParams.userId, UUID.randomUUID().toString());
        uidToStream.put(roomConfig.userId, stream);
    }

    public void leaveRoom() {
        LogUtil.i(TAG, "leaveRoom");
        // The base class's leave steps run to completion before the core leaves the room and is
        // destroyed.
        runTaskUntilFinished(super::leaveRoom);
        if (trtcCore != null) {
            trtcCore.leaveRoom();
            trtcCore.destroy();
            // Clearing the field makes the null-checked methods below return early. The core is
            // created only in the constructor, so it is not rebuilt for a later join.
            trtcCore = null;
        }
    }

    @Override
    public void switchRole(BRTCDef.BRTCRoleType role) {
        LogUtil.i(TAG, "switchRole: " + role);
        trtcCore.switchRole((role == BRTCDef.BRTCRoleType.BRTCRoleAnchor ? TRTCCloudDef.TRTCRoleAnchor
                                                                         : TRTCCloudDef.TRTCRoleAudience));
    }

    @Override
    public void startLocalAudio(BRTCDef.BRTCAudioQuality quality) {
        LogUtil.i(TAG, "startLocalAudio with quality :" + quality);
        // Does nothing, and sends no report, once leaveRoom has cleared the core.
        if (trtcCore == null) {
            return;
        }

        // Speech and music map to their TRTC qualities; any other value, null included, keeps the
        // TRTC default.
        int trtcQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        if (quality == BRTCDef.BRTCAudioQuality.BRTCAudioQualitySpeech) {
            trtcQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;
        } else if (quality == BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic) {
            trtcQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;
        }
        trtcCore.startLocalAudio(trtcQuality);
        sendActionReport("audioEnable",
                         ActionReportDataProvider.getAudioEnableOptionsData(roomConfig.userId),
                         System.currentTimeMillis(),
                         System.currentTimeMillis(),
                         1);
    }

    public void stopLocalAudio() {
        LogUtil.i(TAG, "stopLocalAudio");
        if (trtcCore != null) {
            trtcCore.stopLocalAudio();
            sendActionReport("audioDisable",
                             ActionReportDataProvider.getAudioDisableOptionsData(roomConfig.userId),
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        }
    }

    /**
     * Requires the local stream to be mapped, by joinRoom or startLocalPreview, because its mute
     * flag is set before anything else.
     */
    public void muteLocalAudio(boolean mute) {
        LogUtil.i(TAG, "muteLocalAudio: " + mute);
        BRTCStream bRtcStream = getStreamInfo(roomConfig.userId);
        muteLocalBRtcStreamAV(bRtcStream, true, mute);
        trtcCore.muteLocalAudio(mute);

        int width, height, frameRate, videoBitrate;
        String videoCodec;

        // The publish report carries the current encoder config only while local video is unmuted
        // and a config exists; otherwise a fresh default BRTCSendVideoConfig supplies the values.
        if (!localVideoMute && videoConfig != null) {
            width = videoConfig.resolution.width;
            height = videoConfig.resolution.height;
            frameRate = videoConfig.frameRate;
            videoBitrate = videoConfig.bitrate;
            videoCodec = videoConfig.codec.name();
        } else {
            BRTCSendVideoConfig defaultVideoConfig = new BRTCSendVideoConfig();
            width = defaultVideoConfig.resolution.width;
            height = defaultVideoConfig.resolution.height;
            frameRate = defaultVideoConfig.frameRate;
            videoBitrate = defaultVideoConfig.bitrate;
            videoCodec = defaultVideoConfig.codec.name();
        }

        // With both media starting muted, the first unmute of audio or video sends publish; later
        // unmutes send nothing while isPublished stays true.
        if (!isPublished && !mute) {
            JsonObject optionsData = ActionReportDataProvider.getPublishOptionsData("camera",
                                                                                    roomConfig.userId,
                                                                                    !mute,
                                                                                    !localVideoMute,
                                                                                    !mute,
                                                                                    !localVideoMute,
                                                                                    width,
                                                                                    height,
                                                                                    frameRate,
                                                                                    videoBitrate,
                                                                                    videoCodec,
                                                                                    0,
                                                                                    "");
            sendActionReport("publish", optionsData, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            isPublished = true;
        }

        // 如果音视频都关闭，则停止播出
        if (isPublished && mute && localVideoMute) {
            // localVideoMute holds video's state as last set, so muting audio while video is
            // already muted sends unpublish, and muting audio while video is live sends nothing.
            JsonObject unPubOptions = ActionReportDataProvider.getUnPubOptionsData(roomConfig.userId);
            sendActionReport("unpublish", unPubOptions, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            isPublished = false;
        }

        // Stored only after the checks, so a later muteLocalVideo call sees this audio state when
        // it decides on publish or unpublish.
        localAudioMute = mute;
    }

    /**
     * The core and the stream get the effective mute, which is forced true while all remote audio
     * is muted, but audioMutes and the reports use the requested value. A user with no video entry
     * counts as video-muted.
     */
    public void muteRemoteAudio(String uid, boolean mute) {
        LogUtil.i(TAG, "muteRemoteAudio, uid:" + uid + ", mute:" + mute);
        boolean muted = false;
        if (isAudioAllMute) {
            muted = true;
        } else {
            muted = mute;
        }
        updateStreamState(uid, null, null, null, muted);
        boolean isMuteVideo = true;
        if (videoMutes.containsKey(uid)) {
            isMuteVideo = videoMutes.get(uid);
        }
        // Example for user u with no video entry: a first request of false reaches the core as
        // unmuted unless all audio is muted, sends subscribe and stores false as last. Repeating
        // false then stops at the check below, and a later request of true sends unsubscribe.
        audioMutes.put(uid, mute);
        // An unchanged request returns before the core call, so the core is not asked again for
        // it.
        if (lastAudioMutes.containsKey(uid) && audioMutes.containsKey(uid) &&
                lastAudioMutes.get(uid).equals(audioMutes.get(uid))) {
            return;
        }
        trtcCore.muteRemoteAudio(uid, muted);
        JsonObject subscribeAudioOptions = ActionReportDataProvider.getSubscribeOptionsData(!mute,
                                                                                            !isMuteVideo,
                                                                                            uid);
        JsonObject unSubAudioOptions = ActionReportDataProvider.getUnSubOptionsData(uid);

        // Unsubscribe is sent only when video is muted as well. Muting audio alone while video
        // stays subscribed sends no report, but the value is still stored as last.
        if (mute && isMuteVideo) {
            sendActionReport("unsubscribe",
                             unSubAudioOptions,
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        } else if (!mute) {
            sendActionReport("subscribe",
                             subscribeAudioOptions,
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        }

        lastAudioMutes.put(uid, mute);
    }

    /**
     * Marks every mapped stream, the local one included, before the local user is skipped for
     * reporting. Each remote user gets subscribe or unsubscribe whatever its own previous state,
     * and audioMutes and lastAudioMutes are left as they were.
     */
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteAudio: " + mute);
        isAudioAllMute = mute;
        trtcCore.muteAllRemoteAudio(mute);

        for (BRTCTXStream stream : uidToStream.values()) {
            stream.getBRtcStream().setMuteAudio(mute);
            String uid = stream.getBRtcStream().getUserId();
            // 填充 options 值
            if (uid.equals(roomConfig.userId)) {
                continue;
            }

            // Subscribe options built here always mark video as not subscribed.
            JsonObject subscribeAudioOptions = ActionReportDataProvider.getSubscribeOptionsData(!mute,
                                                                                                false,
                                                                                                uid);
            JsonObject unSubAudioOptions = ActionReportDataProvider.getUnSubOptionsData(uid);
            sendActionReport(mute ? "unsubscribe" : "subscribe",
                             mute ? unSubAudioOptions : subscribeAudioOptions,
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        }
    }

    public void setRemoteAudioVolume(String uid, int volume) {
        LogUtil.i(TAG, "setRemoteAudioVolume, userId:" + uid + ", volume:" + volume);
        // Volume 0 becomes a requested audio mute through muteRemoteAudio, with its reporting; a
        // later nonzero volume only sets the volume and does not unmute.
        if (volume == 0) {
            muteRemoteAudio(uid, true);
        } else {
            trtcCore.setRemoteAudioVolume(uid, volume);
        }
    }

    /**
     * The config is stored for later publish reports before the core applies it; the report here
     * carries only its width and height.
     */
    public void setVideoEncoderParam(BRTCSendVideoConfig config) {
        LogUtil.i(TAG, "setVideoEncoderParam: " + config.toString());
        this.videoConfig = config;
        trtcCore.setVideoEncoderParam(config);
        int width = config.resolution.width;
        int height = config.resolution.height;

        sendActionReport("setVideoProfile",
                         ActionReportDataProvider.getResolutionOptionsData(width, height),
                         System.currentTimeMillis(),
                         System.currentTimeMillis(),
                         1);
    }

    /**
     * Wraps the adapt canvas's view in a new TX canvas and installs it, replacing any canvas set
     * before; a null view leaves everything unchanged. A non-null view must be a BRTCAdaptCanvas,
     * or the cast throws.
     */
    private void setupCanvas(BRTCVideoView view) {
        if (view == null) {
            return;
        }
        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) view;
        BRTCTXCanvas trtcCanvas = new BRTCTXCanvas(canvas.getContext());
        trtcCanvas.setParentView(canvas.getView());
        canvas.setCanvas(trtcCanvas);
    }

    public void startLocalPreview(boolean frontCamera, BRTCVideoView view) {
        // Views that are not adapt canvases are logged and rejected before any state changes.
        if (!(view instanceof BRTCAdaptCanvas)) {
            LogUtil.e(TAG, "startLcoalPreview with wrong canvas type");
            return;
        }
        setupCanvas(view);
        // Marks the local stream as having video, creating the stream if needed, before the canvas
        // is attached.
        updateStreamState(roomConfig.userId, true, null, null, null);
        BRTCTXStream stream = uidToStream.get(roomConfig.userId);
        if (stream == null) {
            stream = new BRTCTXStream(roomConfig.userId, UUID.randomUUID().toString());
            uidToStream.put(roomConfig.userId, stream);
        }
        // A video mute already set on the stream is applied to the core before the preview starts.
        if (stream.getBRtcStream().isMuteVideo()) {
            trtcCore.muteLocalVideo(true);
        }
        BRTCAdaptCanvas txCanvas = (BRTCAdaptCanvas) view;
        stream.setCanvas((BRTCTXCanvas) txCanvas.getCanvas());

        // The core renders into the installed TX canvas, the same one stored on the stream.
        trtcCore.startLocalPreview(frontCamera, txCanvas.getCanvas());

        sendActionReport("videoEnable",
                         ActionReportDataProvider.getVideoEnableOptionsData(roomConfig.userId),
                         System.currentTimeMillis(),
                         System.currentTimeMillis(),
                         1);
    }

    public void stopLocalPreview() {
        LogUtil.i(TAG, "stopLocalPreview");
        // The stream drops its canvas and its video flag before the core stops the preview, and a
        // videoDisable report follows.
        BRTCTXStream stream = uidToStream.get(roomConfig.userId);
        if (stream != null) {
            stream.setCanvas(null);
        }
        updateStreamState(roomConfig.userId, false, null, null, null);
        trtcCore.stopLocalPreview();
        sendActionReport("videoDisable",
                         ActionReportDataProvider.getVideoDisableOptionsData(roomConfig.userId),
                         System.currentTimeMillis(),
                         System.currentTimeMillis(),
                         1);
    }

    /**
     * Also called by extraParamsChanged when the local_mirror field changes.
     */
    public void setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE localMirror) {
        trtcCore.setLocalViewMirror(localMirror);
    }

    public void setRemoteViewMirror(String uid, BRTCDef.BRTCVideoStreamType streamType,
                                    BRTCDef.BRTCVideoMirrorType mirrorType) {
        trtcCore.setRemoteViewMirror(uid, streamType, mirrorType);
    }

    /**
     * setupCanvas runs before the stream lookup, so the view gets a new canvas even when the user
     * is unknown and the method returns early.
     */
    public void startRemoteView(final String uid, int streamType, final BRTCVideoView view) {
        setupCanvas(view);
        BRTCTXStream stream = uidToStream.get(uid);
        if (stream == null) {
            LogUtil.e(TAG, "Want to start remote view but not found the stream with uid: " + uid);
            return;
        }
        BRTCAdaptCanvas txCanvas = (BRTCAdaptCanvas) view;
        stream.setCanvas((BRTCTXCanvas) txCanvas.getCanvas());

        trtcCore.startRemoteView(uid, streamType, txCanvas.getCanvas());
    }

    @Override
    public void updateRemoteView(final String uid, int streamType, BRTCVideoView view) {
        setupCanvas(view);
        BRTCTXStream stream = uidToStream.get(uid);
        if (stream == null) {
            LogUtil.e(TAG, "Want to update remote view but not found the stream with uid: " + uid);
            return;
        }
        BRTCAdaptCanvas txCanvas = (BRTCAdaptCanvas) view;
        stream.setCanvas((BRTCTXCanvas) txCanvas.getCanvas());
        // The requested stream type is selected on the core before the view is started with it.
        trtcCore.setRemoteVideoStreamType(uid, streamType);
        trtcCore.startRemoteView(uid, streamType, txCanvas.getCanvas());
    }

    public void stopRemoteView(final String uid, int streamType) {
        // The base class handles the view first; the core is asked to stop only when a stream is
        // mapped for the user.
        super.stopRemoteView(uid, streamType);
        LogUtil.d(TAG, "stopRemoteView, uid: " + uid + ", type: " + streamType);
        BRTCTXStream stream = uidToStream.get(uid);
        if (stream == null) {
            LogUtil.e(TAG, "Want to stop remote view but not found the stream with uid: " + uid);
            return;
        }
        stream.setCanvas(null);
        trtcCore.stopRemoteView(uid);
    }

    public void setLocalRenderMode(BRTCDef.BRTCVideoFillMode mode) {
        trtcCore.setLocalRenderMode(mode);
    }

    public void setRemoteRenderMode(String uid, BRTCDef.BRTCVideoFillMode mode) {
        trtcCore.setRemoteRenderMode(uid, mode);
    }

    @Override
    public void setLocalViewRotation(int rotation) {
        trtcCore.setLocalViewRotation(rotation);
    }

    @Override
    public void setRemoteViewRotation(String uid, int rotation) {
        trtcCore.setRemoteViewRotation(uid, rotation);
    }

    /**
     * Like muteLocalAudio, requires the local stream to be mapped first.
     */
    public void muteLocalVideo(boolean mute) {
        LogUtil.i(TAG, "muteLocalVideoStream: " + mute);
        BRTCStream stream = getStreamInfo(roomConfig.userId);
        muteLocalBRtcStreamAV(stream, false, mute);
        trtcCore.muteLocalVideo(mute);

        // Unmuting re-enables the small stream only if a small config is stored; muting disables
        // it but keeps smallVideoConfig for the next unmute.
        if (!mute && smallVideoConfig != null) {
            trtcCore.enableEncSmallVideoStream(true, smallVideoConfig);
        }else if(mute) {
            trtcCore.enableEncSmallVideoStream(false,null);
        }

        // Supplies a default config so the publish report has values; from then on muteLocalAudio
        // treats it as the current config.
        if(videoConfig == null){
            videoConfig = new BRTCSendVideoConfig();
        }

        // Mirrors muteLocalAudio: the first unmute of either media publishes, and localAudioMute
        // supplies the audio state in the report.
        if (!isPublished && !mute) {
            JsonObject optionsData = ActionReportDataProvider.getPublishOptionsData("camera",
                                                                                    roomConfig.userId,
                                                                                    !localAudioMute,
                                                                                    !mute,
                                                                                    !localAudioMute,
                                                                                    !mute,
                                                                                    videoConfig.resolution.width,
                                                                                    videoConfig.resolution.height,
                                                                                    videoConfig.frameRate,
                                                                                    videoConfig.bitrate,
                                                                                    videoConfig.codec.name(),
                                                                                    0,
                                                                                    "");
            sendActionReport("publish", optionsData, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            isPublished = true;
        }

        // 如果音视频都关闭，则停止播出
        if (isPublished && mute && localAudioMute) {
            // The sequence audio on, video on, audio off, video off sends publish at the first
            // step and unpublish only at the last.
            JsonObject unPubOptions = ActionReportDataProvider.getUnPubOptionsData(roomConfig.userId);
            sendActionReport("unpublish", unPubOptions, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            isPublished = false;
        }

        localVideoMute = mute;
    }

    /**
     * Unlike the audio version, the core is called before the duplicate check, so repeating a
     * request still reaches the core. A user with no audio entry counts as audio-muted.
     */
    public void muteRemoteVideoStream(String uid, int type, boolean mute) {
        LogUtil.i(TAG, "muteRemoteVideoStream, uid:" + uid + ", mute:" + mute);
        boolean muted = false;
        if (isVideoAllMute) {
            muted = true;
        } else {
            muted = mute;
        }
        // Stream state records the effective mute, which is forced true while all remote video is
        // muted.
        updateStreamState(uid, null, null, muted, null);
        trtcCore.muteRemoteVideoStream(uid, type, muted);
        boolean isMuteAudio = true;
        if (audioMutes.containsKey(uid)) {
            isMuteAudio = audioMutes.get(uid);
        }
        videoMutes.put(uid, mute);
        if (lastVideoMutes.containsKey(uid) && videoMutes.containsKey(uid) &&
                lastVideoMutes.get(uid).equals(videoMutes.get(uid))) {
            return;
        }

        JsonObject subscribeVideoOptions = ActionReportDataProvider.getSubscribeOptionsData(!isMuteAudio,
                                                                                            !mute,
                                                                                            uid);
        JsonObject unSubVideoOptions = ActionReportDataProvider.getUnSubOptionsData(uid);
        // Unsubscribe is sent only when audio is muted too; muting video while audio stays
        // subscribed sends nothing, but the value is still stored as last.
        if (mute && isMuteAudio) {
            sendActionReport("unsubscribe",
                             unSubVideoOptions,
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        } else if (!mute) {
            sendActionReport("subscribe",
                             subscribeVideoOptions,
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        }

        lastVideoMutes.put(uid, mute);
    }

    /**
     * Same pattern as muteAllRemoteAudio: every stream, local included, is marked, each remote
     * user gets a report, and videoMutes and lastVideoMutes are left untouched.
     */
    public void muteAllRemoteVideoStreams(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteVideoStreams: " + mute);
        isVideoAllMute = mute;
        trtcCore.muteAllRemoteVideoStreams(mute);

        for (BRTCTXStream stream : uidToStream.values()) {
            stream.getBRtcStream().setMuteVideo(mute);
            String uid = stream.getBRtcStream().getUserId();
            // 填充 options 值
            if (uid.equals(roomConfig.userId)) {
                continue;
            }

            // Subscribe options built here always mark audio as not subscribed.
            JsonObject optionsData = ActionReportDataProvider.getSubscribeOptionsData(false, !mute, uid);
            JsonObject unSubVideoOptions = ActionReportDataProvider.getUnSubOptionsData(uid);
            sendActionReport(mute ? "unsubscribe" : "subscribe",
                             mute ? unSubVideoOptions : optionsData,
                             System.currentTimeMillis(),
                             System.currentTimeMillis(),
                             1);
        }
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        LogUtil.i(TAG,
                  "enableEncSmallVideoStream, enable: " + enable + ", config: " +
                          (smallVideoConfig == null ? "null" : smallVideoConfig.toString()));
        // Disabling drops the stored config, and the core receives null along with it;
        // muteLocalVideo reads this field on unmute.
        this.smallVideoConfig = enable ? smallVideoConfig : null;
        return trtcCore.enableEncSmallVideoStream(enable, this.smallVideoConfig);
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        trtcCore.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
    }

    public int setRemoteVideoStreamType(String uid, int type) {
        return trtcCore.setRemoteVideoStreamType(uid, type);
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
        LogUtil.i(TAG, "setVideoEncoderMirror: " + mirror);
        // true maps to horizontal mirroring of the encoded image and false to none; the enc_mirror
        // extra param can set the other modes.
        trtcCore.setVideoEncoderMirror(
                mirror
                        ? InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL
                        : InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE);
    }

    public void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
        trtcCore.setVideoEncoderRotation(rotation);
    }

    @Override
    public void setVideoMuteImage(Bitmap bitmap, int fps) {
        trtcCore.setVideoMuteImage(bitmap, fps);
    }

    public void setNetworkQosParam(final BRTCDef.BRTCNetworkQosParam param) {
        trtcCore.setNetworkQosParam(param);
    }

    public void snapShotVideo(final String uid, BRTCDef.BRTCVideoStreamType type, final BRTCListener.BRTCSnapShotListener listener) {
        // Big is the default; small and sub map to their TRTC types, and any other type, null
        // included, stays big.
        int trtcStreamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (type == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall) {
            trtcStreamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;
        } else if (type == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
            trtcStreamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        }

        // A null user id snapshots the local stream
        boolean isLocal = uid == roomConfig.userId || (uid != null && uid.equals(roomConfig.userId));
        trtcCore.snapShotVideo(isLocal ? null : uid, trtcStreamType, bitmap -> {
            // The listener receives the caller's uid, not the null that is passed to the core for
            // the local user.
            listener.onSnapShotVideo(uid, bitmap);
        });
    }

    /**
     * The route's numeric value is passed to the core, and 0 is returned whatever the core does.
     */
    public int setAudioRoute(BRTCDef.BRTCAudioRoute route) {
        trtcCore.setAudioRoute(route.getValue());
        return 0;
    }

    /**
     * Returns the speakerphone route on every call, without asking the core.
     */
    public BRTCDef.BRTCAudioRoute getCurrentAudioRoute() {
        return BRTCDef.BRTCAudioRoute.BRTCAudioModeSpeakerphone;
    }

    public int setSystemVolumeType(BRTCDef.BRTCSystemVolumeType type) {
        trtcCore.setSystemVolumeType(type);
        return 0;
    }

    /**
     * Returns an empty array on every call.
     */
    public String[] getCameraNames() {
        return new String[0];
    }

    /**
     * Returns an immutable empty list for any camera id.
     */
    public List<BRTCDef.BRTCCameraCaptureFormat> getCameraSupportFormat(String cameraId) {
        return Collections.emptyList();
    }

    public void enableAudioVolumeEvaluation(int interval) {
        trtcCore.enableAudioVolumeEvaluation(interval);
    }

    public int getAudioCaptureVolume() {
        return trtcCore.getAudioCaptureVolume();
    }

    public void setAudioCaptureVolume(int volume) {
        trtcCore.setAudioCaptureVolume(volume);
    }

    public int getAudioPlayoutVolume() {
        return trtcCore.getAudioPlayoutVolume();
    }

    public void setAudioPlayoutVolume(int volume) {
        trtcCore.setAudioPlayoutVolume(volume);
    }

    public void setLogLevel(BRTCDef.BRTCLogLevel logLevel) {
        trtcCore.setLogLevel(logLevel);
    }

    public void setLogPath(String logPath) {
        trtcCore.setLogPath(logPath);
    }

    /**
     * 切换摄像头
     * 使用前置或者后置摄像头，相机默认开启前置
     *
     * @param frontCamera 是否使用前置
     * @return 0为成功
     */
    public int switchCamera(boolean frontCamera) {
        // The core only toggles the camera, so it is asked to switch only when the requested
        // facing differs from the current one; 0 is returned in both cases.
        if (frontCamera != isFrontCamera()) {
            trtcCore.switchCamera();
        }
        return 0;
    }

    /**
     * 判断当前是否是前置摄像头
     *
     * @return true是前置，false是后置
     */
    public boolean isFrontCamera() {
        return trtcCore.getDeviceManager().isFrontCamera();
    }

    /**
     * 查询摄像头缩放最大倍数
     *
     * @return 摄像头缩放最大倍数
     */
    public Float getCameraZoomMaxRatio() {
        return trtcCore.getDeviceManager().getCameraZoomMaxRatio();
    }

    /**
     * 设置摄像头缩放倍数，调整摄像头焦距
     *
     * @param ratio 要设置的最大缩放倍数
     * @return 0为成功
     */
    public int setCameraZoomRatio(float ratio) {
        return trtcCore.getDeviceManager().setCameraZoomRatio(ratio);
    }

    /**
     * 开启或关闭自动聚焦功能
     *
     * @param autoFocus 是否开启自动聚焦功能
     * @return 0为成功
     */
    public int enableCameraAutoFocus(boolean autoFocus) {
        return trtcCore.getDeviceManager().enableCameraAutoFocus(autoFocus);
    }

    /**
     * 查询是否开启了自动聚焦功能
     *
     * @return isAutoFocus 是否开启了自动聚焦功能
     */
    public boolean isAutoFocusEnabled() {
        return trtcCore.getDeviceManager().isAutoFocusEnabled();
    }

    /**
     * @param x x视频坐标区域（手机屏幕）
     * @param y y视频坐标区域（手机屏幕）
     * @return 0为成功
     */
    public int setCameraFocusPosition(int x, int y) {
        return trtcCore.getDeviceManager().setCameraFocusPosition(x, y);
    }

    @Override
    public void setForceOrientation(int orientation) {
        // Only logs a warning; the orientation is not applied.
        LogUtil.w(TAG, "setForceOrientation is not supported in TRTC SDK");
    }

    public boolean isCameraZoomSupported() {
        return trtcCore.isCameraZoomSupported();
    }

    public boolean isCameraTorchSupported() {
        return trtcCore.isCameraTorchSupported();
    }

    /**
     * 开启或关闭闪光灯
     *
     * @param enable 是否开启闪光灯
     * @return true为成功
     */
    public boolean enableCameraTorch(boolean enable) {
        return trtcCore.getDeviceManager().enableCameraTorch(enable);
    }

    /**
     * A failed capture start comes back through onError, which stops the capture on the core
     * again.
     */
    public void startScreenCapture(int streamType, BRTCVideoView view, BRTCSendVideoConfig videoConfig,
                                   BRTCScreenShareConfig shareConfig) {
        trtcCore.startScreenCapture(streamType, videoConfig, shareConfig);
    }

    public void stopScreenCapture() {
        trtcCore.stopScreenCapture();
    }

    public void pauseScreenCapture() {
        trtcCore.pauseScreenCapture();
    }

    public void resumeScreenCapture() {
        trtcCore.resumeScreenCapture();
    }

    /**
     * Returns -1 without registering anything once leaveRoom has cleared the core.
     */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, final BRTCListener.BRTCVideoFrameListener listener) {
        if (trtcCore != null) {
            return trtcCore.setLocalVideoProcessListener(pixelFormat, bufferType, listener);
        }
        return -1;
    }

    public boolean sendSEIMsg(final byte[] data, int repeatCount) {
        return trtcCore.sendSEIMsg(data, repeatCount);
    }

    public boolean sendCustomCmdMsg(int cmdId, final byte[] data, boolean reliable, boolean ordered) {

        // Command ids outside 1 to 10 and payloads over 1000 bytes are refused with false before
        // the rate check, so they never count toward the window; data must not be null.
        if (cmdId < 1 || cmdId > 10) {
            Log.w(TAG, "Not allowed to send custom message since command id is less than 1 or greater than 10");
            return false;
        }

        if (data.length > 1000) {
            Log.w(TAG, "Not allowed to send custom message since data length is greater than 1000");
            return false;
        }

        // At most 8000 bytes per one-second window
        long currMills = System.currentTimeMillis();
        // A window opens at the first send, or when more than 1000 ms have passed since the
        // current one opened, and its count restarts with this payload. Example: eight 1000-byte
        // sends within one second total 8000 and pass, while a ninth is refused and not counted.
        if (startMills == 0 || currMills > startMills + 1000) {
            startMills = currMills;
            dataSize = data.length;
        } else {
            if (dataSize + data.length > 8000) {
                return false;
            }
            dataSize += data.length;
        }

        // Bytes are counted before the core is called, so sends that the core then fails still use
        // up the window.
        return trtcCore.sendCustomCmdMsg(cmdId, data, reliable, ordered);
    }

    /**
     * 设置 GSensor 减少纵向推流画质模式： BRTC_GSENSOR_MODE_DISABLE   BRTC_GSENSOR_MODE_UIAUTOROTATION
     * BRTC_GSENSOR_MODE_UIFIXLAYOUT]
     */
    public void setGSensorMode(BRTCDef.BRTCGSensorMode mode) {
        if (trtcCore != null) {
            trtcCore.setGSensorMode(mode);
        }
    }

    /**
     * 添加视频水印
     *
     * @param streamType // 流类型，取值有：
     *                   //     低清晰度流：BRTCVideoStreamTypeSmall
     *                   //     高清晰度流：BRTCVideoStreamTypeBig
     *                   // 注意：如果流类型配置为低清晰度流，需提前设置开启模拟小流，否则水印不生效
     *                   // 如何开启模拟小流：
     * {@link #enableEncSmallVideoStream(boolean, BRTCSendVideoConfig)} }
     * @param x //  水印基于手机屏幕（竖向向上）的X轴坐标的归一化值：取值0到1；
     *          //  水印距离屏幕左侧的距离为：屏幕宽度 * x
     * @param y //  水印基于手机屏幕（竖向向上）的Y轴坐标的归一化值：取值0到1；
     *          //  水印距离屏幕顶部的距离为：屏幕高度 * y
     * @param width // 水印宽度基于屏幕（竖向向上）宽度的归一化值：取值0到1；
     *              // 水印图像的宽度为：屏幕宽度 * width
     */
    public void setWatermark(Bitmap streamWatermark, int streamType, float x, float y, float width, float height) {
        // Forwards the bitmap, stream type, position and width to the core; after leaveRoom
        // nothing happens.
        if (trtcCore != null) {
            LogUtil.d(TAG,
                      "setWatermark: " +
                              "streamType: " + streamType +
                              ", x: " + x +
                              ", y: " + y +
                              ", width: " + width);
            trtcCore.setWatermark(streamWatermark, streamType, x, y, width);
        }
    }

    /**
     * 设置外屏留采集模式下的自定义数据输入和输出的监听
     */
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
        // Registers nothing once leaveRoom has cleared the core.
        if (trtcCore != null) {
            trtcCore.setAudioFrameListener(listener);
        }
    }

    @Override
    public void extraParamsChanged(List<BRTCExtraParamsParser.ChangedFieldInfo> changeFields) {
        // Block and field names are compared ignoring case, and unknown blocks and fields are
        // skipped.
        for (BRTCExtraParamsParser.ChangedFieldInfo field : changeFields) {
            String blockName = field.blockName;
            String fieldName = field.fieldName;
            if (blockName.compareToIgnoreCase("brtc.app.config") == 0) {
                if (fieldName.compareToIgnoreCase("comments") == 0) {
                    comments = BRTCExtraParamsParser.getInstance().getComments();
                }
            } else if (blockName.compareToIgnoreCase("brtc.video.params") == 0) {
                if (fieldName.compareToIgnoreCase("local_mirror") == 0) {
                    int mirrorMode = BRTCExtraParamsParser.getInstance().getLocalMirrorMode();
                    // The mirror mode is clamped to the ordinals from NONE to HORIZONTAL_VERTICAL
                    // before values() is indexed, so -1 becomes NONE and an oversized value
                    // becomes HORIZONTAL_VERTICAL. This relies on those two constants bounding the
                    // enum's declaration order.
                    mirrorMode = Math.max(mirrorMode, InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE.ordinal());
                    mirrorMode = Math.min(mirrorMode,
                                          InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL.ordinal());
                    setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE.values()[mirrorMode]);
                }
                if (fieldName.compareToIgnoreCase("enc_mirror") == 0) {
                    if (trtcCore != null) {
                        int encMirrorMode = BRTCExtraParamsParser.getInstance().getEncodeMirrorMode();
                        InternalConstant.BRTC_VIDEO_MIRROR_MODE videoMirrorMode =
                                InternalConstant.BRTC_VIDEO_MIRROR_MODE.FRONT_HORIZONTAL_REAR_NONE;
                        // Values 1 to 3 pick HORIZONTAL, VERTICAL and HORIZONTAL_VERTICAL; 0 and
                        // any other value fall through to FRONT_HORIZONTAL_REAR_NONE.
                        switch (encMirrorMode) {
                            default:
                            case 0:
                                videoMirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.FRONT_HORIZONTAL_REAR_NONE;
                                break;
                            case 1:
                                videoMirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL;
                                break;
                            case 2:
                                videoMirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.VERTICAL;
                                break;
                            case 3:
                                videoMirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL;
                                break;
                        }
                        trtcCore.setVideoEncoderMirror(videoMirrorMode);
                    }
                }
            } else if (blockName.compareToIgnoreCase("api") == 0) {
                if (trtcCore != null) {
                    // Any changed field in the api block passes the whole extra params to the
                    // core's experimental API, once for each such field.
                    trtcCore.callExperimentalAPI(BRTCExtraParamsParser.getInstance().getExtraParams());
                }
            }
        }
    }

    /**
     * 设置美颜级别
     *
     * @param beautyLevel 美颜级别，取值范围0 - 1； 0表示关闭，1表示最大
     */
    public void setBeautyLevel(float beautyLevel) {
        if (trtcCore != null) {
            // The 0 to 1 input is scaled by 9 for the core, so 0.5 becomes 4.5; values outside 0
            // to 1 are not clamped.
            trtcCore.getBeautyManager().setBeautyLevel(beautyLevel * 9);
        }
    }

    /**
     * 设置美白级别
     *
     * @param whitenessLevel 美白级别，取值范围0 - 1； 0表示关闭，1表示最大
     */
    public void setWhitenessLevel(float whitenessLevel) {
        if (trtcCore != null) {
            // Scaled the same way as the beauty level, so 1 becomes 9.
            trtcCore.getBeautyManager().setWhitenessLevel(whitenessLevel * 9);
        }
    }

}
