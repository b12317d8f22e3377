/* Stand-in for the native media engine's Java facade: shared state of the view renderers (events, stats, drawing). Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.baijiayun.EglRenderer;
import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;

import org.jaltavia.webrtc.sdk.util.ImageUtils;

/**
 * Frames count as rendered only between init and release (and not after stopRender). The first
 * rendered frame after init fires onFirstFrameRendered; a size or rotation change fires
 * onFrameResolutionChanged.
 */
class RendererCore {
    interface CanvasProvider {
        Canvas lock();

        void unlockAndPost(Canvas canvas);
    }

    private final CanvasProvider canvasProvider;
    private RendererCommon.RendererEvents events;
    private String name = "";
    private boolean initialized;
    private boolean rendering;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private long framesReceived;
    private long framesRendered;
    private long statsFrames;
    private long statsTimeMs;
    boolean mirror;
    boolean mirrorVertically;
    boolean preview;
    int extraRotation;
    RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

    RendererCore(CanvasProvider canvasProvider) {
        this.canvasProvider = canvasProvider;
    }

    synchronized void init(RendererCommon.RendererEvents events, String name) {
        this.events = events;
        this.name = name == null ? "" : name;
        initialized = true;
        rendering = true;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        statsTimeMs = System.nanoTime() / 1000000;
        statsFrames = framesRendered;
    }

    synchronized void release() {
        initialized = false;
        rendering = false;
        events = null;
    }

    synchronized void stopRender() {
        rendering = false;
    }

    synchronized String getResourceName() {
        return name;
    }

    synchronized EglRenderer.EglRenderState getRenderState() {
        if (!initialized) {
            return null;
        }
        EglRenderer.EglRenderState state = new EglRenderer.EglRenderState();
        long now = System.nanoTime() / 1000000;
        state.frameWidth = frameWidth;
        state.frameHeight = frameHeight;
        state.framesReceived = framesReceived;
        state.framesRendered = framesRendered;
        state.framesDropped = framesReceived - framesRendered;
        state.renderFps = now > statsTimeMs ? (framesRendered - statsFrames) * 1000f / (now - statsTimeMs) : 0;
        statsTimeMs = now;
        statsFrames = framesRendered;
        return state;
    }

    void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents ev;
        boolean first;
        boolean changed;
        synchronized (this) {
            framesReceived++;
            if (!rendering) {
                return;
            }
            framesRendered++;
            int w = frame.getRotatedWidth();
            int h = frame.getRotatedHeight();
            first = !firstFrameRendered;
            firstFrameRendered = true;
            changed = w != frameWidth || h != frameHeight || frame.getRotation() != frameRotation;
            frameWidth = w;
            frameHeight = h;
            frameRotation = frame.getRotation();
            ev = events;
        }
        if (ev != null && changed) {
            ev.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
        if (ev != null && first) {
            ev.onFirstFrameRendered(frame.getRotatedWidth(), frame.getRotatedHeight());
        }
        draw(frame);
    }

    /** Draws onto the view's surface when it has one (never under a plain JVM). */
    private void draw(VideoFrame frame) {
        Canvas canvas;
        try {
            canvas = canvasProvider.lock();
        } catch (RuntimeException e) {
            return;
        }
        if (canvas == null) {
            return;
        }
        try {
            Bitmap bitmap = ImageUtils.videoFrameToBitmap(frame);
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            boolean swap = extraRotation % 180 != 0;
            float cw = canvas.getWidth();
            float ch = canvas.getHeight();
            float sx = cw / (swap ? bh : bw);
            float sy = ch / (swap ? bw : bh);
            float scale = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL ? Math.max(sx, sy) : Math.min(sx, sy);
            Matrix m = new Matrix();
            m.postTranslate(-bw / 2, -bh / 2);
            m.postRotate(extraRotation);
            m.postScale(mirror ? -scale : scale, mirrorVertically ? -scale : scale);
            m.postTranslate(cw / 2, ch / 2);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, m, null);
            bitmap.recycle();
        } finally {
            canvasProvider.unlockAndPost(canvas);
        }
    }

    void clear() {
        try {
            Canvas canvas = canvasProvider.lock();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                canvasProvider.unlockAndPost(canvas);
            }
        } catch (RuntimeException e) {
            // No surface: nothing to clear.
        }
    }
}
