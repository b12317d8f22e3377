/*
 * Relays every core engine callback to the application's listener by wrapping each one in a task
 * that HandlerManager runs on the main thread. The application listener is held only weakly, so
 * the caller must keep its own reference; once it is collected, or if it was never set, events go
 * to a fallback DefaultExternalListener instead of failing. The listener is looked up when each
 * task runs, not when it is posted, so a replacement set in between receives the queued events.
 * Arguments are captured as they are and passed through unchanged.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.utils.HandlerManager;

/**
 * 回调代理，业务层的回调全部都是在主线程中做的，由这里管理
 */
public class BRTCListenerProxy implements BRTCListener {
    private static final String TAG = "BRTCListenerProxy";

    /**
     * Weak so the proxy never keeps an application object alive; null until setExternalListener is
     * first called.
     */
    private WeakReference<BRTCListener> externalListener;
    /**
     * Created once per proxy and returned whenever no live external listener exists, which lets
     * every forwarding lambda call through without null checks.
     */
    private final BRTCListener nullListener = new DefaultExternalListener();

    /**
     * Each call replaces the previous reference; passing null produces a reference whose get() is
     * null, which routes later events to nullListener.
     */
    public void setExternalListener(BRTCListener externalListener) {
        this.externalListener = new WeakReference<>(externalListener);
    }

    @NonNull
    private BRTCListener getExternalListener() {
        // Reads the referent a single time into a local, so a collection between the null test and
        // the return cannot turn the result into null.
        BRTCListener listener = externalListener != null ? externalListener.get() : null;
        if (listener != null) {
            return listener;
        } else {
            return nullListener;
        }
    }

    /**
     * Every override goes through here; the posted task, not the caller's thread, is where the
     * listener is looked up and invoked.
     */
    private void runTaskOnMainThread(Runnable runnable) {
        HandlerManager.instance().runTaskOnMainThread(runnable);
    }

    @Override
    public void onEnterRoom(final long result) {
        // Example of the common pattern: the engine's thread returns right after posting, and
        // result is delivered later when the main-thread task runs
        // getExternalListener().onEnterRoom(result).
        runTaskOnMainThread(() -> getExternalListener().onEnterRoom(result));
    }

    @Override
    public void onExitRoom(final int reason) {
        // Like every event, this can reach the fallback listener if the application's listener was
        // collected after posting but before the task ran.
        runTaskOnMainThread(() -> getExternalListener().onExitRoom(reason));
    }

    @Override
    public void onRemoteUserEnterRoom(final String userId) {
        runTaskOnMainThread(() -> getExternalListener().onRemoteUserEnterRoom(userId));
    }

    @Override
    public void onRemoteUserLeaveRoom(final String userId, final int reason) {
        runTaskOnMainThread(() -> getExternalListener().onRemoteUserLeaveRoom(userId, reason));
    }

    @Override
    public void onFirstVideoFrame(final String userId, final int streamType, final int width, final int height) {
        runTaskOnMainThread(() -> getExternalListener().onFirstVideoFrame(userId, streamType, width, height));
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        runTaskOnMainThread(() -> getExternalListener().onSendFirstLocalAudioFrame());
    }

    @Override
    public void onSendFirstLocalVideoFrame(final int streamType) {
        runTaskOnMainThread(() -> getExternalListener().onSendFirstLocalVideoFrame(streamType));
    }

    @Override
    public void onFirstAudioFrame(final String userId) {
        runTaskOnMainThread(() -> getExternalListener().onFirstAudioFrame(userId));
    }

    @Override
    public void onFirstVideoFrameDecoded(final String userId, final int width, final int height, final int firstFrameDecodedCostMs) {
        runTaskOnMainThread(() -> getExternalListener().onFirstVideoFrameDecoded(userId, width, height, firstFrameDecodedCostMs));
    }

    @Override
    public void onUserAudioAvailable(final String userId, final boolean isPublish) {
        runTaskOnMainThread(() -> getExternalListener().onUserAudioAvailable(userId, isPublish));
    }

    @Override
    public void onUserVideoAvailable(final String userId, final boolean isPublish) {
        runTaskOnMainThread(() -> getExternalListener().onUserVideoAvailable(userId, isPublish));
    }

    @Override
    public void onUserSubStreamAvailable(final String userId, final boolean isPublish) {
        runTaskOnMainThread(() -> getExternalListener().onUserSubStreamAvailable(userId, isPublish));
    }

    @Override
    public void onLocalVideoFallback(final boolean isFallback) {
        runTaskOnMainThread(() -> getExternalListener().onLocalVideoFallback(isFallback));
    }

