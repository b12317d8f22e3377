/*
 * Declares the contract for background-music playback and the voice ear monitor. Each piece of
 * music is addressed by a caller-chosen int id: BRTCAudioMusicParam describes what to play,
 * setMusicObserver registers a per-id observer for start, progress and completion, and the other
 * calls act on that same id. getMusicDurationInMS is the one call that takes a file path instead
 * of an id.
 */
package org.jaltavia.sdk;

/**
 * 音效设置类
 * 提供背景音乐播放、音乐音量/音调/速度调整以及耳返相关的功能
 */
public interface BRTCAudioEffectManager {

    /**
     * 背景音乐播放事件回调
     */
    interface BRTCMusicPlayObserver {
        /** 音乐开始播放 */
        void onStart(int id, int errCode);

        /** 音乐播放进度 */
        void onPlayProgress(int id, long curPtsMS, long durationMS);

        /** 音乐播放结束 */
        void onComplete(int id, int errCode);
    }

    /**
     * 背景音乐播放参数
     */
    class BRTCAudioMusicParam {
        /** 音乐 ID */
        public int id;
        /** 音乐文件路径 */
        public String path;
        /** 循环次数 */
        public int loopCount;
        /** 是否推送到远端 */
        public boolean publish;
        /** 是否为短音频文件 */
        public boolean isShortFile;
        /** 开始播放时间点（ms） */
        public long startTimeMS;
        /** 结束播放时间点（ms） */
        public long endTimeMS;

        /**
         * Only id and path are set. loopCount stays 0, publish and isShortFile stay false, and
         * startTimeMS and endTimeMS stay 0 unless the caller assigns the public fields before
         * startPlayMusic.
         */
        public BRTCAudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /** 设置音乐播放事件回调 */
    void setMusicObserver(int id, BRTCMusicPlayObserver observer);

    /** 开始播放音乐 */
    boolean startPlayMusic(BRTCAudioMusicParam musicParam);

    /** 停止播放音乐 */
    void stopPlayMusic(int id);

    /** 暂停播放音乐 */
    void pausePlayMusic(int id);

    /** 恢复播放音乐 */
    void resumePlayMusic(int id);

    /** 设置所有音乐的音量 */
    void setAllMusicVolume(int volume);

    /** 设置指定音乐的远端音量 */
    void setMusicPublishVolume(int id, int volume);

    /** 设置指定音乐的本地播放音量 */
    void setMusicPlayoutVolume(int id, int volume);

    /** 设置音乐的音调 */
    void setMusicPitch(int id, float pitch);

    /** 设置音乐的播放速度 */
    void setMusicSpeedRate(int id, float speedRate);

    /** 获取音乐当前播放位置（ms） */
    Long getMusicCurrentPosInMS(int id);

    /** 获取音乐文件总时长（ms） */
    Long getMusicDurationInMS(String path);

    /** 设置音乐播放位置（ms） */
    void seekMusicToPosInMS(int id, int pts);

    /** 开启或关闭耳返 */
    void enableVoiceEarMonitor(boolean enable);

    /** 设置耳返音量 */
    void setVoiceEarMonitorVolume(int volume);
}
