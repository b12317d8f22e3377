/*
 * Integer error codes for audio and video failures, grouped by area: room entry and state, network
 * quality, rendering, camera, microphone, speaker, screen capture and mobile token. Every nonzero
 * code is negative and zero means no error, so a caller can treat any value below zero as a
 * failure. The class holds only constants and cannot be instantiated. Values are not in order
 * within the file: for example, -3308 and -3309 come after -3320. Check the whole class for a
 * clash before adding a code.
 */
package org.jaltavia.sdk;

/**
 * 音视频错误码
 *
 */
public class BRTCAVError {

    /**
     * Zero is the one non-failure value, and every other code below is negative. Keep new codes
     * negative so that a less-than-zero failure check stays valid. Codes that are close in value
     * can belong to different groups: -1301 is a camera code and -1302 is a microphone code.
     */
    public static final int BRTC_ERR_NULL = 0;

    /** 未知失败 */
    public static final int BRTC_ERR_UNKNOWN = -1;

    /** 进房失败 */
    public static final int BRTC_ERR_ROOM_ENTER_FAIL = -3301;

    /** 房间状态错误 */
    public static final int BRTC_ERR_ROOM_ERROR = -3302;

    /** 进房参数为空 */
    public static final int BRTC_ERR_ENTER_ROOM_PARAM_NULL = -3316;

    /** BRTC SDK AppID invalid */
    public static final int BRTC_ERR_SDK_APPID_INVALID = -3317;
    /** 房间号无效 */
    public static final int BRTC_ERR_ROOM_ID_INVALID = -3318;
    /** 用户名无效*/
    public static final int BRTC_ERR_USER_ID_INVALID = -3319;
    /** 用户签名无效*/
    public static final int BRTC_ERR_USER_SIG_INVALID = -3320;

    /** 请求进房超时*/
    public static final int BRTC_ERR_ROOM_REQUEST_ENTER_ROOM_TIMEOUT = -3308;
    /** 重连失败 */
    public static final int BRTC_ERR_ROOM_RECONNECT_FAILED = -3309;

    /** 服务已暂停 */
    public static final int BRTC_ERR_SERVER_INFO_SERVICE_SUSPENDED = -100013;

    /** 网络质量对象为空 */
    public static final int BRTC_ERR_NET_QOS_NULL = -4001;

    /** 网络质量对象 非法 */
    public static final int BRTC_ERR_NET_QOS_INVALID = -4002;

    /** 渲染句柄为空 */
    public static final int BRTC_ERR_RENDER_NULL = -5001;

    /** 渲染句柄 非法 */
    public static final int BRTC_ERR_RENDER_INVALID = -5002;

    /** 摄像头开启失败 */
    public static final int BRTC_ERR_CAMERA_START_FAIL = -1301;
    /** 摄像头没有被授权，可能是权限被用户拒绝了 */
    public static final int BRTC_ERR_CAMERA_NOT_AUTHORIZED = -1314;
    /** 摄像头设置参数失败 */
    public static final int BRTC_ERR_CAMERA_SET_PARAM_FAIL = -1315;
    /** 摄像头被其他进程占用中*/
    public static final int BRTC_ERR_CAMERA_OCCUPY = -1316;

    /** 打开麦克风失败 */
    public static final int BRTC_ERR_MIC_START_FAIL = -1302;
    /** 麦克风没有被授权，可能是权限被用户拒绝了 */
    public static final int BRTC_ERR_MIC_NOT_AUTHORIZED = -1317;
    /** 麦克风设置参数失败 */
    public static final int BRTC_ERR_MIC_SET_PARAM_FAIL = -1318;
    /** 麦克风被其他进程占用中 */
    public static final int BRTC_ERR_MIC_OCCUPY = -1319;
    /** 麦克风被异常停止 */
    public static final int BRTC_ERR_MIC_STOP_FAIL = -1320;

    /** 打开扬声器失败 */
    public static final int BRTC_ERR_SPEAKER_START_FAIL = -1321;
    /** 扬声器设置参数失败 */
    public static final int BRTC_ERR_SPEAKER_SET_PARAM_FAIL = -1322;
    /** 扬声器被异常停止 */
    public static final int BRTC_ERR_SPEAKER_STOP_FAIL = -1323;

    /** 摄像头画面卡死，视频帧长时间未刷新 */
    public static final int BRTC_ERR_CAMERA_FROZEN = -1324;
    /** 摄像头断开连接 */
    public static final int BRTC_ERR_CAMERA_DISCONNECTED = -1325;
    /** 摄像头采集异常恢复达到最大重试次数 */
    public static final int BRTC_ERR_CAMERA_EXCEPTION_RECOVERY_MAX_RETRIES = -1326;

    /** 开始录屏失败 */
    public static final int BRTC_ERR_SCREEN_CAPTURE_START_FAIL = -1308;
    /** 录屏能力不支持 */
    public static final int BRTC_ERR_SCREEN_CAPTURE_UNSURPORT = -1309;
    /** 录屏被系统中断 */
    public static final int BRTC_ERR_SCREEN_CAPTURE_STOPPED = -7001;

    /**
     * Mobile Token 验证无效
     */
    public static final int BRTC_ERR_INVALID_USER_TOKEN = -2001;
    /**
     * Mobile Token HTTP错误
     */
    public static final int BRTC_ERR_HTTP_ERROR = -2002;
    /**
     * Mobile Token HTTP获取返回值为空错误
     */
    public static final int BRTC_ERR_GET_TOKEN_NULL = -2003;
    /**
     * Mobile Token 查询public ip 服务出错
     */
    public static final int BRTC_ERR_QUERY_PUBLIC_IP_SERVICE = -2004;
    /**
     * Mobile Token 查询public ip 服务ret 错误
     */
    public static final int BRTC_ERR_QUERY_PUBLIC_IP_SERVICE_RET_FAIL = -2005;
    /**
     * 创建摄像头采集器失败
     */
    public static final int BRTC_ERR_FAILED_TO_CREATE_VIDEO_CAPTURER = -2006;


    /**
     * The private constructor stops code outside the class from creating an instance.
     */
    private BRTCAVError(){
        // Throwing here also stops reflective construction, so the class only ever serves as a
        // holder of static codes.
        throw new IllegalStateException("BRTCAVError class");
    }
}
