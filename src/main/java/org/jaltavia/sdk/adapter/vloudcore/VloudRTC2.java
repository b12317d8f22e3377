/*
 * Adapts the public BRTC calls to the static BRTCCoreService native layer and brings the native
 * events back to the app. Public calls are translated into core enums and parameter builders.
 * Camera and screen capturers are linked to video renderers by passing their native source and
 * sink pointers to the core. Native callbacks are logged to the optional debug panel and re-posted
 * through postTask to listenerProxy, while per-stream statistics are collected on a dedicated
 * HandlerThread and published every two seconds. The expected order is init, then joinRoom;
 * onEnterRoom starts statistics reporting, and leaveRoom stops it and tears down capture,
 * rendering and the lifecycle observer. The camera preview and the screen share can replace each
 * other on the BIG stream, and flags that record what the API asked for let one be restored after
 * the other stops.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.baijiayun.CameraEnumerationAndroid;
import com.baijiayun.HardwareVideoEncoderFactory;
import com.baijiayun.Size;
import com.baijiayun.audio.AudioRoutingController;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.audio.WebRtcAudioUtils;
import com.baijiayun.utils.LogUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.R;
import org.jaltavia.sdk.BRTCAVError;
import org.jaltavia.sdk.BRTCAudioEffectManager;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCExtraParamsParser;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCAdapter;
import org.jaltavia.sdk.adapter.BRTCRoomConfig;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.ui.SdkDebugPanel;
import org.jaltavia.sdk.utils.BRTCUtility;
import org.jaltavia.sdk.utils.HandlerManager;
import org.jaltavia.sdk.vcap.BRTCCameraCaptureWrapper;
import org.jaltavia.sdk.vcap.BRTCScreenCaptureWrapper;
import org.jaltavia.sdk.vcap.BRTCVideoCapturerFactory;
import org.jaltavia.webrtc.sdk.BRTCCoreCallbackListener;
import org.jaltavia.webrtc.sdk.BRTCCoreRoomParams;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.BRTCUtils;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioMusicParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioQuality;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogLevel;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogModuleTag;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreMusicPlayObserver;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreNetworkQosParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreStatistics;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoEncParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRotation;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoStreamType;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVolumeInfo;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreWaterMarkSrcType;
import org.jaltavia.webrtc.sdk.util.CpuUtil;
import org.json.JSONObject;

public class VloudRTC2 extends BRTCAdapter{
    private final static String TAG = "BRTC-Impl";
    /**
     * Separate log tag for the full statistics snapshot that timerStatistics prints on each tick.
     */
    private final static String NATIVE_TAG_STATS_REPORT = "BRTC-stats";
    private final static String AUDIO_EVENT_SINK_TAG = "BRTC-AudioEvent";
    private final static String LOG_REPORT_TAG = "VloudRTC";
    /**
     * Derived flag: updateBeautyEnableState sets it true when either the beauty or the whiteness
     * level is above zero, and both levels are clamped to 0..1 before they are stored.
     */
    private boolean enableBeauty;
    private float beautyLevel;
    private float whitenessLevel;

    /**
     * Period of the statistics tick in milliseconds; timerStatistics schedules each tick against
     * an absolute timestamp, so processing time does not push later ticks back.
     */
    private final static int STATISTICS_DELAY = 2000;
    /**
     * Accumulator shared by updateStatistics, which appends samples, and timerStatistics, which
     * copies and empties it on each tick; every access holds statisticsLock.
     */
    private final BRTCStatistics externalStatistics;
    private final Object statisticsLock = new Object();
    /**
     * Planned time of the next statistics tick in wall-clock milliseconds, advanced by
     * STATISTICS_DELAY on every tick; zero means no tick has run since reporting was started.
     */
    private long statisticsProcessTimestamp;
    /**
     * One Runnable instance is kept so that removeCallbacks in timerStatistics can cancel a
     * pending tick before a new one is posted.
     */
    private final Runnable statisticsProcess = this::timerStatistics;
    /**
     * Created by startStatisticsReport and cleared by stopStatisticsReport; a null handler means
     * statistics reporting is off, and native samples are then dropped.
     */
    private HandlerThread statisticsThread;
    private Handler statisticsHandler;

    /**
     * Holds the renderers keyed by user id and render type; the local camera uses the local user
     * id with BIG, and the local screen share uses the local user id with SUB.
     */
    private BRTCVideoViewManager videoViewManager;
    private BRTCVideoCapturerFactory videoCapturerFactory;
    /**
     * Created lazily by createCameraCaptureWrapper and set to null again in leaveRoom; most camera
     * query methods return a fallback value while it is null.
     */
    private BRTCCameraCaptureWrapper cameraCapturerWrapper;
    private BRTCScreenCaptureWrapper screenCaptureWrapper;
    /**
     * Created in init; its listener applies encoder rotation from display orientation only while a
     * G-sensor mode is set. Preview start enables it, and both preview stop and screen share start
     * disable it.
     */
    private DisplayOrientationDetector orientationEventListener;
    /**
     * Added to the process lifecycle on the main thread in init and removed in leaveRoom.
     */
    private final MyLifecycleObserver lifecycleObserver = new MyLifecycleObserver();
    /**
     * While this is anything but DISABLE, setVideoEncoderRotation returns without effect and the
     * orientation listener drives encoder rotation instead.
     */
    private BRTCDef.BRTCGSensorMode gravitySensorMode = BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE;

    /**
     * True between a startLocalAudio call that passed the permission check and the next
     * stopLocalAudio; it drives the Auto volume type, the fake audio source toggle and the
     * implicit start in muteLocalAudio.
     */
    private boolean isStartLocalAudio;
    /**
     * Last quality passed to startLocalAudio, reused when muteLocalAudio(false) has to start local
     * audio itself.
     */
    private BRTCDef.BRTCAudioQuality audioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;
    /**
     * Last audio usage pushed to the core; setSystemVolumeType calls the core only when the
     * desired usage differs from this value.
     */
    private int configuredAudioAttribute = AudioAttributes.USAGE_MEDIA;
    /**
     * Remembered so that start and stop of local audio can re-evaluate the Auto type, which
     * depends on whether local audio is running.
     */
    private BRTCDef.BRTCSystemVolumeType configuredSystemVolumeType = BRTCDef.BRTCSystemVolumeType.BRTCSystemVolumeTypeAuto;

    /* 摄像头配置参数 */
    private BRTCSendVideoConfig cameraSendVideoConfig = new BRTCSendVideoConfig();
    /* 小流配置参数 */
    private BRTCSendVideoConfig smallSendVideoConfig = new BRTCSendVideoConfig(
            new BRTCSendVideoConfig.BRTCVideoResolution(320, 180),
            BRTCSendVideoConfig.FRAME_RATE.FRAME_RATE_FPS_15,
            100,
            BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO);
    /* 共享配置 */
    private BRTCSendVideoConfig screenSendVideoConfig = new BRTCSendVideoConfig();
    /**
     * Set by enableAudioVolumeEvaluation: the flag is true only for a positive interval, and the
     * interval is raised to at least 100 ms.
     */
    private boolean enableAudioVolume;
    private int audioVolumeIntervalMs;

    /**
     * Both values come from the camera_enum_type extra parameter; the enumerator is applied on the
     * next preview start, and only when the type is non-empty.
     */
    private String cameraEnumType;
    private boolean cameraToTexture = true;

    private String fieldTrials;
    /**
     * Free-form text from the brtc.app.config block, sent as custom info in joinRoom; it stays
     * null until that field is changed.
     */
    private String comments;

    // 摄像头异常自动恢复的最大重试次数与重试间隔
    private final static int CAMERA_EXCEPTION_RETRY_COUNT = 10;
    private final static int CAMERA_EXCEPTION_RETRY_TIME_INTERVAL = 2000;
    /**
     * Counts camera recovery attempts; each scheduled retry increments it, and the first captured
     * frame resets it to zero.
     */
    private int cameraExceptionRecoveryRetryCount;
    /**
     * Forwarded to the view manager in the constructor and again whenever the
     * debug_view_back_color parameter changes.
     */
    private boolean enableVideoBkColored;
    /**
     * When true, enableEncSmallVideoStream rewrites the small stream resolution to match the
     * aspect ratio of the camera resolution.
     */
    private boolean autoSetSmallStreamRatio;
    /**
     * Last enable flag passed to the core for the small stream; setVideoEncoderParam re-applies it
     * together with the stored small config.
     */
    private boolean enableSmallStream;
    /**
     * Created on the first setAudioFrameListener call and kept afterwards; leaveRoom detaches only
     * its inner app listener.
     */
    private BRTCAudioFrameListener brtcAudioFrameListener;
    /**
     * Added as a frame processor to the camera wrapper when that wrapper is created;
     * setLocalVideoProcessListener only swaps the app listener inside it.
     */
    private final BRTCVideoFrameListener brtcVideoFrameListener = new BRTCVideoFrameListener();

    // 共享的流类型，支持取值 BIG(默认，替换) 或者 SUB (单独的流)
    private BRTCCoreVideoStreamType screenStreamType = BRTCCoreVideoStreamType.BIG;

    // The facing last asked for; a start without one (a SurfaceView) opens the front camera first.
    private boolean isFrontCamera = true;
    /**
     * Last views given to a preview start, held weakly; they are used to restart the camera
     * preview after a screen share stops, and a view that has been collected yields null.
     */
    private WeakReference<BRTCVideoView> localPreviewVideoView;
    private WeakReference<SurfaceView> localPreviewSurfaceView;

    /**
     * An empty string means no preferred camera; the String overload of startLocalPreview compares
     * the new id with this one, ignoring case, to decide whether a switch is also needed.
     */
    private String preferredCameraId = "";

    /* 记录 API 层是否请求了摄像头采集 / 屏幕共享，
     * 用于 REPLACE 模式下两者互相切换后恢复本地预览
     */

    private boolean apiCallStartCameraCapture;
    /**
     * The two flags change only in the public start and stop methods; the internal variants leave
     * them untouched so that the replaced source can be restored later.
     */
    private boolean apiCallStartScreenCapture;

    // SDK调试面板
    private SdkDebugPanel sdkDebugPanel;

    /**
     * Does nothing until the debug panel has been created through the debug_debugging_information
     * extra parameter.
     */
    private void addLogToDebugPanel(BRTCDef.BRTCLogLevel level, String logStr) {
        if (sdkDebugPanel != null) {
            sdkDebugPanel.addLog(level, logStr);
        }
    }

    /**
     * Registered with the core in the constructor. Most events log to the debug panel on the
     * calling thread and then forward to listenerProxy through postTask; onExitRoom goes through
     * the main-thread handler instead.
     */
    private BRTCCoreCallbackListener brtcCoreCallbackListener = new BRTCCoreCallbackListener() {
        private static final String NATIVE_CB_TAG = "BRTC-native-CB";

        @Override
        public void onError(int errCode, String errMsg) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelError, "Native 层回调错误，错误码：" + errCode + "，错误描述：" + errMsg);
            reportError(errCode, errMsg, false);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg) {
            LogUtil.i(NATIVE_CB_TAG, "onWarning: " + warningCode + ", " + warningMsg);
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelWarn, "Native 层回调警告，警告码：" + warningCode + "，警告描述：" + warningMsg);
        }

        @Override
        public void onEnterRoom(int result) {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onEnterRoom: " + result);
                // Encoder capability info is reported only when the utility returns a non-empty
                // string.
                String encoderJson = BRTCUtility.getAvcMediaCodecInfo();
                if (!encoderJson.isEmpty()) {
                    BRTCUtils.reportAndLogout2(TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_VDM,"logMediaCodecInfo: " + encoderJson);
                }
                listenerProxy.onEnterRoom(result);
                startStatisticsReport();
            });
        }

        @Override
        public void onSyncRoom() {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onSyncRoom 事件");
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onSyncRoom");
                // roomConfig.roomId is read when the task runs, not when the callback arrives.
                listenerProxy.onRoomSynced(roomConfig.roomId);
            });
        }

        @Override
        public void onExitRoom(int result) {
            HandlerManager.instance().runTaskOnMainThread(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onExitRoom: " + result);
                listenerProxy.onExitRoom(result);
            });
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onSwitchRole 事件");
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onSwitchRole: " + errCode + ", " + errMsg);
                listenerProxy.onSwitchRole(errCode, errMsg);
            });
        }

        @Override
        public void onQueryUser(String[] discardUsers, String[] onlineUsers) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onQueryUser 事件");
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onQueryUser: " + discardUsers + ", " + onlineUsers);
                listenerProxy.onQueryUser(roomConfig.roomId, discardUsers, onlineUsers);
            });
        }

        @Override
        public void onRecvCustomCmdMsg(String userID, int cmdID, int seq, String message) {
            Log.v(NATIVE_CB_TAG, "onRecvCustomCmdMsg: " + userID + ", " + cmdID + ", " + seq + ", " + message);
            postTask(() -> listenerProxy.onRecvCustomCmdMsg(userID, cmdID, seq, message.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void onMissCustomCmdMsg(String userID, int cmdID, int errCode, int missed) {
            Log.v(NATIVE_CB_TAG, "onMissCustomCmdMsg: " + userID + ", " + cmdID + ", " + errCode + ", " + missed);
            postTask(() -> listenerProxy.onMissCustomCmdMsg(userID, cmdID, errCode, missed));
        }

        @Override
        public void onRecvSEIMsg(String userId, String data) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onRecvSEIMsg 事件");
            Log.v(TAG, "onRecvSEIMsg: " + userId + ", [" + data + "]");
            if (TextUtils.isEmpty(data)) {
                return;
            }
            postTask(() -> listenerProxy.onRecvSEIMsg(userId, data.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onRemoteUserEnterRoom 事件，用户ID：" + userId);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onRemoteUserEnterRoom: " + userId);
                listenerProxy.onRemoteUserEnterRoom(userId);
                if (sdkDebugPanel != null) {
                    sdkDebugPanel.addRemoteUserCardItem(userId);
                }
            });
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onRemoteUserLeaveRoom 事件，用户ID：" + userId + "，离开原因：" + reason);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onRemoteUserLeaveRoom: " + userId + ", " + reason);
                listenerProxy.onRemoteUserLeaveRoom(userId, reason);
                if (sdkDebugPanel != null) {
                    sdkDebugPanel.removeRemoteUserCardItem(userId);
                }
            });
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onUserVideoAvailable 事件，用户ID：" + userId + "，是否可用：" + available);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onUserVideoAvailable: " + userId + ", " + available);
                listenerProxy.onUserVideoAvailable(userId, available);
            });
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onUserSubStreamAvailable 事件，用户ID：" + userId + "，是否可用：" + available);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onUserSubStreamAvailable: " + userId + ", " + available);
                listenerProxy.onUserSubStreamAvailable(userId, available);
            });
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onUserAudioAvailable 事件，用户ID：" + userId + "，是否可用：" + available);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onUserAudioAvailable: " + userId + ", " + available);
                listenerProxy.onUserAudioAvailable(userId, available);
            });
        }

        @Override
        public void onLocalVideoFallback(boolean fallback) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onLocalVideoFallback 事件，回退还是恢复：" + fallback);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onLocalVideoFallback: " + fallback);
                listenerProxy.onLocalVideoFallback(fallback);
            });
        }

        @Override
        public void onRemoteVideoFallback(String userId, boolean fallback) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onRemoteVideoFallback 事件，用户ID：" + userId + "，回退还是恢复：" + fallback);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onRemoteVideoFallback: " + userId + ", " + fallback);
                listenerProxy.onRemoteVideoFallback(userId, fallback);
            });
        }

        @Override
        public void onControlStreamFailed(String userId, BRTCCoreVideoStreamType streamType, int controlType, boolean discard) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelError, "Native 层回调 onControlStreamFailed 事件，用户ID：" + userId +
                    ", 流类型：" + streamType +
                    ", 控制类型：" + controlType +
                    ", 是否静音：" + discard);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onControlStreamFailed: " + userId + ", " + streamType + ", " + controlType + ", " + discard);
                listenerProxy.onControlStreamFailed(userId, streamType.getNativeIndex(), controlType, discard);
            });
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onFirstAudioFrame 事件，用户ID：" + userId);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onFirstAudioFrame: " + userId);
                listenerProxy.onFirstAudioFrame(userId);
            });
        }

        @Override
        public void onFirstVideoFrameDecoded(String userId, int width, int height, int elapsed) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onFirstVideoFrameDeocded 事件，用户ID：" + userId + "，视频分辨率：" + width + "x" + height + "，耗时：" + elapsed);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onFirstVideoFrameDeocded: " + userId + ", " + width + "x" + height + ", " + elapsed + "ms");
                listenerProxy.onFirstVideoFrameDecoded(userId, width, height, elapsed);
            });
        }

        @Override
        public void onSendFirstLocalVideoFrame(BRTCCoreVideoStreamType streamType) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onSendFirstLocalVideoFrame 事件，流类型：" + streamType);
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onSendFirstLocalVideoFrame: " + streamType);
                listenerProxy.onSendFirstLocalVideoFrame(streamType.getNativeIndex());
            });
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onSendFirstLocalAudioFrame 事件");
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onSendFirstLocalAudioFrame");
                listenerProxy.onSendFirstLocalAudioFrame();
            });
        }

        @Override
        public void onUserVideoSizeChanged(String userId, BRTCCoreVideoStreamType streamType, int width, int height) {
            LogUtil.d(NATIVE_CB_TAG, "onUserVideoSizeChanged: " + userId + ", " + streamType + ", " + width + ", " + height);
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "Native 层回调 onUserVideoSizeChanged 事件，用户ID：" + userId + "，流类型：" + streamType + "，新宽高：" + width + "x" + height);
        }

        // Converts one native report into the public statistics types: per-stream local and remote
        // entries are appended to the accumulator, while the scalar network fields are
        // overwritten. With two native reports between ticks, each carrying one local stream, the
        // next tick publishes two local entries but only the rtt and loss values of the second
        // report.
        private void updateStatistics(BRTCCoreStatistics coreStatistics) {
            for (int i = 0; i < coreStatistics.localStatistics.length; i++) {
                BRTCStatistics.BRTCLocalStatistics localStatistics = new BRTCStatistics.BRTCLocalStatistics();
                localStatistics.audioBitrate = coreStatistics.localStatistics[i].audioBitrate;
                localStatistics.videoBitrate = coreStatistics.localStatistics[i].videoBitrate;
                localStatistics.audioSampleRate = coreStatistics.localStatistics[i].audioSampleRate;
                localStatistics.frameRate = coreStatistics.localStatistics[i].frameRate;
                localStatistics.width = coreStatistics.localStatistics[i].width;
                localStatistics.height = coreStatistics.localStatistics[i].height;
                localStatistics.streamType = coreStatistics.localStatistics[i].streamType.getNativeIndex();
                synchronized (statisticsLock) {
                    externalStatistics.localArray.add(localStatistics);
                }
            }
            for (int i = 0; i < coreStatistics.remoteStatistics.length; i++) {
                BRTCStatistics.BRTCRemoteStatistics remoteStatistics = new BRTCStatistics.BRTCRemoteStatistics();
                remoteStatistics.userId = coreStatistics.remoteStatistics[i].userId;
                remoteStatistics.finalLoss = coreStatistics.remoteStatistics[i].finalLoss;
                remoteStatistics.audioBitrate = coreStatistics.remoteStatistics[i].audioBitrate;
                remoteStatistics.videoBitrate = coreStatistics.remoteStatistics[i].videoBitrate;
                remoteStatistics.audioSampleRate = coreStatistics.remoteStatistics[i].audioSampleRate;
                remoteStatistics.frameRate = coreStatistics.remoteStatistics[i].frameRate;
                remoteStatistics.width = coreStatistics.remoteStatistics[i].width;
                remoteStatistics.height = coreStatistics.remoteStatistics[i].height;
                remoteStatistics.jitterBufferDelay = coreStatistics.remoteStatistics[i].jitterBufferDelay;
                remoteStatistics.streamType = coreStatistics.remoteStatistics[i].streamType.getNativeIndex();
                synchronized (statisticsLock) {
                    externalStatistics.remoteArray.add(remoteStatistics);
                }
            }
            // Scalar values keep only the latest report, unlike the per-stream arrays, which
            // collect every sample since the last tick.
            synchronized (statisticsLock) {
                externalStatistics.sendBytes = coreStatistics.sendBytes;
                externalStatistics.receiveBytes = coreStatistics.recvBytes;
                externalStatistics.rtt = coreStatistics.rtt;
                externalStatistics.upLoss = coreStatistics.upLoss;
                externalStatistics.downLoss = coreStatistics.downLoss;
            }
        }

        @Override
        public void onStatistics(BRTCCoreStatistics statistics) {
            Log.v(NATIVE_CB_TAG, "BRTCCoreStatistics: " + statistics);
            // Native statistics that arrive before onEnterRoom has started the reporter, or after
            // leaveRoom has stopped it, are dropped here because there is no handler to post to.
            // The field is read once, as the task thread may null it meanwhile.
            Handler handler = statisticsHandler;
            if (handler != null) {
                // updateStatistics runs on the statistics thread, which also runs timerStatistics,
                // so a sample is either drained by the current tick or kept for the next one.
                handler.post(() -> updateStatistics(statistics));
            }
        }

        @Override
        public void onConnectionLost() {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onConnectionLost");
                listenerProxy.onConnectionLost();
            });
        }

        @Override
        public void onTryToReconnect() {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onTryToReconnect");
                listenerProxy.onTryToReconnect();
            });
        }

        @Override
        public void onConnectionRecovery() {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onConnectionRecovery");
                listenerProxy.onConnectionRecovery();
            });
        }

        @Override
        public void onUserVoiceVolume(BRTCCoreVolumeInfo[] userVolumes, int userVolumesCount, int totalVolume) {
            Log.v(NATIVE_CB_TAG, "onUserVoiceVolume: " + userVolumesCount + ", " + totalVolume);
            postTask(() -> {
                ArrayList<BRTCDef.BRTCVolumeInfo> volumeInfos = new ArrayList<>();
                for (int i = 0; i < userVolumes.length; i++) {
                    BRTCDef.BRTCVolumeInfo info = new BRTCDef.BRTCVolumeInfo(userVolumes[i].getUserId(), userVolumes[i].getVolume());
                    volumeInfos.add(info);
                }
                listenerProxy.onUserVoiceVolume(volumeInfos, totalVolume);
            });
        }

        @Override
        public void onScreenCaptureStarted() {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onScreenCaptureStarted");
                listenerProxy.onScreenCaptureStarted();
            });
        }

        @Override
        public void onScreenCapturePaused(int reason) {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onScreenCapturePaused: " + reason);
                listenerProxy.onScreenCapturePaused();
            });
        }

        @Override
        public void onScreenCaptureResumed(int reason) {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onScreenCaptureResumed: " + reason);
                listenerProxy.onScreenCaptureResumed();
            });
        }

        @Override
        public void onScreenCaptureStoped(int reason) {
            postTask(() -> {
                LogUtil.i(NATIVE_CB_TAG, "onScreenCaptureStoped: " + reason);
                listenerProxy.onScreenCaptureStoped(reason);
            });
        }
    };

    /**
     * Camera error, disconnect and freeze each report a platform error right away and schedule a
     * delayed restart; the first captured frame resets the retry counter.
     */
    private BRTCCameraCaptureWrapper.CameraCapturerEventListener cameraCapturerEventListener
            = new BRTCCameraCaptureWrapper.CameraCapturerEventListener() {
        // Restarts capture with the current cameraSendVideoConfig, so a restart also picks up
        // encoder parameters set since the camera was opened.
        private void resetPreview() {

            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelWarn, "重启摄像头采集");
            if (cameraCapturerWrapper != null) {
                cameraCapturerWrapper.stopCapture();
                cameraCapturerWrapper.startCapture(cameraSendVideoConfig.resolution.width, cameraSendVideoConfig.resolution.height, cameraSendVideoConfig.frameRate);
            }
        }

        // Each call schedules its own retry after CAMERA_EXCEPTION_RETRY_TIME_INTERVAL. The
        // counter is checked when the retry runs: with the count at 9 the camera restarts and the
        // count becomes 10, and any later retry reports the max-retries error instead. Only a
        // captured frame resets the count, so ten restarts without a frame use up the budget.
        private void recoveryCamera() {
            postDelayedTask(() -> {
                if (cameraExceptionRecoveryRetryCount < CAMERA_EXCEPTION_RETRY_COUNT) {
                    cameraExceptionRecoveryRetryCount++;
                    resetPreview();
                } else {
                    reportPlatformError(BRTCAVError.BRTC_ERR_CAMERA_EXCEPTION_RECOVERY_MAX_RETRIES, "Camera exception recovery max retries");
                }
            }, CAMERA_EXCEPTION_RETRY_TIME_INTERVAL);
        }

        @Override
        public void onCameraError(String error) {
            LogUtil.e(TAG, "Camera error: " + error);
            recoveryCamera();
            reportPlatformError(BRTCAVError.BRTC_ERR_CAMERA_START_FAIL, error);
        }

        @Override
        public void onCameraDisconnected() {
            LogUtil.w(TAG, "Camera disconnected");
            recoveryCamera();
            reportPlatformError(BRTCAVError.BRTC_ERR_CAMERA_DISCONNECTED, "Camera disconnected");
        }

        @Override
        public void onCameraClosed() {
            LogUtil.i(TAG, "Camera closed");
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            LogUtil.w(TAG, "Camera frozen:" + errorDescription);
            recoveryCamera();
            reportPlatformError(BRTCAVError.BRTC_ERR_CAMERA_FROZEN, errorDescription);
        }

        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
        }

        @Override
        public void onCameraSwitchError(String errorDescription) {
            LogUtil.e(TAG, "Camera switch error: " + errorDescription);
            reportPlatformError(-1316, errorDescription);
        }

        @Override
        public void onFirstFrameAvailable() {
            LogUtil.i(TAG, "The first frame captured from camera device");
            cameraExceptionRecoveryRetryCount = 0;
        }

        @Override
        public void onCameraOpening(String cameraName) {
            LogUtil.i(TAG, "camera: " + cameraName + " is opening");
        }

        @Override
        public void onCameraOpened(String cameraName) {
            LogUtil.i(TAG, "camera: " + cameraName + " is opened");
            listenerProxy.onCameraDidReady();
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "摄像头成功开启");
        }
    };

    /**
     * One native observer serves every music id and dispatches by id to the app observer in a
     * concurrent map. The lookup runs inside the posted task, so the observer registered when the
     * task runs is the one that is called, and ids without an observer are ignored.
     */
    private class InternalMusicPlayObserver implements BRTCCoreMusicPlayObserver {
        private final Map<Integer, BRTCAudioEffectManager.BRTCMusicPlayObserver> musicPlayObservers = new ConcurrentHashMap<>();

        /**
         * put replaces any observer already registered for the same id.
         */
        public void addMusicPlayObserver(int id, BRTCAudioEffectManager.BRTCMusicPlayObserver observer) {
            musicPlayObservers.put(id, observer);
        }

        @Override
        public void onStart(int id, int errCode) {
            postTask(() -> {
                BRTCAudioEffectManager.BRTCMusicPlayObserver observer = musicPlayObservers.get(id);
                if (observer != null) {
                    observer.onStart(id, errCode);
                }
            });
        }

        @Override
        public void onPlayProgress(int id, long curTS, long duration) {
            postTask(() -> {
                BRTCAudioEffectManager.BRTCMusicPlayObserver observer = musicPlayObservers.get(id);
                if (observer != null) {
                    observer.onPlayProgress(id, curTS, duration);
                }
            });
        }

        @Override
        public void onComplete(int id, int errCode) {
            postTask(() -> {
                BRTCAudioEffectManager.BRTCMusicPlayObserver observer = musicPlayObservers.get(id);
                if (observer != null) {
                    observer.onComplete(id, errCode);
                }
            });
        }
    }

    /**
     * This single instance is passed to the core for every music id in setMusicObserver.
     */
    private final InternalMusicPlayObserver internalMusicPlayObserver = new InternalMusicPlayObserver();

    // A denied permission or a projection the system ends reaches the app as an error; the latter also ends the share.
    private final BRTCScreenCaptureWrapper.ScreenCapturerEventListener screenCapturerEventListener = new BRTCScreenCaptureWrapper.ScreenCapturerEventListener() {
        @Override
        public void onScreenCaptureError(BRTCScreenCaptureWrapper.ScreenShareErrorCode errorCode, String description) {
            // Every screen capture error code becomes BRTC_ERR_SCREEN_CAPTURE_START_FAIL; only the
            // description text is passed through.
            reportPlatformError(BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_START_FAIL, description);
        }

        @Override
        public void onScreenCaptureStarted() {
        }

        @Override
        public void onScreenCaptureStoped(BRTCScreenCaptureWrapper.ScreenStopReason reason) {
            // Only a stop by the system is handled; the share is then ended through the public
            // stopScreenCapture, which clears apiCallStartScreenCapture and may restore the camera
            // preview in REPLACE mode.
            if (reason == BRTCScreenCaptureWrapper.ScreenStopReason.STOP_BY_SYSTEM) {
                reportPlatformError(BRTCAVError.BRTC_ERR_SCREEN_CAPTURE_STOPPED, "Screen capture stopped by the system");
                postTask(VloudRTC2.this::stopScreenCapture);
            }
        }
    };

    /**
     * Turns a display rotation into degrees that depend on the camera facing, then indexes the
     * core rotation enum by degrees / 90; for example 270 degrees selects index 3. The conversion
     * must return 0, 90, 180 or 270 for the index to stay in range.
     */
    private void checkEncRotation(BRTCDef.BRTCVideoRotation rotation) {
        int degrees = BRTCUtility.convertBRTCVideoRotationToInt(context, isFrontCamera(), rotation);
        BRTCCoreService.setVideoEncoderRotation(BRTCCoreVideoRotation.values()[degrees / 90]);
    }

    /**
     * Each tick copies and empties the accumulator under the lock, adds the app CPU usage,
     * publishes the snapshot to listenerProxy and the debug panel, and posts the next tick.
     */
    private void timerStatistics() {
        if (statisticsHandler == null) {
            return;
        }
        // The first tick is called directly from startStatisticsReport; removing any pending post
        // here keeps a single chain of ticks.
        statisticsHandler.removeCallbacks(statisticsProcess);
        BRTCStatistics statistics = new BRTCStatistics();
        synchronized (statisticsLock) {
            // CPU usage is sampled fresh on each tick rather than taken from the native report.
            statistics.appCpu = CpuUtil.getAppCpuUsage();
            statistics.rtt = externalStatistics.rtt;
            statistics.upLoss = externalStatistics.upLoss;
            statistics.downLoss = externalStatistics.downLoss;
            statistics.sendBytes = externalStatistics.sendBytes;
            statistics.receiveBytes = externalStatistics.receiveBytes;
            // Copying and then clearing means each per-stream sample is published exactly once.
            statistics.localArray.addAll(externalStatistics.localArray);
            statistics.remoteArray.addAll(externalStatistics.remoteArray);
            externalStatistics.remoteArray.clear();
            externalStatistics.localArray.clear();
        }
        Log.v(NATIVE_TAG_STATS_REPORT, statistics.toString());
        // listenerProxy.onStatistics is called on the statistics thread, not through postTask.
        listenerProxy.onStatistics(statistics);

        if (sdkDebugPanel != null) {
            sdkDebugPanel.updateStatistics(statistics);
        }

        // Zero means no tick has run since startStatisticsReport, so the schedule starts from the
        // current time.
        if (statisticsProcessTimestamp == 0) {
            statisticsProcessTimestamp = System.currentTimeMillis();
        }
        // Example: a first tick at 1000 ms sets the timestamp to 1000, posts the next tick about
        // 2000 ms later and moves the timestamp to 3000. A tick that runs at 3010 then posts with
        // a delay of 5000 - 3010 = 1990 ms. If a tick is more than one period late, the delay is
        // clamped to 0 and ticks run back to back until they catch up.
        long delay = statisticsProcessTimestamp + STATISTICS_DELAY - System.currentTimeMillis();
        statisticsHandler.postDelayed(statisticsProcess, delay > 0 ? delay : 0);
        statisticsProcessTimestamp += STATISTICS_DELAY;
    }

    /**
     * Always restarts from scratch: the old thread is stopped, the timestamp is reset and a new
     * HandlerThread is created. The first tick runs synchronously on the calling thread, and later
     * ticks run on the new thread.
     */
    private void startStatisticsReport() {
        stopStatisticsReport();
        statisticsProcessTimestamp = 0;
        statisticsThread = new HandlerThread("VloudStatisticsThread");
        statisticsThread.start();
        statisticsHandler = new Handler(statisticsThread.getLooper());
        timerStatistics();
    }

    /**
     * quitSafely lets messages that are already due finish but drops delayed ticks. The join waits
     * at most four seconds, and the fields are then cleared, so onStatistics stops posting
     * samples.
     */
    private void stopStatisticsReport() {
        if (statisticsThread != null) {
            statisticsThread.quitSafely();
            try {
                statisticsThread.join(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                statisticsThread.interrupt();
            }
            statisticsThread = null;
            statisticsHandler = null;
        }
    }

    @Override
    public void extraParamsChanged(List<BRTCExtraParamsParser.ChangedFieldInfo> changedFieldInfoList) {
        for (BRTCExtraParamsParser.ChangedFieldInfo info : changedFieldInfoList) {
            String blockName = info.blockName;
            String fieldName = info.fieldName;
            if (blockName.compareToIgnoreCase("brtc.global.config") == 0) {
                if (fieldName.compareToIgnoreCase("native_log") == 0) {
                    // Native logging is set up only when the flag turns on; turning it off changes
                    // nothing here.
                    if (BRTCExtraParamsParser.getInstance().isEnableNativeLog()) {
                        BRTCCoreService.setLogLevel(BRTCExtraParamsParser.getInstance().getNativeLogLevel());
                        BRTCCoreService.setLogCallback(brtcCoreLogCallback);
                    }
                }
                if (fieldName.compareToIgnoreCase("hw_dec_limit") == 0) {
                    List<BRTCExtraParamsParser.HardwareDecoderLimitInfo> infoList = BRTCExtraParamsParser.getInstance().getHardwareDecoderLimitInfoList();
                    // Every entry is added again on each change of this field, including entries
                    // added before.
                    for (BRTCExtraParamsParser.HardwareDecoderLimitInfo limitInfo: infoList) {
                        BRTCCoreService.addVideoDecoderLimitInfo(limitInfo.codecName, limitInfo.maxInstanceCount);
                    }
                }
                if (fieldName.compareToIgnoreCase("debug_view_back_color") == 0) {
                    enableVideoBkColored = BRTCExtraParamsParser.getInstance().isUseCustomBkColorForVideoView();
                    if (videoViewManager != null) {
                        videoViewManager.setEnableVideoBkColored(enableVideoBkColored);
                    }
                }
                if (fieldName.compareToIgnoreCase("debug_debugging_information") == 0) {
                    // The panel is created on first use and kept; later changes only show or hide
                    // it and refresh the local user id from roomConfig.
                    if (sdkDebugPanel == null) {
                        sdkDebugPanel = new SdkDebugPanel(context);
                    }
                    sdkDebugPanel.showDebugPanel(BRTCExtraParamsParser.getInstance().isShowDebugPanel(), BRTCExtraParamsParser.getInstance().isShowDebugPanelwithLandscape());
                    sdkDebugPanel.setLocalUserId(roomConfig.userId);
                }
            } else if (blockName.compareToIgnoreCase("brtc.app.config") == 0) {
                if (fieldName.compareToIgnoreCase("comments") == 0) {
                    comments = BRTCExtraParamsParser.getInstance().getComments();
                }
            } else if (blockName.compareToIgnoreCase("brtc.audio.config") == 0) {
                if (fieldName.compareToIgnoreCase("builtInaec") == 0) {
                    BRTCCoreService.setAcousticEchoCanceler(BRTCExtraParamsParser.getInstance().isEnableBuiltInAec());
                }
                if (fieldName.compareToIgnoreCase("builtInns") == 0) {
                    BRTCCoreService.setNoiseSuppressor(BRTCExtraParamsParser.getInstance().isEnableBuiltInNs());
                }
                if (fieldName.compareToIgnoreCase("builtInagc") == 0) {
                    BRTCCoreService.setAutomaticGainControl(BRTCExtraParamsParser.getInstance().isEnableBuiltInAgc());
                }
                if (fieldName.compareToIgnoreCase("android_builtinaec_whitelist") == 0) {
                    List<String> aecList = BRTCExtraParamsParser.getInstance().getForceBuiltInAecList();
                    for (String forceAskAecDeviceName : aecList) {
                        // Manufacturer and model are joined with no separator, so with
                        // manufacturer "Abc" and model "Z1" an entry must read "abcz1" in any
                        // letter case; the first match forces AEC on and stops the search.
                        if (forceAskAecDeviceName.compareToIgnoreCase(Build.MANUFACTURER + Build.MODEL) == 0) {
                            BRTCCoreService.setAcousticEchoCanceler(true);
                            break;
                        }
                    }
                }
                if (fieldName.compareToIgnoreCase("android_audio_source_whitelist") == 0) {
                    List<String> audioSourcelList = BRTCExtraParamsParser.getInstance().getSpecialAudioSourcelList();
                    for (String model : audioSourcelList) {
                        // This list is matched against the model alone, without the manufacturer.
                        if (model.compareToIgnoreCase(Build.MODEL) == 0) {
                            BRTCCoreService.setToggleAudioSource(true);
                            break;
                        }
                    }
                }
                if (fieldName.compareToIgnoreCase("android_audio_agc2_blacklist") == 0) {
                    List<String> modelList = BRTCExtraParamsParser.getInstance().getAudioAgc2BlackList();
                    for (String model : modelList) {
                        // On the first matching model the core receives
                        // {"brtc.audio.config":{"voice_detection_enable":false,"agc2_adaptive_digital_init_gain_db":<value>}}
                        // through the experimental API.
                        if (model.compareToIgnoreCase(Build.MODEL) == 0) {
                            // 机型黑名单处理逻辑
                            JsonObject jsonObject = new JsonObject();
                            JsonObject jsonItem = new JsonObject();
                            jsonItem.addProperty("voice_detection_enable", false);
                            jsonItem.addProperty("agc2_adaptive_digital_init_gain_db", BRTCExtraParamsParser.getInstance().getAgc2AdaptiveDigitalInitGainDb());
                            jsonObject.add("brtc.audio.config", jsonItem);
                            BRTCCoreService.callExperimentalAPI(jsonObject.toString());
                            break;
                        }
                    }
                }
                if (fieldName.compareToIgnoreCase("sdk_default_microphone_volume") == 0) {
                    BRTCCoreService.setMicrophoneVolume(BRTCExtraParamsParser.getInstance().getDefaultMicVolume());
                }
                if (fieldName.compareToIgnoreCase("sdk_default_speaker_volume") == 0) {
                    int volume = BRTCExtraParamsParser.getInstance().getDefaultSpeakerVolume();
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // The default speaker volume is applied to the system stream through
                    // AudioManager, not through the core.
                    WebRtcAudioUtils.adjustSpeakerVolume(audioManager, volume);
                }
                if (fieldName.compareToIgnoreCase("precreate_audiorecord") == 0) {
                    BRTCCoreService.enablePreCreateAudioRecord(BRTCExtraParamsParser.getInstance().isEnablePrecreateAudioRecord());
                }
                if (fieldName.compareToIgnoreCase("use_legacy_audio_track") == 0) {
                    BRTCCoreService.useLegacyAudioTrack(BRTCExtraParamsParser.getInstance().isUseLegacyAudioTrack());
                }
            } else if (blockName.compareToIgnoreCase("brtc.video.params") == 0) {
                if (fieldName.compareToIgnoreCase("local_mirror") == 0) {
                    int index = BRTCExtraParamsParser.getInstance().getLocalMirrorMode();
                    // The value is clamped to the ordinal range of the mirror mode enum before
                    // indexing, so -1 selects NONE and a value above the last ordinal selects
                    // HORIZONTAL_VERTICAL.
                    index = Math.max(index, InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE.ordinal());
                    index = Math.min(index, InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL.ordinal());
                    setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE.values()[index]);
                }
                if (fieldName.compareToIgnoreCase("enc_mirror") == 0) {
                    // Clamped to 0..3, where 0 means no change, 1 mirror, 2 mirror plus 180
                    // degrees and 3 only 180 degrees; for example 7 behaves like 3. The rotation
                    // goes through setVideoEncoderRotation, so it is ignored while a G-sensor mode
                    // is active.
                    int index = BRTCExtraParamsParser.getInstance().getEncodeMirrorMode();
                    index = Math.max(0, index);
                    index = Math.min(3, index);
                    boolean mirror = false;
                    BRTCDef.BRTCVideoRotation rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
                    switch (index) {
                        case 1:
                            mirror = true;
                            break;
                        case 2:
                            mirror = true;
                            rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
                            break;
                        case 3:
                            rotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180;
                            break;
                    }
                    setVideoEncoderMirror(mirror);
                    setVideoEncoderRotation(rotation);
                }
                if (fieldName.compareToIgnoreCase("codec_name") == 0) {
                    // The codec name is only logged here; nothing is applied to the encoder by
                    // this branch.
                    LogUtil.i(TAG, "Set video codec to " + BRTCExtraParamsParser.getInstance().getVideoCodecNameCode() + " by experimental call");
                }
                if (fieldName.compareToIgnoreCase("auto_set_smallstream_ratio") == 0) {
                    autoSetSmallStreamRatio = BRTCExtraParamsParser.getInstance().isAutoSetSmallStreamRatio();
                }
                if (fieldName.compareToIgnoreCase("android_hardware_encode_blacklist") == 0) {
                    List<String> blackList = BRTCExtraParamsParser.getInstance().getVideoHardwareEncoderBlackList();
                    // The models are appended to the static H264_HW_EXCEPTION_MODELS collection of
                    // the encoder factory class, so they affect the whole process and are added
                    // again on every change.
                    HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.addAll(blackList);
                }
                if (fieldName.compareToIgnoreCase("camera_enum_type") == 0) {
                    cameraEnumType = BRTCExtraParamsParser.getInstance().getCameraType();
                    // Only stored; startLocalPreviewInternal applies them on the next preview
                    // start when the type is non-empty.
                    cameraToTexture = BRTCExtraParamsParser.getInstance().isCameraToTexture();
                }
                if (fieldName.compareToIgnoreCase("video_hw_decoder_limit") == 0) {
                    Size videoSize = BRTCExtraParamsParser.getInstance().getVideoHardwareDecoderSizeLimit();
                    BRTCCoreService.setVideoDecoderWHLimit(videoSize.width, videoSize.height);
                }
            } else if (blockName.compareToIgnoreCase("brtc.field.trials") == 0) {
                // Any change in this block re-adds every entry of the parser map, not just the
                // changed field; key and value are joined with nothing between them, so key "K/"
                // and value "V/" become "K/V/".
                BRTCExtraParamsParser parser = BRTCExtraParamsParser.getInstance();
                Map<String, String> configMap = parser.getFieldTrialsMap();
                for (Map.Entry<String, String> entry : configMap.entrySet()) {
                    LogUtil.i(TAG, "Add field trial: " + entry.getKey() + ", value: " + entry.getValue());
                    BRTCCoreService.addFieldTrials(entry.getKey() + entry.getValue());
                }
            }
        }
    }

    private VloudRTC2(Context context, BRTCRoomConfig params) {
        // The constructor is private; instances come from createVloudRTC.
        super(context, params);
        externalStatistics = new BRTCStatistics();
        BRTCCoreService.setBRTCCoreCallbackListener(brtcCoreCallbackListener);
        videoCapturerFactory = new BRTCVideoCapturerFactory(context);
        videoViewManager = new BRTCVideoViewManager();
        // Field initializers have run at this point, so this passes the default false; the
        // debug_view_back_color parameter can change it later.
        videoViewManager.setEnableVideoBkColored(enableVideoBkColored);
    }

    public static VloudRTC2 createVloudRTC(Context context, BRTCRoomConfig params) {
        return new VloudRTC2(context, params);
    }

    @Override
    public boolean init() {
        super.init();
        orientationEventListener = new DisplayOrientationDetector(context);
        // The listener is always set but acts only while a G-sensor mode is active, so
        // setGSensorMode takes effect on the next orientation event.
        orientationEventListener.setListener(orientation -> {
            if (gravitySensorMode != BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
                checkEncRotation(orientation);
            }
        });
        extractAudioRawDataToFile(context, R.raw.gvalue2, "Gvalue2.pcm");
        initAudioEventSink();
        // Lifecycle observers must be added on the main thread, so the registration is posted
        // there.
        HandlerManager.instance().runTaskOnMainThread(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver));
        return true;
    }

    @Override
    public void joinRoom() {
        BRTCCoreRoomParams brtcCoreRoomParams = new BRTCCoreRoomParams.Builder()
                .withRoomId(roomConfig.roomId)
                .withAppId(roomConfig.appId)
                .withUserId(roomConfig.userId)
                .withRoleType(roomConfig.role == BRTCDef.BRTCRoleType.BRTCRoleAnchor ?
                        BRTCCoreRoomParams.BRTCCoreRoleType.ANCHOR :
                        BRTCCoreRoomParams.BRTCCoreRoleType.AUDIENCE)
                .withCustomInfo(comments)
                .withFieldTrial(BRTCCoreService.getAllFieldTrails())
                .build();
        BRTCCoreService.joinRoom(brtcCoreRoomParams);
    }

    @Override
    public void leaveRoom() {
        runTaskUntilFinished(() -> {
            LogUtil.i(TAG, "leaveRoom");
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "离开房间");
            if (sdkDebugPanel != null) {
                sdkDebugPanel.showDebugPanel(false, false);
            }
            if (brtcAudioFrameListener != null) {
                brtcAudioFrameListener.setListener(null);
            }

            stopStatisticsReport();

            BRTCCoreService.stopAllRemoteView();
            // stopLocalPreview clears apiCallStartCameraCapture before stopScreenCapture runs, so
            // ending a REPLACE-mode share here does not restart the camera preview.
            stopLocalPreview();
            stopScreenCapture();
            stopLocalAudio();
            BRTCCoreService.exitRoom();

            if (videoCapturerFactory != null) {
                videoCapturerFactory.destroy();
            }
            if (videoViewManager != null) {
                videoViewManager.dispose();
            }
            if (orientationEventListener != null) {
                orientationEventListener.setListener(null); // 停止方向监听
                orientationEventListener = null;
            }
            // Pairs with the registration in init, so the process lifecycle lets this adapter go.
            HandlerManager.instance().runTaskOnMainThread(() -> ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver));
            // The wrappers are dropped so that a later preview or share start creates new ones.
            cameraCapturerWrapper = null;
            screenCaptureWrapper = null;
            super.leaveRoom();
        });
    }

    @Override
    public void switchRole(BRTCDef.BRTCRoleType roleType) {
        BRTCCoreService.switchRole(roleType == BRTCDef.BRTCRoleType.BRTCRoleAnchor ?
                BRTCCoreRoomParams.BRTCCoreRoleType.ANCHOR :
                BRTCCoreRoomParams.BRTCCoreRoleType.AUDIENCE);
    }

    @Override
    public void startLocalAudio(BRTCDef.BRTCAudioQuality quality) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "开启本地音频，选取的音频质量：" + quality);
        LogUtil.i(TAG, "startLocalAudio with quality :" + quality);
        // check permission
        if (!BRTCUtils.hasMicPhonePermission(context)) {
            reportPlatformError(BRTCAVError.BRTC_ERR_MIC_NOT_AUTHORIZED, "No microphone permission");
            return;
        }
        audioQuality = quality;
        BRTCCoreService.startLocalAudio(BRTCCoreAudioQuality.values()[quality.ordinal()]);
        // The previous value is needed because the fake audio source is enabled only on the change
        // from stopped to started.
        boolean preStartLocalAudioEnabled = isStartLocalAudio;
        isStartLocalAudio = true;

        // 重新设置音频属性，保证符合场景
        if (configuredSystemVolumeType == BRTCDef.BRTCSystemVolumeType.BRTCSystemVolumeTypeAuto) {
            setSystemVolumeType(configuredSystemVolumeType);
        }

        // 首次开启本地音频时启用 fake audio source 播放
        if (!preStartLocalAudioEnabled) {
            BRTCCoreService.enableFakeAudioSourcePlay(true);
        }
    }

    @Override
    public void stopLocalAudio() {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "停止本地音频");
        LogUtil.i(TAG, "stopLocalAudio");
        BRTCCoreService.stopLocalAudio();
        boolean preStartLocalAudioEnabled = isStartLocalAudio;
        isStartLocalAudio = false;
        if (configuredSystemVolumeType == BRTCDef.BRTCSystemVolumeType.BRTCSystemVolumeTypeAuto) {
            setSystemVolumeType(configuredSystemVolumeType);
        }

        if (preStartLocalAudioEnabled) {
            BRTCCoreService.enableFakeAudioSourcePlay(false);
        }
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_LOCAL,"mute local audio: " + mute);
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "改变本地音频 mute 状态: " + mute);
        if (!mute) {
            if (!isStartLocalAudio) {
                LogUtil.w(TAG, "Execute muteLocalAudio(false) before startLocalAudio, call startLocalAudio automatically with quality: " + audioQuality);
                startLocalAudio(audioQuality);
            }
        }
        BRTCCoreService.muteLocalAudio(mute);
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_LOCAL,"mute local video: " + mute);
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "改变本地视频 mute 状态: " + mute);
        BRTCCoreService.muteLocalVideo(BRTCCoreVideoStreamType.BIG, mute);
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_REMOTE,"mute remote(" + userId + ") audio: " + mute);
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "改变远端用户 " + userId + " 的音频 mute 状态: "+ mute);
        BRTCCoreService.muteRemoteAudio(userId, mute);
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_REMOTE,"mute all remote audio: " + mute);
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "改变所有远端用户音频 mute 状态: " + mute);
        BRTCCoreService.muteAllRemoteAudio(mute);
    }

    @Override
    public void setRemoteAudioVolume(String userId, int volume) {
        BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_REMOTE,"set remote(" + userId + ") audio volume: " + volume);
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置远端用户 " + userId + " 的音量： " + volume);
        BRTCCoreService.setRemoteAudioVolume(userId, volume);
    }

    @Override
    public void setVideoEncoderParam(BRTCSendVideoConfig config) {
        if (cameraSendVideoConfig.configEquals(config)) {
            Log.d(TAG, "setVideoEncoderParam: config is same, ignore");
            return;
        }

        LogUtil.i(TAG, "setVideoEncoderParam: " + config.toString());
        cameraSendVideoConfig = config;
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置视频编码参数: " + config.toString());
        if (cameraCapturerWrapper != null) {
            cameraCapturerWrapper.stopCapture();
            cameraCapturerWrapper.startCapture(config.resolution.width, config.resolution.height, config.frameRate);
        }

        BRTCCoreService.setVideoEncoderParam(new BRTCCoreVideoEncParam.Builder()
                .codecType(config.codec == BRTCSendVideoConfig.VideoCodec.H264 ? BRTCCoreVideoEncParam.BRTCCoreCodecType.H264 : BRTCCoreVideoEncParam.BRTCCoreCodecType.VP8)
                .videoWidth(config.resolution.width).videoHeight(config.resolution.height).videoFps(config.frameRate).videoBitrate(config.bitrate)
                .build());

        // Re-applying the small stream lets the auto ratio follow the new camera resolution.
        enableEncSmallVideoStream(enableSmallStream, smallSendVideoConfig);
    }

    @Override
    public void switchMultipleCamera(String cameraId) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "切换摄像头，摄像头 ID：" + cameraId);
        LogUtil.i(TAG, "switchMultipleCamera: cameraId: " + cameraId);
        preferredCameraId = cameraId; // 先设置 cameraId
        postTask(() -> {
            if (cameraCapturerWrapper != null) {
                cameraCapturerWrapper.setPreferredCameraId(cameraId);
                cameraCapturerWrapper.switchCameraWithId(cameraId);
            }
        });
    }

    @Override
    public void startLocalPreview(String cameraId, BRTCVideoView videoView) {
        LogUtil.i(TAG, "startLocalPreview with preferred camera id: " + cameraId);
        boolean notSameCamera = preferredCameraId.compareToIgnoreCase(cameraId) != 0;
        preferredCameraId = cameraId;
        apiCallStartCameraCapture = true;
        startLocalPreviewInternal(videoView, null);
        if (notSameCamera) {
            switchMultipleCamera(cameraId);
        }
    }

    @Override
    public void startLocalPreview(SurfaceView surfaceView) {
        preferredCameraId = "";
        apiCallStartCameraCapture = true;
        startLocalPreviewInternal(null, surfaceView);
    }

    @Override
    public void startLocalPreview(boolean frontCamera, BRTCVideoView videoView) {
        preferredCameraId = "";
        isFrontCamera = frontCamera;
        apiCallStartCameraCapture = true;
        startLocalPreviewInternal(videoView, null);
    }

    /**
     * Creates the camera wrapper once and attaches the event listener and the frame processor to
     * it; it returns false only when the factory cannot create a capturer, and the factory error
     * is then reported to the app.
     */
    private boolean createCameraCaptureWrapper() {
        // 创建摄像头采集
        if (cameraCapturerWrapper == null) {
            cameraCapturerWrapper = (BRTCCameraCaptureWrapper) videoCapturerFactory.createVideoCapturer(
                    BRTCVideoCapturerFactory.VideoCaptureType.CAMERA,
                    new BRTCVideoCapturerFactory.ErrorCallback() {
                        @Override
                        public void onError(String errorMsg) {
                            reportPlatformError(BRTCAVError.BRTC_ERR_FAILED_TO_CREATE_VIDEO_CAPTURER, errorMsg);
                        }
                    });
            if (cameraCapturerWrapper == null) {
                LogUtil.e(TAG, "Failed to create CameraCapturerWrapper");
                return false;
            }
            cameraCapturerWrapper.setCameraCapturerEventListener(cameraCapturerEventListener);
            cameraCapturerWrapper.getVideoProcessor().addProcessor(brtcVideoFrameListener);
        }

        return true;
    }

    /**
     * Starts the local camera preview: it stops a REPLACE-mode share, prepares the wrapper, binds
     * a BIG renderer for the local user, starts capture and rendering and finally links the native
     * source to the renderer sink. Either view may be null; with both null an existing local BIG
     * renderer is reused.
     */
    private void startLocalPreviewInternal(BRTCVideoView videoView, SurfaceView surfaceView) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "开启本地预览，是否前置：" + isFrontCamera);
        if (videoCapturerFactory == null) {
            LogUtil.e(TAG, "startLocalPreview: videoCapturerFactory is null");
            return;
        }

        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }

        // In REPLACE mode the screen share and the camera both feed the BIG stream, so an active
        // share is stopped through the internal method, which keeps apiCallStartScreenCapture for
        // the record.
        if (screenCaptureWrapper != null && screenCaptureWrapper.isCaptureStarted() && screenCaptureWrapper.isEnabled() && screenStreamType == BRTCCoreVideoStreamType.BIG) {
            LogUtil.i(TAG, "Stop screen capture before starting local preview on REPLACE mode");
            stopScreenCaptureInternal();
        }

        if (!createCameraCaptureWrapper()) {
            return;
        }
        // A missing camera permission is reported, but the preview start still goes on.
        if (!BRTCUtils.hasCameraPermission(context)) {
            reportPlatformError(BRTCAVError.BRTC_ERR_CAMERA_NOT_AUTHORIZED, "No camera permission");
        }
        if (cameraEnumType != null && !cameraEnumType.isEmpty()) {
            cameraCapturerWrapper.setCameraEnumerator(cameraEnumType, cameraToTexture);
        }
        cameraCapturerWrapper.setPreferredCameraId(preferredCameraId);
        // The weak references are replaced only by non-null views, so a restart without views
        // keeps the views remembered before.
        if (videoView != null) {
            localPreviewVideoView = new WeakReference<>(videoView);
        }
        if (surfaceView != null) {
            localPreviewSurfaceView = new WeakReference<>(surfaceView);
        }

        // 添加渲染
        if (videoView != null) {
            videoViewManager.addVideoRendererWithBrtcVideoView(videoView, roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        } else if (surfaceView != null) {
            videoViewManager.addVideoRendererWithSurfaceView(surfaceView, roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        }
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        if (brtcVideoRenderer == null) {
            LogUtil.e(TAG, "startLocalPreview: brtcVideoRenderer is null");
            return;
        }
        // 统计渲染帧率
        if (deviceMetrics != null) {
            brtcVideoRenderer.setRenderStatsListener(deviceMetrics.getRenderStatsListener());
        }

        // 渲染首帧事件上报
        brtcVideoRenderer.setFirstRenderListener(new FirstRenderListener(new RenderCallback() {
            @Override
            public void onFrameSize(int width, int height, BRTCAdaptCanvas canvas) {
                postTask(() -> {
                    listenerProxy.onFirstVideoFrame(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG.ordinal(), width, height);
                });
            }
        }, (BRTCAdaptCanvas) videoView));

        // 开启本地预览
        cameraCapturerWrapper.setCameraFacing(isFrontCamera ? BRTCCameraCaptureWrapper.CameraFacing.FRONT : BRTCCameraCaptureWrapper.CameraFacing.BACK);
        cameraCapturerWrapper.startCapture(cameraSendVideoConfig.resolution.width, cameraSendVideoConfig.resolution.height, cameraSendVideoConfig.frameRate);
        LogUtil.d(TAG, "startLocalPreview: " + "VideoSource = " + cameraCapturerWrapper.getNativeVideoSourcePointer() + ", VideoSink = " + brtcVideoRenderer.getNativeSinkPointer());
        brtcVideoRenderer.startRender();
        // The native layer connects the capturer source to the renderer sink by their pointers;
        // capture and rendering are both started before this link is made.
        BRTCCoreService.startLocalPreview(cameraCapturerWrapper.getNativeVideoSourcePointer(), brtcVideoRenderer.getNativeSinkPointer());
    }

    /**
     * Stops capture and the local BIG renderer and removes it, but leaves
     * apiCallStartCameraCapture set, so a REPLACE-mode share can restore the preview when it ends.
     */
    private void stopLocalPreviewInternal() {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "停止本地预览");
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (cameraCapturerWrapper != null) {
            cameraCapturerWrapper.stopCapture();
        }
        if (localPreviewVideoView != null && localPreviewVideoView.get() != null) {
            localPreviewVideoView.get().stopRender();
        }
        BRTCCoreService.stopLocalPreview();
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        if (brtcVideoRenderer != null) {
            brtcVideoRenderer.stopRender();
        }
        videoViewManager.removeVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        if (apiCallStartScreenCapture && screenStreamType == BRTCCoreVideoStreamType.BIG) {
        }
    }

    @Override
    public void stopLocalPreview() {
        apiCallStartCameraCapture = false;
        stopLocalPreviewInternal();
    }

    @Override
    public void addLocalPreview(BRTCVideoView videoView) {
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        if (brtcVideoRenderer != null) {
            int count = brtcVideoRenderer.addVideoView(videoView);
            LogUtil.i(TAG, "After addLocalPreview, current view count: " + count);
        } else {
            LogUtil.w(TAG, "Not found BRTCVideoRenderer, do you forget to call startLocalPreview?");
        }
    }

    @Override
    public void removeLocalPreview(BRTCVideoView videoView) {
        videoView.stopRender();
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        if (brtcVideoRenderer != null) {
            int count = brtcVideoRenderer.removeVideoView(videoView);
            LogUtil.i(TAG, "After removeLocalPreview, current view count: " + count);
        }
    }

    @Override
    public void setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorType) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置本地视频镜像模式：" + mirrorType);
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.BIG, null);
        if (brtcVideoRenderer != null) {
            brtcVideoRenderer.setMirrorMode(mirrorType, isFrontCamera() ? InternalConstant.FRONT_CAMERA_FLAG : 0);
        }
    }

    @Override
    public void setRemoteViewMirror(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirrorType) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置远端用户的视频镜像模式，用户ID：" + userId + "，流类型：" + streamType + "，镜像模式：" + mirrorType);
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
        if (brtcVideoRenderer != null) {
            InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE;
            if (mirrorType == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable) {
                mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL;
            }
            brtcVideoRenderer.setMirrorMode(mirrorMode, 0);
        }
    }

    /**
     * Big and small streams share the BIG render slot, so one user has at most one renderer for
     * the two; only the sub stream gets its own SUB slot.
     */
    private BRTCVideoViewManager.VideoRenderType convertBRTCVideoStreamTypeToRenderType(BRTCDef.BRTCVideoStreamType streamType) {
        switch (streamType) {
            case BRTCVideoStreamTypeBig:
            case BRTCVideoStreamTypeSmall:
            default:
                return BRTCVideoViewManager.VideoRenderType.BIG;
            case BRTCVideoStreamTypeSub:
                return BRTCVideoViewManager.VideoRenderType.SUB;
        }
    }

    private BRTCVideoViewManager.VideoRenderType convertBRTCVideoStreamTypeToRenderType(int streamType) {
        return convertBRTCVideoStreamTypeToRenderType(BRTCDef.BRTCVideoStreamType.fromInt(streamType));
    }

    @Override
    public void startRemoteView(String userId, int streamType, SurfaceView videoView) {
        startRemoteViewInternal(userId, streamType, null, videoView);
    }

    @Override
    public void startRemoteView(String userId, int streamType, BRTCVideoView videoView) {
        startRemoteViewInternal(userId, streamType, videoView, null);
    }

    /**
     * Binds a renderer for the user under the mapped render type, then starts rendering and hands
     * its sink to the core. The core still gets the original stream type, so a small stream is
     * requested as small although it renders into the BIG slot.
     */
    private void startRemoteViewInternal(String userId, int streamType, BRTCVideoView videoView, SurfaceView surfaceView) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "请求显示远端用户的视频，用户ID：" + userId + "，流类型：" + streamType);
        BRTCVideoViewManager.VideoRenderType videoType = convertBRTCVideoStreamTypeToRenderType(streamType);
        if (videoView != null) {
            videoViewManager.addVideoRendererWithBrtcVideoView(videoView, userId, videoType, null);
        } else if (surfaceView != null) {
            videoViewManager.addVideoRendererWithSurfaceView(surfaceView, userId, videoType, null);
        }
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, videoType, null);
        if (brtcVideoRenderer == null) {
            LogUtil.e(TAG, "startRemoteView: Failed to get BRTCVideoRenderer with streamType(" + streamType + ")");
            return;
        }
        // 统计远端用户渲染帧率
        if (deviceMetrics != null) {
            brtcVideoRenderer.setRenderStatsListener(deviceMetrics.getRenderStatsListener());
        }

        // 渲染首帧事件上报
        brtcVideoRenderer.setFirstRenderListener(new FirstRenderListener(new RenderCallback() {
            @Override
            public void onFrameSize(int width, int height, BRTCAdaptCanvas canvas) {
                postTask(() -> {
                    // The first-frame event reports the caller's stream type, not the render slot
                    // it was mapped to.
                    listenerProxy.onFirstVideoFrame(userId, streamType, width, height);
                });
            }
        }, (BRTCAdaptCanvas) videoView));

        brtcVideoRenderer.startRender();
        Log.d(TAG, "startRemoteView: " + userId + ", VideoSink = " + brtcVideoRenderer.getNativeSinkPointer());
        BRTCCoreService.startRemoteView(userId, BRTCCoreVideoStreamType.getTypeByIndex(streamType), brtcVideoRenderer.getNativeSinkPointer());
    }

    @Override
    public void updateRemoteView(String userId, int streamType, BRTCVideoView canvas) {
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
        if (brtcVideoRenderer != null) {
            brtcVideoRenderer.updateVideoView(canvas);

            brtcVideoRenderer.setFirstRenderListener(new FirstRenderListener(new RenderCallback() {
                @Override
                public void onFrameSize(int width, int height, BRTCAdaptCanvas canvas) {
                    postTask(() -> {
                        listenerProxy.onFirstVideoFrame(userId, streamType, width, height);
                    });
                }
            }, (BRTCAdaptCanvas) canvas));
        }
    }

    @Override
    public void stopRemoteView(String userId, int streamType) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "停止显示远端用户的视频，用户ID：" + userId + "，流类型：" + streamType);
        super.stopRemoteView(userId, streamType);
        BRTCCoreService.stopRemoteView(userId, BRTCCoreVideoStreamType.getTypeByIndex(streamType));
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
        if (brtcVideoRenderer != null) {
            brtcVideoRenderer.stopRender();
        }
        videoViewManager.removeVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
    }

    @Override
    public void addRemoteView(String userId, int streamType, BRTCVideoView outParentView) {
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
        if (brtcVideoRenderer != null) {
            int count = brtcVideoRenderer.addVideoView(outParentView);
            LogUtil.i(TAG, "After addRemoteView, current view count for " + userId + ": " + count);
        } else {
            LogUtil.w(TAG, "Not found BRTCVideoRenderer, do you forget to call startRemoteView?");
        }
    }

    @Override
    public void removeRemoteView(String userId, int streamType, BRTCVideoView videoView) {
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
        if (brtcVideoRenderer != null) {
            int count = brtcVideoRenderer.removeVideoView(videoView);
            LogUtil.i(TAG, "After removeRemoteView, current view count for " + userId + ": " + count);
        }
    }

    @Override
    public void setLocalRenderMode(BRTCDef.BRTCVideoFillMode mode) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置本地用户视频渲染模式: " + mode);
        for (BRTCVideoViewManager.VideoRenderType renderType : BRTCVideoViewManager.VideoRenderType.values()) {
            BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, renderType, null);
            if (brtcVideoRenderer != null) {
                brtcVideoRenderer.setRenderMode(mode);
            }
        }
    }

    @Override
    public void setRemoteRenderMode(String userId, BRTCDef.BRTCVideoFillMode mode) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置远程用户视频渲染模式: " + mode);
        for (BRTCVideoViewManager.VideoRenderType renderType : BRTCVideoViewManager.VideoRenderType.values()) {
            BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, renderType, null);
            if (brtcVideoRenderer != null) {
                brtcVideoRenderer.setRenderMode(mode);
            }
        }
    }

    @Override
    public void setLocalViewRotation(int degreesClockwise) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置本地视图显示角度: " + degreesClockwise);
        for (BRTCVideoViewManager.VideoRenderType renderType : BRTCVideoViewManager.VideoRenderType.values()) {
            BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, renderType, null);
            if (brtcVideoRenderer != null) {
                brtcVideoRenderer.setRenderRotation(degreesClockwise);
            }
        }
    }

    @Override
    public void setRemoteViewRotation(String userId, int degreesClockwise) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置远程视图显示角度: " + degreesClockwise);
        for (BRTCVideoViewManager.VideoRenderType renderType : BRTCVideoViewManager.VideoRenderType.values()) {
            BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, renderType, null);
            if (brtcVideoRenderer != null) {
                brtcVideoRenderer.setRenderRotation(degreesClockwise);
            }
        }
    }

    @Override
    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "改变远程视频流 mute 状态: " + userId + ", streamType: " + streamType + ", mute: " + mute);
        LogUtil.i(TAG, "muteRemoteVideoStream(" + userId + ", " + streamType + "): " + mute);
        BRTCCoreService.muteRemoteVideo(userId, BRTCCoreVideoStreamType.getTypeByIndex(streamType), mute);
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        LogUtil.i(TAG, "muteAllRemoteVideoStreams: " + mute);
        BRTCCoreService.muteAllRemoteVideo(mute);
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        if (smallVideoConfig == null) {
            return -1;
        }

        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "改变小流编码状态，是否启用小流：" + enable + "，小流编码参数：" + smallVideoConfig);

        LogUtil.i(TAG, "enableEncSmallVideoStream: " + enable + ", " + smallVideoConfig);

        smallSendVideoConfig = smallVideoConfig;
        if (autoSetSmallStreamRatio) {
            // The small size is matched against the current camera resolution; the log line prints
            // the old and new sizes.
            Size estimateSize = BRTCUtility.matchSizeRatio(new Size(cameraSendVideoConfig.resolution.width, cameraSendVideoConfig.resolution.height), new Size(smallSendVideoConfig.resolution.width, smallSendVideoConfig.resolution.height));
            LogUtil.i(TAG, "Update small video resolution from " + smallVideoConfig.resolution + " to " + estimateSize);
            smallSendVideoConfig.resolution.width = estimateSize.width;
            smallSendVideoConfig.resolution.height = estimateSize.height;
        }

        BRTCCoreVideoEncParam videoEncParam = new BRTCCoreVideoEncParam.Builder()
                .videoWidth(smallSendVideoConfig.resolution.width)
                .videoHeight(smallSendVideoConfig.resolution.height)
                .videoBitrate(smallSendVideoConfig.bitrate)
                .videoFps(smallSendVideoConfig.frameRate)
                .codecType(BRTCCoreVideoEncParam.BRTCCoreCodecType.fromIndex(smallSendVideoConfig.codec.ordinal()))
                .build();
        BRTCCoreService.enableSmallVideoStream(enable, videoEncParam);
        enableSmallStream = enable;
        return 0;
    }

    @Override
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        LogUtil.i(TAG, "setDefaultStreamRecvMode: " + autoRecvAudio + ", " + autoRecvVideo);
        BRTCCoreService.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置默认流接收模式，是否自动接收音频：" + autoRecvAudio + "，是否自动接收视频：" + autoRecvVideo);
    }

    @Override
    public int setRemoteVideoStreamType(String userId, int streamType) {
        LogUtil.i(TAG, "setRemoteVideoStreamType: " + userId + ", " + streamType);
        BRTCCoreService.setRemoteVideoStreamType(userId, BRTCCoreVideoStreamType.getTypeByIndex(streamType));
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置远端用户视频流类型，用户ID：" + userId + "，流类型：" + streamType);
        return 0;
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置是否进行编码镜像: " + mirror);
        BRTCCoreService.setVideoEncoderMirror(mirror);
    }

    @Override
    public void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置编码旋转角度: " + rotation);
        // While a G-sensor mode is active, explicit encoder rotation is ignored and the
        // orientation listener set up in init drives rotation instead.
        if (gravitySensorMode != BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            return;
        }
        // Maps by ordinal, so the public and core rotation enums must list the same angles in the
        // same order.
        BRTCCoreService.setVideoEncoderRotation(BRTCCoreVideoRotation.values()[rotation.ordinal()]);
    }

    @Override
    public void setVideoMuteImage(Bitmap bitmap, int fps) {
        if (bitmap != null) {
            ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buf);
            BRTCCoreService.setVideoMuteImage(buf.array(), bitmap.getWidth(), bitmap.getHeight(), fps);
        }
    }

    @Override
    public void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam param) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置网络优化参数: " + param.toString());
        BRTCCoreNetworkQosParam.BRTCCoreVideoQosPreference coreVideoQosPreference = param.getPreference() == BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth ? BRTCCoreNetworkQosParam.BRTCCoreVideoQosPreference.SMOOTH : BRTCCoreNetworkQosParam.BRTCCoreVideoQosPreference.CLEAR;
        BRTCCoreNetworkQosParam coreNetworkQosParam = new BRTCCoreNetworkQosParam(coreVideoQosPreference, BRTCCoreVideoStreamType.getTypeByIndex(param.getStreamType()));
        BRTCCoreService.setNetworkQosParam(coreNetworkQosParam);
    }

    @Override
    public void snapShotVideo(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCListener.BRTCSnapShotListener listener) {
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(userId, convertBRTCVideoStreamTypeToRenderType(streamType), null);
        if (brtcVideoRenderer != null) {
            brtcVideoRenderer.snapShot(listener);
        }
    }

    @Override
    public BRTCDef.BRTCAudioRoute getCurrentAudioRoute() {
        AudioRoutingController.AudioRoute route = BRTCCoreService.getCurrentAudioRoute();
        BRTCDef.BRTCAudioRoute desiredRoute = BRTCDef.BRTCAudioRoute.BRTCAudioModeSpeakerphone;
        switch (route) {
            case HEADSET:
                desiredRoute = BRTCDef.BRTCAudioRoute.BRTCAudioModeWiredHeadset;
                break;
            case EARPIECE:
                desiredRoute = BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece;
                break;
            case HEADSET_BLUETOOTH:
                desiredRoute = BRTCDef.BRTCAudioRoute.BRTCAudioModeBlueTooth;
                break;
            default:
                break;
        }
        return desiredRoute;
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        enableAudioVolume = interval > 0;
        audioVolumeIntervalMs = Math.max(100, interval); // 最小间隔 100ms
        BRTCCoreService.enableAudioVolumeEvaluation(audioVolumeIntervalMs, enableAudioVolume);
    }

    @Override
    public int getAudioCaptureVolume() {
        return BRTCCoreService.getAudioCaptureVolume();
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        LogUtil.i(TAG, "setAudioCaptureVolume: " + volume);
        BRTCCoreService.setAudioCaptureVolume(volume);
    }

    @Override
    public int getAudioPlayoutVolume() {
        return BRTCCoreService.getAudioPlayoutVolume();
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        LogUtil.i(TAG, "setAudioPlayoutVolume: " + volume);
        BRTCCoreService.setAudioPlayoutVolume(volume);
    }

    @Override
    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
        // do nothing
    }

    @Override
    public void setLogPath(String logPath) {
        LogUtil.setLogDirPath(logPath);
    }

    @Override
    public int switchCamera(boolean frontCamera) {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "切换摄像头，是否前置：" + frontCamera);
        if (cameraCapturerWrapper != null && frontCamera != isFrontCamera()) {
            cameraCapturerWrapper.switchCamera();
        }
        return 0;
    }

    @Override
    public boolean isFrontCamera() {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.getCameraFacing() == BRTCCameraCaptureWrapper.CameraFacing.FRONT;
        }
        return true;
    }

    @Override
    public Float getCameraZoomMaxRatio() {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.getCameraZoomMaxRatio();
        }
        return -1f;
    }

    @Override
    public int setCameraZoomRatio(float ratio) {
        if (cameraCapturerWrapper != null) {
            int value = (int)ratio;
            cameraCapturerWrapper.setZoom(value);
            return 0;
        }
        return -1;
    }

    @Override
    public int enableCameraAutoFocus(boolean enable) {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.enableCameraAutoFocus(enable);
        }
        return 0;
    }

    @Override
    public boolean isAutoFocusEnabled() {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.isCameraAutoFocusEnable();
        }

        return false;
    }

    @Override
    public int setCameraFocusPosition(int x, int y) {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.setFocusPosition(x, y);
        }
        return 0;
    }

    @Override
    public void setForceOrientation(int orientation) {
        if (cameraCapturerWrapper != null) {
            cameraCapturerWrapper.setForceOrientation(orientation);
        }
    }

    @Override
    public boolean isCameraZoomSupported() {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.isCameraZoomSupported();
        }

        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.isCameraTorchSupported();
        }

        return false;
    }

    @Override
    public boolean enableCameraTorch(boolean isTorchOpen) {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.enableTorch(isTorchOpen);
        }
        return false;
    }

    /**
     * Starts a screen share: it creates the screen wrapper on first use, binds the local SUB
     * renderer, stops the camera in REPLACE mode, then starts capture, rendering and the native
     * share. customVideoConfig must not be null, and the debug log is written only when a share
     * config is given.
     */
    private void startScreenCaptureInternal(int streamType, BRTCVideoView videoView, BRTCSendVideoConfig customVideoConfig, BRTCScreenShareConfig screenShareConfig) {
        if (screenShareConfig != null) {
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "开始屏幕共享，流类型：" + streamType + "，共享参数：" + customVideoConfig.toString() + "，是否设置了悬浮窗：" + (screenShareConfig.floatingView == null ? "否" : "是"));
        }
        // The orientation detector is disabled during a share, so G-sensor rotation does not apply
        // to the screen stream.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }

        if (screenCaptureWrapper == null) {
            screenCaptureWrapper = (BRTCScreenCaptureWrapper) videoCapturerFactory.createVideoCapturer(BRTCVideoCapturerFactory.VideoCaptureType.SCREEN, new BRTCVideoCapturerFactory.ErrorCallback() {
                @Override
                public void onError(String errorMsg) {
                    reportPlatformError(BRTCAVError.BRTC_ERR_FAILED_TO_CREATE_VIDEO_CAPTURER, errorMsg);
                }
            });
            if (screenCaptureWrapper == null) {
                LogUtil.e(TAG, "Failed to create ScreenCaptureWrapper");
                return;
            }
            screenCaptureWrapper.setScreenCapturerEventListener(screenCapturerEventListener);
        }

        // 添加渲染
        BRTCVideoViewManager.VideoRenderType videoType = BRTCVideoViewManager.VideoRenderType.SUB;
        videoViewManager.addVideoRendererWithBrtcVideoView(videoView, roomConfig.userId, videoType, null);
        BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, videoType, null);
        if (brtcVideoRenderer == null) {
            LogUtil.e(TAG, "startLocalPreview: brtcVideoRenderer is null");
            return;
        }
        // 统计渲染帧率
        if (deviceMetrics != null) {
            brtcVideoRenderer.setRenderStatsListener(deviceMetrics.getRenderStatsListener());
        }

        // REPLACE 模式下先停止摄像头预览
        screenStreamType = BRTCCoreVideoStreamType.getTypeByIndex(streamType);
        if (cameraCapturerWrapper != null && (cameraCapturerWrapper.isCaptureStarted()) && screenStreamType == BRTCCoreVideoStreamType.BIG) {
            LogUtil.i(TAG, "Stop local video preview before starting screen capture on REPLACE mode");
            // The internal stop keeps apiCallStartCameraCapture, so the camera preview can be
            // restored when the share ends.
            stopLocalPreviewInternal();
        }
        BRTCCoreVideoEncParam videoEncParam = new BRTCCoreVideoEncParam.Builder()
                .videoWidth(customVideoConfig.resolution.width)
                .videoHeight(customVideoConfig.resolution.height)
                .videoBitrate(customVideoConfig.bitrate)
                .videoFps(customVideoConfig.frameRate)
                .codecType(BRTCCoreVideoEncParam.BRTCCoreCodecType.fromIndex(customVideoConfig.codec.ordinal()))
                .build();
        screenCaptureWrapper.startCapture(customVideoConfig.resolution.width, customVideoConfig.resolution.height, customVideoConfig.frameRate);
        if (screenShareConfig != null) {
            screenCaptureWrapper.showFloatingWindow(screenShareConfig.floatingView);
        }
        brtcVideoRenderer.startRender();
        BRTCCoreService.startScreenCapture(screenStreamType, videoEncParam, screenCaptureWrapper.getNativeVideoSourcePointer(), brtcVideoRenderer.getNativeSinkPointer());
        // A sub stream share explicitly unmutes the SUB stream, which stopScreenCaptureInternal
        // mutes again.
        if (screenStreamType == BRTCCoreVideoStreamType.SUB) {
            // SUB 模式下取消辅流的静音
            BRTCCoreService.muteLocalVideo(BRTCCoreVideoStreamType.SUB, false);
        }
    }

    @Override
    public void startScreenCapture(int streamType, BRTCVideoView videoView, BRTCSendVideoConfig customVideoConfig, BRTCScreenShareConfig screenShareConfig) {
        apiCallStartScreenCapture = true;
        startScreenCaptureInternal(streamType, videoView, customVideoConfig, screenShareConfig);
    }

    /**
     * Stops capture, the native share and the SUB renderer. In REPLACE mode, if the API had asked
     * for the camera, it restarts the camera preview with the remembered views, which may be null
     * if they were collected.
     */
    private void stopScreenCaptureInternal() {
        if (screenCaptureWrapper != null) {
            screenCaptureWrapper.stopCapture();
        }
        BRTCCoreService.stopScreenCapture();
        if (videoViewManager != null) {
            BRTCVideoRenderer brtcVideoRenderer = videoViewManager.getVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.SUB, null);
            if (brtcVideoRenderer != null) {
                brtcVideoRenderer.stopRender();
            }
            videoViewManager.removeVideoRenderer(roomConfig.userId, BRTCVideoViewManager.VideoRenderType.SUB, null);
        }
        if (screenStreamType == BRTCCoreVideoStreamType.SUB) {
            BRTCCoreService.muteLocalVideo(BRTCCoreVideoStreamType.SUB, true);
        }
        // REPLACE 模式下，若 API 层开启过摄像头预览，则恢复本地预览
        if (screenStreamType == BRTCCoreVideoStreamType.BIG && apiCallStartCameraCapture) {
            LogUtil.i(TAG, "Restart local video preview after stopping screen capture");
            startLocalPreviewInternal(localPreviewVideoView == null ? null : localPreviewVideoView.get(), localPreviewSurfaceView == null ? null : localPreviewSurfaceView.get());
        }
    }

    @Override
    public void stopScreenCapture() {
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "停止屏幕共享");
        apiCallStartScreenCapture = false;
        stopScreenCaptureInternal();
    }

    @Override
    public void pauseScreenCapture() {
        if (screenCaptureWrapper != null) {
            screenCaptureWrapper.pauseCapture();
        }

        BRTCCoreService.pauseScreenCapture();
    }

    @Override
    public void resumeScreenCapture() {
        if (screenCaptureWrapper != null) {
            screenCaptureWrapper.resumeCapture();
        }

        BRTCCoreService.resumeScreenCapture();
    }

    @Override
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, BRTCListener.BRTCVideoFrameListener listener) {
        brtcVideoFrameListener.setListener(listener);
        return 0;
    }

    @Override
    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        return BRTCCoreService.sendSEIMsg(data, data.length, repeatCount);
    }

    @Override
    public boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered) {
        return BRTCCoreService.sendCustomCmdMsg(cmdId, data, data.length, reliable, ordered);
    }

    @Override
    public void setGSensorMode(BRTCDef.BRTCGSensorMode mode) {
        gravitySensorMode = mode;
    }

    @Override
    public void setVideoFallbackEnable(boolean enable) {
        BRTCCoreService.setVideoFallbackEnable(enable);
    }

    @Override
    public void setWatermark(Bitmap image, int streamType, float xOffset, float yOffset, float width, float height) {
        BRTCCoreVideoStreamType vtype = BRTCCoreVideoStreamType.getTypeByIndex(streamType);
        if (image == null) {
            BRTCCoreService.setWaterMark(vtype, new byte[0], BRTCCoreWaterMarkSrcType.WATER_MARK_SRC_TYPE_RGBA32, (int) width, (int) height, xOffset, yOffset, 1.0f, true);
        } else {
            Bitmap.Config config = image.getConfig();
            if (config != Bitmap.Config.ARGB_8888) {
                LogUtil.e(TAG, "Only support set watermark image with Bitmap.Config.ARGB_8888 format");
                return;
            }

            // 图片经过旋转，坐标随之换算
            image = BRTCUtility.rotateBitmap(image);
            // Offsets swap axes after the rotation: with a 1280x720 camera config, xOffset 0.1,
            // yOffset 0.2 and a rotated image 100 px wide, x = (int)(1280 * 0.8 - 100) = 924 and y
            // = (int)(720 * 0.1) = 72.
            int xOffsets = (int) (cameraSendVideoConfig.resolution.width * (1.0f - yOffset) - image.getWidth());
            int yOffsets = (int) (cameraSendVideoConfig.resolution.height * xOffset);
            ByteBuffer buf = ByteBuffer.allocate(image.getByteCount());
            image.copyPixelsToBuffer(buf);

            // The width and height sent are the caller's values truncated to int, not the size of
            // the rotated bitmap.
            BRTCCoreService.setWaterMark(vtype, buf.array(), BRTCCoreWaterMarkSrcType.WATER_MARK_SRC_TYPE_BGRA32, (int) width, (int) height, xOffsets, yOffsets, 1.0f, true);
        }
    }

    @Override
    public void setVideoSvcEnable(boolean enable, BRTCDef.BRTCVideoStreamType streamType) {
        BRTCCoreService.setVideoSvcEnable(enable, BRTCCoreVideoStreamType.getTypeByIndex(streamType.getValue()));
    }

    @Override
    public void pullUsers(int count) {
    }

    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
        if (brtcAudioFrameListener == null) {
            brtcAudioFrameListener = new BRTCAudioFrameListener();
        }
        brtcAudioFrameListener.setListener(listener);
        BRTCCoreService.setAudioFrameCallback(brtcAudioFrameListener);
    }

    @Override
    public int setSystemVolumeType(BRTCDef.BRTCSystemVolumeType volumeType) {
        configuredSystemVolumeType = volumeType;
        int desiredAttribute;
        switch (volumeType) {
            case BRTCSystemVolumeTypeAuto:
                desiredAttribute = isStartLocalAudio ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA;
                break;
            case BRTCSystemVolumeTypeMedia:
                desiredAttribute = AudioAttributes.USAGE_MEDIA;
                break;
            default:
                desiredAttribute = AudioAttributes.USAGE_VOICE_COMMUNICATION;
                break;
        }
        // 设置音频模式。 MODE_NORMAL（普通模式）；MODE_RINGTONE（铃声）；MODE_IN_CALL（通话）,
        // 以及 MODE_IN_COMMUNICATION（VOIP，视频或音频聊天）
        int mode = desiredAttribute == AudioAttributes.USAGE_VOICE_COMMUNICATION ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
        // The audio mode is pushed on every call, even when the usage does not change.
        BRTCCoreService.updateAudioMode(mode);

        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置系统音量类型: " + volumeType + "，当前音频属性：" + configuredAudioAttribute + "，期望设置为：" + desiredAttribute);
        // The core usage is updated only on a change; the method returns the usage now in effect.
        if (desiredAttribute != configuredAudioAttribute) {
            BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_ADM,"setSystemVolumeType from " + configuredAudioAttribute + " to " + desiredAttribute);
            configuredAudioAttribute = desiredAttribute;
            BRTCCoreService.setSystemVolumeType(configuredAudioAttribute);
        }

        return configuredAudioAttribute;
    }

    @Override
    public int setAudioRoute(BRTCDef.BRTCAudioRoute audioRoute) {
        BRTCDef.BRTCAudioRoute currentRoute = getCurrentAudioRoute();
        if (audioRoute == currentRoute) {
            return -1;
        }
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "设置音频路由，从 " + currentRoute + " 设置为 " + audioRoute);
        BRTCCoreService.updateAudioMode(AudioManager.MODE_IN_COMMUNICATION);
        if (currentRoute == BRTCDef.BRTCAudioRoute.BRTCAudioModeWiredHeadset) {
            LogUtil.w(TAG, "can not switch audio route when current audio route is wired headset");
            return -1;
        }

        BRTCUtils.reportAndLogout2(LOG_REPORT_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_ADM,"setAudioRoute: " + audioRoute.name());
        AudioRoutingController.AudioRoute desiredRoute = AudioRoutingController.AudioRoute.SPEAKERPHONE;
        // Earpiece, wired headset and Bluetooth map to their core routes, and every other route
        // becomes speakerphone.
        switch (audioRoute) {
            case BRTCAudioModeEarpiece:
                desiredRoute = AudioRoutingController.AudioRoute.EARPIECE;
                break;
            case BRTCAudioModeWiredHeadset:
                desiredRoute = AudioRoutingController.AudioRoute.HEADSET;
                break;
            case BRTCAudioModeBlueTooth:
                desiredRoute = AudioRoutingController.AudioRoute.HEADSET_BLUETOOTH;
                break;
            default:
                break;
        }
        BRTCCoreService.setAudioRoute(desiredRoute);
        return 0;
    }

    @Override
    public String[] getCameraNames() {
        if (cameraCapturerWrapper != null) {
            return cameraCapturerWrapper.getCameraNames();
        }
        return new String[0];
    }

    @Override
    public List<BRTCDef.BRTCCameraCaptureFormat> getCameraSupportFormat(String cameraId) {
        if (cameraCapturerWrapper != null) {
            List<CameraEnumerationAndroid.CaptureFormat> captureFormats = cameraCapturerWrapper.getCameraSupportFormats(cameraId);
            List<BRTCDef.BRTCCameraCaptureFormat> newList = new ArrayList<>();
            for (CameraEnumerationAndroid.CaptureFormat captureFormat: captureFormats) {
                newList.add(new BRTCDef.BRTCCameraCaptureFormat(captureFormat.width, captureFormat.height));
            }
            return newList;
        }
        return Collections.emptyList();
    }

    @Override
    public void enableAutoRequestAudioFocus(boolean enable) {
        BRTCCoreService.enableAutoRequestAudioFocus(enable);
    }

    @Override
    public int setPreferredAudioInput(AudioDeviceInfo audioDeviceInfo) {
        return BRTCCoreService.setPreferredAudioInput(audioDeviceInfo);
    }

    @Override
    public void enableVideoCapture(boolean enable) {
        if (!createCameraCaptureWrapper()) {
            LogUtil.e(TAG, "Failed to create CameraCaptureWrapper, cannot set video capture enabled state");
            return;
        }

        if (enable) {
            cameraCapturerWrapper.startCapture(cameraSendVideoConfig.resolution.width, cameraSendVideoConfig.resolution.height, cameraSendVideoConfig.frameRate);
        } else {
            cameraCapturerWrapper.stopCapture();
        }
    }

    @Override
    public void setMusicObserver(int musicId, BRTCAudioEffectManager.BRTCMusicPlayObserver observer) {
        BRTCCoreService.setMusicObserver(musicId, internalMusicPlayObserver);
        internalMusicPlayObserver.addMusicPlayObserver(musicId, observer);
    }

    @Override
    public boolean startPlayMusic(BRTCAudioEffectManager.BRTCAudioMusicParam param) {
        BRTCCoreAudioMusicParam musicParam = new BRTCCoreAudioMusicParam.Builder()
                .musicId(param.id)
                .musicSourcePath(param.path)
                .loopCount(param.loopCount)
                .publish(param.publish)
                .isShortFile(param.isShortFile)
                .startTimeInMs(param.startTimeMS)
                .endTimeInMs(param.endTimeMS)
                .build();
        BRTCCoreService.startPlayMusic(musicParam);
        return false;
    }

    @Override
    public void stopPlayMusic(int id) {
        BRTCCoreService.stopPlayMusic(id);
    }

    @Override
    public void pausePlayMusic(int id) {
        BRTCCoreService.pausePlayMusic(id);
    }

    @Override
    public void resumePlayMusic(int id) {
        BRTCCoreService.resumePlayMusic(id);
    }

    @Override
    public void setAllMusicVolume(int volume) {
        BRTCCoreService.setAllMusicVolume(volume);
    }

    @Override
    public void setMusicPublishVolume(int id, int volume) {
        BRTCCoreService.setMusicPublishVolume(id, volume);
    }

    @Override
    public void setMusicPlayoutVolume(int id, int volume) {
        BRTCCoreService.setMusicPlayoutVolume(id, volume);
    }

    @Override
    public void setMusicPitch(int id, float pitch) {
        BRTCCoreService.setMusicPitch(id, pitch);
    }

    @Override
    public void setMusicSpeedRate(int id, float ratio) {
        BRTCCoreService.setMusicSpeedRate(id, ratio);
    }

    @Override
    public Long getMusicCurrentPosInMS(int id) {
        return BRTCCoreService.getMusicCurrentPosInMS(id);
    }

    @Override
    public Long getMusicDurationInMS(String path) {
        return BRTCCoreService.getMusicDurationInMS(path);
    }

    @Override
    public void seekMusicToPosInMS(int id, int pts) {
        BRTCCoreService.seekMusicToPosInTime(id, pts);
    }

    @Override
    public void enableVoiceEarMonitor(boolean enable) {
        BRTCCoreService.enableVoiceEarMonitor(enable);
    }

    @Override
    public void setVoiceEarMonitorVolume(int volume) {
        BRTCCoreService.setVoiceEarMonitorVolume(volume);
    }

    /**
     * Beauty is on when either level is above zero; for example beauty 0 and whiteness 0.3 enable
     * it. Nothing happens without a beauty manager.
     */
    private void updateBeautyEnableState() {
        boolean validBeautyLevel = beautyLevel > 0.0f;
        boolean validWhitenessLevel = whitenessLevel > 0.0f;
        enableBeauty = validBeautyLevel || validWhitenessLevel;
        if (BRTCCoreService.getBeautyManager() != null) {
            BRTCCoreService.getBeautyManager().setEnabled(enableBeauty);
        }
    }

    @Override
    public void setBeautyLevel(float level) {
        level = Math.max(0.0f, level);
        level = Math.min(1.0f, level);
        beautyLevel = level;
        if (BRTCCoreService.getBeautyManager() != null) {
            updateBeautyEnableState();
            BRTCCoreService.getBeautyManager().setBeautyLevel(level);
        }
    }

    @Override
    public void setWhitenessLevel(float level) {
        level = Math.max(0.0f, level);
        level = Math.min(1.0f, level);
        whitenessLevel = level;
        if (BRTCCoreService.getBeautyManager() != null) {
            updateBeautyEnableState();
            BRTCCoreService.getBeautyManager().setWhitenessLevel(level);
        }
    }

    /**
     * Only logs foreground and background changes of the whole process.
     */
    private class MyLifecycleObserver implements DefaultLifecycleObserver {
        @Override public void onResume(LifecycleOwner owner) {
            LogUtil.i(TAG, "AppToggleBackground: " + false);
        }

        @Override public void onStop(LifecycleOwner owner) {
            LogUtil.i(TAG, "AppToggleBackground: " + true);
        }
    }

    /**
     * Errors found on the platform side are always emitted to the app, unlike native errors.
     */
    private void reportPlatformError(int errorCode, String errorMsg) {
        reportError(errorCode, errorMsg, true);
    }

    /**
     *  将 raw 资源导出到文件，并把文件路径交给 native 层
     * */
    public void extractAudioRawDataToFile(Context context, int rawResourceId, String outputFileName) {
        Resources resources = context.getResources();
        InputStream is = null;
        OutputStream os = null;

        File file = new File(context.getExternalFilesDir(null), outputFileName);
        try {
            is = resources.openRawResource(rawResourceId);
            os = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int byteRead;
            // read returns -1 at end of stream, so the loop ends there; the bytes are copied in 1
            // KB chunks.
            while ((byteRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, byteRead);
            }
            os.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("audio_omlsa_file_path", file.getAbsolutePath());
            // The payload has the shape {"brtc.audio.config":{"audio_omlsa_file_path":"<path>"}}.
            jsonObject.put("brtc.audio.config", jsonItem);

            BRTCCoreService.callExperimentalAPI(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void reportError(int errCode, String errMsg, boolean emitError) {
        super.reportError(errCode, errMsg, emitError);
        LogUtil.e(TAG, errCode + ", " + errMsg);

        postTask( () -> {
            if (emitError) {
                listenerProxy.onError(errCode, errMsg, null);
            }
        });
        addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelError, "SDK 遇到错误，错误码：" + errCode + "，错误信息：" + errMsg);
    }

    /**
     * Registers four core callbacks for audio record state, record errors, playback errors and
     * route changes. Only a record init failure and a record conflict reach the app as errors; the
     * other failures are only logged.
     */
    private void initAudioEventSink() {
        BRTCCoreService.setRecordStateCallback(new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override
            public void onAudioRecordDeviceCreated() {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_ADM, "AudioRecord device created");
                // The microphone-ready event goes to listenerProxy directly from the callback, not
                // through postTask.
                listenerProxy.onMicDidReady();
                addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "成功创建 AudioRecord");
            }

            @Override
            public void onWebRtcAudioRecordStart() {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_EVENT, "AudioRecord start");
                addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "录音开始");
            }

            @Override
            public void onWebRtcAudioRecordStop() {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_EVENT, "AudioRecord stop");
                addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "录音停止");
            }

            @Override
            public void onAudioRecordConflict(int audioSourceType) {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.WARNING, BRTCCoreLogModuleTag.LM_EVENT, "AudioRecord conflict, source type:" + audioSourceType);
                // A conflict with another recorder is reported as microphone occupied, with the
                // source type in the message.
                reportPlatformError(BRTCAVError.BRTC_ERR_MIC_OCCUPY, "AudioRecord conflict when initialize AudioRecord with source " + audioSourceType);
            }

            @Override
            public void onAudioRecordSilenced() {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.WARNING, BRTCCoreLogModuleTag.LM_EVENT, "### Our application has been set to silenced by system");
                listenerProxy.onAudioRecordSilencedNotify(true);
                addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "录音被系统静音了，接下来会无法采集到声音");
            }

            @Override
            public void onAudioRecordSilenceCancelled() {
                LogUtil.i(AUDIO_EVENT_SINK_TAG, "Our application's audio record silence has been cancelled");
                listenerProxy.onAudioRecordSilencedNotify(false);
                addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "录音被系统取消静音，采集声音恢复");
            }
        });

        BRTCCoreService.setRecordErrorCallback(new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_EVENT, "AudioRecord init error: " + errorMessage);
                // The core's message is logged, and the app receives a fixed message with the
                // start-fail code.
                reportPlatformError(BRTCAVError.BRTC_ERR_MIC_START_FAIL, "Failed to create AudioRecord");
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                // Start errors are only logged; the app is not told.
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_EVENT, "AudioRecord start error: " + errorCode + ", " + errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_EVENT, "AudioRecord error: " + errorMessage);
            }
        });
        BRTCCoreService.setTrackErrorCallback(new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_EVENT, "AudioTrack init error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_EVENT, "AudioTrack start error: " + errorCode + ", " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_EVENT, "AudioTrack error: " + errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackRun() {
                Log.v(AUDIO_EVENT_SINK_TAG, "AudioTrack run");
            }
        });
        BRTCCoreService.setAudioRouteStateCallback(audioRoute -> {
            BRTCDef.BRTCAudioRoute route;
            // 按路由枚举的序号映射为对外的音频路由类型
            switch (audioRoute.ordinal()) {
                case 0:
                    route = BRTCDef.BRTCAudioRoute.BRTCAudioModeWiredHeadset;
                    break;
                case 1:
                    route = BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece;
                    break;
                case 5:
                    route = BRTCDef.BRTCAudioRoute.BRTCAudioModeBlueTooth;
                    break;
                default:
                    route = BRTCDef.BRTCAudioRoute.BRTCAudioModeSpeakerphone;
                    break;
            }
            listenerProxy.onAudioRouteChange(route);
            BRTCUtils.reportAndLogout2(AUDIO_EVENT_SINK_TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_EVENT, "AudioTrack route change to " + audioRoute);
            addLogToDebugPanel(BRTCDef.BRTCLogLevel.BRTCLogLevelInfo, "音频路由切换到：" + route);
        });
    }
}
