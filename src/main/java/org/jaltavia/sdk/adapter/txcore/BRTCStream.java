/*
 * Holds the identity of one stream (its owning user and stream id) and its audio and video flags,
 * with no view state attached. A new instance assumes both tracks exist, both are muted and
 * neither is playing yet, and callers change these through the setters. Only the two mute flags
 * are read and written under the instance lock, so a mute change made on one thread is seen by a
 * reader on another.
 */
package org.jaltavia.sdk.adapter.txcore;

import androidx.annotation.NonNull;

/**
 * 此类是内部使用的Stream类，包含Stream的大多数信息，但没有view相关信息,
 * 请参照这个类来实现各种播放端Stream管理类，避免信息不必要的丢失。
 */

public class BRTCStream {

    private String userId;
    /**
     * 此stream中是否有视频数据，默认有
     */
    private boolean hasVideo = true;
    /**
     * 此stream中是否有音频数据，默认有
     */
    private boolean hasAudio = true;
    /**
     * 订阅此stream时，是否默认将视频数据mute掉，默认mute，由调用端根据实际情况手动取消mute
     */
    private boolean isMuteVideo = true;
    /**
     * 订阅此stream时，是否默认将音频数据mute掉，默认mute，由调用端根据实际情况手动取消mute
     */
    private boolean isMuteAudio = true;
    /**
     * 该stream是否有视频在播放，由sdk设置
     */
    private boolean isVideoAvailable = false;
    /**
     * 该stream是否有音频在播放，由sdk设置
     */
    private boolean isAudioAvailable = false;
    private String streamId;

    /**
     * The annotations only mark the arguments as expected non-null; nothing checks them, and the
     * setters later accept any value.
     */
    public BRTCStream(@NonNull String userId, @NonNull String streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    /**
     * Shares the instance lock with the other three mute accessors, so audio and video mute
     * changes are serialized against each other.
     */
    public synchronized void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public synchronized boolean isMuteAudio() {
        return isMuteAudio;
    }

    public boolean isVideoAvailable() {
        return isVideoAvailable;
    }

    public void setVideoAvailable(boolean videoAvailable) {
        isVideoAvailable = videoAvailable;
    }

    public void setAudioAvailable(boolean audioAvailable) {
        isAudioAvailable = audioAvailable;
    }

    public boolean isAudioAvailable() {
        return isAudioAvailable;
    }

    public synchronized void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    public synchronized boolean isMuteVideo() {
        return isMuteVideo;
    }


    @Override
    public String toString() {
        // Prints each track as a (has, muted) pair, for example "BRTCStream(u1),
        // audio=(true,true), video_mute=(true, true), streamId=s1" for a fresh stream.
        return "BRTCStream(" + userId + ")" +
                ", audio=(" + hasAudio + "," + isMuteAudio + ")" +
                ", video_mute=(" + hasVideo + ", " + isMuteVideo + ")" + ", streamId=" + streamId;
    }
}
