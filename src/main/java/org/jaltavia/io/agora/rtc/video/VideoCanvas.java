package org.jaltavia.io.agora.rtc.video;

import android.view.View;

/**
 * 视频显示属性：渲染 view 及其所属用户。
 */
public class VideoCanvas {
    // View to render into; setupLocalVideo/setupRemoteVideo use it as a SurfaceView.
    public View view;
    // User the view belongs to (remote canvases).
    public int uid;
    // Renderer name; setupRemoteVideo overwrites it with "<uid>_Big".
    public String attachedName = "Unnamed";
}
