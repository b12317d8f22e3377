/*
 * Joins a room and registers an I420 byte-array video hook and an audio frame hook. It then starts
 * the preview and the microphone, waits for frames from both, checks their size and format, and
 * checks that stopping the preview creates and then destroys the GL context exactly once. The
 * capture lists are CopyOnWriteArrayList because the hooks run on SDK threads while the test reads
 * them.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 12: local video frames and local audio frames reach the app's frame hooks. */
public class FrameHookJobTest extends EngineTestBase {
    public FrameHookJobTest(String engine) {
        super(engine);
    }

    @Test
    public void localFramesReachTheHooks() {
        List<BRTCVideoFrame> video = new CopyOnWriteArrayList<>();
        List<String> glContext = new CopyOnWriteArrayList<>();
        List<BRTCDef.BRTCAudioFrame> raw = new CopyOnWriteArrayList<>();
        List<BRTCDef.BRTCAudioFrame> processed = new CopyOnWriteArrayList<>();
        enterRoom();
        // The hook is set before the preview starts, so the first frames are caught.
        brtc.setLocalVideoProcessListener(BRTCVideoFrame.BRTC_VIDEO_PIXEL_FORMAT_I420,
                BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, new BRTCListener.BRTCVideoFrameListener() {
                    @Override
                    public int onProcessVideoFrame(BRTCVideoFrame srcFrame, BRTCVideoFrame dstFrame) {
                        video.add(srcFrame);
                        // 0 is returned and dstFrame is left unchanged.
                        return 0;
                    }

                    @Override
                    public void onGLContextCreated() {
                        glContext.add("created");
                    }

                    @Override
                    public void onGLContextDestroy() {
                        glContext.add("destroyed");
                    }
                });
        brtc.setAudioFrameListener(new BRTCListener.BRTCAudioFrameListener() {
            @Override
            public void onCapturedRawAudioFrame(BRTCDef.BRTCAudioFrame frame) {
                raw.add(frame);
            }

            @Override
            public void onLocalProcessedAudioFrame(BRTCDef.BRTCAudioFrame frame) {
                processed.add(frame);
            }

            @Override
            public void onCustomAudioRenderingFrame(BRTCDef.BRTCAudioFrame frame) {
            }
        });
        brtc.startLocalPreview(true, new BRTCAdaptCanvas(app));
        brtc.startLocalAudio(BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault);

        waitUntil("video frames", () -> !video.isEmpty());
        // Both raw and processed frames must arrive, though only processed frames are checked
        // below.
        waitUntil("audio frames", () -> !raw.isEmpty() && !processed.isEmpty());
        BRTCVideoFrame frame = video.get(0);
        assertEquals(BRTCVideoFrame.BRTC_VIDEO_PIXEL_FORMAT_I420, frame.pixelFormat);
        assertEquals(BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, frame.bufferType);
        // In I420, 640×360 gives 230400 luma bytes plus two quarter-size chroma planes of 57600
        // each: 345600 = 640 * 360 * 3 / 2.
        assertEquals(640 * 360 * 3 / 2, frame.data.length);
        assertEquals(640, frame.width);
        assertEquals(360, frame.height);
        brtc.stopLocalPreview();
        // The list must equal exactly created then destroyed, so a second create or a missing
        // destroy fails.
        waitUntil("GL context ends with the preview", () -> glContext.equals(List.of("created", "destroyed")));
        BRTCDef.BRTCAudioFrame audio = processed.get(0);
        assertEquals(48000, audio.sampleRate);
        assertEquals(1, audio.channel);
        // 48000 / 50 = 960 samples per 20 ms frame, at two bytes each, gives 1920 bytes for one
        // channel.
        assertEquals(48000 / 50 * 2, audio.data.length);
    }
}
