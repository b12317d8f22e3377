/* Stand-in for the native media engine's Java facade: frame-to-image conversion. Not the real engine. */
package org.jaltavia.webrtc.sdk.util;

import android.graphics.Bitmap;

import com.baijiayun.VideoFrame;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageUtils {

    /** Encodes the frame, upright (its rotation applied), as JPEG. Never null. */
    public static byte[] videoFrameToJpegByteArray(VideoFrame frame, int quality) {
        Bitmap bitmap = videoFrameToBitmap(frame);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** I420 (BT.601) to an ARGB_8888 bitmap of getRotatedWidth() x getRotatedHeight(). */
    public static Bitmap videoFrameToBitmap(VideoFrame frame) {
        int rotation = ((frame.getRotation() % 360) + 360) % 360;
        int rw = frame.getRotatedWidth();
        int rh = frame.getRotatedHeight();
        int[] argb = new int[Math.max(1, rw * rh)];
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        if (i420 != null) {
            int w = i420.getWidth();
            int h = i420.getHeight();
            ByteBuffer py = i420.getDataY();
            ByteBuffer pu = i420.getDataU();
            ByteBuffer pv = i420.getDataV();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = 298 * ((py.get(y * i420.getStrideY() + x) & 0xff) - 16);
                    int u = (pu.get((y / 2) * i420.getStrideU() + x / 2) & 0xff) - 128;
                    int v = (pv.get((y / 2) * i420.getStrideV() + x / 2) & 0xff) - 128;
                    int r = clamp((c + 409 * v + 128) >> 8);
                    int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                    int b = clamp((c + 516 * u + 128) >> 8);
                    int dx = x;
                    int dy = y;
                    if (rotation == 90) {
                        dx = h - 1 - y;
                        dy = x;
                    } else if (rotation == 180) {
                        dx = w - 1 - x;
                        dy = h - 1 - y;
                    } else if (rotation == 270) {
                        dx = y;
                        dy = w - 1 - x;
                    }
                    argb[dy * rw + dx] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            i420.release();
        }
        return Bitmap.createBitmap(argb, Math.max(1, rw), Math.max(1, rh), Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
