/*
 * Implements BRTCListener by logging a warning for each event from onEnterRoom through
 * onUserListPageNotify, while the callbacks from onAudioRouteChange onward are empty. Each warning
 * carries only the runtime class name under the NullBRTCListener tag. No event argument is logged,
 * stored or forwarded.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.model.output.BRTCStatistics;

public class NullBRTCListener implements BRTCListener {
    /**
     * Tag shared by every warning below, whatever the runtime class.
     */
    private static final String TAG = "NullBRTCListener";

    @Override
    public void onEnterRoom(long result) {
        // getClass().getName() gives the runtime class, so a subclass that keeps this method logs
        // its own fully qualified name instead.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onExitRoom(int reason) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        // The user id and leave reason are dropped; the warning is the same for every user.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onSendFirstLocalVideoFrame(int type) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onFirstVideoFrameDecoded(String userId, int width, int height, int elapsed) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onLocalVideoFallback(boolean isFallback) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onRemoteVideoFallback(String userId, boolean isFallback) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // The error code, message and extras are dropped, so every error produces the same warning
        // text.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onConnectionLost() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onTryToReconnect() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onConnectionRecovery() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onStatistics(BRTCStatistics statics) {
        // Each call writes one warning, so each statistics update adds a log line.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume) {
        // Neither the volume list nor the total is read; each call writes one warning.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onScreenCaptureStarted() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onScreenCapturePaused() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onScreenCaptureResumed() {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onScreenCaptureStoped(int reason) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onRecvSEIMsg(String userId, byte[] data) {
        // The SEI payload is neither read nor kept; only the warning is written.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // Command id, sequence and message bytes are ignored; only the class name is logged.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        // The role switch result is not inspected, so success and failure log the same line.
        Log.w(TAG, this.getClass().getName());
    }

    @Override
    public void onUserListPageNotify(boolean isEof) {
        Log.w(TAG, this.getClass().getName());
    }

    /**
     * From here to the end the callbacks are empty and write no warning, unlike those above.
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
