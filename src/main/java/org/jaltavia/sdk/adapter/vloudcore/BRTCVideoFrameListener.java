/*
 * Bridges the capturer's video-frame callbacks to the SDK's public video-frame listener. Start and
 * stop of capture are mapped to GL context creation and destruction, and each frame is converted
 * to a BRTCVideoFrame pair, handed to the listener for processing, then converted back.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import com.baijiayun.VideoFrame;

import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoFrame;
import org.jaltavia.sdk.utils.VideoFrameConverter;
import org.jaltavia.webrtc.sdk.video.IVideoFrameListener;

/**
 * 将IVideoFrameListener 中的 VideoFrame 转换成 BRTCVideoFrame
 */
public class BRTCVideoFrameListener implements IVideoFrameListener {
    private BRTCListener.BRTCVideoFrameListener brtcVideoFrameListener;

    public void setListener(BRTCListener.BRTCVideoFrameListener listener) {
        brtcVideoFrameListener = listener;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // Creation is only signalled when capture started successfully, while onCapturerStopped
        // signals destroy unconditionally.
        if (success && brtcVideoFrameListener != null) {
            brtcVideoFrameListener.onGLContextCreated();
        }
    }

    @Override
    public VideoFrame onProcessVideoFrame(VideoFrame videoFrame) {
        // Any conversion failure in either direction returns the untouched input, so the pipeline
        // keeps running without the listener's effect.
        VideoFrame out = videoFrame;
        if (brtcVideoFrameListener != null) {
            BRTCVideoFrame srcFrame = VideoFrameConverter.convertToBRTCVideoFrame(videoFrame);
            if (srcFrame == null) {
                return videoFrame;
            }

            // dstFrame is built from srcFrame before the listener runs, and the texture check
            // below compares the two ids after it returns.
            BRTCVideoFrame dstFrame = new BRTCVideoFrame(srcFrame);

            brtcVideoFrameListener.onProcessVideoFrame(srcFrame, dstFrame);

            if (srcFrame.bufferType == BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_TEXTURE
                    && srcFrame.texture.textureId == dstFrame.texture.textureId) {
                // Listener kept the source texture: mark the output texture type as OES
                dstFrame.texture.textureType = BRTCVideoFrame.BRTC_VIDEO_TEXTURE_TYPE_OES;
            }

            out = VideoFrameConverter.convertBRTCToVideoFrame(dstFrame);
            if (out == null) {
                return videoFrame;
            }
        }

        return out;
    }

    @Override
    public void onCapturerStopped() {
        if (brtcVideoFrameListener != null) {
            brtcVideoFrameListener.onGLContextDestroy();
        }
    }
}
