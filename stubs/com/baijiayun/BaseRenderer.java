/* Stand-in for the media engine's view-renderer interface. Not the real engine. */
package com.baijiayun;

public interface BaseRenderer extends VideoSink {
    void init(RendererCommon.RendererEvents rendererEvents, String name);

    void release();

    void clearImage();

    void stopRender();

    void setMirror(boolean mirror);

    void setMirrorVertically(boolean mirrorVertically);

    void setScalingType(RendererCommon.ScalingType scalingType);

    /** Frame rotation in degrees: 0, 90, 180 or 270 (not View.setRotation(float)). */
    void setRotation(int rotation);

    void setIsPreview(boolean isPreview);

    /** May be null when no statistics are available. */
    EglRenderer.EglRenderState getRenderState();

    /** Non-null; several names are joined with '|'. */
    String getResourceName();
}
