/*
 * Abstract base for a render target that wraps one Android View. Both constructors call preset,
 * which keeps the Context weakly, binds a Handler to the main looper, sets Fit mode and rotation,
 * and then calls the subclass's init to build overrideView. Because init runs inside the
 * superclass constructor, subclass field initializers and constructor bodies have not run yet when
 * it executes. Mirror, mode and rotation are stored here for subclasses and toString. stopRender
 * tears down whichever renderer kind the instance or its view turns out to be.
 */
package org.jaltavia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.baijiayun.BaseRenderer;

import java.lang.ref.WeakReference;

import org.jaltavia.sdk.adapter.vloudcore.BRTCVloudCanvas;

/**
 * 视频渲染容器（BaseView）
 */
public abstract class BRTCVideoView {
    /**
     * Held weakly, so getContext returns null once the Context has been collected.
     */
    protected WeakReference<Context> mContext;
    protected Handler mainHandler;
    /**
     * Stays null until a subclass's init assigns it, and getView returns it as is.
     */
    protected View overrideView; // Underneath view.
    protected String attachedName = "Unnamed"; // attached renderer's info.
    /** 镜像模式 **/
    protected boolean horizontalMirror, verticalMirror;
    /** 填充模式 **/
    protected BRTCDef.BRTCVideoFillMode renderMode;
    /** 旋转角度 **/
    protected int renderRotation;
    /** 开启彩边 **/
    protected boolean enableVideoColored;

    /**
     * Assigned before preset runs so that init can read it. The one-argument constructor leaves it
     * false.
     */
    protected boolean useTextureView;

    /**
     * The context argument is ignored; every instance is bound to the main looper whatever thread
     * builds the view.
     */
    private static class MainHandler extends Handler {
        public MainHandler(Context context) {
            super(Looper.getMainLooper());
        }
    }


    private void preset(Context context) {
        mContext = new WeakReference<>(context);
        mainHandler = new MainHandler(mContext.get());
        // Defaults are set before init so that a subclass's init sees Fit mode and the rotation
        // already in place.
        renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;
        // Rotation is kept as the enum's ordinal, not as a degree value.
        renderRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0.ordinal();
        init();
    }

    protected BRTCVideoView(Context context, boolean useTextureView) {
        this.useTextureView = useTextureView;
        preset(context);
    }

    protected BRTCVideoView(Context context) {
        preset(context);
    }

    public Context getContext() {
        return mContext.get();
    }

    public View getView() {
        return overrideView;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 可以给View设定个彩色底纹，便于调试，避免因为缺失Native层的渲染（如：EGL/OpengES).
     */
    public void setEnableVideoColored(boolean colored) {
        enableVideoColored = colored;
        // The flag is stored first so the subclass hook reads the new value when it applies the
        // change.
        videoColoredEnableUpdate();
    }

    protected abstract void init();

    /**
     * 当多个视频窗口重叠时，可以根据需要设置当前 view 所在的层级。
     *
     * 当配置为 true 时，设置当前视频窗口是多个重叠视频窗口的最顶层；配置为 false 时，设置当前视频窗口在多个重叠视频窗口的最底层。
     *
     * @param onTop 设置当前 view 所在的层级
     */
    public abstract void setZOrderMediaOverlay(boolean onTop);

    /**
     * 当前View的渲染归属名称
     *
     * @param name 名称，如“UserA’s Stream”
     */
    public void setAttachedName(String name) {
        attachedName = name;
    }

    public String getAttachedName() {
        return attachedName;
    }

    /**
     * 彩边开启使能
     */
    protected abstract void videoColoredEnableUpdate();


    @Override
    @NonNull
    public String toString() {
        return "BRTCVideoView(" + hashCode() + ", view: " +
                (overrideView == null ? "null" : overrideView.hashCode()) +
                ") " +
                "{ " +
                "mirror(horiz:" + horizontalMirror + ",vert:" + verticalMirror + "), " +
                "mode:" + renderMode + ", " +
                "rotation:" + renderRotation +
                "}";
    }

    /**
     * 停止渲染
     */
    public void stopRender() {
        // Both checks can apply to one instance. A BRTCVloudCanvas first clears its views, and
        // then a BaseRenderer underlying view is also stopped.
        if (this instanceof BRTCVloudCanvas) {
            ((BRTCVloudCanvas) this).clearAllViews();
        }

        if (overrideView != null && overrideView instanceof BaseRenderer) {
            ((BaseRenderer) overrideView).stopRender();
        }
    }
}
