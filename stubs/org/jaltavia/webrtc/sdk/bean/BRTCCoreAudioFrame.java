/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** 16-bit little-endian PCM; getLength() bytes of getAudioData() are valid. */
public class BRTCCoreAudioFrame {
    private final byte[] audioData;
    private final int length;
    private final int sampleRate;
    private final int channel;
    private final long timestamp;

    public BRTCCoreAudioFrame(byte[] audioData, int length, int sampleRate, int channel, long timestamp) {
        this.audioData = audioData;
        this.length = length;
        this.sampleRate = sampleRate;
        this.channel = channel;
        this.timestamp = timestamp;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public int getLength() {
        return length;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
