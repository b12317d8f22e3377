/* Stand-in for the third-party RTC engine's main object, as the txcore adapter drives it. Not the
 * real SDK: no media and no network. It keeps what it is given and answers with the listener
 * events an engine gives for these calls. Events caused by a call are delivered on the calling
 * thread before the call returns (so exitRoom's onExitRoom arrives before destroySharedInstance
 * drops the listener); periodic events (statistics, volumes) and the frame hooks run on one daemon
 * worker thread. Nobody else is in the room: tests play a remote participant's events through
 * getListener(). */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.tencent.trtc.TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
import static com.tencent.trtc.TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;
import static com.tencent.trtc.TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;

public class TRTCCloud {
    private static final String TAG = "RtcEngineStandIn";
    /** Above 7.3, which TRTCCore uses to gate setAudioQuality. */
    private static final String VERSION = "9.0.0-standin";
    /** onError code: screen capture could not start. */
    private static final int ERR_SCREEN_CAPTURE_START_FAILED = -1308;
    /** onEnterRoom result for refused enter parameters. */
    private static final int ERR_ENTER_ROOM_PARAM = -1;
    private static final long STATISTICS_INTERVAL_MS = 2000;
    /** Frames handed to a frame hook each time capture (or the hook) starts. */
    private static final int FRAME_BURST = 3;
    private static final int SAMPLE_RATE = 48000;
    private static final int SAMPLES_PER_FRAME = SAMPLE_RATE / 50; // 20 ms, mono
    private static final float MAX_ZOOM = 5f;

    private static TRTCCloud instance;
    private static int logLevel;
    private static String logDirPath;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rtc-standin-worker");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean released;
    private volatile TRTCCloudListener listener;

    // Room. Guarded by this, like all state below unless marked "worker only".
    private boolean enterCalled;
    private boolean inRoom;
    private String userId;
    private int role = TRTCCloudDef.TRTCRoleAnchor;
    private ScheduledFuture<?> statisticsTask;
    private ScheduledFuture<?> volumeTask;
    private long sendBytes;

    // Local audio.
    private boolean audioOn;
    private boolean audioMuted;
    private int audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    private int captureVolume = 100;
    private int playoutVolume = 100;
    private int audioRoute;
    private boolean audioSent;
    private TRTCCloudListener.TRTCAudioFrameListener audioFrameListener;
    private long micPosition;

    // Local video.
    private boolean cameraOn;
    private boolean frontCamera = true;
    private boolean videoMuted;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private boolean screenOn;
    private boolean screenPaused;
    private int screenStreamType;
    private TRTCCloudDef.TRTCVideoEncParam screenEncParam;
    private boolean bigSent;
    private boolean subSent;
    private TRTCCloudListener.TRTCVideoFrameListener videoFrameListener;
    private int videoPixelFormat;
    private int videoBufferType;
    /** Worker only: the hook whose GL context is currently "created". */
    private TRTCCloudListener.TRTCVideoFrameListener glListener;
    private boolean torchOn;
    private float zoomRatio = 1f;
    private boolean autoFocus = true;
    private float beautyLevel;
    private float whitenessLevel;

