/* Stand-in for the native media engine's Java facade (BRTCCoreService): room-info ("VT") service, room,
 * audio, video routing, music and data channel, simulated in plain Java. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.MediaMetadataRetriever;

import com.baijiayun.EglBase;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.VideoSource;
import com.baijiayun.audio.AudioRoutingController;
import com.baijiayun.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioFrame;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioFrameCallback;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioMusicParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioQuality;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreMusicPlayObserver;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreNetworkQosParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVTParams;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVTResultType;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoEncParam;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRotation;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoStreamType;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVolumeInfo;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreWaterMarkSrcType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade of the core. Room, role and screen events reach the listener synchronously inside
 * the triggering call (never while holding the internal lock). Room-info answers, voice volumes,
 * audio frames and music progress come from one daemon thread. Local media counts as "sent" only
 * while joined as anchor. Members marked "Stand-in hook" exist for tests only.
 */
public class BRTCCoreService {
    private static final String TAG = "BRTCCore";
    /** errCode of a FAILED room-info answer: a required request field is missing. */
    public static final int VT_ERR_INVALID_PARAMS = -3316;
    private static final int SAMPLE_RATE = 48000;
    private static final int AUDIO_FRAME_MS = 20;
    /** The simulated microphone captures a 440 Hz tone at this fraction of full scale. */
    private static final double TONE_AMPLITUDE = 0.25;
    private static final int MUSIC_TICK_MS = 100;

    private static final Object LOCK = new Object();
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    private static final Map<Long, WeakReference<VideoSink>> SINKS = new ConcurrentHashMap<>();
    private static final Map<String, Object> SETTINGS = Collections.synchronizedMap(new HashMap<>());
    private static final List<String> DATA_CHANNEL_SENT = new CopyOnWriteArrayList<>();
    private static final List<String> MESSAGES_SENT = new CopyOnWriteArrayList<>();
    private static final BRTCCoreBeautyManager BEAUTY_MANAGER = new BRTCCoreBeautyManager();
    private static final VideoSink PREVIEW_ENCODER = frame -> onLocalFrameEncoded(false);
    private static final VideoSink SCREEN_ENCODER = frame -> onLocalFrameEncoded(true);

    private static volatile BRTCCoreCallbackListener listener;
    private static volatile BRTCCoreLogCallback logCallback;
    private static volatile int logLevel = 1;
    private static volatile BRTCCoreAudioFrameCallback audioFrameCallback;
    private static volatile JavaAudioDeviceModule.AudioRecordStateCallback recordStateCallback;
    private static volatile AudioRoutingController.AudioRouteStateCallback audioRouteStateCallback;

    // Guarded by LOCK.
    private static ScheduledExecutorService executor;
    private static EglBase eglBase;
    private static boolean nativeInstance;
    private static boolean initialized;
    private static final StringBuilder fieldTrials = new StringBuilder();
    private static boolean vtInFlight;
    private static long vtRequestTimeMs;
    private static boolean dataChannelOpen;
    private static BRTCCoreRoomParams room;
    private static BRTCCoreRoomParams.BRTCCoreRoleType role = BRTCCoreRoomParams.BRTCCoreRoleType.AUDIENCE;
    private static final Map<String, Long> remoteViews = new HashMap<>();
    private static final Set<String> mutedRemoteVideo = new HashSet<>();
    private static boolean allRemoteVideoMuted;
    private static boolean localAudio;
    private static boolean localAudioMuted;
    private static boolean firstAudioSent;
    private static long audioFrames;
    private static ScheduledFuture<?> audioTask;
    private static ScheduledFuture<?> volumeTask;
    private static ScheduledFuture<?> musicTask;
    private static int captureVolume = 100;
    private static int playoutVolume = 100;
    private static AudioRoutingController.AudioRoute audioRoute = AudioRoutingController.AudioRoute.SPEAKERPHONE;
    private static final Set<BRTCCoreVideoStreamType> mutedLocalVideo = EnumSet.noneOf(BRTCCoreVideoStreamType.class);
    private static final Set<BRTCCoreVideoStreamType> firstVideoSent = EnumSet.noneOf(BRTCCoreVideoStreamType.class);
    private static long previewSource;
    private static long previewSink;
    private static long screenSource;
    private static long screenSink;
    private static BRTCCoreVideoStreamType screenType = BRTCCoreVideoStreamType.BIG;
    private static int screenState; // 0 stopped, 1 running, 2 paused
    private static final Map<Integer, BRTCCoreMusicPlayObserver> musicObservers = new HashMap<>();
    private static final Map<Integer, Music> musics = new HashMap<>();
    private static final Map<String, Long> musicDurations = new HashMap<>();

