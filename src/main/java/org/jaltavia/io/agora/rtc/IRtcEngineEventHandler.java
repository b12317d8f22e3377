/*
 * Defines the callbacks the RtcEngine layer reports, each with an empty body, so a subclass
 * overrides only those it cares about. Two nested holders carry call statistics and per-speaker
 * volume. Uids are ints, and several callbacks encode states and reasons as plain int codes.
 */
package org.jaltavia.io.agora.rtc;

/**
 * RtcEngine 事件回调。所有方法默认为空实现，App 按需覆写。
 * Elapsed arguments are in ms; -1 means the time is not known.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * Call statistics passed to onRtcStats; onLeaveChannel passes an empty instance.
     */
    public static class RtcStats {
        /**
         * Each field keeps Java's default of 0 unless the sender sets it, so the empty instance
         * passed to onLeaveChannel reads as all zeros.
         */
        public int lastmileDelay;
        public double cpuAppUsage;
        public double cpuTotalUsage;
        public double memoryAppUsageRatio;
        public double memoryTotalUsageRatio;
        public int txPacketLossRate;
        public int rxPacketLossRate;
    }

    /**
     * One speaker in onAudioVolumeIndication.
     */
    public static class AudioVolumeInfo {
        /**
         * uid and volume of a single speaker; onAudioVolumeIndication passes an array of these
         * along with the mixed total.
         */
        public int uid;
        public int volume;
    }

    /**
     * elapsed is in ms, or -1 when the time is not known, as for every elapsed argument here.
     */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }

    /**
     * Reported for another user entering the channel, keyed by that user's int uid.
     */
    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    /**
     * state 3: connected, 4: reconnecting.
     */
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstLocalAudioFramePublished(int elapsed) {
    }

    public void onFirstLocalVideoFramePublished(int elapsed) {
    }

    /**
     * state 1: starting, 0: stopped; reason 6: remote unmuted, 5: remote muted.
     */
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /**
     * Same encoding as onRemoteAudioStateChanged.
     */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /**
     * Per remote user transport figures; the receive bitrate is in kbit/s, as its name shows.
     */
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {
    }

    public void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate) {
    }

    /**
     * Receives the RtcStats holder; with onLeaveChannel it is one of two callbacks that carry it.
     */
    public void onRtcStats(RtcStats stats) {
    }

    /**
     * Every interval set by enableAudioVolumeIndication.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /**
     * state 710: playing, 713: stopped.
     */
    public void onAudioMixingStateChanged(int state, int errorCode) {
    }
}
