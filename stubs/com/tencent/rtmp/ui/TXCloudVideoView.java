/* Stand-in for the third-party RTC engine's video view, as the txcore canvas uses it. It holds the
 * engine's own render surface (getVideoView); the SurfaceView handed in stays with the caller and
 * is not added as a child. Not the real SDK. */
package com.tencent.rtmp.ui;

import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private final TextureView videoView;

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        videoView = new TextureView(surfaceView.getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getVideoView() {
        return videoView;
    }
}