    /** What the setters without an effect here were last handed; see getSetting. */
    private final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<>());

    private final TXDeviceManager deviceManager = new DeviceManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager() {
        @Override
        public void setBeautyLevel(float level) {
            synchronized (TRTCCloud.this) {
                beautyLevel = level;
            }
        }

        @Override
        public void setWhitenessLevel(float level) {
            synchronized (TRTCCloud.this) {
                whitenessLevel = level;
            }
        }
    };
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager() {
    };

    private TRTCCloud() {
    }

    /** One process-wide object until destroySharedInstance(). */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    /** Stops timers and hooks and drops the listener; the next sharedInstance() is a fresh one. */
    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public static String getSDKVersion() {
        return VERSION;
    }

    /**
     * The level is only stored here, since nothing in this stub logs; the real SDK uses it to
     * filter its own log output.
     */
    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * The path is only stored here and no log file is written; the real SDK writes its logs into
     * this directory.
     */
    public static synchronized void setLogDirPath(String path) {
        logDirPath = path;
    }

    /**
     * Events reach the listener on the calling thread or the worker thread here, whereas the real
     * SDK delivers them on the main thread by default.
     */
    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Test hook: the listener set by the caller, to play a remote participant's events through. */
    public TRTCCloudListener getListener() {
        return listener;
    }

    /** Test hook: the audio route last set. */
    public synchronized int getAudioRoute() {
        return audioRoute;
    }

    /** Test hook: the beauty and whiteness levels last set, in that order. */
    public synchronized float[] getBeautyLevels() {
        return new float[]{beautyLevel, whitenessLevel};
    }

    /**
     * Test hook: the value(s) last passed to a setter, keyed by method name (plus ":" + user id for
     * per-user setters), e.g. "muteRemoteAudio:u1". Several arguments come back as a List.
     */
    public Object getSetting(String key) {
        return settings.get(key);
    }

    private void keep(String key, Object... values) {
        settings.put(key, values.length == 1 ? values[0] : Arrays.asList(values));
    }

    // ---------------------------------------------------------------- room

    /** A room comes either as roomId > 0 or in businessInfo (roomId -1). */
    public synchronized void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = System.nanoTime();
        enterCalled = true;
        if (params == null || params.userId == null || params.userId.isEmpty()
                || (params.roomId <= 0 && (params.businessInfo == null || params.businessInfo.isEmpty()))) {
            fire(l -> l.onEnterRoom(ERR_ENTER_ROOM_PARAM));
            return;
        }
        cancel(statisticsTask);
        userId = params.userId;
        role = params.role;
        inRoom = true;
        sendBytes = 0;
        statisticsTask = schedule(this::statisticsTick, STATISTICS_INTERVAL_MS);
        long elapsedMs = Math.max(1, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
        fire(l -> l.onEnterRoom(elapsedMs));
        sendFirstFrames();
    }

    public synchronized void exitRoom() {
        if (!enterCalled) {
            return;
        }
        enterCalled = false;
        inRoom = false;
        cancel(statisticsTask);
        statisticsTask = null;
        audioSent = bigSent = subSent = false;
        fire(l -> l.onExitRoom(0));
    }

    /** Outside a room the role is only kept for the next enter. */
    public synchronized void switchRole(int role) {
        this.role = role;
        if (role != TRTCCloudDef.TRTCRoleAnchor) {
            audioSent = bigSent = subSent = false;
        }
        if (inRoom) {
            fire(l -> l.onSwitchRole(0, ""));
            sendFirstFrames();
        }
    }

    // ---------------------------------------------------------------- local audio

    public synchronized void startLocalAudio(int quality) {
        keep("startLocalAudio", quality);
        audioQuality = quality;
        if (audioOn) {
            return;
        }
        audioOn = true;
        fire(TRTCCloudListener::onMicDidReady);
        sendFirstFrames();
        deliverAudioFrames();
    }

    public synchronized void stopLocalAudio() {
        audioOn = false;
        audioSent = false;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        audioMuted = mute;
        sendFirstFrames();
    }

    public synchronized void setAudioQuality(int quality) {
        audioQuality = quality;
    }

    public synchronized int getAudioCaptureVolume() {
        return captureVolume;
    }

    public synchronized void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public synchronized int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    public synchronized void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public synchronized void setAudioRoute(int route) {
        int old = audioRoute;
        if (route != old) {
            audioRoute = route;
            fire(l -> l.onAudioRouteChanged(route, old));
        }
    }

    /** intervalMs <= 0 stops the reports. */
    public synchronized void enableAudioVolumeEvaluation(int intervalMs) {
        cancel(volumeTask);
        volumeTask = intervalMs > 0 ? schedule(this::volumeTick, intervalMs) : null;
    }

    public synchronized void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        audioFrameListener = listener;
        deliverAudioFrames();
    }

    // ---------------------------------------------------------------- local video

    /** The view may be null; nothing is drawn here either way. */
    public synchronized void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        if (cameraOn) {
            return;
        }
        cameraOn = true;
        this.frontCamera = frontCamera;
        torchOn = false;
        int[] size = captureSize(encParam);
        fire(TRTCCloudListener::onCameraDidReady);
        fire(l -> l.onFirstVideoFrame(null, TRTC_VIDEO_STREAM_TYPE_BIG, size[0], size[1]));
        sendFirstFrames();
        deliverVideoFrames();
    }

    public synchronized void stopLocalPreview() {
        if (!cameraOn) {
            return;
        }
        cameraOn = false;
        torchOn = false;
        if (!(screenOn && screenStreamType == TRTC_VIDEO_STREAM_TYPE_BIG)) {
            bigSent = false;
        }
        endVideoFrames();
    }

    public synchronized void muteLocalVideo(boolean mute) {
        videoMuted = mute;
        sendFirstFrames();
    }

    public synchronized void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        keep("setVideoEncoderParam", param);
        if (param != null) {
            encParam = param;
        }
    }

    /** param may be null only when disabling. */
    public synchronized int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        keep("enableEncSmallVideoStream", enable, param);
        return enable && param == null ? -1 : 0;
    }

    public synchronized void switchCamera() {
        frontCamera = !frontCamera;
        torchOn = false;
    }

    /**
     * Always true in this stub, whichever camera is open; the real SDK reports whether the current
     * camera can zoom.
     */
    public boolean isCameraZoomSupported() {
        return true;
    }

    public synchronized void setZoom(int distance) {
        zoomRatio = Math.max(1f, Math.min(MAX_ZOOM, distance));
    }

    /** The open rear camera has a torch; the front one has none. */
    public synchronized boolean isCameraTorchSupported() {
        return cameraOn && !frontCamera;
    }

    public boolean enableTorch(boolean enable) {
        return deviceManager.enableCameraTorch(enable);
    }

    public synchronized int setLocalVideoProcessListener(int pixelFormat, int bufferType,
                                                         TRTCCloudListener.TRTCVideoFrameListener listener) {
        if (listener != videoFrameListener) {
            endVideoFrames();
        }
        videoPixelFormat = pixelFormat;
        videoBufferType = bufferType;
        videoFrameListener = listener;
        deliverVideoFrames();
        return 0;
    }

    /** A snapshot of the local capture on that stream; null when nothing is captured there. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        int[] size = null;
        synchronized (this) {
            boolean screenHere = screenOn && ((streamType == TRTC_VIDEO_STREAM_TYPE_SUB)
                    == (screenStreamType == TRTC_VIDEO_STREAM_TYPE_SUB));
            if (userId == null && screenHere) {
                size = captureSize(screenEncParam);
            } else if (userId == null && cameraOn && streamType != TRTC_VIDEO_STREAM_TYPE_SUB) {
                size = captureSize(encParam);
            }
        }
        Bitmap bitmap = null;
        if (size != null) {
            bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF808080); // the stand-in camera sees plain grey
        }
        if (listener != null) {
            listener.onSnapshotComplete(bitmap);
        }
    }

    // ---------------------------------------------------------------- screen capture

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam param, TRTCCloudDef.TRTCScreenShareParams share) {
        startScreenCapture(TRTC_VIDEO_STREAM_TYPE_BIG, param, share);
    }

    /** Screens go on the big or the sub stream; anything else fails with onError(-1308). */
    public synchronized void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam param,
                                                TRTCCloudDef.TRTCScreenShareParams share) {
        if (streamType != TRTC_VIDEO_STREAM_TYPE_BIG && streamType != TRTC_VIDEO_STREAM_TYPE_SUB) {
            fire(l -> l.onError(ERR_SCREEN_CAPTURE_START_FAILED, "screen capture needs the big or sub stream", null));
            return;
        }
        if (screenOn) {
            return;
        }
        screenOn = true;
        screenPaused = false;
        screenStreamType = streamType;
        screenEncParam = param;
        fire(TRTCCloudListener::onScreenCaptureStarted);
        sendFirstFrames();
    }

    public synchronized void pauseScreenCapture() {
        if (screenOn && !screenPaused) {
            screenPaused = true;
            fire(TRTCCloudListener::onScreenCapturePaused);
        }
    }

    public synchronized void resumeScreenCapture() {
        if (screenOn && screenPaused) {
            screenPaused = false;
            fire(TRTCCloudListener::onScreenCaptureResumed);
            sendFirstFrames();
        }
    }

    public synchronized void stopScreenCapture() {
        if (!screenOn) {
            return;
        }
        screenOn = false;
        screenPaused = false;
        if (screenStreamType == TRTC_VIDEO_STREAM_TYPE_SUB) {
            subSent = false;
        } else if (!cameraOn) {
            bigSent = false;
        }
        fire(l -> l.onScreenCaptureStopped(0));
    }

    // ---------------------------------------------------------------- messages

    /** SEI rides on the sent video, so it needs an anchor in a room. */
    public synchronized boolean sendSEIMsg(byte[] data, int repeatCount) {
        return inRoom && role == TRTCCloudDef.TRTCRoleAnchor && data != null && data.length > 0;
    }

    /**
     * cmdId, reliable and ordered are ignored and nothing is sent; the real SDK restricts the
     * command id range, the message size and the sending rate.
     */
    public synchronized boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered) {
        return inRoom && data != null;
    }

    // ---------------------------------------------------------------- remote side
    // Nobody else is in the room, so these have nothing to act on; getSetting tells what they got.

    public void muteRemoteAudio(String userId, boolean mute) {
        keep("muteRemoteAudio:" + userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        keep("muteAllRemoteAudio", mute);
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        keep("setRemoteAudioVolume:" + userId, volume);
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        keep("setDefaultStreamRecvMode", autoRecvAudio, autoRecvVideo);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
    }

    public int setRemoteVideoStreamType(String userId, int streamType) {
        return streamType == TRTC_VIDEO_STREAM_TYPE_BIG || streamType == TRTC_VIDEO_STREAM_TYPE_SMALL ? 0 : -1;
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteViewRotation(String userId, int rotation) {
    }

    // ---------------------------------------------------------------- display and encoder look
    // Nothing is drawn or encoded here, so these settings are only kept (see getSetting).

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        keep("setLocalRenderParams", params.rotation, params.fillMode, params.mirrorType);
    }

    /**
     * Ignored entirely, not even kept for getSetting; in the real SDK this changes how the local
     * preview fills its view.
     */
    public void setLocalViewFillMode(int mode) {
    }

    /**
     * Ignored entirely, not even kept for getSetting; in the real SDK this rotates the local
     * preview.
     */
    public void setLocalViewRotation(int rotation) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
        keep("setVideoEncoderMirror", mirror);
    }

    public void setVideoEncoderRotation(int rotation) {
        keep("setVideoEncoderRotation", rotation);
    }

    /**
     * Ignored here; the real SDK uses this mode to decide whether the gravity sensor rotates the
     * local picture.
     */
    public void setGSensorMode(int mode) {
    }

    public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
        keep("setWatermark", image, streamType, x, y, width);
    }

    public void setVideoMuteImage(Bitmap image, int fps) {
        keep("setVideoMuteImage", image, fps);
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        keep("setNetworkQosParam", param.preference, param.controlMode);
    }

    /**
     * Ignored here; the real SDK uses it to choose between call volume and media volume.
     */
    public void setSystemVolumeType(int type) {
    }

    /**
     * The JSON is ignored, so switches that the real SDK would apply through this call have no
     * effect here.
     */
    public void callExperimentalAPI(String json) {
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    // ---------------------------------------------------------------- internals

    private class DeviceManager implements TXDeviceManager {
        @Override
        public boolean isFrontCamera() {
            synchronized (TRTCCloud.this) {
                return frontCamera;
            }
        }

        @Override
        public float getCameraZoomMaxRatio() {
            // A fixed 5 for every camera, even when none is open; the real device manager reports
            // the open camera's own limit.
            return MAX_ZOOM;
        }

        @Override
        public int setCameraZoomRatio(float ratio) {
            synchronized (TRTCCloud.this) {
                if (ratio < 1f || ratio > MAX_ZOOM) {
                    return -1;
                }
                zoomRatio = ratio;
                return 0;
            }
        }

        @Override
        public int enableCameraAutoFocus(boolean enable) {
            synchronized (TRTCCloud.this) {
                autoFocus = enable;
                return 0;
            }
        }

        @Override
        public boolean isAutoFocusEnabled() {
            synchronized (TRTCCloud.this) {
                return autoFocus;
            }
        }

        /**
         * x and y are ignored and no focusing happens; the call succeeds whenever the camera is
         * on.
         */
        @Override
        public int setCameraFocusPosition(int x, int y) {
            synchronized (TRTCCloud.this) {
                return cameraOn ? 0 : -1;
            }
        }

        @Override
        public boolean enableCameraTorch(boolean enable) {
            synchronized (TRTCCloud.this) {
                if (enable && !isCameraTorchSupported()) {
                    return false;
                }
                torchOn = enable;
                return true;
            }
        }
    }

    private void fire(Consumer<TRTCCloudListener> event) {
        TRTCCloudListener l = listener;
        if (l != null) {
            event.accept(l);
        }
    }

    /** Fires the first-sent events that are due: an anchor in a room with an unmuted source. */
    private void sendFirstFrames() {
        if (!inRoom || role != TRTCCloudDef.TRTCRoleAnchor) {
            return;
        }
        if (audioOn && !audioMuted && !audioSent) {
            audioSent = true;
            fire(TRTCCloudListener::onSendFirstLocalAudioFrame);
        }
        boolean screenLive = screenOn && !screenPaused;
        if ((cameraOn || (screenLive && screenStreamType == TRTC_VIDEO_STREAM_TYPE_BIG)) && !videoMuted && !bigSent) {
            bigSent = true;
            fire(l -> l.onSendFirstLocalVideoFrame(TRTC_VIDEO_STREAM_TYPE_BIG));
        }
        if (screenLive && screenStreamType == TRTC_VIDEO_STREAM_TYPE_SUB && !subSent) {
            subSent = true;
            fire(l -> l.onSendFirstLocalVideoFrame(TRTC_VIDEO_STREAM_TYPE_SUB));
        }
    }

    private void statisticsTick() {
        TRTCStatistics stats = new TRTCStatistics();
        synchronized (this) {
            if (!inRoom) {
                return;
            }
            if (role == TRTCCloudDef.TRTCRoleAnchor) {
                boolean screenLive = screenOn && !screenPaused;
                boolean bigScreen = screenLive && screenStreamType == TRTC_VIDEO_STREAM_TYPE_BIG;
                TRTCStatistics.TRTCLocalStatistics big = new TRTCStatistics.TRTCLocalStatistics();
                big.streamType = TRTC_VIDEO_STREAM_TYPE_BIG;
                if ((cameraOn || bigScreen) && !videoMuted) {
                    fillVideo(big, bigScreen ? screenEncParam : encParam);
                }
                if (audioOn && !audioMuted) {
                    big.audioSampleRate = SAMPLE_RATE;
                    big.audioBitrate = audioQuality == TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH ? 16
                            : audioQuality == TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC ? 128 : 48;
                }
                stats.localArray.add(big);
                if (screenLive && screenStreamType == TRTC_VIDEO_STREAM_TYPE_SUB) {
                    TRTCStatistics.TRTCLocalStatistics sub = new TRTCStatistics.TRTCLocalStatistics();
                    sub.streamType = TRTC_VIDEO_STREAM_TYPE_SUB;
                    fillVideo(sub, screenEncParam);
                    stats.localArray.add(sub);
                }
            }
            for (TRTCStatistics.TRTCLocalStatistics local : stats.localArray) {
                // kbit/s over one interval, in bytes
                sendBytes += (local.videoBitrate + local.audioBitrate) * STATISTICS_INTERVAL_MS / 8;
            }
            stats.sendBytes = sendBytes;
        }
        fire(l -> l.onStatistics(stats));
    }

    private static void fillVideo(TRTCStatistics.TRTCLocalStatistics local, TRTCCloudDef.TRTCVideoEncParam param) {
        int[] size = captureSize(param);
        local.width = size[0];
        local.height = size[1];
        if (param != null) {
            local.frameRate = param.videoFps;
            local.videoBitrate = param.videoBitrate;
        }
    }

    private void volumeTick() {
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        int total = 0;
        synchronized (this) {
            if (audioOn) {
                TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
                local.userId = userId == null ? "" : userId;
                local.volume = level(process(micFrame()));
                volumes.add(local);
                total = local.volume;
            }
        }
        int totalVolume = total;
        fire(l -> l.onUserVoiceVolume(volumes, totalVolume));
    }

    /** Hands a few captured frames to the audio hook, on the worker. */
    private void deliverAudioFrames() {
        TRTCCloudListener.TRTCAudioFrameListener hook = audioFrameListener;
        if (hook == null || !audioOn) {
            return;
        }
        post(() -> {
            for (int i = 0; i < FRAME_BURST; i++) {
                TRTCCloudDef.TRTCAudioFrame raw;
                TRTCCloudDef.TRTCAudioFrame processed;
                synchronized (this) {
                    if (audioFrameListener != hook || !audioOn) {
                        return;
                    }
                    raw = micFrame();
                    processed = process(raw);
                }
                hook.onCapturedRawAudioFrame(raw);
                hook.onLocalProcessedAudioFrame(processed);
            }
        });
    }

    /** The stand-in microphone: 20 ms of a 440 Hz tone at a quarter of full scale, 16-bit mono. */
    private TRTCCloudDef.TRTCAudioFrame micFrame() {
        TRTCCloudDef.TRTCAudioFrame frame = new TRTCCloudDef.TRTCAudioFrame();
        frame.sampleRate = SAMPLE_RATE;
        frame.channel = 1;
        frame.timestamp = System.currentTimeMillis();
        frame.data = new byte[SAMPLES_PER_FRAME * 2];
        for (int i = 0; i < SAMPLES_PER_FRAME; i++, micPosition++) {
            short s = (short) (8192 * Math.sin(2 * Math.PI * 440 * micPosition / SAMPLE_RATE));
            frame.data[2 * i] = (byte) s;
            frame.data[2 * i + 1] = (byte) (s >> 8);
        }
        return frame;
    }

    /** Capture volume (100 = unchanged) and mute applied to a copy of the frame. */
    private TRTCCloudDef.TRTCAudioFrame process(TRTCCloudDef.TRTCAudioFrame raw) {
        TRTCCloudDef.TRTCAudioFrame out = new TRTCCloudDef.TRTCAudioFrame();
        out.sampleRate = raw.sampleRate;
        out.channel = raw.channel;
        out.timestamp = raw.timestamp;
        out.data = new byte[raw.data.length];
        int gain = audioMuted ? 0 : captureVolume;
        for (int i = 0; i < raw.data.length; i += 2) {
            int s = (short) ((raw.data[i] & 0xFF) | (raw.data[i + 1] << 8)) * gain / 100;
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            out.data[i] = (byte) s;
            out.data[i + 1] = (byte) (s >> 8);
        }
        return out;
    }

    /** Peak level of a 16-bit frame, 0..100. */
    private static int level(TRTCCloudDef.TRTCAudioFrame frame) {
        int peak = 0;
        for (int i = 0; i < frame.data.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((frame.data[i] & 0xFF) | (frame.data[i + 1] << 8))));
        }
        return Math.min(100, Math.round(peak * 100f / Short.MAX_VALUE));
    }

    /** Hands a few camera frames to the video hook, on the worker, creating its GL context first. */
    private void deliverVideoFrames() {
        TRTCCloudListener.TRTCVideoFrameListener hook = videoFrameListener;
        if (hook == null || !cameraOn) {
            return;
        }
        int format = videoPixelFormat;
        int bufferType = videoBufferType;
        int[] size = captureSize(encParam);
        post(() -> {
            if (glListener != hook) {
                if (glListener != null) {
                    glListener.onGLContextDestory();
                }
                glListener = hook;
                hook.onGLContextCreated();
            }
            for (int i = 0; i < FRAME_BURST; i++) {
                synchronized (this) {
                    if (videoFrameListener != hook || !cameraOn) {
                        return;
                    }
                }
                hook.onProcessVideoFrame(videoFrame(format, bufferType, size), videoFrame(format, bufferType, size));
            }
        });
    }

    private void endVideoFrames() {
        post(() -> {
            if (glListener != null) {
                glListener.onGLContextDestory();
                glListener = null;
            }
        });
    }

    /** A grey camera frame; texture frames carry no real texture (no GL here). */
    private static TRTCCloudDef.TRTCVideoFrame videoFrame(int format, int bufferType, int[] size) {
        TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
        frame.pixelFormat = format;
        frame.bufferType = bufferType;
        frame.width = size[0];
        frame.height = size[1];
        frame.timestamp = System.currentTimeMillis();
        if (bufferType == 3) {
            frame.texture = new TRTCCloudDef.TRTCTexture();
        } else {
            byte[] i420 = new byte[size[0] * size[1] * 3 / 2];
            Arrays.fill(i420, (byte) 0x80);
            if (bufferType == 2) {
                frame.data = i420;
            } else {
                frame.buffer = ByteBuffer.allocateDirect(i420.length);
                frame.buffer.put(i420).rewind();
            }
        }
        return frame;
    }

    /** Width and height of the encoder setting; 640x360 landscape when there is none. */
    private static int[] captureSize(TRTCCloudDef.TRTCVideoEncParam param) {
        int resolution = param == null ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360 : param.videoResolution;
        int[] size = {640, 360};
        for (int[] entry : RESOLUTIONS) {
            if (entry[0] == resolution) {
                size = new int[]{entry[1], entry[2]};
            }
        }
        if (param != null && param.videoResolutionMode == TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT) {
            size = new int[]{size[1], size[0]};
        }
        return size;
    }

    private static final int[][] RESOLUTIONS = {
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120, 120, 120},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160, 160, 160},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270, 270, 270},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480, 480, 480},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120, 160, 120},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180, 240, 180},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210, 280, 210},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240, 320, 240},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300, 400, 300},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360, 480, 360},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480, 640, 480},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720, 960, 720},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90, 160, 90},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144, 256, 144},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180, 320, 180},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270, 480, 270},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, 640, 360},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, 960, 540},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, 1280, 720},
            {TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080, 1920, 1080},
    };

    private ScheduledFuture<?> schedule(Runnable tick, long periodMs) {
        return released ? null : worker.scheduleAtFixedRate(guarded(tick), periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    private void post(Runnable task) {
        if (!released) {
            worker.execute(guarded(task));
        }
    }

    /** A throwing listener must not end the periodic reports. */
    private static Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "listener threw", e);
            }
        };
    }

    private static void cancel(ScheduledFuture<?> task) {
        if (task != null) {
            task.cancel(false);
        }
    }

    private synchronized void release() {
        cancel(statisticsTask);
        cancel(volumeTask);
        statisticsTask = volumeTask = null;
        endVideoFrames();
        released = true;
        listener = null;
        worker.shutdown(); // the queued GL-context end still runs
    }
}
