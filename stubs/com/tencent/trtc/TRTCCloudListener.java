/* Stand-in for the third-party RTC engine's event listener, with exactly the callbacks the txcore
 * adapter overrides (all no-ops here) and the frame/snapshot listener interfaces it implements.
 * Not the real SDK. */
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {}

    /** result > 0: milliseconds taken to enter; result < 0: error code. */
    public void onEnterRoom(long result) {}

    /** reason 0: left by itself, 1: kicked out, 2: room dismissed. */
    public void onExitRoom(int reason) {}

    public void onSwitchRole(int errCode, String errMsg) {}

    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {}

    public void onDisConnectOtherRoom(int errCode, String errMsg) {}

    public void onRemoteUserEnterRoom(String userId) {}

    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onUserSubStreamAvailable(String userId, boolean available) {}

    public void onUserAudioAvailable(String userId, boolean available) {}

    /** userId null means the local user. */
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {}

    /** userId null means the local user. */
    public void onFirstAudioFrame(String userId) {}

    public void onSendFirstLocalVideoFrame(int streamType) {}

    public void onSendFirstLocalAudioFrame() {}

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {}

    public void onStatistics(TRTCStatistics statistics) {}

    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {}

    public void onConnectionLost() {}

    public void onTryToReconnect() {}

    public void onConnectionRecovery() {}

    public void onCameraDidReady() {}

    public void onMicDidReady() {}

    public void onAudioRouteChanged(int newRoute, int oldRoute) {}

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {}

    public void onStartPublishing(int err, String errMsg) {}

    public void onStopPublishing(int err, String errMsg) {}

    public void onStartPublishCDNStream(int err, String errMsg) {}

    public void onStopPublishCDNStream(int err, String errMsg) {}

    public void onSetMixTranscodingConfig(int err, String errMsg) {}

    public void onAudioEffectFinished(int effectId, int code) {}

    public void onScreenCaptureStarted() {}

    public void onScreenCapturePaused() {}

    public void onScreenCaptureResumed() {}

    public void onScreenCaptureStopped(int reason) {}

    public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message) {}

    public void onMissCustomCmdMsg(String userId, int cmdId, int errCode, int missed) {}

    public void onRecvSEIMsg(String userId, byte[] data) {}

    public interface TRTCAudioFrameListener {
        void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame frame, String userId);

        void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);

        void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame frame);
    }

    public interface TRTCVideoFrameListener {
        void onGLContextCreated();

        /** Writes the processed picture into dstFrame; 0 on success. */
        int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame srcFrame, TRTCCloudDef.TRTCVideoFrame dstFrame);

        void onGLContextDestory();
    }

    public interface TRTCSnapshotListener {
        void onSnapshotComplete(Bitmap bitmap);
    }
}
