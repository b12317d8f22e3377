package org.jaltavia.sdk.adapter;

import org.jaltavia.sdk.BRTCDef;

/**
 * 渲染设置
 */
public interface BRTCRenderConfig {
    /**
     * 渲染模式
     *
     * @param mode 参考 {@link org.jaltavia.sdk.BRTCDef.BRTCVideoFillMode}
     */

    void setRenderMode(BRTCDef.BRTCVideoFillMode mode);

    /**
     * 旋转角度
     * @param rotation 参考 {@link org.jaltavia.sdk.BRTCDef.BRTCVideoRotation}
     */
    void setRenderRotation(int rotation);

    /**
     * 镜像配置
     * @param horizontalMirror 是否水平镜像
     * @param verticalMirror   是否垂直镜像
     */
    void setMirror(boolean horizontalMirror, boolean verticalMirror);
}
