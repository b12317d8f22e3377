/* Stand-in for the native media engine's Java facade: SurfaceView video renderer. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baijiayun.BaseRenderer;
import com.baijiayun.EglRenderer;
import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;

public class BRTCSurfaceViewRenderer extends SurfaceView implements BaseRenderer {
    private final RendererCore core = new RendererCore(new RendererCore.CanvasProvider() {
        @Override
        public Canvas lock() {
            SurfaceHolder holder = getHolder();
            Surface surface = holder == null ? null : holder.getSurface();
            return surface != null && surface.isValid() ? holder.lockCanvas() : null;
        }

        @Override
        public void unlockAndPost(Canvas canvas) {
            getHolder().unlockCanvasAndPost(canvas);
        }
    });

    public BRTCSurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public void init(RendererCommon.RendererEvents rendererEvents, String name) {
        core.init(rendererEvents, name);
    }

    @Override
    public void release() {
        core.release();
    }

    @Override
    public void clearImage() {
        core.clear();
    }

    @Override
    public void stopRender() {
        core.stopRender();
    }

    @Override
    public void setMirror(boolean mirror) {
        core.mirror = mirror;
    }

    @Override
    public void setMirrorVertically(boolean mirrorVertically) {
        core.mirrorVertically = mirrorVertically;
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        core.scalingType = scalingType;
    }

    @Override
    public void setRotation(int rotation) {
        core.extraRotation = rotation;
    }

    @Override
    public void setIsPreview(boolean isPreview) {
        core.preview = isPreview;
    }

    @Override
    public EglRenderer.EglRenderState getRenderState() {
        return core.getRenderState();
    }

    @Override
    public String getResourceName() {
        return core.getResourceName();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        core.onFrame(frame);
    }
}
