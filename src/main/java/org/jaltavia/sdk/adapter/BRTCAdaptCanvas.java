/*
 * Wraps another BRTCVideoView inside a full-size, centered FrameLayout. It remembers the z-order
 * request so it can be applied to an inner canvas set later, and it forwards stopRender to that
 * inner canvas.
 */
package org.jaltavia.sdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.jaltavia.sdk.BRTCVideoView;

/**
 * 视频容器
 */
public class BRTCAdaptCanvas extends BRTCVideoView {
    /**
     * 视频容器View
     */
    private BRTCVideoView canvas;
    /**
     * zorder设置
     */
    private boolean onTop;

    /**
     * 构造方法
     * @param context 上下文
     */
    public BRTCAdaptCanvas(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Runs from the superclass constructor, after mContext is set, so the context is available
        // here.
        overrideView = new FrameLayout(mContext.get());
        overrideView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setZOrderMediaOverlay(boolean onTop) {
        // Stored even when there is no inner canvas yet, so a later setCanvas applies it.
        this.onTop = onTop;
        if (null != canvas) {
            canvas.setZOrderMediaOverlay(onTop);
        }
    }

    public void setCanvas(BRTCVideoView canvas) {
        this.canvas = canvas;
        // Passing null detaches the inner canvas, and no z-order call is made.
        if (null == canvas) {
            return;
        }
        canvas.setZOrderMediaOverlay(onTop);
    }

    public BRTCVideoView getCanvas() {
        return this.canvas;
    }

    @Override
    protected void videoColoredEnableUpdate() {
        //防止原生侧没有渲染
        if (enableVideoColored) {
            // The color is applied only when the flag is on. Turning it off leaves any color
            // already set.
            overrideView.setBackgroundColor(0xFF4FACFE);
        }
    }

    @Override
    public void stopRender() {
        // Overrides the base behavior, so only the inner canvas is stopped and the FrameLayout
        // itself is not checked.
        if (canvas != null) {
            canvas.stopRender();
        }
    }
}
