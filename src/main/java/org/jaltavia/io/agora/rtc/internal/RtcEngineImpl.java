/*
 * Adapts an RtcEngineEx-style calling interface onto one BRTCEx engine obtained from
 * BRTC.sharedInstance. Outgoing calls first check that the engine exists, translate their
 * arguments (roles, audio profiles, volume scale, encoder settings, video canvases, music tracks)
 * into BRTC calls, and return 0 or a negative code. Engine events arrive at brtcListener and
 * musicPlayObserver, which pass each one to every IRtcEngineEventHandler in mRtcHandlers, turning
 * string user ids into ints. The two sides share the stored channel name and uid, the
 * video-enabled flag, the audio quality and the local and remote canvases, so settings made before
 * joining are applied when onEnterRoom fires. setupLocalVideo and setupRemoteVideo only act on the
 * main thread.
 */
package org.jaltavia.io.agora.rtc.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.baijiayun.RendererCommon;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.io.agora.rtc.Constants;
import org.jaltavia.io.agora.rtc.IAudioEffectManager;
import org.jaltavia.io.agora.rtc.IRtcEngineEventHandler;
import org.jaltavia.io.agora.rtc.RtcEngineEx;
import org.jaltavia.io.agora.rtc.video.VideoCanvas;
import org.jaltavia.io.agora.rtc.video.VideoEncoderConfiguration;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCAudioEffectManager;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCEx;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.utils.BRTCUtility;
import org.jaltavia.webrtc.sdk.BRTCSurfaceViewRenderer;

/**
 * Also serves as the IAudioEffectManager; its mixing methods all drive the one music track
 * identified by mMusicFileId.
 */
public class RtcEngineImpl extends RtcEngineEx implements IAudioEffectManager {
    private static final String TAG = "RtcEngine";

    /**
     * Held weakly so the engine does not keep the Context alive; getContext returns null once the
     * referent has been collected.
     */
    private WeakReference<Context> mContext;
    private String mAppId;
    private String mChannelName;
    /**
     * Set by joinChannel from its optionalUid argument, or from
     * BRTCUtility.generateRandomDigits(8) when that argument is 0 and the engine exists;
     * onEnterRoom and onRoomSynced report this value to handlers.
     */
    private int mUid;

    private BRTCEx mBrtcEx;
    /**
     * Used as a concurrent set: only the keys are read and every value is 0, so adding the same
     * handler twice keeps one entry. The concurrent map lets callbacks iterate the keys while
     * addHandler inserts, without ConcurrentModificationException.
     */
    private final ConcurrentHashMap<IRtcEngineEventHandler, Integer> mRtcHandlers = new ConcurrentHashMap<>();
    private Constants.AudioProfile mAudioProfile = Constants.AudioProfile.DEFAULT;
    private Constants.AudioScenario mAudioScenario = Constants.AudioScenario.DEFAULT;
    /**
     * Built once by enableDualStreamMode and reused on every later call, including calls that
     * disable the small stream.
     */
    private BRTCDef.BRTCVideoEncParam mSmallVideoEncParam;
    /**
     * switchCamera flips this before passing it to the device manager, so the first call passes
     * false.
     */
    private boolean mIsFrontCamera = true;/* 默认前置camera */
    private VideoCanvas mLocalVideoCanvas;
    /**
     * Keyed by remote uid and created lazily by setupRemoteVideo; until then it is null, which is
     * why leaveChannel and onRemoteUserLeaveRoom check it first.
     */
    private Map<Integer, VideoCanvas> mRemoteVideoCanvas;
    /**
     * Written by enableVideo and disableVideo even when the engine is missing, and read by
     * onEnterRoom to restart local video after joining.
     */
    private boolean mVideoEnabled;
    /**
     * Derived by setAudioProfile; enableLocalAudio and onEnterRoom both start local audio with it,
     * so a profile change only affects audio started afterwards.
     */
    private BRTCDef.BRTCAudioQuality mAudioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;
    // Id under which the single audio-mixing track is played by the effect manager
    private final int mMusicFileId;

