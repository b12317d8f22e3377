/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** Connection statistics; arrays are never null. */
public class BRTCCoreStatistics {
    public long sendBytes;
    public long recvBytes;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public LocalStatistics[] localStatistics = new LocalStatistics[0];
    public RemoteStatistics[] remoteStatistics = new RemoteStatistics[0];

    public static class LocalStatistics {
        public int audioBitrate;
        public int videoBitrate;
        public int audioSampleRate;
        public int frameRate;
        public int width;
        public int height;
        public BRTCCoreVideoStreamType streamType = BRTCCoreVideoStreamType.BIG;
    }

    public static class RemoteStatistics {
        public String userId;
        public int finalLoss;
        public int audioBitrate;
        public int videoBitrate;
        public int audioSampleRate;
        public int frameRate;
        public int width;
        public int height;
        public int jitterBufferDelay;
        public BRTCCoreVideoStreamType streamType = BRTCCoreVideoStreamType.BIG;
    }
}
