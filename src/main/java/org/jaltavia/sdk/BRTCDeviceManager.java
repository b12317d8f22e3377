package org.jaltavia.sdk;

import android.media.AudioDeviceInfo;

import java.util.List;

/**
 * 设备管理类
 * 对摄像头、音频路由、系统音量类型等软硬件设备进行管理
 */
public interface BRTCDeviceManager {

    /** 切换前后摄像头 */
    int switchCamera(boolean frontCamera);

    /** 当前是否为前置摄像头 */
    boolean isFrontCamera();

    /** 当前摄像头是否支持缩放 */
    boolean isCameraZoomSupported();

    /** 获取摄像头最大缩放倍数 */
    Float getCameraZoomMaxRatio();

    /** 设置摄像头缩放倍数 */
    int setCameraZoomRatio(float ratio);

    /** 开启或关闭自动对焦 */
    int enableCameraAutoFocus(boolean enabled);

    /** 是否开启了自动对焦 */
    boolean isAutoFocusEnabled();

    /** 设置对焦位置 */
    int setCameraFocusPosition(int x, int y);

    /** 设置强制画面方向 */
    void setForceOrientation(int forceOrientation);

    /** 当前摄像头是否支持闪光灯 */
    boolean isCameraTorchSupported();

    /** 开启或关闭闪光灯 */
    boolean enableCameraTorch(boolean enabled);

    /** 设置系统音量类型 */
    int setSystemVolumeType(BRTCDef.BRTCSystemVolumeType volumeType);

    /** 设置音频路由 */
    int setAudioRoute(BRTCDef.BRTCAudioRoute audioRoute);

    /** 获取摄像头名称列表 */
    String[] getCameraNames();

    /** 获取指定摄像头支持的采集格式 */
    List<BRTCDef.BRTCCameraCaptureFormat> getCameraSupportFormat(String cameraId);

    /** 是否自动向系统申请音频焦点 */
    void enableAutoRequestAudioFocus(boolean enabled);

    /** 设置首选音频输入设备 */
    int setPreferredAudioInput(AudioDeviceInfo info);
}
