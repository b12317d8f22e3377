/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public interface BRTCCoreAudioFrameCallback {
    void onCapturedRawAudioFrame(BRTCCoreAudioFrame audioFrame);

    void onLocalProcessedAudioFrame(BRTCCoreAudioFrame audioFrame);

    void onPlayAudioFrame(BRTCCoreAudioFrame audioFrame, String userId);

    void onMixedPlayAudioFrame(BRTCCoreAudioFrame audioFrame);

    void onCustomAudioRenderingFrame(BRTCCoreAudioFrame audioFrame);
}
