/*
 * Keeps one BRTCVideoRenderer per name, built from the user id, render type and optional stream
 * extra info, in a concurrent map. The add methods either reuse the named renderer (swapping its
 * surface view or adding another parent view) or build and store a new one. Removal and dispose
 * call the renderer's dispose before dropping the entry. The background-color flag is read only
 * when a renderer is built, so changing it affects only renderers created afterwards.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.baijiayun.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.sdk.BRTCVideoView;

public class BRTCVideoViewManager {

    private static final String TAG = "VloudVideoViewManager";
    private final ConcurrentHashMap<String, BRTCVideoRenderer> videoRenderers = new ConcurrentHashMap<>();

    /**
     * toString gives "Big" or "Sub", which becomes part of renderer names.
     */
    public enum VideoRenderType {
        BIG("Big"),
        SUB("Sub");
        private final String name;

        VideoRenderType(String name) {
            this.name = name;
        }

        @NonNull
        public String toString() {
            return name;
        }
    }

    /**
     * An existing renderer gets the new surface view and registers it as a sink. A new renderer is
     * built around the surface view without a texture view.
     */
    public void addVideoRendererWithSurfaceView(SurfaceView surfaceView, String userId,
                                                VideoRenderType renderType, Bundle ext) {
        final String rendererName = generateRendererName(userId, renderType, ext);
        BRTCVideoRenderer renderer = videoRenderers.get(rendererName);
        if (renderer != null) {
            LogUtil.i(TAG, "Found exist BRTCVideoRenderer named " + rendererName);
            renderer.updateSurfaceView(surfaceView);
            renderer.enableSinkForSurfaceView(true);
        } else {
            renderer = new BRTCVideoRenderer(new VideoRenderParams.Builder()
                    .setName(rendererName)
                    .setUserId(userId)
                    .setSurfaceView(surfaceView)
                    .setRenderType(renderType)
                    .setEnableVideoBkColored(enableVideoBkColored)
                    .build());
            LogUtil.i(TAG, "Add a new VloudVideoRenderer named " + rendererName
                    + " with SurfaceView");
            videoRenderers.put(rendererName, renderer);
        }
    }

    /**
     * An existing renderer gets one more parent view, so the same frames show in each. A new
     * renderer is built with texture views enabled.
     */
    public void addVideoRendererWithBrtcVideoView(BRTCVideoView outParentView, String userId,
                                                  VideoRenderType renderType, Bundle ext) {
        final String rendererName = generateRendererName(userId, renderType, ext);
        BRTCVideoRenderer renderer = videoRenderers.get(rendererName);
        if (renderer != null) {
            LogUtil.i(TAG, "Found exist BRTCVideoRenderer named " + rendererName + ", add a new one");
            renderer.addVideoView(outParentView);
        } else {
            renderer = new BRTCVideoRenderer(new VideoRenderParams.Builder()
                    .setName(rendererName)
                    .setUserId(userId)
                    .setOutParentView(outParentView)
                    .setRenderType(renderType)
                    .setEnableVideoBkColored(enableVideoBkColored)
                    .setEnableTextureView(true)
                    .build());
            LogUtil.i(TAG, "Add a new VloudVideoRenderer named " + rendererName
                    + " with BRTCVideoView");
            videoRenderers.put(rendererName, renderer);
        }
    }

    /**
     * The map entry is removed even when no renderer was found.
     */
    public void removeVideoRenderer(String userId, VideoRenderType renderType, Bundle ext) {
        final String rendererName = generateRendererName(userId, renderType, ext);
        BRTCVideoRenderer renderer = videoRenderers.get(rendererName);
        if (renderer != null) {
            LogUtil.i(TAG, "Remove VloudVideoRenderer named " + rendererName);
            renderer.dispose();
        }
        videoRenderers.remove(rendererName);
    }

    /**
     * Copied into each renderer's params when it is built.
     */
    private boolean enableVideoBkColored;
    public void setEnableVideoBkColored(boolean enable) {
        enableVideoBkColored = enable;
    }

    /**
     * Disposes every renderer before emptying the map.
     */
    public void dispose() {
        for (BRTCVideoRenderer renderer : videoRenderers.values()) {
            renderer.dispose();
        }
        videoRenderers.clear();
    }

    public BRTCVideoRenderer getVideoRenderer(String userId, VideoRenderType renderType, Bundle ext) {
        final String rendererName = generateRendererName(userId, renderType, ext);
        return videoRenderers.get(rendererName);
    }

    private static final String STREAM_EXTRA_INFO_KEY_ID = "STREAM_EXTRA_INFO";

    /**
     * Example: user "u1" with BIG and no extras gives "u1_Big"; extras holding "cam2" under
     * STREAM_EXTRA_INFO give "u1_Big_cam2". Extras without that key give "u1_Big_null", because
     * Bundle.getString returns null.
     */
    private String generateRendererName(String userId, VideoRenderType renderType, Bundle ext) {
        String name = userId + "_" + renderType.toString();
        if (ext != null) {
            name += "_" + ext.getString(STREAM_EXTRA_INFO_KEY_ID);
        }
        return name;
    }
}
