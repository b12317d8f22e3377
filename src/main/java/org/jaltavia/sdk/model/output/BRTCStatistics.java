/*
 * Carries one statistics report: connection-wide figures (app CPU, round-trip time, up and down
 * loss, bytes sent and received), plus one entry per local stream and one entry per remote stream.
 * Both lists start empty rather than null, so readers can iterate them without a null check.
 * Bitrates are in kbps. The debug panel prints rtt and jitterBufferDelay with an ms label and loss
 * and cpu with a % label.
 */
package org.jaltavia.sdk.model.output;

import java.util.ArrayList;

/**
 * 统计数据，通过 BRTCListener.onStatistics 回调
 */
public class BRTCStatistics {

    /**
     * 本地流统计
     */
    public static class BRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        /** kbps */
        public int videoBitrate;
        public int audioSampleRate;
        /** kbps */
        public int audioBitrate;
        public int streamType;

        @Override
        public String toString() {
            return "{streamType=" + streamType + ", " + width + "x" + height + ", frameRate=" + frameRate
                    + ", videoBitrate=" + videoBitrate + ", audioSampleRate=" + audioSampleRate
                    + ", audioBitrate=" + audioBitrate + "}";
        }
    }

    /**
     * 远端流统计
     */
    public static class BRTCRemoteStatistics {
        /**
         * A remote user can appear in several entries, one per streamType; the debug panel groups
         * entries by this id.
         */
        public String userId;
        public int finalLoss;
        public int width;
        public int height;
        public int frameRate;
        /** kbps */
        public int videoBitrate;
        public int audioSampleRate;
        /** kbps */
        public int audioBitrate;
        public int jitterBufferDelay;
        public int streamType;

        @Override
        public String toString() {
            return "{userId=" + userId + ", streamType=" + streamType + ", " + width + "x" + height
                    + ", frameRate=" + frameRate + ", videoBitrate=" + videoBitrate
                    + ", audioSampleRate=" + audioSampleRate + ", audioBitrate=" + audioBitrate
                    + ", finalLoss=" + finalLoss + ", jitterBufferDelay=" + jitterBufferDelay + "}";
        }
    }

    public int appCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    /**
     * long holds byte totals beyond Integer.MAX_VALUE.
     */
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<BRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<BRTCRemoteStatistics> remoteArray = new ArrayList<>();

    @Override
    public String toString() {
        // The lists print through ArrayList.toString, which calls each entry's toString and gives
        // a nested dump.
        return "BRTCStatistics{appCpu=" + appCpu + ", rtt=" + rtt + ", upLoss=" + upLoss + ", downLoss=" + downLoss
                + ", sendBytes=" + sendBytes + ", receiveBytes=" + receiveBytes
                + ", local=" + localArray + ", remote=" + remoteArray + "}";
    }
}
