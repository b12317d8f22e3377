/* Stand-in for the native media engine's Java facade: event listener of the core. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import org.jaltavia.webrtc.sdk.bean.BRTCCoreStatistics;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoStreamType;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVolumeInfo;

/** Events of the core, set with BRTCCoreService.setBRTCCoreCallbackListener. */
public interface BRTCCoreCallbackListener {
    void onError(int errCode, String errMsg);

    void onWarning(int warningCode, String warningMsg);

    void onEnterRoom(int result);

    void onSyncRoom();

    void onExitRoom(int result);

    void onSwitchRole(int errCode, String errMsg);

    void onQueryUser(String[] discardUsers, String[] onlineUsers);

    void onRecvCustomCmdMsg(String userID, int cmdID, int seq, String message);

    void onMissCustomCmdMsg(String userID, int cmdID, int errCode, int missed);

    void onRecvSEIMsg(String userId, String data);

    void onRemoteUserEnterRoom(String userId);

    void onRemoteUserLeaveRoom(String userId, int reason);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserSubStreamAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onLocalVideoFallback(boolean fallback);

    void onRemoteVideoFallback(String userId, boolean fallback);

    void onControlStreamFailed(String userId, BRTCCoreVideoStreamType streamType, int controlType, boolean discard);

    void onFirstAudioFrame(String userId);

    void onFirstVideoFrameDecoded(String userId, int width, int height, int elapsed);

    void onSendFirstLocalVideoFrame(BRTCCoreVideoStreamType streamType);

    void onSendFirstLocalAudioFrame();

    void onUserVideoSizeChanged(String userId, BRTCCoreVideoStreamType streamType, int width, int height);

    void onStatistics(BRTCCoreStatistics statistics);

    void onConnectionLost();

    void onTryToReconnect();

    void onConnectionRecovery();

    void onUserVoiceVolume(BRTCCoreVolumeInfo[] userVolumes, int userVolumesCount, int totalVolume);

    void onScreenCaptureStarted();

    void onScreenCapturePaused(int reason);

    void onScreenCaptureResumed(int reason);

    void onScreenCaptureStoped(int reason);
}
