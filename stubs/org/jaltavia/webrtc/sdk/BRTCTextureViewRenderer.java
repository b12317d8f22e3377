/* Stand-in for the native media engine's Java facade: TextureView video renderer. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.view.TextureView;

import com.baijiayun.BaseRenderer;
import com.baijiayun.EglRenderer;
import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;

public class BRTCTextureViewRenderer extends TextureView implements BaseRenderer {
    private final RendererCore core = new RendererCore(new RendererCore.CanvasProvider() {
        @Override
        public Canvas lock() {
            return isAvailable() ? lockCanvas() : null;
        }

        @Override
        public void unlockAndPost(Canvas canvas) {
            unlockCanvasAndPost(canvas);
        }
    });

    public BRTCTextureViewRenderer(Context context) {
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

    /** Stand-in hook: "mirror,mirrorVertically,scalingType,rotation" as last set. */
    public String getDisplaySettings() {
        return core.mirror + "," + core.mirrorVertically + "," + core.scalingType + "," + core.extraRotation;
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
