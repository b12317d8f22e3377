package org.jaltavia.sdk.adapter;

/**
 * 内部使用的常量类
 */
public class InternalConstant {

    /** 前置摄像头标志 int **/
    public static int FRONT_CAMERA_FLAG = 0x10;

    /** 强制更新标识 int **/
    public static int FORCE_UPDATE_FLAG = 0x00001;

    /** 默认服务地址 */
    public static final String DEFAULT_SERVER_URL = "https://apitest.example";

    /** 校验token接口地址 */
    public static final String CHECK_TOKEN_API = "/api/v1/getCert";

    /** 上报错误方法 */
    public static final String REPORT_ERR_METHOD = "reportErrorMethod";

    /**
     * BRTC 视频镜像类型
     * NONE = 0;
     * HORIZONTAL = 1;
     * VERTICAL = 2;
     * HORIZONTAL_VERTICAL = 3;
     * FRONT_HORIZONTAL_REAR_NONE = 4;
     */
    public enum BRTC_VIDEO_MIRROR_MODE {
        /**
         * Declaration order gives the ordinals 0 to 4 listed above. Reordering or inserting a
         * value changes those numbers.
         */
        NONE,
        HORIZONTAL,
        VERTICAL,
        HORIZONTAL_VERTICAL,
        FRONT_HORIZONTAL_REAR_NONE
    }

    /**
     * 网络连接各阶段信息
     * INITED 初始化完成
     * CONNECTING 正在连接
     * FAILED 连接失败
     * DISCONNECTED 已经断开
     * CONNECTED 已经连接
     * CLOSED 已经关闭
     */
    public enum BRTCStreamState {
        /**
         * Declaration order is not connection order (FAILED precedes CONNECTED), so compare states
         * by name, not by ordinal.
         */
        INITED,
        CONNECTING,
        FAILED,
        DISCONNECTED,
        CONNECTED,
        CLOSED
    }
}
