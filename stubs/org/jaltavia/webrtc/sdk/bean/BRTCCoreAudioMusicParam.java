/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** One background-music playback request. Times in ms; endTimeInMs <= 0 means "to the end". */
public class BRTCCoreAudioMusicParam {
    public final int musicId;
    public final String musicSourcePath;
    public final int loopCount;
    public final boolean publish;
    public final boolean isShortFile;
    public final long startTimeInMs;
    public final long endTimeInMs;

    private BRTCCoreAudioMusicParam(Builder b) {
        musicId = b.musicId;
        musicSourcePath = b.musicSourcePath;
        loopCount = b.loopCount;
        publish = b.publish;
        isShortFile = b.isShortFile;
        startTimeInMs = b.startTimeInMs;
        endTimeInMs = b.endTimeInMs;
    }

    public static class Builder {
        private int musicId;
        private String musicSourcePath;
        private int loopCount;
        private boolean publish;
        private boolean isShortFile;
        private long startTimeInMs;
        private long endTimeInMs;

        public Builder musicId(int musicId) {
            this.musicId = musicId;
            return this;
        }

        public Builder musicSourcePath(String musicSourcePath) {
            this.musicSourcePath = musicSourcePath;
            return this;
        }

        public Builder loopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public Builder publish(boolean publish) {
            this.publish = publish;
            return this;
        }

        public Builder isShortFile(boolean isShortFile) {
            this.isShortFile = isShortFile;
            return this;
        }

        public Builder startTimeInMs(long startTimeInMs) {
            this.startTimeInMs = startTimeInMs;
            return this;
        }

        public Builder endTimeInMs(long endTimeInMs) {
            this.endTimeInMs = endTimeInMs;
            return this;
        }

        public BRTCCoreAudioMusicParam build() {
            return new BRTCCoreAudioMusicParam(this);
        }
    }
}
