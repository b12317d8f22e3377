/*
 * Acts as a video sink that reacts only to the first frame it receives. It reads that frame's
 * rotated size on the delivering thread, then on the main thread logs the visible rect of the
 * linked canvas view and passes the size and adapt canvas to the callback once.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.graphics.Rect;

import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.utils.HandlerManager;

/**
 * Monitor the first frame callback
 */
public class FirstRenderListener implements VideoSink {

    private static final String TAG = "FirstRenderListener";

    /**
     * Set by the first onFrame; every later frame returns at once.
     */
    private boolean isCalled;
    private final RenderCallback callback;
    private WeakReference<BRTCAdaptCanvas> canvas;

    FirstRenderListener(RenderCallback callback, BRTCAdaptCanvas canvas) {
        this.callback = callback;
        if(canvas != null) {
            this.canvas = new WeakReference<>(canvas);
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if(!isCalled) {
            isCalled = true;
            // The rotated size is read here while the frame is in hand, so the posted task needs
            // only these two ints.
            int width = videoFrame.getRotatedWidth();
            int height = videoFrame.getRotatedHeight();
            HandlerManager.instance().runTaskOnMainThread(() -> {
                // If the adapt canvas is gone, the callback is skipped, and since isCalled is
                // already set it never fires later.
                if(canvas == null || canvas.get() == null) {
                    return;
                }

                BRTCVloudCanvas vloudCanvas = (BRTCVloudCanvas) canvas.get().getCanvas();
                if(vloudCanvas != null) {
                    Rect rect = new Rect();
                    vloudCanvas.getView().getGlobalVisibleRect(rect);
                    LogUtil.i(TAG, vloudCanvas.getAttachedName() + " first frame decoded, surface view(" +
                            vloudCanvas.getView().hashCode() + ") visible rect: " + rect);
                    // An empty visible rect means the view covers no area on screen; this is only
                    // logged, and the callback still runs.
                    if(rect.isEmpty() || rect.width() == 0 || rect.height() == 0) {
                        LogUtil.w(TAG, "!!! Video frame may be looks black since visible rect is empty");
                    }
                }

                callback.onFrameSize(width, height, canvas.get());
                // Cleared after the callback so this sink no longer refers to the canvas.
                canvas = null;
            });
        }
    }

    /**
     * Always false for this sink.
     */
    public boolean isPreview() {
        return false;
    }
}