    /**
     * Installs the listener, console logging, debug log level and the music observer on the shared
     * engine. If sharedInstance yields null, mBrtcEx stays null and most public methods return -7
     * from then on; the constructor ignores the boolean result.
     */
    private boolean initBrtc(Context context) {
        mBrtcEx = (BRTCEx) BRTC.sharedInstance(context);
        if (mBrtcEx != null) {
            mBrtcEx.setListener(brtcListener);
            mBrtcEx.setConsoleEnabled(true);
            mBrtcEx.setLogLevel(BRTCDef.BRTCLogLevel.BRTCLogLevelDebug);
            // The observer is bound to mMusicFileId, so that id must already be assigned when this
            // runs.
            mBrtcEx.getAudioEffectManager().setMusicObserver(mMusicFileId, musicPlayObserver);
            return true;
        }
        return false;
    }

    /**
     * Order matters: the music id is drawn before initBrtc registers the observer under it, and
     * the first handler is registered before the engine listener is installed.
     */
    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler eventHandler) {
        mContext = new WeakReference<>(context);
        mAppId = appId;

        // May be any int, negative values included; it only has to match between the observer
        // registration and the mixing calls.
        mMusicFileId = new Random().nextInt();
        addHandler(eventHandler);
        initBrtc(context);
    }

    public Context getContext() {
        return mContext.get();
    }

    public void doDestroy() {
        BRTC.destroySharedInstance();
    }

    /**
     * Only registers the handler; the context and app id given here are not applied, so the engine
     * and app id from construction stay in use.
     */
    public void reinitialize(Context context, String appId, IRtcEngineEventHandler handler) {
        addHandler(handler);
    }

    @Override
    public void addHandler(IRtcEngineEventHandler handler) {
        // A null handler is ignored rather than stored, since the concurrent map cannot hold null
        // keys.
        if (handler != null) {
            mRtcHandlers.put(handler, 0);
        }
    }

    /**
     * Returns 0 once the string has been handed to callExperimentalAPI; the result of that call is
     * not checked.
     */
    @Override
    public int setParameters(String parameters) {
        if (mBrtcEx != null) {
            mBrtcEx.callExperimentalAPI(parameters);
            return 0;
        }
        return -7;
    }

    /**
     * True only when called on the thread of the main Looper; the setup*Video methods refuse to
     * run otherwise.
     */
    public static boolean checkIfInUIThread(String tag) {
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }

    /**
     * Only logs; the profile is not stored or applied, yet 0 is returned.
     */
    @Override
    public int setChannelProfile(int profile) {
        LogUtil.i(TAG, "(Not supported yet) setChannelProfile: " + profile);
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        // The role is validated before the engine check, so an unknown role returns -2 even when
        // no engine exists.
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -2;
        }
        if (mBrtcEx != null) {
            mBrtcEx.switchRole((role == Constants.CLIENT_ROLE_BROADCASTER) ? BRTCDef.BRTCRoleType.BRTCRoleAnchor : BRTCDef.BRTCRoleType.BRTCRoleAudience);
            return 0;
        }
        return -7;
    }

    /**
     * Stores channel and uid before the engine check, so they are overwritten even when -7 is
     * returned. Success is not known here: the join result comes later through
     * brtcListener.onEnterRoom, which reports the stored mChannelName and mUid.
     */
    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        mChannelName = channelName;
        mUid = optionalUid;
        if (mBrtcEx != null) {
            if (mUid == 0) {
                mUid = BRTCUtility.generateRandomDigits(8);
            }
            // The int uid travels as its decimal string; callbacks turn user ids back into ints
            // with Integer.parseInt.
            BRTCDef.BRTCParams params = new BRTCDef.BRTCParams(mAppId, mChannelName, String.valueOf(mUid), token);
            mBrtcEx.enterRoom(params);
            return 0;
        }
        return -7;
    }

    /**
     * Each remote view is stopped and its renderer released before exitRoom, then the map is
     * emptied; canvases whose view is not a BRTCSurfaceViewRenderer are dropped without a
     * stopRemoteView call. The local canvas is kept, and handlers hear about the leave only from
     * onExitRoom.
     */
    @Override
    public int leaveChannel() {
        if (mBrtcEx != null) {
            if (mRemoteVideoCanvas != null) {
                for (Integer uidKey : mRemoteVideoCanvas.keySet()) {
                    VideoCanvas videoCanvas = mRemoteVideoCanvas.get(uidKey);
                    if (videoCanvas != null && videoCanvas.view instanceof BRTCSurfaceViewRenderer) {
                        mBrtcEx.stopRemoteView(String.valueOf(videoCanvas.uid), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                        ((BRTCSurfaceViewRenderer) videoCanvas.view).release();
                    }
                }
                mRemoteVideoCanvas.clear();
            }
            mBrtcEx.exitRoom();
            return 0;
        }
        return -7;
    }

    @Override
    public int enableWebSdkInteroperability(boolean enabled) {
        LogUtil.w(TAG, "(Deprecated) enableWebSdkInteroperability: " + enabled);

        return 0;
    }

    /**
     * profile and scenario are used as enum ordinals; an out-of-range profile throws
     * ArrayIndexOutOfBoundsException before any field changes, while an out-of-range scenario
     * throws after mAudioProfile has already been replaced.
     */
    @Override
    public int setAudioProfile(int profile, int scenario) {
        mAudioProfile = Constants.AudioProfile.values()[profile];
        mAudioScenario = Constants.AudioScenario.values()[scenario];
        // The profile picks the quality that local audio starts with; every MUSIC_* one is music.
        mAudioQuality = mAudioProfile == Constants.AudioProfile.DEFAULT ? BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault
                : mAudioProfile == Constants.AudioProfile.SPEECH_STANDARD ? BRTCDef.BRTCAudioQuality.BRTCAudioQualitySpeech
                : BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic;
        return 0;
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        // Integer arithmetic: 400 maps to 150, 100 maps to 15000 / 400 = 37, and 1 maps to 0.
        // Without an engine nothing happens, yet 0 is returned.
        if (mBrtcEx != null) {
            // Rescale the incoming 0..400 volume to the 0..150 playout range
            mBrtcEx.setAudioPlayoutVolume(volume * 150 / 400);
        }
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad) {
        // The interval is checked before the engine, so a negative interval returns -2 even
        // without an engine; 0 passes through unchanged.
        if (interval < 0) {
            return -2;
        } else if (mBrtcEx == null) {
            return -7;
        }

        // smooth and report_vad are only logged; just the interval reaches the engine.
        LogUtil.w(TAG, "Not support smooth and report_vad");

        mBrtcEx.enableAudioVolumeEvaluation(interval);
        return 0;
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        if (mBrtcEx == null) {
            return -7;
        }
        // Starts capture with the quality chosen by the latest setAudioProfile call, or the
        // default quality if it was never called.
        if (enabled) {
            mBrtcEx.startLocalAudio(mAudioQuality);
        } else {
            mBrtcEx.stopLocalAudio();
        }
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.muteLocalAudio(muted);
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.muteAllRemoteAudio(muted);
        return 0;
    }

    @Override
    public int enableVideo() {
        // Set before the engine check so the choice survives a -7 return and is applied by
        // onEnterRoom.
        mVideoEnabled = true;
        if (mBrtcEx == null) {
            return -7;
        }
        // Preview starts only if setupLocalVideo has already stored a canvas with a view; the view
        // must be a SurfaceView or the cast throws ClassCastException.
        if (mLocalVideoCanvas != null && mLocalVideoCanvas.view != null) {
            mBrtcEx.startLocalPreview((SurfaceView) mLocalVideoCanvas.view);
        }
        mBrtcEx.muteLocalVideo(false);
        mBrtcEx.muteAllRemoteVideoStreams(false);

        return 0;
    }

    @Override
    public int disableVideo() {
        // Returns 0 whether or not the engine exists; only the flag changes when it does not.
        mVideoEnabled = false;
        if (mBrtcEx != null) {
            mBrtcEx.stopLocalPreview();
            mBrtcEx.muteLocalVideo(true);
            mBrtcEx.muteAllRemoteVideoStreams(true);
        }
        return 0;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if (mBrtcEx == null) {
            return -7;
        }
        // The profile number is turned into encoder parameters by
        // Constants.convertToBrtcVideoEncParam.
        mBrtcEx.setVideoEncoderParam(Constants.convertToBrtcVideoEncParam(profile));
        return 0;
    }

    /**
     * The three fixed orientation modes map one to one; any other value falls through to Auto, and
     * a null mode throws NullPointerException at the switch.
     */
    private BRTCDef.BRTCVideoResolutionMode convertOrientationMode(VideoEncoderConfiguration.ORIENTATION_MODE orientationMode) {
        switch (orientationMode) {
            case ORIENTATION_MODE_ADAPTIVE:
                return BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeAuto;
            case ORIENTATION_MODE_FIXED_LANDSCAPE:
                return BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape;
            case ORIENTATION_MODE_FIXED_PORTRAIT:
                return BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait;
        }
        return BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeAuto;
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (mBrtcEx == null) {
            return -7;
        }
        // The engine check comes first, so a null config without an engine returns -7, not -2.
        if (config == null) {
            return -2;
        }
        BRTCDef.BRTCVideoEncParam param = new BRTCDef.BRTCVideoEncParam();
        // Values are copied as given, with the bitrate going into bandWidth; dimensions must be
        // non-null or the read throws NullPointerException.
        param.width = config.dimensions.width;
        param.height = config.dimensions.height;
        param.fps = config.frameRate;
        param.bandWidth = config.bitrate;
        param.resolutionMode = convertOrientationMode(config.orientationMode);
        mBrtcEx.setVideoEncoderParam(param);
        return 0;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        // Off the main thread the call returns -1000 and leaves the stored canvas untouched.
        if (!checkIfInUIThread("setupLocalVideo")) {
            LogUtil.w(TAG, "setupLocalVideo() should be called from UI thread");
            return -1000;
        }
        if (local != null) {
            // The previous renderer is released only when it differs from the new view; reusing
            // the same view keeps it and lets init below run on it again.
            if (mLocalVideoCanvas != null && mLocalVideoCanvas.view != local.view && mLocalVideoCanvas.view instanceof BRTCSurfaceViewRenderer) {
                ((BRTCSurfaceViewRenderer) mLocalVideoCanvas.view).release();
            }
            // Stored before init so the renderer callbacks and a later enableVideo or onEnterRoom
            // see the new canvas.
            mLocalVideoCanvas = local;
            // Only BRTCSurfaceViewRenderer views are initialised; its first rendered frame is
            // reported to every handler as the first local frame, with elapsed set to -1.
            if (mLocalVideoCanvas.view instanceof BRTCSurfaceViewRenderer) {
                ((BRTCSurfaceViewRenderer) mLocalVideoCanvas.view).init(new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered(int width, int height) {
                        for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                            handler.onFirstLocalVideoFrame(width, height, -1);
                        }
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        Log.i(TAG, "LocalPreview, onFrameResolutionChanged: " + videoWidth + "x" + videoHeight + ", rotation: " + rotation);
                    }
                }, mLocalVideoCanvas.attachedName);
            }
        } else {
            // A null canvas detaches the current one: its renderer is released and later preview
            // calls find no canvas.
            Log.i(TAG, "setupLocalVideo with null canvas, release the old attached canvas");

            if (mLocalVideoCanvas != null && mLocalVideoCanvas.view instanceof BRTCSurfaceViewRenderer) {
                ((BRTCSurfaceViewRenderer) mLocalVideoCanvas.view).release();
            }
            mLocalVideoCanvas = null;
        }
        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        if (!checkIfInUIThread("setupRemoteVideo")) {
            LogUtil.w(TAG, "setupRemoteVideo() should be called from UI thread");
            return -1000;
        }
        // Created on first use as a ConcurrentHashMap, so callbacks can read and remove entries
        // while this thread adds them.
        if (mRemoteVideoCanvas == null) {
            mRemoteVideoCanvas = new ConcurrentHashMap<>();
        }

        if (remote != null) {
            // Overwrites whatever name the caller set; uid 42 gives "42_Big", the name used for
            // the renderer.
            remote.attachedName = remote.uid + "_Big";
            // The canvas is stored before the engine check, so leaveChannel or a remote leave can
            // still release it. A second canvas for the same uid replaces the first, whose renderer is released.
            VideoCanvas old = mRemoteVideoCanvas.put(remote.uid, remote);
            if (old != null && old.view != remote.view && old.view instanceof BRTCSurfaceViewRenderer) {
                ((BRTCSurfaceViewRenderer) old.view).release();
            }
            if (remote.view instanceof BRTCSurfaceViewRenderer) {
                ((BRTCSurfaceViewRenderer) remote.view).init(new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered(int width, int height) {
                        Log.i(TAG, "RemotePreview, onFirstFrameRendered");
                        for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                            handler.onFirstRemoteVideoFrame(remote.uid, width, height, -1);
                        }
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                        Log.i(TAG, "RemotePreview, onFrameResolutionChanged: " + videoWidth + "x" + videoHeight + ", rotation: " + rotation);

                    }
                }, remote.attachedName);
            } else {
                Log.i(TAG, "setupRemoteVideo with null canvas, release the old attached canvas");

                if (remote.view instanceof BRTCSurfaceViewRenderer) {
                    ((BRTCSurfaceViewRenderer) remote.view).release();
                }
            }
            // The canvas is already stored and initialised at this point, so a missing engine
            // still leaves it in the map while returning -7.
            if (mBrtcEx == null) {
                return -7;
            }
            // Subscribes to the big stream of this uid; the view must be a SurfaceView or the cast
            // throws ClassCastException.
            mBrtcEx.startRemoteView(String.valueOf(remote.uid), BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, (SurfaceView) remote.view);
        }
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        if (mBrtcEx == null) {
            return -7;
        }
        // Toggles camera capture only; mVideoEnabled and the mute state set by enableVideo are not
        // changed.
        mBrtcEx.enableVideoCapture(enabled);
        return 0;
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        if (mBrtcEx == null) {
            return -7;
        }
        // true routes to the speakerphone and false to the earpiece; returns 0 after setting the
        // route.
        mBrtcEx.getDeviceManager().setAudioRoute(defaultToSpeaker ?
                BRTCDef.BRTCAudioRoute.BRTCAudioModeSpeakerphone : BRTCDef.BRTCAudioRoute.BRTCAudioModeEarpiece);
        return 0;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // Null or empty paths are rejected with -2 before the engine check.
        if (TextUtils.isEmpty(filePath)) {
            return -2;
        }
        if (mBrtcEx == null) {
            return -7;
        }

        // Every track uses the same mMusicFileId, so the stop, pause, resume, seek and position
        // calls always address the most recently started file.
        BRTCAudioEffectManager.BRTCAudioMusicParam musicParam = new BRTCAudioEffectManager.BRTCAudioMusicParam(mMusicFileId, filePath);
        musicParam.loopCount = cycle;
        // loopback true sets publish false and loopback false sets it true; cycle is copied
        // unchanged into loopCount.
        musicParam.publish = !loopback;
        mBrtcEx.getAudioEffectManager().startPlayMusic(musicParam);
        return 0;
    }

    /**
     * Without an engine this returns -7L, otherwise the position reported by the effect manager
     * for mMusicFileId.
     */
    @Override
    public long getAudioMixingCurrentPosition() {
        if (mBrtcEx == null) {
            return -7L;
        }
        return mBrtcEx.getAudioEffectManager().getMusicCurrentPosInMS(mMusicFileId);
    }

    @Override
    public int stopAudioMixing() {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.getAudioEffectManager().stopPlayMusic(mMusicFileId);
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.getAudioEffectManager().pausePlayMusic(mMusicFileId);
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.getAudioEffectManager().resumePlayMusic(mMusicFileId);
        return 0;
    }

    /**
     * pos is forwarded unchanged to seekMusicToPosInMS for the shared music id.
     */
    @Override
    public int setAudioMixingPosition(int pos) {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.getAudioEffectManager().seekMusicToPosInMS(mMusicFileId, pos);
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        if (mBrtcEx == null) {
            return -7;
        }
        // Defaults are fixed on first use: 320 by 180, 10 fps, bandWidth 200.
        if (mSmallVideoEncParam == null) {
            mSmallVideoEncParam = new BRTCDef.BRTCVideoEncParam();
            mSmallVideoEncParam.width = 320;
            mSmallVideoEncParam.height = 180;
            mSmallVideoEncParam.fps = 10;
            mSmallVideoEncParam.bandWidth = 200;
        }
        // The same stored parameters are passed whether the small stream is being enabled or
        // disabled.
        mBrtcEx.enableEncSmallVideoStream(enabled, mSmallVideoEncParam);
        return 0;
    }

    @Override
    public int switchCamera() {
        if (mBrtcEx == null) {
            return -7;
        }
        // Flipped only after the engine check, so a -7 return leaves the recorded camera side
        // unchanged.
        mIsFrontCamera = !mIsFrontCamera;
        mBrtcEx.getDeviceManager().switchCamera(mIsFrontCamera);
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        if (mBrtcEx == null) {
            return -7;
        }
        mBrtcEx.setLogFile(filePath);
        return 0;
    }

    /**
     * Each callback passes its event to all registered handlers; string user ids are read with
     * Integer.parseInt, so a non-numeric id throws NumberFormatException inside the callback.
     * Callbacks with empty bodies drop those events.
     */
    private final BRTCListener brtcListener = new BRTCListener() {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Only the error code is forwarded; errMsg and extraInfo are dropped.
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onError(errCode);
            }
        }

        // Handlers get a newly created RtcStats on each exit; the reason code is not forwarded.
        @Override
        public void onExitRoom(int reason) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        }

        @Override
        public void onEnterRoom(long elapsed) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // elapsed is narrowed from long to int by the cast.
                handler.onJoinChannelSuccess(mChannelName, mUid, (int) elapsed);
            }
            // mBrtcEx is non-null here because initBrtc installs this listener only after
            // obtaining the engine. Video set up before joining is restored, then local audio
            // always starts with mAudioQuality and is unmuted.
            if (mVideoEnabled) {
                mBrtcEx.muteLocalVideo(false);
                if (mLocalVideoCanvas != null && mLocalVideoCanvas.view != null) {
                    mBrtcEx.startLocalPreview((SurfaceView) mLocalVideoCanvas.view);
                }
            }
            mBrtcEx.startLocalAudio(mAudioQuality);
            mBrtcEx.muteLocalAudio(false);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // elapsed is not available from this event and is reported as -1.
                handler.onUserJoined(Integer.parseInt(userId), -1);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // The canvas is stopped, released and removed before handlers are told, so a handler
            // reacting to onUserOffline no longer finds it in the map.
            if (mRemoteVideoCanvas != null && mRemoteVideoCanvas.containsKey(Integer.parseInt(userId))) {
                VideoCanvas videoCanvas = mRemoteVideoCanvas.get(Integer.parseInt(userId));
                if (videoCanvas != null && videoCanvas.view instanceof BRTCSurfaceViewRenderer) {
                    mBrtcEx.stopRemoteView(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
                    ((BRTCSurfaceViewRenderer) videoCanvas.view).release();
                }
                mRemoteVideoCanvas.remove(Integer.parseInt(userId));
            }
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onUserOffline(Integer.parseInt(userId), reason);
            }
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {

        }

        @Override
        public void onConnectionLost() {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // Each handler receives both notifications, interrupted first and then lost.
                handler.onConnectionInterrupted();
                handler.onConnectionLost();
            }
        }

        @Override
        public void onTryToReconnect() {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // state 4: reconnecting
                handler.onConnectionStateChanged(4, 16);
            }
        }

        @Override
        public void onConnectionRecovery() {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // state 3: connected
                handler.onConnectionStateChanged(3, 16);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {
            // The array has one entry per reported user in list order, and the same array instance
            // goes to every handler.
            IRtcEngineEventHandler.AudioVolumeInfo[] speakers = new IRtcEngineEventHandler.AudioVolumeInfo[userVolumes.size()];
            for (int i = 0; i < speakers.length; i++) {
                speakers[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
                speakers[i].uid = Integer.parseInt(userVolumes.get(i).userId);
                speakers[i].volume = userVolumes.get(i).volume;
            }
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] message) {

        }

        @Override
        public void onStatistics(BRTCStatistics statistics) {
            // For each remote user, audio and video transport stats share the same
            // jitterBufferDelay and finalLoss and differ only in bitrate.
            for (BRTCStatistics.BRTCRemoteStatistics remoteStatistics : statistics.remoteArray) {
                for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                    handler.onRemoteAudioTransportStats(Integer.parseInt(remoteStatistics.userId), remoteStatistics.jitterBufferDelay, remoteStatistics.finalLoss, remoteStatistics.audioBitrate);
                    handler.onRemoteVideoTransportStats(Integer.parseInt(remoteStatistics.userId), remoteStatistics.jitterBufferDelay, remoteStatistics.finalLoss, remoteStatistics.videoBitrate);
                }
            }

            // One RtcStats object is built per callback and shared by all handlers; rtt is
            // reported as lastmileDelay.
            IRtcEngineEventHandler.RtcStats rtcStats = new IRtcEngineEventHandler.RtcStats();
            rtcStats.lastmileDelay = statistics.rtt;
            rtcStats.cpuAppUsage = statistics.appCpu;
            // Total CPU and both memory ratios are set to 0 rather than measured.
            rtcStats.cpuTotalUsage = 0;
            rtcStats.memoryAppUsageRatio = 0;
            rtcStats.memoryTotalUsageRatio = 0;
            rtcStats.txPacketLossRate = statistics.upLoss;
            rtcStats.rxPacketLossRate = statistics.downLoss;

            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onRtcStats(rtcStats);
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {

        }

        @Override
        public void onFirstAudioFrame(String userId) {
            // elapsed is not available from this event and is reported as -1.
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onFirstRemoteAudioFrame(Integer.parseInt(userId), -1);
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                handler.onFirstLocalVideoFramePublished(-1);
            }
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // One engine event is reported as two handler events, both with elapsed -1.
                handler.onFirstLocalAudioFrame(-1);
                handler.onFirstLocalAudioFramePublished(-1);
            }
        }

        @Override
        public void onFirstVideoFrameDecoded(String userId, int width, int height, int elapsed) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // Unlike most callbacks here, the engine's elapsed value is passed through.
                handler.onFirstRemoteVideoDecoded(Integer.parseInt(userId), width, height, elapsed);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // state: 1 starting / 0 stopped; reason: 6 remote unmuted / 5 remote muted
                handler.onRemoteAudioStateChanged(Integer.parseInt(userId), available ? 1 : 0, available ? 6 : 5, -1);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // state: 1 starting / 0 stopped; reason: 6 remote unmuted / 5 remote muted
                handler.onRemoteVideoStateChanged(Integer.parseInt(userId), available ? 1 : 0, available ? 6 : 5, -1);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {

        }

        @Override
        public void onAudioRouteChange(BRTCDef.BRTCAudioRoute route) {

        }

        @Override
        public void onRoomSynced(String roomID) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // The synced room id is reported as the channel, together with the uid stored by
                // joinChannel.
                handler.onRejoinChannelSuccess(roomID, mUid, -1);
            }
        }

        @Override
        public void onScreenCaptureStarted() {

        }

        @Override
        public void onScreenCapturePaused() {

        }

        @Override
        public void onScreenCaptureResumed() {

        }

        @Override
        public void onScreenCaptureStoped(int reason) {

        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {

        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {

        }

        @Override
        public void onLocalVideoFallback(boolean isFallback) {

        }

        @Override
        public void onRemoteVideoFallback(String userId, boolean isFallback) {

        }

        @Override
        public void onControlStreamFailed(String userId, int type, int reason, boolean isFallback) {
        }

        @Override
        public void onAudioRecordSilencedNotify(boolean isSilenced) {

        }

        @Override
        public void onCameraDidReady() {

        }

        @Override
        public void onMicDidReady() {

        }

        @Override
        public void onUserListPageNotify(boolean isEof) {

        }

        @Override
        public void onQueryUser(String roomId, String[] requestUserIds, String[] responseUserIds) {

        }
    };

    /**
     * Registered in initBrtc for mMusicFileId; the id argument of each callback is not checked,
     * and the error code is passed through unchanged. Progress updates are dropped.
     */
    private final BRTCAudioEffectManager.BRTCMusicPlayObserver musicPlayObserver = new BRTCAudioEffectManager.BRTCMusicPlayObserver() {
        @Override
        public void onStart(int id, int error) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // 710: mixing playing
                handler.onAudioMixingStateChanged(710, error);
            }
        }

        @Override
        public void onPlayProgress(int id, long curPtsMS, long durationMS) {

        }

        @Override
        public void onComplete(int id, int error) {
            for (IRtcEngineEventHandler handler : mRtcHandlers.keySet()) {
                // 713: mixing stopped
                handler.onAudioMixingStateChanged(713, error);
            }
        }
    };
}
