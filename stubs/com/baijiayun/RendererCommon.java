/* Stand-in for the media engine's shared renderer types. Not the real engine. */
package com.baijiayun;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered(int width, int height);

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