    @Override
    public void onRemoteVideoFallback(final String userId, final boolean isFallback) {
        runTaskOnMainThread(() -> getExternalListener().onRemoteVideoFallback(userId, isFallback));
    }

    @Override
    public void onError(final int errorCode, final String errorMessage, final Bundle extraInfo) {
        // The Bundle is forwarded as received, including null, and the proxy never reads or copies
        // it.
        runTaskOnMainThread(() -> getExternalListener().onError(errorCode, errorMessage, extraInfo));
    }

    @Override
    public void onConnectionLost() {
        runTaskOnMainThread(() -> getExternalListener().onConnectionLost());
    }

    @Override
    public void onTryToReconnect() {
        runTaskOnMainThread(() -> getExternalListener().onTryToReconnect());
    }

    @Override
    public void onConnectionRecovery() {
        runTaskOnMainThread(() -> getExternalListener().onConnectionRecovery());
    }

    @Override
    public void onStatistics(final BRTCStatistics statistics) {
        runTaskOnMainThread(() -> getExternalListener().onStatistics(statistics));
    }

    @Override
    public void onUserVoiceVolume(final ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, final int totalVolume) {
        // The list is passed by reference rather than copied, so any change made to userVolumes
        // after posting and before the task runs is what the listener sees.
        runTaskOnMainThread(() -> getExternalListener().onUserVoiceVolume(userVolumes, totalVolume));
    }

    @Override
    public void onScreenCaptureStarted() {
        runTaskOnMainThread(() -> getExternalListener().onScreenCaptureStarted());
    }

    @Override
    public void onScreenCapturePaused() {
        runTaskOnMainThread(() -> getExternalListener().onScreenCapturePaused());
    }

    @Override
    public void onScreenCaptureResumed() {
        runTaskOnMainThread(() -> getExternalListener().onScreenCaptureResumed());
    }

    @Override
    public void onScreenCaptureStoped(final int reason) {
        runTaskOnMainThread(() -> getExternalListener().onScreenCaptureStoped(reason));
    }

    @Override
    public void onRecvSEIMsg(final String userId, final byte[] data) {
        // As with the volume list, the byte array is handed over without a copy.
        runTaskOnMainThread(() -> getExternalListener().onRecvSEIMsg(userId, data));
    }

    @Override
    public void onRecvCustomCmdMsg(final String userId, final int cmdID, final int seq, final byte[] message) {
        runTaskOnMainThread(() -> getExternalListener().onRecvCustomCmdMsg(userId, cmdID, seq, message));
    }

    @Override
    public void onMissCustomCmdMsg(final String userID, final int cmdID, final int errorCode, final int missed) {
        runTaskOnMainThread(() -> getExternalListener().onMissCustomCmdMsg(userID, cmdID, errorCode, missed));
    }

    @Override
    public void onSwitchRole(final int errCode, final String errMsg) {
        runTaskOnMainThread(() -> getExternalListener().onSwitchRole(errCode, errMsg));
    }

    @Override
    public void onUserListPageNotify(final boolean isEOF) {
        runTaskOnMainThread(() -> getExternalListener().onUserListPageNotify(isEOF));
    }

    @Override
    public void onAudioRouteChange(final BRTCDef.BRTCAudioRoute audioRoute) {
        runTaskOnMainThread(() -> getExternalListener().onAudioRouteChange(audioRoute));
    }

    @Override
    public void onRoomSynced(final String roomId) {
        runTaskOnMainThread(() -> getExternalListener().onRoomSynced(roomId));
    }

    @Override
    public void onControlStreamFailed(final String srcUserId, final int streamType, final int muteStatus, final boolean visibleMsgNotifyToUser) {
        runTaskOnMainThread(() -> getExternalListener().onControlStreamFailed(srcUserId, streamType, muteStatus, visibleMsgNotifyToUser));
    }

    @Override
    public void onCameraDidReady() {
        runTaskOnMainThread(() -> getExternalListener().onCameraDidReady());
    }

    @Override
    public void onMicDidReady() {
        runTaskOnMainThread(() -> getExternalListener().onMicDidReady());
    }

    @Override
    public void onQueryUser(final String roomId, final String[] notExistUserIds, final String[] ingoreUserIds) {
        runTaskOnMainThread(() -> getExternalListener().onQueryUser(roomId, notExistUserIds, ingoreUserIds));
    }

    @Override
    public void onAudioRecordSilencedNotify(boolean isAudioRecordDataAllZero) {
        // The flag is a primitive, so its value is fixed when the task is posted, unlike the array
        // and list arguments elsewhere.
        runTaskOnMainThread(() -> getExternalListener().onAudioRecordSilencedNotify(isAudioRecordDataAllZero));
    }
}
