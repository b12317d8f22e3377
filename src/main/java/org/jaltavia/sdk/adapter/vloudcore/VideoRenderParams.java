/*
 * Holds the renderer settings that Builder fills in. The fields are package-private, so they are
 * read only by classes in this package. Builder sets fields on one instance, and build() returns
 * that same object, so any setter called after build() still changes it.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.view.SurfaceView;

import java.lang.ref.WeakReference;

import org.jaltavia.sdk.BRTCVideoView;

/**
 * What BRTCVideoRenderer is created with. The views are held weakly; outSurfaceView is replaced
 * by the renderer when the app hands it another SurfaceView.
 */
public class VideoRenderParams {
    /**
     * Both views are weak references: get() returns null once a view has been collected, and the
     * reference itself stays null if its setter was never called, so readers must check both.
     */
    WeakReference<BRTCVideoView> outParentView;
    WeakReference<SurfaceView> outSurfaceView;
    String name;
    String userId;
    /**
     * With no setter calls, the render type is BIG and both flags are false.
     */
    BRTCVideoViewManager.VideoRenderType renderType = BRTCVideoViewManager.VideoRenderType.BIG;
    boolean enableTextureView;
    boolean enableVideoBkColored;

    public static class Builder {
        private final VideoRenderParams params = new VideoRenderParams();

        public Builder setName(String name) {
            params.name = name;
            return this;
        }

        public Builder setUserId(String userId) {
            params.userId = userId;
            return this;
        }

        public Builder setSurfaceView(SurfaceView surfaceView) {
            params.outSurfaceView = new WeakReference<>(surfaceView);
            return this;
        }

        public Builder setOutParentView(BRTCVideoView outParentView) {
            params.outParentView = new WeakReference<>(outParentView);
            return this;
        }

        public Builder setRenderType(BRTCVideoViewManager.VideoRenderType renderType) {
            params.renderType = renderType;
            return this;
        }

        public Builder setEnableVideoBkColored(boolean enable) {
            params.enableVideoBkColored = enable;
            return this;
        }

        public Builder setEnableTextureView(boolean enable) {
            params.enableTextureView = enable;
            return this;
        }

        /**
         * Returns the builder's own instance without copying it; one Builder therefore yields one
         * shared object.
         */
        public VideoRenderParams build() {
            return params;
        }
    }
}
