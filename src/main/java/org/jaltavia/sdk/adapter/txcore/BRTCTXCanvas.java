/*
 * Renders a stream onto a SurfaceView wrapped in a TXCloudVideoView and sizes that surface inside
 * a FrameLayout parent. Mirror and rotation are applied directly to the wrapped video view. Fill
 * mode, frame size and parent layout changes all lead to updateViewSize, which posts to the main
 * handler and rewrites the surface's layout params. In Fit mode the surface keeps the frame's
 * aspect ratio and is centred, and otherwise it fills the parent. Fit sizing and
 * setZOrderMediaOverlay both read the parent, so they rely on setParentView having been called.
 */
package org.jaltavia.sdk.adapter.txcore;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCRenderConfig;

class BRTCTXCanvas extends BRTCVideoView implements BRTCRenderConfig {
  private static final String TAG = "BRTCTXCanvas";
  private FrameLayout parentView;
  private SurfaceView surfaceView;
  private int width; //video frame width
  private int height; //video frame height

  BRTCTXCanvas(Context context) {
    super(context);
  }

  @Override
  protected void init() {
    // The surface is created first so that every later call, including the layout updates, can
    // assume it exists.
    surfaceView = new SurfaceView(mContext.get());

    // The wrapper becomes the base class's overrideView, and init always starts in Fill mode
    // whatever value was held before.
    overrideView = new TXCloudVideoView(surfaceView);
    renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
    // If these run before setParentView, the posted size update finds no layout params and does
    // nothing until the parent is attached.
    setMirror(horizontalMirror, verticalMirror);
    setRenderMode(renderMode);
    setRenderRotation(renderRotation);
  }


  @Override
  public void setMirror(boolean mirrorHorizontal, boolean mirrorVertical) {
    TXCloudVideoView videoView = (TXCloudVideoView) overrideView;
    LogUtil.i(TAG, "setMirror: " + mirrorHorizontal);
    if (videoView.getVideoView() != null) {
      // A scale of -1 flips the view about its centre, and 1 restores it.
      videoView.getVideoView().setScaleX(mirrorHorizontal ? -1 : 1);
      videoView.getVideoView().setScaleY(mirrorVertical ? -1 : 1);
    }
  }

  @Override
  public void setRenderMode(BRTCDef.BRTCVideoFillMode renderMode) {
    this.renderMode = renderMode;
    updateViewSize();
  }

  @Override
  public void setRenderRotation(int renderRotation) {
    this.renderRotation = renderRotation;
    TXCloudVideoView videoView = (TXCloudVideoView) overrideView;
    if (videoView.getVideoView() != null) {
      videoView.getVideoView().setRotation(renderRotation);
    }
    updateViewSize();
  }

  @Override
  public void setZOrderMediaOverlay(boolean onTop) {
    mainHandler.post(() -> {
      // The surface is detached and re-added after the flag changes, reusing its current layout
      // params so the size last set by updateViewSize is kept.
      surfaceView.setZOrderMediaOverlay(onTop);
      parentView.removeAllViews();
      parentView.addView(surfaceView, surfaceView.getLayoutParams());
    });
  }

  void setParentView(View parentView) {
    this.parentView = (FrameLayout) parentView;
    // The add is posted to the main thread, so size updates posted after it see the FrameLayout
    // params it assigns.
    mainHandler.post(() -> this.parentView.addView(surfaceView));
    this.parentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      // Re-sizes only when the parent's bounds actually change, so Fit mode follows parent
      // resizes.
      if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
        updateViewSize();
      }
    });
  }

  //视频宽高发生变化后，需要手动把view设置为对应比例的宽高
  void setFrameSize(int width, int height) {
    int oldWidth = this.width;
    int oldHeight = this.height;
    this.width = width;
    this.height = height;
    // Skips the posted layout pass when the same size is reported again.
    if (oldWidth != this.width || oldHeight != this.height) {
      updateViewSize();
    }
  }

  private void updateViewSize() {
    mainHandler.post(() -> {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
      // Null params mean the surface has no parent yet, so the update is dropped; a later layout
      // change or frame size change applies it again.
      if (layoutParams == null) {
        return ;
      }
      if (renderMode == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit) {
        Pair<Integer, Integer> size = getScaleSize();
        layoutParams.width = size.first;
        layoutParams.height = size.second;
        layoutParams.gravity = Gravity.CENTER;
      } else {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      surfaceView.setLayoutParams(layoutParams);
    });
  }

  /**
   * 按比例缩放大小
   * @return <宽,高>
   */
  private Pair<Integer, Integer> getScaleSize() {
    // Until a frame size is known, Fit falls back to the parent's full size.
    if (width == 0 || height == 0) {
      return new Pair<>(parentView.getWidth(), parentView.getHeight());
    }
    int limitWidth = parentView.getWidth();
    int limitHeight = parentView.getHeight();
    float widthScale = limitWidth * 1.0f / width;
    float heightScale = limitHeight * 1.0f / height;
    // Taking the smaller scale keeps the whole frame visible. For example, a 1080x1920 parent and
    // a 640x480 frame give scales 1.6875 and 4.0, so the surface becomes 1080x810 and is centred
    // with bars above and below.
    float scale = Math.min(widthScale, heightScale);
    return new Pair<>((int)(width * scale), (int)(height * scale));
  }

  @Override
  protected void videoColoredEnableUpdate() {
    // Only enabling sets a background here, and it is set on the wrapper view.
    if (enableVideoColored) {
      overrideView.setBackgroundColor(0xFF4FACFE);
    }
  }
}
