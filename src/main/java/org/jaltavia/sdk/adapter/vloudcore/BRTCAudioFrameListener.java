/*
 * Adapts core audio-frame callbacks to the SDK's public audio-frame listener. Each forwarded
 * callback converts the core frame into a new BRTCDef.BRTCAudioFrame and passes it on, but only
 * while a listener is set; with none set, frames are dropped and no conversion work is done.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioFrame;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreAudioFrameCallback;

public class BRTCAudioFrameListener implements BRTCCoreAudioFrameCallback {
    /**
     * Held strongly and replaceable or clearable at any time through setListener; each callback
     * reads it at the moment the callback runs.
     */
    private BRTCListener.BRTCAudioFrameListener listener;

    public void setListener(BRTCListener.BRTCAudioFrameListener listener) {
        this.listener = listener;
    }

    public BRTCListener.BRTCAudioFrameListener getListener() {
        return listener;
    }

    /**
     * Copies exactly getLength() bytes from the start of the core buffer into a fresh array, so
     * the listener gets its own data; a 1920-byte frame yields a 1920-byte array. A source buffer
     * shorter than getLength() makes arraycopy throw IndexOutOfBoundsException.
     */
    private BRTCDef.BRTCAudioFrame convertCoreAudioFrameToBRTCAudioFrame(BRTCCoreAudioFrame coreAudioFrame){
        BRTCDef.BRTCAudioFrame audioFrame = new BRTCDef.BRTCAudioFrame();
        audioFrame.data = new byte[coreAudioFrame.getLength()];
        System.arraycopy(coreAudioFrame.getAudioData(), 0, audioFrame.data, 0, audioFrame.data.length);
        audioFrame.sampleRate = coreAudioFrame.getSampleRate();
        audioFrame.channel = coreAudioFrame.getChannel();
        audioFrame.timestamp = coreAudioFrame.getTimestamp();
        return audioFrame;
    }

    @Override
    public void onCapturedRawAudioFrame(BRTCCoreAudioFrame audioFrame) {
        if (listener != null) {
            listener.onCapturedRawAudioFrame(convertCoreAudioFrameToBRTCAudioFrame(audioFrame));
        }
    }

    @Override
    public void onLocalProcessedAudioFrame(BRTCCoreAudioFrame audioFrame) {
        if (listener != null) {
            listener.onLocalProcessedAudioFrame(convertCoreAudioFrameToBRTCAudioFrame(audioFrame));
        }
    }

    @Override
    public void onPlayAudioFrame(BRTCCoreAudioFrame audioFrame, String userId){

    }

    @Override
    public void onMixedPlayAudioFrame(BRTCCoreAudioFrame audioFrame){

    }

    @Override
    public void onCustomAudioRenderingFrame(BRTCCoreAudioFrame audioFrame){
        if (listener != null) {
            listener.onCustomAudioRenderingFrame(convertCoreAudioFrameToBRTCAudioFrame(audioFrame));
        }
    }
}
