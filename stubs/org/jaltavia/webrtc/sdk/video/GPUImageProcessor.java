/* Stand-in for the native media engine's Java facade: beauty filter of the camera frames (CPU, on I420 luma). Not the real engine. */
package org.jaltavia.webrtc.sdk.video;

import android.os.Handler;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.VideoFrame;

import java.nio.ByteBuffer;

import org.jaltavia.webrtc.sdk.BRTCCoreBeautyManager;

/**
 * While beauty is enabled, smooths the luma plane (blend with a 3x3 mean, by beautyLevel) and
 * lifts it towards white (by whitenessLevel). Otherwise frames pass unchanged.
 */
public class GPUImageProcessor implements IVideoFrameListener, BRTCCoreBeautyManager.Observer {
    private volatile boolean enabled;
    private volatile float beautyLevel;
    private volatile float whitenessLevel;

    /** The handler is the capture thread's; frames already arrive on it, so it is not needed here. */
    public GPUImageProcessor(Handler handler) {
    }

    @Override
    public void onBeautyParamsChanged(boolean enabled, float beautyLevel, float whitenessLevel) {
        this.beautyLevel = beautyLevel;
        this.whitenessLevel = whitenessLevel;
        this.enabled = enabled;
    }

    @Override
    public void onCapturerStarted(boolean success) {
    }

    @Override
    public VideoFrame onProcessVideoFrame(VideoFrame frame) {
        float beauty = beautyLevel;
        float white = whitenessLevel;
        if (!enabled || (beauty <= 0 && white <= 0)) {
            return frame;
        }
        VideoFrame.I420Buffer src = frame.getBuffer().toI420();
        int w = src.getWidth();
        int h = src.getHeight();
        JavaI420Buffer dst = JavaI420Buffer.allocate(w, h);
        ByteBuffer sy = src.getDataY();
        ByteBuffer dy = dst.getDataY();
        int ss = src.getStrideY();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int j = Math.max(0, y - 1); j <= Math.min(h - 1, y + 1); j++) {
                    for (int i = Math.max(0, x - 1); i <= Math.min(w - 1, x + 1); i++) {
                        sum += sy.get(j * ss + i) & 0xff;
                    }
                }
                int count = (Math.min(h - 1, y + 1) - Math.max(0, y - 1) + 1) * (Math.min(w - 1, x + 1) - Math.max(0, x - 1) + 1);
                float v = sy.get(y * ss + x) & 0xff;
                v += (sum / (float) count - v) * beauty;
                v += (255 - v) * white * 0.3f;
                dy.put(y * dst.getStrideY() + x, (byte) Math.min(255, Math.round(v)));
            }
        }
        copyPlane(src.getDataU(), src.getStrideU(), dst.getDataU(), dst.getStrideU(), (w + 1) / 2, (h + 1) / 2);
        copyPlane(src.getDataV(), src.getStrideV(), dst.getDataV(), dst.getStrideV(), (w + 1) / 2, (h + 1) / 2);
        src.release();
        return new VideoFrame(dst, frame.getRotation(), frame.getTimestampNs());
    }

    @Override
    public void onCapturerStopped() {
    }

    private static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst.put(y * dstStride + x, src.get(y * srcStride + x));
            }
        }
    }
}
