package org.jaltavia.sdk.model.input;

import android.view.View;

/**
 * 屏幕分享参数
 */
public class BRTCScreenShareConfig {
    /** 屏幕分享时显示的悬浮窗，为 null 时不显示 */
    public View floatingView;
}
