/*
 * Frames passed to onFrame go out to every sink in a synchronized list. Those sinks are the stored
 * surface view renderer, a canvas view per attached parent (while it is attached to the window), a
 * first-render listener and one-shot snapshot sinks. Mirror, fill mode and rotation setters update
 * the existing canvases and store the value in renderConfig, so canvases that addVideoView creates
 * later start the same way. startRender schedules a stats task every 2 seconds that reports each
 * canvas renderer's state as JSON. stopRender stops that task and drops all sinks and canvases,
 * and dispose also releases the native sink reference.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceView;

import com.baijiayun.BaseRenderer;
import com.baijiayun.EglRenderer;
import com.baijiayun.JniCommon;
import com.baijiayun.RefCountDelegate;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.utils.HandlerManager;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.BRTCSurfaceViewRenderer;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVideoRenderStatsListener;
import org.jaltavia.webrtc.sdk.util.ImageUtils;
import org.json.JSONArray;

public class BRTCVideoRenderer implements VideoSink {

    private static final String TAG = "VloudVideoRenderer";

    /**
     * Defaults are no mirroring, Fit fill mode and the ordinal of BRTCVideoRotation_0;
     * addVideoView copies the current values into each canvas it creates.
     */
    private final static class RenderConfig {
        public boolean mirrorHorizontal;
        public boolean mirrorVertical;
        public BRTCDef.BRTCVideoFillMode renderMode;
        public int renderRotation;

        RenderConfig() {
            mirrorHorizontal = false;
            mirrorVertical = false;
            renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;
            renderRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0.ordinal();
        }
    }

    private final VideoRenderParams renderParams;    // parameters which passed by upper
    /**
     * Copy-on-write, so the setters and the stats task can iterate while the main thread adds a
     * canvas, without a ConcurrentModificationException.
     */
    private final List<BRTCVideoView> vloudCanvasList = new CopyOnWriteArrayList<>(); // main, API and stats threads
    /**
     * Single calls are synchronized, but iteration must lock the list itself, as onFrame and
     * clearSink do.
     */
    private final List<VideoSink> sinks = Collections.synchronizedList(new ArrayList<>());
    private boolean isPreview = false;
    /**
     * Zero means no native sink exists yet; initNativeVideoSink creates one only while it is zero.
     */
    private long nativeSinkPointer = 0;               // Used to deliver video frame to the native video sink
    private RefCountDelegate refCountDelegate;
    private RenderConfig renderConfig = new RenderConfig();                      //  render configs
    private InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE;
    private boolean isFrontCamera;  // Camera facing, relevant when FRONT_HORIZONTAL_REAR_NONE mode is set.
    private BRTCCoreVideoRenderStatsListener statsListener;
    private ScheduledExecutorService executorForRenderStats;
    private boolean isRenderStatsRunning;
    private final Object renderStatsLock = new Object();
    private VideoSink firstRenderVideoSink;

    /**
     * Creates the native sink at most once and pairs it with a RefCountDelegate whose release
     * frees the native reference. If creation throws, the pointer stays 0 and refCountDelegate
     * stays null, so dispose skips the release.
     */
    private void initNativeVideoSink() {
        try {
            if (nativeSinkPointer == 0) {
                nativeSinkPointer = BRTCCoreService.createNativeVideoSink(this);
                refCountDelegate = new RefCountDelegate(
                        () -> JniCommon.nativeReleaseRef(nativeSinkPointer));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Fatal error occurred when create native video sink");
            e.printStackTrace();
        }
    }

    /**
     * A null view also fails the instanceof test, so null is logged and rejected here.
     */
    private boolean checkIsBRTCAdaptCanvas(BRTCVideoView outParentView) {
        if (!(outParentView instanceof BRTCAdaptCanvas)) {
            LogUtil.e(TAG, "The parent view is not BRTCAdaptCanvas");
            return false;
        }
        return true;
    }

    /**
     * True only when the adapter canvas already holds a sub canvas; this keeps each parent view to
     * at most one canvas.
     */
    private boolean checkHasSubCanvas(BRTCVideoView outParentView) {
        if (outParentView instanceof BRTCAdaptCanvas && ((BRTCAdaptCanvas) outParentView).getCanvas() != null) {
            return true;
        }
        return false;
    }

    /**
     * Null params are replaced by defaults. The native sink is created first, then a canvas is set
     * up for the parent view (posted to the main thread), then the surface view is registered as a
     * sink when it is a BRTCSurfaceViewRenderer.
     */
    public BRTCVideoRenderer(VideoRenderParams params) {
        // Save parameters.
        renderParams = params != null ? params : new VideoRenderParams();
        // 1. Prepare native video sink
        initNativeVideoSink();
        // 2. Register and setup surfaceView renderer
        if (renderParams.outParentView != null) {
            // If the weak reference is already cleared, get() returns null and addVideoView only
            // logs and returns.
            this.addVideoView(renderParams.outParentView.get());
        }
        enableSinkForSurfaceView(true);
    }

    /**
     * Only read when addVideoView creates a canvas, so existing canvases keep their earlier value.
     */
    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /**
     * Skipping duplicates means a sink registered twice still gets each frame once.
     */
    public void registerSink(VideoSink videoSink) {
        if (!sinks.contains(videoSink)) {
            sinks.add(videoSink);
        }
    }

    public void unRegisterSink(VideoSink videoSink) {
        sinks.remove(videoSink);
    }

    /**
     * Swaps the first-render sink: the old one is unregistered, the new one is registered, passing
     * the same instance does nothing and passing null only removes the current one.
     */
    public void setFirstRenderListener(FirstRenderListener firstRenderListener) {
        if (firstRenderVideoSink != firstRenderListener) {
            if (firstRenderVideoSink != null) {
                unRegisterSink(firstRenderVideoSink);
                firstRenderVideoSink = null;
            }
            if (firstRenderListener != null) {
                firstRenderVideoSink = firstRenderListener;
                registerSink(firstRenderVideoSink);
            }
        }
    }

    /**
     * Read on every stats run; while it is null, no stats are reported.
     */
    public void setRenderStatsListener(BRTCCoreVideoRenderStatsListener statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * Clears the image of each BaseRenderer sink while holding the list lock, then empties the
     * list. This also drops the surface view sink and the first-render listener, which must be
     * registered again to get frames.
     */
    public void clearSink() {
        synchronized (sinks) {
            for (VideoSink sink : sinks) {
                if (sink instanceof BaseRenderer) {
                    ((BaseRenderer) sink).clearImage();
                }
            }
        }
        sinks.clear();
        firstRenderVideoSink = null;
    }

    /**
     * Returns the live synchronized list, so callers that iterate it must synchronize on it.
     */
    public List<VideoSink> getSinks() {
        return sinks;
    }

    public int getSinkCount() {
        return sinks.size();
    }

    /**
     * Stays 0 if native sink creation failed.
     */
    public long getNativeSinkPointer() {
        return nativeSinkPointer;
    }

    /**
     * Stops rendering first, so no stats task or sink outlives the native reference that is
     * released next.
     */
    public void dispose() {
        stopRender();
        if (refCountDelegate != null) {
            refCountDelegate.release();
        }
    }

    /**
     * Only starts the stats task; frames reach sinks whether or not this was called.
     */
    public void startRender() {
        startRenderStats();
    }

    /**
     * Stops stats, drops every sink, clears the views of each BRTCVloudCanvas and forgets all
     * canvases.
     */
    public void stopRender() {
        stopRenderStats();
        clearSink();
        for (BRTCVideoView renderViewEx : vloudCanvasList) {
            if (!(renderViewEx instanceof BRTCVloudCanvas)) {
                continue;
            }
            ((BRTCVloudCanvas) renderViewEx).clearAllViews();
        }
        vloudCanvasList.clear();
    }

    /**
     * Null is ignored and the old view kept. A previous BRTCSurfaceViewRenderer is unregistered
     * and its image cleared. The new view is only stored, not registered; the caller must call
     * enableSinkForSurfaceView(true), as the manager does.
     */
    public void updateSurfaceView(SurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        if (renderParams.outSurfaceView != null &&
                renderParams.outSurfaceView.get() instanceof BRTCSurfaceViewRenderer) {
            SurfaceView oldSurfaceView = renderParams.outSurfaceView.get();
            unRegisterSink((VideoSink) oldSurfaceView);
            ((BaseRenderer) oldSurfaceView).clearImage();
            renderParams.outSurfaceView.clear();
        }
        renderParams.outSurfaceView = new WeakReference<>(surfaceView);
    }

    /**
     * Does nothing when no surface view is stored, its weak reference was cleared, or it is not a
     * BRTCSurfaceViewRenderer.
     */
    public void enableSinkForSurfaceView(boolean enabled) {
        if (renderParams.outSurfaceView == null || renderParams.outSurfaceView.get() == null) {
            return;
        }
        SurfaceView surfaceView = renderParams.outSurfaceView.get();
        if (surfaceView instanceof BRTCSurfaceViewRenderer) {
            if (enabled) {
                this.registerSink((VideoSink) surfaceView);
            } else {
                this.unRegisterSink((VideoSink) surfaceView);
            }
        }
    }

    /**
     * Returns the canvas count when the call returns; if the canvas setup task is still queued on
     * the main thread, that count does not include it yet.
     */
    public int addVideoView(BRTCVideoView outParentView) {
        // 1. Check if the parent view is BRTCAdaptCanvas
        if (!checkIsBRTCAdaptCanvas(outParentView)) {
            return vloudCanvasList.size();
        }
        LogUtil.i(TAG, "addVideoView: " + outParentView.hashCode());
        // 2. Check if there is already a subCanvas on this parent view
        if (checkHasSubCanvas(outParentView)) {
            LogUtil.w(TAG, "addVideoView: outParentView has sub canvas");
            return vloudCanvasList.size();
        }
        // 3. Add new subCanvas for this parent view
        HandlerManager.instance().runTaskOnMainThread(() -> {
            // Checked again here, as an earlier call for this parent may have been posted too.
            if (checkHasSubCanvas(outParentView)) {
                return;
            }
            outParentView.setAttachedName(renderParams.name);
            BRTCVloudCanvas brtcVloudCanvas = new BRTCVloudCanvas(outParentView.getContext(), renderParams.enableTextureView);
            brtcVloudCanvas.setAttachedName(renderParams.name);
            brtcVloudCanvas.setIsPreview(isPreview);
            // The canvas view receives frames only while attached to a window: it is registered on
            // attach and unregistered on detach.
            brtcVloudCanvas.setViewRendererStateCallback(new BRTCVloudCanvas.ViewRendererStateCallback() {
                @Override
                public void onViewAttachedToWindow() {
                    BRTCVideoRenderer.this.registerSink((VideoSink) brtcVloudCanvas.getView());
                }

                @Override
                public void onViewDetachedFromWindow() {
                    BRTCVideoRenderer.this.unRegisterSink((VideoSink) brtcVloudCanvas.getView());
                }
            });
            brtcVloudCanvas.setAdaptCanvas(outParentView);
            brtcVloudCanvas.setEnableVideoColored(renderParams.enableVideoBkColored);
            // The first canvas in the list becomes the main one, which updateVideoView later looks
            // for.
            brtcVloudCanvas.setMain(vloudCanvasList.isEmpty());
            ((BRTCAdaptCanvas) outParentView).setCanvas(brtcVloudCanvas);
            // Applies the stored mode, mirror and rotation so the new canvas matches the ones
            // already there.
            brtcVloudCanvas.setRenderMode(renderConfig.renderMode);
            brtcVloudCanvas.setMirror(renderConfig.mirrorHorizontal, renderConfig.mirrorVertical);
            brtcVloudCanvas.setRenderRotation(renderConfig.renderRotation);
            vloudCanvasList.add(brtcVloudCanvas);
            LogUtil.i(TAG, "Setup a new BRTCVloudCanvas (Parent: " + outParentView.hashCode() +
                    ", FrameLayout: " + outParentView.getView().hashCode() +
                    ", BRTCViewRenderer:" + ((BRTCAdaptCanvas) outParentView).getCanvas().getView().hashCode() + ") " +
                    "for " + renderParams.name);
        });
        return vloudCanvasList.size();
    }

    /**
     * Returns the count after removal. For a parent without a sub canvas, remove(null) changes
     * nothing and setCanvas(null) is still called.
     */
    public int removeVideoView(BRTCVideoView outParentView) {
        // 1. Check if the parent view is BRTCAdaptCanvas
        if (!checkIsBRTCAdaptCanvas(outParentView)) {
            return vloudCanvasList.size();
        }
        // 2. Remove subCanvas on the parent view
        BRTCAdaptCanvas adaptCanvas = (BRTCAdaptCanvas) outParentView;
        BRTCVideoView subCanvas = adaptCanvas.getCanvas();
        // clear all views on BRTCVloudCanvas
        if (subCanvas instanceof BRTCVloudCanvas) {
            ((BRTCVloudCanvas) subCanvas).clearAllViews();
        }
        vloudCanvasList.remove(subCanvas);
        adaptCanvas.setCanvas(null);
        return vloudCanvasList.size();
    }

    /**
     * With no canvases it acts like addVideoView. Otherwise it moves the main canvas to the new
     * parent on the main thread. It returns false when the parent has no main handler or no main
     * canvas is found.
     */
    @Deprecated
    public boolean updateVideoView(BRTCVideoView outParentView) {
        // 1. Check if the parent view is BRTCAdaptCanvas
        if (!checkIsBRTCAdaptCanvas(outParentView)) {
            return false;
        }
        // 2. Update the parent view of main canvas
        LogUtil.i(TAG, "Update parent view(HashCode: " + outParentView.hashCode() +
                ", Framelayout: " + outParentView.getView().hashCode() + ") for " + renderParams.name);
        if (vloudCanvasList.isEmpty()) {
            this.addVideoView(outParentView);
            return true;
        }
        Handler mainHandler = outParentView.getMainHandler();
        if (mainHandler == null) {
            return false;
        }
        for (BRTCVideoView renderViewEx : vloudCanvasList) {
            BRTCVloudCanvas vloudCanvas = (BRTCVloudCanvas) renderViewEx;
            if (vloudCanvas.isMain()) {
                HandlerManager.instance().runTaskOnMainThread(() -> vloudCanvas.setAdaptCanvas(outParentView));
                return true;
            }
        }
        LogUtil.w(TAG, "Not found main BRTCVloudCanvas, cannot update.");
        return false;
    }

    /**
     * Registers a one-shot sink: the next frame is encoded to JPEG at quality 100, decoded to a
     * Bitmap and reported with the user id, and then the sink removes itself. Each call adds its
     * own sink, so concurrent requests are each served.
     */
    public void snapShot(BRTCListener.BRTCSnapShotListener listener) {
        this.registerSink(new VideoSink() {
            private boolean requestSnapshot = true; // per request, so each pending snapshot is served

            @Override
            public void onFrame(VideoFrame videoFrame) {
                if (requestSnapshot && listener != null) {
                    byte[] byteArr = ImageUtils.videoFrameToJpegByteArray(videoFrame, 100);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
                    listener.onSnapShotVideo(renderParams.userId, bitmap);
                    requestSnapshot = false;
                    // Removing itself while frames are being delivered works because onFrame
                    // iterates a copy of the list.
                    BRTCVideoRenderer.this.unRegisterSink(this);
                }
            }

            public boolean isPreview() {
                return true;
            }
        });
    }

    /**
     * The int holds bit flags for the front camera and for a forced update. Camera facing is
     * stored even when the mode is unchanged. The force flag lets the same mode be recomputed, for
     * example FRONT_HORIZONTAL_REAR_NONE after a camera switch: front gives horizontal true and
     * vertical false, rear gives no mirroring.
     */
    public void setMirrorMode(InternalConstant.BRTC_VIDEO_MIRROR_MODE mode, int isFrontCameraAndForceUpdate) {
        boolean isFrontCamera = (isFrontCameraAndForceUpdate & InternalConstant.FRONT_CAMERA_FLAG)
                == InternalConstant.FRONT_CAMERA_FLAG;
        boolean forceUpdate = (isFrontCameraAndForceUpdate & InternalConstant.FORCE_UPDATE_FLAG)
                == InternalConstant.FORCE_UPDATE_FLAG;
        this.isFrontCamera = isFrontCamera;
        if (mode == mirrorMode && !forceUpdate) {
            //Return duplicated mode.
            return;
        }
        LogUtil.i(TAG, "Update video view mirror mode from " + mirrorMode + " to " + mode);
        mirrorMode = mode;
        boolean horizonMirror;
        boolean verticalMirror;
        switch (mode) {
            case HORIZONTAL:
                horizonMirror = true;
                verticalMirror = false;
                break;
            case VERTICAL:
                horizonMirror = false;
                verticalMirror = true;
                break;
            case HORIZONTAL_VERTICAL:
                horizonMirror = true;
                verticalMirror = true;
                break;
            case FRONT_HORIZONTAL_REAR_NONE:
                horizonMirror = isFrontCamera;
                verticalMirror = false;
                break;
            default:
                horizonMirror = false;
                verticalMirror = false;
        }
        // Casts every entry without a check; the list only gets BRTCVloudCanvas instances from
        // addVideoView.
        for (BRTCVideoView renderViewEx : vloudCanvasList) {
            ((BRTCVloudCanvas) renderViewEx).setMirror(horizonMirror, verticalMirror);
        }
        // Also save the setting for the future created view
        renderConfig.mirrorHorizontal = horizonMirror;
        renderConfig.mirrorVertical = verticalMirror;
    }

    public void setRenderMode(BRTCDef.BRTCVideoFillMode mode) {
        for (BRTCVideoView renderViewEx : vloudCanvasList) {
            if (renderViewEx instanceof BRTCVloudCanvas) {
                ((BRTCVloudCanvas) renderViewEx).setRenderMode(mode);
            }
        }
        // Also save the setting for the future created view
        renderConfig.renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        for (BRTCVideoView renderViewEx : vloudCanvasList) {
            if (renderViewEx instanceof BRTCVloudCanvas) {
                ((BRTCVloudCanvas) renderViewEx).setRenderRotation(rotation);
            }
        }
        // Also save the setting for the future created view
        renderConfig.renderRotation = rotation;
    }

    /**
     * Restarts the stats task. Any running executor is shut down first, and because that sets the
     * field to null, a new single-thread executor is created each time. It runs
     * calculateRenderStats at once and then every 2000 ms.
     */
    private void startRenderStats() {
        synchronized (renderStatsLock) {
            // Stop checker in case we somehow have already started one.
            stopRenderStats();
            if (executorForRenderStats == null) {
                executorForRenderStats = Executors.newScheduledThreadPool(1);
                isRenderStatsRunning = true;
            }
            assert !executorForRenderStats.isShutdown();
            executorForRenderStats.scheduleAtFixedRate(this::calculateRenderStats,
                    0, 2000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdown lets a run already in progress finish but starts no new runs; re-entering the lock
     * from startRenderStats is allowed because Java monitors are reentrant.
     */
    private void stopRenderStats() {
        synchronized (renderStatsLock) {
            if (executorForRenderStats != null) {
                executorForRenderStats.shutdown();
                executorForRenderStats = null;
            }
            isRenderStatsRunning = false;
        }
    }

    /**
     * For each canvas with a renderer and a render state, sets resource names split on '|' and
     * adds the state's JSON. An exception ends the loop, but entries already collected are still
     * reported. Catching it matters because an exception thrown from a scheduled task would stop
     * all later runs. Reports only when a listener is set and at least one entry exists.
     */
    private void calculateRenderStats() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (BRTCVideoView renderViewEx : vloudCanvasList) {
                if (renderViewEx instanceof BRTCVloudCanvas) {
                    BRTCVloudCanvas vloudCanvas = (BRTCVloudCanvas) renderViewEx;
                    BaseRenderer baseViewRenderer = (BaseRenderer) vloudCanvas.getView();
                    if (baseViewRenderer == null) {
                        continue;
                    }
                    EglRenderer.EglRenderState eglRenderState = baseViewRenderer.getRenderState();
                    if (eglRenderState == null) {
                        continue;
                    }
                    eglRenderState.setResourceNames(baseViewRenderer.getResourceName().split("\\|"));
                    jsonArray.put(eglRenderState.toJson());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (statsListener != null && jsonArray.length() > 0) {
            statsListener.onStatsUpdate(renderParams.userId, renderParams.renderType.ordinal(), jsonArray.toString());
        }
    }

    /**
     * Each sink runs in its own try, so a throwing sink does not stop the others. The list lock is
     * held during delivery, so registering or unregistering from another thread waits until the
     * frame has reached all sinks.
     */
    @Override
    public void onFrame(VideoFrame videoFrame) {
        synchronized (sinks) {
            // A copy, so a sink may unregister itself (as the snapshot sink does) while frames are handed out.
            for (VideoSink sink : new ArrayList<>(sinks)) {
                try {
                    sink.onFrame(videoFrame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPreview() {
        return this.isPreview;
    }
}
