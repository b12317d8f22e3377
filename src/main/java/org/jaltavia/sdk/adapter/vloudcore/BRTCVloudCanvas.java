/*
 * Hosts a video renderer view, based on either TextureView or SurfaceView, inside a FrameLayout
 * taken from an adapt canvas, and ties the renderer's lifetime to that view's window attachment.
 * init() creates or reuses the renderer and registers a listener whose attach and detach callbacks
 * initialise or release it; eglContextCreated makes each of these happen once per cycle.
 * setAdaptCanvas() supplies the container, and mirror, fill mode, rotation and z-order changes are
 * posted to mainHandler and applied to the renderer there. clearAllViews() undoes the container
 * link, also on mainHandler, and fill mode and rotation are ignored while no container is set.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.BaseRenderer;
import com.baijiayun.RendererCommon;
import com.baijiayun.ThreadUtils;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCRenderConfig;
import org.jaltavia.webrtc.sdk.BRTCSurfaceViewRenderer;
import org.jaltavia.webrtc.sdk.BRTCTextureViewRenderer;
import org.jaltavia.webrtc.sdk.BRTCUtils;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogLevel;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogModuleTag;

public class BRTCVloudCanvas extends BRTCVideoView implements BRTCRenderConfig {

    private static final String TAG = "BRTCVloudCanvas";

    /**
     * Weak so this canvas does not keep the adapt canvas alive; set by setAdaptCanvas and cleared
     * by clearAllViews.
     */
    private WeakReference<BRTCAdaptCanvas> adaptCanvas;
    /**
     * True between a completed renderer init and the next release, so repeated attach or detach
     * events neither initialise nor release twice.
     */
    private boolean eglContextCreated;
    /**
     * Created by the first init() and reused afterwards, so clearAllViews can remove the same
     * instance from the renderer.
     */
    private View.OnAttachStateChangeListener attachStateChangeListener;
    /**
     * FrameLayout currently holding the renderer; null until setAdaptCanvas receives a FrameLayout
     * view, and null again after clearAllViews runs.
     */
    private FrameLayout viewContainer;
    /**
     * Last media overlay value applied; setViewContainer reapplies it to a SurfaceView renderer
     * after each re-parent, and setZOrderMediaOverlay compares against it to skip unchanged
     * requests.
     */
    private boolean isZorderOnTop;
    private boolean isMain;

    /**
     * Notified after the renderer has been initialised on attach or released on detach.
     */
    private ViewRendererStateCallback stateCallback;

    BRTCVloudCanvas(Context context){
        super(context);
    }

    BRTCVloudCanvas(Context context, boolean isTextureView){
        super(context, isTextureView);
    }

    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setViewRendererStateCallback(ViewRendererStateCallback callback) {
        stateCallback = callback;
    }

    @Override
    protected void init() {
        LogUtil.d(TAG, "init() " + attachStateChangeListener);

        // A renderer placed in overrideView beforehand is kept; otherwise one is built from the
        // context in mContext, TextureView-based or SurfaceView-based according to useTextureView.
        if(overrideView == null) {
            overrideView = useTextureView ? new BRTCTextureViewRenderer(mContext.get()) :
                    new BRTCSurfaceViewRenderer(mContext.get());
        } else {
            LogUtil.i(TAG, "Use preset BRTCViewRenderer(isTextureView?" + useTextureView + ", " + overrideView.hashCode()
                    + ") for " + attachedName);
        }

        // Attach state callback
        if(attachStateChangeListener == null) {
            attachStateChangeListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    LogUtil.d(TAG, "onViewAttachedToWindow(" + attachedName + "), viewContainer: " + viewContainer);

                    if(attachedName != null && viewContainer != null) {
                        LogUtil.i(TAG, "BRTCViewRenderer(isTextureView?" + useTextureView + ", " + overrideView.hashCode()
                                + ") for " + attachedName + " [+] to FrameLayout " + viewContainer.hashCode());
                    }
                    // Initialised before notifying, so the callback sees a renderer that has
                    // already gone through init.
                    initializeRenderView();
                    if(stateCallback != null) {
                        stateCallback.onViewAttachedToWindow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    LogUtil.d(TAG, "onViewDetachedFromWindow(" + attachedName + "), viewContainer: " + viewContainer);

                    if(attachedName != null && viewContainer != null) {
                        LogUtil.i(TAG, "BRTCViewRenderer(isTextureView?" + useTextureView + ", " + overrideView.hashCode()
                                + ") for " + attachedName + " [-] from FrameLayout " + viewContainer.hashCode());
                    }
                    // Released before the callback, the reverse of the attach path.
                    releaseRenderView();
                    if(stateCallback != null) {
                        stateCallback.onViewDetachedFromWindow();
                    }
                }
            };
        }

        // Registered on the renderer itself, so the renderer's own attach and detach drive init
        // and release.
        overrideView.addOnAttachStateChangeListener(attachStateChangeListener);

        // Reapplies the stored display settings to the renderer; fill mode and rotation return
        // early while viewContainer is still null, but mirroring does not.
        setMirror(horizontalMirror, verticalMirror);
        setRenderMode(renderMode);
        setRenderRotation(renderRotation);
    }

    @Override
    protected void videoColoredEnableUpdate() {
        // Ignore for vloudcore
    }

    @Override
    public void setMirror(boolean horizontalMirror, boolean verticalMirror) {
        // Only BaseRenderer instances take mirror settings; other views are left untouched.
        if(!(overrideView instanceof BaseRenderer)) {
            return;
        }

        // Posted to mainHandler so the view is changed on that thread; the lambda uses the
        // parameters, and the fields of the same names are not updated here.
        mainHandler.post(() ->  {
            ((BaseRenderer) overrideView).setMirror(horizontalMirror);
            ((BaseRenderer) overrideView).setMirrorVertically(verticalMirror);

            overrideView.requestLayout();
        });
    }

    @Override
    public void setRenderMode(BRTCDef.BRTCVideoFillMode renderMode) {
        // Nothing happens before a container is set. The field is stored only when the change is
        // posted, so a call made earlier is not kept for later. The same mode is posted again, as
        // the stored mode may not have reached the renderer yet.
        if(viewContainer == null || !(overrideView instanceof BaseRenderer)) {
            return;
        }

        this.renderMode = renderMode;

        // refresh render mode
        mainHandler.post(() -> {
            // Only Fill maps to SCALE_ASPECT_FILL; every other fill mode falls back to
            // SCALE_ASPECT_FIT.
            switch (renderMode) {
                case BRTCVideoFillMode_Fill:
                    ((BaseRenderer) overrideView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                    break;

                default:
                    ((BaseRenderer) overrideView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    break;
            }

            overrideView.requestLayout();
        });
    }

    @Override
    public void setRenderRotation(int renderRotation) {
        if(viewContainer == null || !(overrideView instanceof BaseRenderer)) {
            return;
        }

        // renderRotation indexes BRTCVideoRotation.values() in declaration order, so it must lie
        // in 0 to values().length - 1, or the lookup throws ArrayIndexOutOfBoundsException before
        // anything is posted.
        BRTCDef.BRTCVideoRotation rotation = BRTCDef.BRTCVideoRotation.values()[renderRotation];

        // refresh render rotation
        mainHandler.post(() -> {
            // Each listed constant sets the matching number of degrees on the renderer view; the
            // default branch sets 0 for any other constant.
            switch (rotation) {
                case BRTCVideoRotation_0:
                    ((BaseRenderer) overrideView).setRotation(0);
                    break;

                case BRTCVideoRotation_90:
                    ((BaseRenderer) overrideView).setRotation(90);
                    break;

                case BRTCVideoRotation_180:
                    ((BaseRenderer) overrideView).setRotation(180);
                    break;

                case BRTCVideoRotation_270:
                    ((BaseRenderer) overrideView).setRotation(270);
                    break;

                default:
                    ((BaseRenderer) overrideView).setRotation(0);
                    break;
            }

            overrideView.requestLayout();
        });
    }

    @Override
    public void setZOrderMediaOverlay(boolean mediaOverlay) {
        mainHandler.post(() -> {
            // Checked inside the posted task, so the container and renderer type are read as they
            // stand when the task runs, not when the change was requested.
            if(viewContainer == null || !(overrideView instanceof BRTCSurfaceViewRenderer)) {
                Log.w(TAG, "This method only available when overrideView is SurfaceView");
                return;
            }

            // SurfaceView z-order is meant to be set before the view is attached to a window, so a
            // changed value is followed by removing and re-adding the view below.
            if(mediaOverlay != isZorderOnTop) {
                // set z-order
                BRTCSurfaceViewRenderer videoView = (BRTCSurfaceViewRenderer) overrideView;
                videoView.setZOrderMediaOverlay(mediaOverlay);

                // re-add SurfaceView to FrameLayout
                viewContainer.removeAllViews();
                viewContainer.addView(videoView, videoView.getLayoutParams());
                LogUtil.i(TAG, "BRTCSurfaceViewRenderer (" + overrideView.hashCode() + ") for " + attachedName +
                        " re-add to FrameLayout " + viewContainer.hashCode() + " since z-order media overlay changed to " + mediaOverlay);
            }

            // Stored even when the value is unchanged, but not on the early return above.
            isZorderOnTop = mediaOverlay;
        });
    }

    private void setViewContainer(View view) {
        // A view that is not a FrameLayout is ignored and the previous container stays in place.
        if(view instanceof FrameLayout) {
            viewContainer = (FrameLayout) view;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

            // With colored video enabled, the renderer is inset by MARGIN (10 pixels) on every
            // side; margins are computed only here, so a later change to enableVideoColored shows
            // up at the next container.
            if(enableVideoColored) {
                layoutParams.bottomMargin = MARGIN;
                layoutParams.topMargin = MARGIN;
                layoutParams.leftMargin = MARGIN;
                layoutParams.rightMargin = MARGIN;
            }

            // remove from previous view
            if(overrideView != null) {
                // A view can have only one parent, so the renderer leaves any earlier container
                // before addView, which would otherwise throw IllegalStateException.
                ViewGroup vg = (ViewGroup) overrideView.getParent();
                if(vg != null) {
                    LogUtil.d(TAG, "Remove BRTCViewRenderer(" + overrideView.hashCode() + ") from FrameLayout(" +
                            vg.hashCode() + ") for " + attachedName);
                    vg.removeView(overrideView);
                }

                // add to new view
                viewContainer.addView(overrideView, layoutParams);
                // Reapplies the stored overlay setting to the renderer now placed in its new
                // container.
                if(overrideView instanceof BRTCSurfaceViewRenderer) {
                    ((BRTCSurfaceViewRenderer) overrideView).setZOrderMediaOverlay(isZorderOnTop);
                }

                LogUtil.i(TAG, "setViewContainer(FrameLayout: " + viewContainer.hashCode() + ") for"
                + " BRTCViewRenderer(" + overrideView.hashCode() + ") of " + attachedName);
            }
        }
    }

    public void setAdaptCanvas(BRTCVideoView view) {
        // Any other view type is ignored, so neither the container nor adaptCanvas changes.
        if(view instanceof BRTCAdaptCanvas) {
            adaptCanvas = new WeakReference<>((BRTCAdaptCanvas) view);
            setViewContainer(view.getView());
        }
    }

    public void clearAllViews() {
        // Without a main handler nothing is cleared.
        if(mainHandler != null) {
            mainHandler.post(() -> {
                // Removing the children while the listener is still registered lets the renderer's
                // detach callback release it; removing the listener afterwards stops later
                // attaches from initialising it again.
                if(viewContainer != null){
                    // removeAllViews
                    viewContainer.removeAllViews();
                    overrideView.removeOnAttachStateChangeListener(attachStateChangeListener);
                    LogUtil.i(TAG, "clearAllViews of FrameLayout(" + viewContainer.hashCode()
                            + ") for " + attachedName);
                }

                // Also clears the adapt canvas's link back to this canvas, if that canvas is still
                // reachable.
                if(adaptCanvas != null && adaptCanvas.get() != null) {
                    // disassociation
                    adaptCanvas.get().setCanvas(null);
                }
                adaptCanvas = null;
                viewContainer = null;
            });
        }
    }

    private void initBRTCViewRenderer(BaseRenderer baseViewRenderer) {
        if(baseViewRenderer == null) {
            return;
        }

        LogUtil.i(TAG, "init BRTCViewRenderer(isTextureView?" + useTextureView + ", " +
                baseViewRenderer.hashCode() + ") for " + attachedName);

        // These events only report and log the first rendered frame and resolution changes;
        // attachedName is passed to init alongside them.
        baseViewRenderer.init(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered(int width, int height) {
                BRTCUtils.reportAndLogout2(TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_EVENT,
                        "onFirstFrameRendered(" + baseViewRenderer.hashCode() + ") for " + attachedName);
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                BRTCUtils.reportAndLogout2(TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_EVENT,
                        "onFrameResolutionChanged(" + baseViewRenderer.hashCode() + ")(" + videoWidth + "x" + videoHeight +
                                "," + rotation + ") for " + attachedName);
            }
        }, attachedName);
    }

    private void releaseBRTCViewRenderer(BaseRenderer baseViewRenderer) {
        if(baseViewRenderer == null) {
            return;
        }

        LogUtil.i(TAG, "release BRTCViewRenderer(" + baseViewRenderer.hashCode() + ") for " + attachedName);

        baseViewRenderer.release();
    }

    private void initializeRenderView() {
        LogUtil.d(TAG, "(" + attachedName + ") initializeRenderView: " + eglContextCreated + " view: " +
                overrideView.hashCode());
        // invokeAtFrontUninterruptibly runs the task on mainHandler's thread ahead of queued work
        // and waits for it, so the flag is set only after init has returned.
        if (!eglContextCreated) {
            ThreadUtils.invokeAtFrontUninterruptibly(mainHandler, () -> {
                initBRTCViewRenderer((BaseRenderer) overrideView);
            });
            eglContextCreated = true;
        }
    }

    private void releaseRenderView() {
        LogUtil.d(TAG, "(" + attachedName + ") releaseRenderView: " + eglContextCreated + " view: " +
                overrideView.hashCode());
        // Uses the same blocking call as initialisation; the flag is cleared after release
        // returns, so the next attach initialises again.
        if (eglContextCreated) {
            ThreadUtils.invokeAtFrontUninterruptibly(mainHandler, () -> {
                releaseBRTCViewRenderer((BaseRenderer) overrideView);
            });
            eglContextCreated = false;
        }
    }

    public void setIsPreview(boolean isPreview) {
        // Applied directly on the calling thread, unlike the posted setters above.
        if(overrideView instanceof BaseRenderer) {
            ((BaseRenderer) overrideView).setIsPreview(isPreview);
        }
    }

    /**
     * Callback for BRTCVideoView's state change
     */
    public interface ViewRendererStateCallback {
        /**
         * Called when view attached
         */
        void onViewAttachedToWindow();

        /**
         * Called when view detached
         */
        void onViewDetachedFromWindow();
    }

    /**
     * Inset in pixels that setViewContainer applies on each side when colored video is enabled.
     */
    private static final int MARGIN = 10;
}
