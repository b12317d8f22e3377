/*
 * Implements the BRTCListener callbacks with empty bodies, so an instance can be registered
 * wherever a listener is required and a subclass overrides only the events it needs. No callback
 * here reads its arguments, changes state or produces output.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.os.Bundle;

import java.util.ArrayList;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.model.output.BRTCStatistics;

public class DefaultExternalListener implements BRTCListener {
    @Override
    public void onEnterRoom(long result) {

    }

    @Override
    public void onExitRoom(int reason) {

    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {

    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {

    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {

    }

    @Override
    public void onSendFirstLocalVideoFrame(int type) {

    }

    @Override
    public void onSendFirstLocalAudioFrame() {

    }

    @Override
    public void onFirstAudioFrame(String userId) {

    }

    @Override
    public void onFirstVideoFrameDecoded(String userId, int width, int height, int elapsed) {

    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {

    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {

    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {

    }

    @Override
    public void onLocalVideoFallback(boolean isFallback) {

    }

    @Override
    public void onRemoteVideoFallback(String userId, boolean isFallback) {

    }

    /**
     * The error code, message and extras bundle are all ignored, so errors surface only if a
     * subclass overrides this.
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {

    }

    /**
     * Lost, reconnecting and recovered arrive as three separate callbacks, so reconnect handling
     * means overriding all three.
     */
    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onTryToReconnect() {

    }

    @Override
    public void onConnectionRecovery() {

    }

    @Override
    public void onStatistics(BRTCStatistics statics) {

    }

    /**
     * The volume list and total are neither read nor retained.
     */
    @Override
    public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {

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

    /**
     * The received byte array is neither read nor kept.
     */
    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {

    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {

    }

    @Override
    public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {

    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {

    }

    @Override
    public void onUserListPageNotify(boolean isEof) {

    }

    /**
     * Route changes and the device-ready and query callbacks below are likewise no-ops.
     */
    @Override
    public void onAudioRouteChange(BRTCDef.BRTCAudioRoute audioRoute) {

    }

    @Override
    public void onRoomSynced(String roomId) {

    }

    @Override
    public void onControlStreamFailed(String userId, int streamType, int controlType, boolean wantMute) {

    }

    @Override
    public void onCameraDidReady() {

    }

    @Override
    public void onMicDidReady() {

    }

    @Override
    public void onQueryUser(String roomId, String[] requestUserIds, String[] responseUserIds) {

    }

    @Override
    public void onAudioRecordSilencedNotify(boolean isSilenced) {

    }
}