    private static class Music {
        int id;
        long start;
        long end;
        long duration;
        long pos;
        int loopsLeft;
        boolean paused;
        float speed = 1f;
    }

    // ---------------------------------------------------------------- lifecycle, room info, data channel

    public static boolean loadNativeLibrary(Context context) {
        // Nothing to load: the engine is this class.
        return true;
    }

    public static boolean createNativeInstance() {
        synchronized (LOCK) {
            nativeInstance = true;
        }
        return true;
    }

    public static boolean initBRTCCore(String version) {
        synchronized (LOCK) {
            initialized = nativeInstance;
        }
        keep("initBRTCCore", version);
        nativeLog(1, "core initialized, version " + version);
        return isInitialized();
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return initialized;
        }
    }

    public static void unInitBRTCCore() {
        synchronized (LOCK) {
            initialized = false;
        }
    }

    /** Back to the state before createNativeInstance (the callback listener is left as set). */
    public static void destroyNativeInstance() {
        synchronized (LOCK) {
            nativeInstance = false;
            initialized = false;
            fieldTrials.setLength(0);
            vtInFlight = false;
            vtRequestTimeMs = 0;
            dataChannelOpen = false;
            room = null;
            role = BRTCCoreRoomParams.BRTCCoreRoleType.AUDIENCE;
            remoteViews.clear();
            mutedRemoteVideo.clear();
            allRemoteVideoMuted = false;
            localAudio = false;
            localAudioMuted = false;
            firstAudioSent = false;
            captureVolume = 100;
            playoutVolume = 100;
            audioRoute = AudioRoutingController.AudioRoute.SPEAKERPHONE;
            mutedLocalVideo.clear();
            firstVideoSent.clear();
            previewSource = previewSink = screenSource = screenSink = 0;
            screenState = 0;
            musicObservers.clear();
            musics.clear();
            musicDurations.clear();
            audioTask = cancel(audioTask);
            volumeTask = cancel(volumeTask);
            musicTask = cancel(musicTask);
        }
        SINKS.clear();
        SETTINGS.clear();
        MESSAGES_SENT.clear();
        BEAUTY_MANAGER.reset();
    }

    /**
     * Answers on the core thread: FAILED (VT_ERR_INVALID_PARAMS) when app id, room, user or sign is
     * missing, REPEAT while an earlier request is unanswered, else SUCCESS with the room-info JSON
     * (the format BRTCRoomConfig documents). The engine is the system property "jaltavia.vt.engine" (default VLOUD).
     */
    public static void requestRoomInfo(BRTCCoreVTParams params, BRTCCoreVTCallbackListener l) {
        final String missing = params == null ? "params" : isEmpty(params.getAppId()) ? "appId"
                : isEmpty(params.getRoomId()) ? "roomId" : isEmpty(params.getUserId()) ? "userId"
                : isEmpty(params.getUserSig()) ? "userSig" : null;
        final boolean repeat;
        synchronized (LOCK) {
            repeat = missing == null && vtInFlight;
            if (missing == null && !repeat) {
                vtInFlight = true;
                vtRequestTimeMs = System.currentTimeMillis();
            }
        }
        executor().execute(guarded(() -> {
            if (missing != null) {
                l.onVTResult(BRTCCoreVTResultType.FAILED, "", VT_ERR_INVALID_PARAMS, "Invalid room info request, missing " + missing);
            } else if (repeat) {
                l.onVTResult(BRTCCoreVTResultType.REPEAT, "", 0, "A room info request is in flight");
            } else {
                String json = buildRoomInfo(params);
                synchronized (LOCK) {
                    vtInFlight = false;
                }
                nativeLog(1, "room info: " + json);
                l.onVTResult(BRTCCoreVTResultType.SUCCESS, json, 0, "");
            }
        }));
    }

    private static String buildRoomInfo(BRTCCoreVTParams params) {
        String engine = System.getProperty("jaltavia.vt.engine");
        int trtcAppId;
        try {
            trtcAppId = Integer.parseInt(params.getAppId().trim());
        } catch (NumberFormatException e) {
            trtcAppId = params.getAppId().hashCode() & 0x7fffffff;
        }
        try {
            return new JSONObject()
                    .put("engine", isEmpty(engine) ? "VLOUD" : engine.trim())
                    .put("callId", UUID.randomUUID().toString())
                    .put("trtcAppId", trtcAppId)
                    .put("trtcSign", params.getUserSig())
                    .put("brtcAppId", params.getAppId())
                    .put("videoFrameRate", 2)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the data channel; what was sent over the previous one is forgotten. */
    public static int createDataChannel() {
        synchronized (LOCK) {
            dataChannelOpen = true;
        }
        DATA_CHANNEL_SENT.clear();
        return 0;
    }

    public static void destroyDataChannel() {
        synchronized (LOCK) {
            dataChannelOpen = false;
        }
    }

    /** Dropped when no data channel is open. */
    public static void sendDataByDC(String json) {
        synchronized (LOCK) {
            if (!dataChannelOpen) {
                return;
            }
        }
        DATA_CHANNEL_SENT.add(json);
    }

    /** Stand-in hook: messages sent over the current (or last) data channel, oldest first. */
    public static List<String> getDataChannelMessages() {
        return new ArrayList<>(DATA_CHANNEL_SENT);
    }

    public static void setBRTCCoreCallbackListener(BRTCCoreCallbackListener l) {
        listener = l;
    }

    /** Stand-in hook: the listener last set (tests play remote participants' events through it). */
    public static BRTCCoreCallbackListener getBRTCCoreCallbackListener() {
        return listener;
    }

    public static void callExperimentalAPI(String json) {
        keep("callExperimentalAPI", json);
    }

    // ---------------------------------------------------------------- room

    /** Fires onEnterRoom(ms since the room-info request), or onEnterRoom(-1) before initBRTCCore. */
    public static void joinRoom(BRTCCoreRoomParams params) {
        int result;
        synchronized (LOCK) {
            if (!initialized || params == null) {
                result = -1;
            } else {
                room = params;
                role = params.getRoleType();
                firstVideoSent.clear();
                firstAudioSent = false;
                result = vtRequestTimeMs == 0 ? 0 : (int) Math.max(0, System.currentTimeMillis() - vtRequestTimeMs);
            }
        }
        nativeLog(1, "joinRoom result " + result);
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onEnterRoom(result);
        }
        maybeSendFirstAudio();
    }

    public static void exitRoom() {
        synchronized (LOCK) {
            room = null;
            remoteViews.clear();
            firstVideoSent.clear();
            firstAudioSent = false;
        }
        nativeLog(1, "exitRoom");
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onExitRoom(0);
        }
    }

    public static void switchRole(BRTCCoreRoomParams.BRTCCoreRoleType roleType) {
        synchronized (LOCK) {
            role = roleType;
            if (roleType != BRTCCoreRoomParams.BRTCCoreRoleType.ANCHOR) {
                firstVideoSent.clear();
                firstAudioSent = false;
            }
        }
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onSwitchRole(0, "");
        }
        maybeSendFirstAudio();
    }

    public static String getAllFieldTrails() {
        synchronized (LOCK) {
            return fieldTrials.toString();
        }
    }

    public static void addFieldTrials(String trials) {
        synchronized (LOCK) {
            fieldTrials.append(trials);
        }
    }

    public static void stopAllRemoteView() {
        synchronized (LOCK) {
            remoteViews.clear();
        }
    }

    // ---------------------------------------------------------------- audio

    /** Starts the simulated microphone: record-state callback, then 20 ms PCM frames. */
    public static void startLocalAudio(BRTCCoreAudioQuality quality) {
        keep("startLocalAudio", quality);
        boolean started;
        synchronized (LOCK) {
            started = !localAudio;
            if (started) {
                localAudio = true;
                audioFrames = 0;
                audioTask = executor().scheduleAtFixedRate(guarded(BRTCCoreService::audioTick),
                        0, AUDIO_FRAME_MS, TimeUnit.MILLISECONDS);
            }
        }
        JavaAudioDeviceModule.AudioRecordStateCallback cb = recordStateCallback;
        if (started && cb != null) {
            cb.onAudioRecordDeviceCreated();
            cb.onWebRtcAudioRecordStart();
        }
        maybeSendFirstAudio();
    }

    public static void stopLocalAudio() {
        boolean stopped;
        synchronized (LOCK) {
            stopped = localAudio;
            localAudio = false;
            firstAudioSent = false;
            audioTask = cancel(audioTask);
        }
        JavaAudioDeviceModule.AudioRecordStateCallback cb = recordStateCallback;
        if (stopped && cb != null) {
            cb.onWebRtcAudioRecordStop();
        }
    }

    public static void muteLocalAudio(boolean mute) {
        synchronized (LOCK) {
            localAudioMuted = mute;
        }
        maybeSendFirstAudio();
    }

    public static void enableFakeAudioSourcePlay(boolean enable) {
        keep("enableFakeAudioSourcePlay", enable);
    }

    public static void muteRemoteAudio(String userId, boolean mute) {
        keep("muteRemoteAudio:" + userId, mute);
    }

    public static void muteAllRemoteAudio(boolean mute) {
        keep("muteAllRemoteAudio", mute);
    }

    public static void setRemoteAudioVolume(String userId, int volume) {
        keep("setRemoteAudioVolume:" + userId, volume);
    }

    public static int getAudioCaptureVolume() {
        synchronized (LOCK) {
            return captureVolume;
        }
    }

    public static void setAudioCaptureVolume(int volume) {
        synchronized (LOCK) {
            captureVolume = volume;
        }
    }

    public static int getAudioPlayoutVolume() {
        synchronized (LOCK) {
            return playoutVolume;
        }
    }

    public static void setAudioPlayoutVolume(int volume) {
        synchronized (LOCK) {
            playoutVolume = volume;
        }
    }

    public static void setMicrophoneVolume(int volume) {
        keep("setMicrophoneVolume", volume);
    }

    /** While enabled and joined, reports the local user's level every intervalMs. */
    public static void enableAudioVolumeEvaluation(int intervalMs, boolean enable) {
        synchronized (LOCK) {
            volumeTask = cancel(volumeTask);
            if (enable) {
                long period = Math.max(10, intervalMs);
                volumeTask = executor().scheduleAtFixedRate(guarded(BRTCCoreService::volumeTick),
                        period, period, TimeUnit.MILLISECONDS);
            }
        }
    }

    public static void updateAudioMode(int audioManagerMode) {
        keep("updateAudioMode", audioManagerMode);
    }

    public static void setSystemVolumeType(int audioAttributesUsage) {
        keep("setSystemVolumeType", audioAttributesUsage);
    }

    public static AudioRoutingController.AudioRoute getCurrentAudioRoute() {
        synchronized (LOCK) {
            return audioRoute;
        }
    }

    /** A change of route is reported to the route-state callback. */
    public static void setAudioRoute(AudioRoutingController.AudioRoute route) {
        boolean changed;
        synchronized (LOCK) {
            changed = route != null && route != audioRoute;
            if (changed) {
                audioRoute = route;
            }
        }
        AudioRoutingController.AudioRouteStateCallback cb = audioRouteStateCallback;
        if (changed && cb != null) {
            cb.onAudioRouteChanged(route);
        }
    }

    public static int setPreferredAudioInput(AudioDeviceInfo audioDeviceInfo) {
        keep("setPreferredAudioInput", audioDeviceInfo);
        return 0;
    }

    public static void enableAutoRequestAudioFocus(boolean enable) {
        keep("enableAutoRequestAudioFocus", enable);
    }

    public static void setAcousticEchoCanceler(boolean enable) {
        keep("setAcousticEchoCanceler", enable);
    }

    public static void setNoiseSuppressor(boolean enable) {
        keep("setNoiseSuppressor", enable);
    }

    public static void setAutomaticGainControl(boolean enable) {
        keep("setAutomaticGainControl", enable);
    }

    public static void setToggleAudioSource(boolean enable) {
        keep("setToggleAudioSource", enable);
    }

    public static void enablePreCreateAudioRecord(boolean enable) {
        keep("enablePreCreateAudioRecord", enable);
    }

    public static void useLegacyAudioTrack(boolean enable) {
        keep("useLegacyAudioTrack", enable);
    }

    public static void enableVoiceEarMonitor(boolean enable) {
        keep("enableVoiceEarMonitor", enable);
    }

    public static void setVoiceEarMonitorVolume(int volume) {
        keep("setVoiceEarMonitorVolume", volume);
    }

    public static void setRecordStateCallback(JavaAudioDeviceModule.AudioRecordStateCallback callback) {
        recordStateCallback = callback;
    }

    public static void setRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback callback) {
        keep("setRecordErrorCallback", callback);
    }

    public static void setTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback callback) {
        keep("setTrackErrorCallback", callback);
    }

    public static void setAudioRouteStateCallback(AudioRoutingController.AudioRouteStateCallback callback) {
        audioRouteStateCallback = callback;
    }

    /**
     * Stand-in hook: receives the simulated microphone's 20 ms frames (48 kHz mono 16-bit, a 440 Hz
     * tone) while local audio is started: raw, then processed (capture volume and mute applied).
     */
    public static void setAudioFrameCallback(BRTCCoreAudioFrameCallback callback) {
        audioFrameCallback = callback;
    }

    /** Peak of the processed microphone signal as a fraction of full scale. Caller holds LOCK. */
    private static double processedAmplitude() {
        return localAudioMuted ? 0 : Math.min(1.0, TONE_AMPLITUDE * captureVolume / 100.0);
    }

    private static void audioTick() {
        double amplitude;
        long timestampMs;
        synchronized (LOCK) {
            if (!localAudio) {
                return;
            }
            amplitude = processedAmplitude();
            timestampMs = audioFrames++ * AUDIO_FRAME_MS;
        }
        BRTCCoreAudioFrameCallback cb = audioFrameCallback;
        if (cb != null) {
            cb.onCapturedRawAudioFrame(tone(TONE_AMPLITUDE, timestampMs));
            cb.onLocalProcessedAudioFrame(tone(amplitude, timestampMs));
        }
    }

    private static BRTCCoreAudioFrame tone(double amplitude, long timestampMs) {
        int samples = SAMPLE_RATE * AUDIO_FRAME_MS / 1000;
        long first = timestampMs * SAMPLE_RATE / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * 440 * (first + i) / SAMPLE_RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return new BRTCCoreAudioFrame(pcm, pcm.length, SAMPLE_RATE, 1, timestampMs);
    }

    private static void volumeTick() {
        BRTCCoreVolumeInfo[] volumes;
        int total;
        synchronized (LOCK) {
            if (room == null) {
                return;
            }
            total = localAudio ? (int) Math.round(processedAmplitude() * 100) : 0;
            volumes = localAudio ? new BRTCCoreVolumeInfo[]{new BRTCCoreVolumeInfo(room.getUserId(), total)}
                    : new BRTCCoreVolumeInfo[0];
        }
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onUserVoiceVolume(volumes, volumes.length, total);
        }
    }

    private static void maybeSendFirstAudio() {
        synchronized (LOCK) {
            if (room == null || role != BRTCCoreRoomParams.BRTCCoreRoleType.ANCHOR || !localAudio
                    || localAudioMuted || firstAudioSent) {
                return;
            }
            firstAudioSent = true;
        }
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onSendFirstLocalAudioFrame();
        }
    }

    // ---------------------------------------------------------------- video

    /** Keeps handle -> sink (weakly: the renderer owns the sink); the handle is never 0. */
    public static long createNativeVideoSink(VideoSink sink) {
        long handle = HANDLES.incrementAndGet();
        SINKS.put(handle, new WeakReference<>(sink));
        return handle;
    }

    private static VideoSink getNativeVideoSink(long handle) {
        WeakReference<VideoSink> ref = SINKS.get(handle);
        return ref == null ? null : ref.get();
    }

    /** The handle is never 0; com.baijiayun.VideoSource(handle) registers itself under it. */
    public static long createVideoSource(boolean isScreencast) {
        return HANDLES.incrementAndGet();
    }

    public static EglBase.Context getEglBaseContext() {
        synchronized (LOCK) {
            if (eglBase == null) {
                eglBase = EglBase.create();
            }
            return eglBase.getEglBaseContext();
        }
    }

    /** Connects the source to the sink (and to the simulated encoder of the big stream). */
    public static void startLocalPreview(long videoSource, long videoSink) {
        stopLocalPreview();
        synchronized (LOCK) {
            previewSource = videoSource;
            previewSink = videoSink;
            firstVideoSent.remove(BRTCCoreVideoStreamType.BIG);
        }
        link(videoSource, videoSink, PREVIEW_ENCODER);
    }

    public static void stopLocalPreview() {
        long source;
        long sink;
        synchronized (LOCK) {
            source = previewSource;
            sink = previewSink;
            previewSource = previewSink = 0;
        }
        unlink(source, sink, PREVIEW_ENCODER);
    }

    public static void startRemoteView(String userId, BRTCCoreVideoStreamType streamType, long videoSink) {
        synchronized (LOCK) {
            remoteViews.put(userId + ":" + streamType, videoSink);
        }
    }

    public static void stopRemoteView(String userId, BRTCCoreVideoStreamType streamType) {
        synchronized (LOCK) {
            remoteViews.remove(userId + ":" + streamType);
        }
    }

    /**
     * Stand-in hook: plays a remote user's decoded frame into the view started for that user and
     * stream. Returns false when no view is started or the stream is muted.
     */
    public static boolean deliverRemoteVideoFrame(String userId, BRTCCoreVideoStreamType streamType, VideoFrame frame) {
        Long handle;
        synchronized (LOCK) {
            String key = userId + ":" + streamType;
            handle = allRemoteVideoMuted || mutedRemoteVideo.contains(key) ? null : remoteViews.get(key);
        }
        VideoSink sink = handle == null ? null : getNativeVideoSink(handle);
        if (sink == null) {
            return false;
        }
        sink.onFrame(frame);
        return true;
    }

    public static void muteLocalVideo(BRTCCoreVideoStreamType streamType, boolean mute) {
        synchronized (LOCK) {
            if (mute) {
                mutedLocalVideo.add(streamType);
            } else {
                mutedLocalVideo.remove(streamType);
            }
        }
    }

    public static void muteRemoteVideo(String userId, BRTCCoreVideoStreamType streamType, boolean mute) {
        synchronized (LOCK) {
            if (mute) {
                mutedRemoteVideo.add(userId + ":" + streamType);
            } else {
                mutedRemoteVideo.remove(userId + ":" + streamType);
            }
        }
    }

    public static void muteAllRemoteVideo(boolean mute) {
        synchronized (LOCK) {
            allRemoteVideoMuted = mute;
        }
    }

    public static void setVideoEncoderParam(BRTCCoreVideoEncParam param) {
        keep("setVideoEncoderParam", param);
    }

    public static void enableSmallVideoStream(boolean enable, BRTCCoreVideoEncParam param) {
        keep("enableSmallVideoStream", enable, param);
    }

    public static void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        keep("setDefaultStreamRecvMode", autoRecvAudio, autoRecvVideo);
    }

    public static void setRemoteVideoStreamType(String userId, BRTCCoreVideoStreamType streamType) {
        keep("setRemoteVideoStreamType:" + userId, streamType);
    }

    public static void setVideoEncoderMirror(boolean mirror) {
        keep("setVideoEncoderMirror", mirror);
    }

    public static void setVideoEncoderRotation(BRTCCoreVideoRotation rotation) {
        keep("setVideoEncoderRotation", rotation);
    }

    public static void setVideoMuteImage(byte[] pixels, int width, int height, int fps) {
        keep("setVideoMuteImage", pixels, width, height, fps);
    }

    public static void setNetworkQosParam(BRTCCoreNetworkQosParam param) {
        keep("setNetworkQosParam", param);
    }

    public static void setWaterMark(BRTCCoreVideoStreamType streamType, byte[] image, BRTCCoreWaterMarkSrcType srcType,
                                    int width, int height, float x, float y, float scale, boolean enable) {
        keep("setWaterMark:" + streamType, image, srcType, width, height, x, y, scale, enable);
    }

    public static void setVideoSvcEnable(boolean enable, BRTCCoreVideoStreamType streamType) {
        keep("setVideoSvcEnable:" + streamType, enable);
    }

    public static void setVideoFallbackEnable(boolean enable) {
        keep("setVideoFallbackEnable", enable);
    }

    public static void setVideoDecoderWHLimit(int width, int height) {
        keep("setVideoDecoderWHLimit", width, height);
    }

    public static void addVideoDecoderLimitInfo(String codec, int maxCount) {
        keep("addVideoDecoderLimitInfo:" + codec, maxCount);
    }

    /** Connects the source to the sink and fires onScreenCaptureStarted. */
    public static void startScreenCapture(BRTCCoreVideoStreamType streamType, BRTCCoreVideoEncParam param,
                                          long videoSource, long videoSink) {
        long oldSource;
        long oldSink;
        synchronized (LOCK) {
            oldSource = screenSource;
            oldSink = screenSink;
            screenSource = videoSource;
            screenSink = videoSink;
            screenType = streamType == null ? BRTCCoreVideoStreamType.BIG : streamType;
            screenState = 1;
            firstVideoSent.remove(screenType);
        }
        keep("startScreenCapture", param);
        unlink(oldSource, oldSink, SCREEN_ENCODER);
        link(videoSource, videoSink, SCREEN_ENCODER);
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onScreenCaptureStarted();
        }
    }

    public static void stopScreenCapture() {
        long source;
        long sink;
        synchronized (LOCK) {
            if (screenState == 0) {
                return;
            }
            screenState = 0;
            source = screenSource;
            sink = screenSink;
            screenSource = screenSink = 0;
        }
        unlink(source, sink, SCREEN_ENCODER);
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onScreenCaptureStoped(0);
        }
    }

    /** While paused, the share is previewed but not sent. */
    public static void pauseScreenCapture() {
        synchronized (LOCK) {
            if (screenState != 1) {
                return;
            }
            screenState = 2;
        }
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onScreenCapturePaused(0);
        }
    }

    public static void resumeScreenCapture() {
        synchronized (LOCK) {
            if (screenState != 2) {
                return;
            }
            screenState = 1;
        }
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onScreenCaptureResumed(0);
        }
    }

    public static BRTCCoreBeautyManager getBeautyManager() {
        return BEAUTY_MANAGER;
    }

    private static void link(long sourceHandle, long sinkHandle, VideoSink encoder) {
        VideoSource source = VideoSource.fromNativePointer(sourceHandle);
        if (source == null) {
            nativeLog(3, "unknown video source " + sourceHandle);
            return;
        }
        VideoSink sink = getNativeVideoSink(sinkHandle);
        if (sink != null) {
            source.addSink(sink);
        }
        source.addSink(encoder);
    }

    private static void unlink(long sourceHandle, long sinkHandle, VideoSink encoder) {
        VideoSource source = sourceHandle == 0 ? null : VideoSource.fromNativePointer(sourceHandle);
        if (source == null) {
            return;
        }
        VideoSink sink = getNativeVideoSink(sinkHandle);
        if (sink != null) {
            source.removeSink(sink);
        }
        source.removeSink(encoder);
    }

    /** A frame reached the simulated encoder: the first one sent per stream is reported. */
    private static void onLocalFrameEncoded(boolean screen) {
        BRTCCoreVideoStreamType type;
        synchronized (LOCK) {
            type = screen ? screenType : BRTCCoreVideoStreamType.BIG;
            if (room == null || role != BRTCCoreRoomParams.BRTCCoreRoleType.ANCHOR || (screen && screenState != 1)
                    || mutedLocalVideo.contains(type) || !firstVideoSent.add(type)) {
                return;
            }
        }
        BRTCCoreCallbackListener l = listener;
        if (l != null) {
            l.onSendFirstLocalVideoFrame(type);
        }
    }

    // ---------------------------------------------------------------- messages

    /** Sent (and true) only while joined. */
    public static boolean sendSEIMsg(byte[] data, int length, int repeatCount) {
        return recordMessage("sei:" + new String(data, 0, length, StandardCharsets.UTF_8));
    }

    public static boolean sendCustomCmdMsg(int cmdId, byte[] data, int length, boolean reliable, boolean ordered) {
        return recordMessage("cmd:" + cmdId + ":" + new String(data, 0, length, StandardCharsets.UTF_8));
    }

    private static boolean recordMessage(String message) {
        synchronized (LOCK) {
            if (room == null) {
                return false;
            }
        }
        MESSAGES_SENT.add(message);
        return true;
    }

    /** Stand-in hook: SEI and custom messages sent, as "sei:&lt;text&gt;" / "cmd:&lt;id&gt;:&lt;text&gt;". */
    public static List<String> getSentMessages() {
        return new ArrayList<>(MESSAGES_SENT);
    }

    // ---------------------------------------------------------------- music

    public static void setMusicObserver(int id, BRTCCoreMusicPlayObserver observer) {
        synchronized (LOCK) {
            musicObservers.put(id, observer);
        }
    }

    /**
     * Simulated playback from startTimeInMs to endTimeInMs (or to the file's duration, read from
     * its metadata or WAV header), repeated loopCount more times; progress every 100 ms, then
     * onComplete. onStart(id, -1) when no end is known.
     */
    public static void startPlayMusic(BRTCCoreAudioMusicParam param) {
        long duration = getMusicDurationInMS(param.musicSourcePath);
        long start = Math.max(0, param.startTimeInMs);
        long end = param.endTimeInMs > start ? (duration > 0 ? Math.min(duration, param.endTimeInMs) : param.endTimeInMs) : duration;
        boolean ok = end > start;
        BRTCCoreMusicPlayObserver observer;
        synchronized (LOCK) {
            observer = musicObservers.get(param.musicId);
            musics.remove(param.musicId);
            if (ok) {
                Music m = new Music();
                m.id = param.musicId;
                m.start = start;
                m.pos = start;
                m.end = end;
                m.duration = duration > 0 ? duration : end;
                m.loopsLeft = Math.max(0, param.loopCount);
                musics.put(m.id, m);
                if (musicTask == null) {
                    musicTask = executor().scheduleAtFixedRate(guarded(BRTCCoreService::musicTick),
                            MUSIC_TICK_MS, MUSIC_TICK_MS, TimeUnit.MILLISECONDS);
                }
            }
        }
        keep("startPlayMusic:" + param.musicId, param.musicSourcePath, param.publish);
        if (observer != null) {
            observer.onStart(param.musicId, ok ? 0 : -1);
        }
    }

    private static void musicTick() {
        List<Runnable> events = new ArrayList<>();
        synchronized (LOCK) {
            Iterator<Music> it = musics.values().iterator();
            while (it.hasNext()) {
                Music m = it.next();
                if (m.paused) {
                    continue;
                }
                m.pos = Math.min(m.end, m.pos + Math.round(MUSIC_TICK_MS * m.speed));
                BRTCCoreMusicPlayObserver observer = musicObservers.get(m.id);
                final long pos = m.pos;
                if (observer != null) {
                    events.add(() -> observer.onPlayProgress(m.id, pos, m.duration));
                }
                if (m.pos >= m.end) {
                    if (m.loopsLeft > 0) {
                        m.loopsLeft--;
                        m.pos = m.start;
                    } else {
                        it.remove();
                        if (observer != null) {
                            events.add(() -> observer.onComplete(m.id, 0));
                        }
                    }
                }
            }
            if (musics.isEmpty()) {
                musicTask = cancel(musicTask);
            }
        }
        for (Runnable event : events) {
            event.run();
        }
    }

    public static void stopPlayMusic(int id) {
        synchronized (LOCK) {
            musics.remove(id);
        }
    }

    public static void pausePlayMusic(int id) {
        setPaused(id, true);
    }

    public static void resumePlayMusic(int id) {
        setPaused(id, false);
    }

    private static void setPaused(int id, boolean paused) {
        synchronized (LOCK) {
            Music m = musics.get(id);
            if (m != null) {
                m.paused = paused;
            }
        }
    }

    public static void setAllMusicVolume(int volume) {
        keep("setAllMusicVolume", volume);
    }

    public static void setMusicPublishVolume(int id, int volume) {
        keep("setMusicPublishVolume:" + id, volume);
    }

    public static void setMusicPlayoutVolume(int id, int volume) {
        keep("setMusicPlayoutVolume:" + id, volume);
    }

    public static void setMusicPitch(int id, float pitch) {
        keep("setMusicPitch:" + id, pitch);
    }

    /** Playback advances at this rate. */
    public static void setMusicSpeedRate(int id, float ratio) {
        keep("setMusicSpeedRate:" + id, ratio);
        synchronized (LOCK) {
            Music m = musics.get(id);
            if (m != null && ratio > 0) {
                m.speed = ratio;
            }
        }
    }

    /** -1 when the id is not playing (never started, stopped or completed). */
    public static long getMusicCurrentPosInMS(int id) {
        synchronized (LOCK) {
            Music m = musics.get(id);
            return m == null ? -1 : m.pos;
        }
    }

    /** Duration of the file in ms, -1 when unknown. */
    public static long getMusicDurationInMS(String path) {
        if (isEmpty(path)) {
            return -1;
        }
        synchronized (LOCK) {
            Long known = musicDurations.get(path);
            if (known != null) {
                return known;
            }
        }
        long duration = metadataDuration(path);
        if (duration <= 0) {
            duration = wavDuration(path);
        }
        if (duration <= 0) {
            return -1;
        }
        synchronized (LOCK) {
            musicDurations.put(path, duration);
        }
        return duration;
    }

    public static void seekMusicToPosInTime(int id, int posMs) {
        synchronized (LOCK) {
            Music m = musics.get(id);
            if (m != null) {
                m.pos = Math.max(0, Math.min(m.end, posMs));
            }
        }
    }

    private static long metadataDuration(String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (Throwable t) {
            return -1;
        } finally {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Throwable ignored) {
                // Nothing to release.
            }
        }
    }

    /** Duration of a RIFF/WAVE file from its fmt byte rate and data size, -1 otherwise. */
    private static long wavDuration(String path) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            f.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(header, 8, 4, StandardCharsets.US_ASCII))) {
                return -1;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            while (f.getFilePointer() + 8 <= f.length()) {
                f.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                long next = f.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(id) && size >= 16) {
                    byte[] fmt = new byte[16];
                    f.readFully(fmt);
                    byteRate = ByteBuffer.wrap(fmt, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                } else if ("data".equals(id)) {
                    return byteRate > 0 ? size * 1000 / byteRate : -1;
                }
                f.seek(next);
            }
        } catch (IOException e) {
            // Not a readable file.
        }
        return -1;
    }

    // ---------------------------------------------------------------- logs, metrics, settings

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** Core log lines go here, level = com.baijiayun.Logging.Severity ordinal (never null). */
    public static void setLogCallback(BRTCCoreLogCallback callback) {
        logCallback = callback;
    }

    public static void setDeviceMetricsProvider(BRTCCoreDeviceMetrics metrics) {
        keep("setDeviceMetricsProvider", metrics);
    }

    /**
     * Stand-in hook: the value(s) last passed to a setter that has no getter. Key: the method name,
     * plus ":" + user id / stream type / music id / codec for per-target setters (e.g.
     * "muteRemoteAudio:u1", "setWaterMark:BIG"). Several arguments come back as a List.
     */
    public static Object getSetting(String key) {
        return SETTINGS.get(key);
    }

    private static void keep(String key, Object... values) {
        SETTINGS.put(key, values.length == 1 ? values[0] : Arrays.asList(values));
    }

    private static void nativeLog(int level, String message) {
        BRTCCoreLogCallback cb = logCallback;
        if (cb != null && level >= logLevel && (level > 0 || cb.isVerboseLogEnabled())) {
            cb.onLog(message, level, TAG);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static ScheduledExecutorService executor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "BRTCCore-sim");
                    t.setDaemon(true);
                    return t;
                });
            }
            return executor;
        }
    }

    private static ScheduledFuture<?> cancel(ScheduledFuture<?> task) {
        if (task != null) {
            task.cancel(false);
        }
        return null;
    }

    /** A throwing callback must not end a periodic task. */
    private static Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "core callback failed: " + e);
            }
        };
    }
}
