package org.jaltavia.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.RequiresApi;

/**
 * BRTC 支持多人互动音视频通话。
 * BRTC 对音视频能力进行了抽象和封装，
 * 向开发者提供简洁而丰富的接口集合，帮助开发者快速在各种场景和应用中搭建出多人音视频互动方案。
 *
 * BRTC 提供如下的核心接口类：
 *
 * - BRTCAudioEffectManager：音频特效管理类
 * - BRTCBeautyManager：美颜管理类
 * - BRTCDeviceManager：设备管理类，对系统的软硬件设备进行管理
 */
public abstract class BRTC {

    /**
     * 获取单例对象。
     *
     * @param context app 上下文 context
     * @return BRTC 单例
     */
    public static BRTC sharedInstance(Context context) {
        // Holds no state of its own. The instance, its lifetime and any handling of the context
        // belong to BRTCImpl.sharedInstance, and callers get exactly what it returns.
        return BRTCImpl.sharedInstance(context);
    }

    /**
     * 销毁单例对象。
     */
    @RequiresApi(18)
    public static void destroySharedInstance() {
        // @RequiresApi(18) is a lint check only. Callers built for lower API levels get a build
        // warning, not a runtime guard. The mark covers only this method; sharedInstance has none.
        BRTCImpl.destroySharedInstance();
    }

    /**
     * 设置 BRTC 回调。通过设置 BRTCListener，可以接收到 BRTC 的各种状态通知。
     *
     * @param listener 要设置的回调
     */
    public abstract void setListener(BRTCListener listener);

    /**
     * 请求进入房间。
     *
     * @param param 进房的相关参数
     */
    public abstract void enterRoom(BRTCDef.BRTCParams param);

    /**
     * 离开房间，退出通话
     */
    public abstract void exitRoom();

    /**
     * 切换房间角色。角色主要分为两类：
     * 1. BRTCRoleAnchor：主播角色，既可以推流也可以拉流。
     * 2. BRTCRoleAudience：观众角色，只能拉流。
     *
     * 可以用此函数进行主播和观众角色的切换.
     *
     * @param type 待切换的角色
     */
    public abstract void switchRole(BRTCDef.BRTCRoleType type);

    // ================= Audio Functions =================

    /**
     * 开启本地音频采集以及上行。
     * 调用该接口 SDK 会开启麦克风并自动上行音频数据，房间里的其他成员会收到 onUserAudioAvailable() 回调。
     *
     * @param quality 音质
     */
    public abstract void startLocalAudio(BRTCDef.BRTCAudioQuality quality);

    /**
     * 结束本地音频采集以及上行
     * 调用该接口 SDK 会停止麦克风采集并自动停止上行音频数据，房间里的其他成员会收到 onUserAudioAvailable(false) 回调。
     */
    public abstract void stopLocalAudio();

    /**
     * 静音本地的音频
     * 当设置为`true`的时候，房间里的其他成员会收到 onUserAudioAvailable(false) 回调。
     * 当设置为`false`的时候，房间里的其他成员会收到 onUserAudioAvailable(true) 回调。
     *
     * @param mute true:静音，false:解除静音
     */
    public abstract void muteLocalAudio(boolean mute);

    /**
     * 静音掉某一个用户的声音
     *
     * @param userId 用户 ID
     * @param mute   true:静音，false:解除静音
     */
    public abstract void muteRemoteAudio(String userId, boolean mute);

    /**
     * 静音掉所有用户的声音
     *
     * @param mute true:静音，false:解除静音
     */
    public abstract void muteAllRemoteAudio(boolean mute);

    /**
     * 设置默认的“音视频”接收模式
     * BRTC 支持“自动接收”和“手动接收”两种模式
     *
     * 如果设置为“手动接收”，需要在 onUserVideoAvailable() 回调后调用 startRemoteView() 进行处理
     *
     * 如果您想在进房前就决定好接收模式，可以调用 enterRoom() 时使用 BRTCParams 结构体来指定：
     * BRTCParams.autoReceiveVideo
     * BRTCParams.autoReceiveAudio
     *
     * @param autoRecvAudio 接收声音的模式。true：自动接收；false：手动接收
     * @param autoRecvVideo 接收画面的模式。true：自动接收；false：手动接收
     */
    public abstract void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo);

    /**
     * 设置某个远程用户的播放音量
     *
     * @param userId 用户 ID
     * @param volume 音量值。
     */
    public abstract void setRemoteAudioVolume(String userId, int volume);

    // ================= Video Functions =================

    /**
     * 设置摄像头推流的参数
     *
     * @param param 视频参数，可选的参数包括：分辨率、码率、帧率等
     */
    public abstract void setVideoEncoderParam(BRTCDef.BRTCVideoEncParam param);

    /**
     * 开启本地视频的预览画面
     *
     * @param isFrontCamera true：前置摄像头；false：后置摄像头。
     * @param view 承载视频画面的控件
     */
    public abstract void startLocalPreview(boolean isFrontCamera, BRTCVideoView view);

    /**
     * 关闭摄像头预览画面
     */
    public abstract void stopLocalPreview();

    /**
     * 显示远端用户的视频画面
     *
     * 调用该接口后，SDK会主动拉取指定userId的视频数据，并显示到指定的控件上
     *
     * @param userId     用户 Id
     * @param streamType 视频流类型
     * @param view   承载视频画面的控件
     */
    public abstract void startRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView view);

    /**
     * 更新远端用户的视频画面
     *
     * @param userId   用户 Id
     * @param type     视频流类型
     * @param view 承载视频画面的控件
     */
    @Deprecated
    public abstract void updateRemoteView(String userId, BRTCDef.BRTCVideoStreamType type, BRTCVideoView view);

    /**
     * 关闭远端用户的视频画面
     *
     * @param userId     用户 Id
     * @param streamType 要停止的视频流类型
     */
    public abstract void stopRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType);

    /**
     * 设置本地视频的渲染模式（是否镜像等信息）
     *
     * @param param 参见 BRTCDef.BRTCRenderParams
     */
    public abstract void setLocalRenderParams(BRTCDef.BRTCRenderParams param);

    /**
     * 设置对某个远程用户在显示时的渲染模式（是否镜像等信息）
     *
     * @param userId     用户Id
     * @param streamType 视频流类型
     * @param param      参见 BRTCDef.BRTCRenderParams
     */
    public abstract void setRemoteRenderParams(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCRenderParams param);

    /**
     * 静音本地的视频
     * 当设置为`true`的时候，房间里的其他成员会收到 onUserVideoAvailable(false) 回调。
     * 当设置为`false`的时候，房间里的其他成员会收到 onUserVideoAvailable(true) 回调。
     *
     * @param mute true：不发送本地视频数据，false：正常发送本地视频数据
     */
    public abstract void muteLocalVideo(boolean mute);

    /**
     * 暂停接收指定的远端视频流
     *
     * @param userId 指定的用户 Id
     * @param mute   true：不拉取用户的视频数据，false：正常拉取用户的视频数据
     */
    @Deprecated
    public abstract void muteRemoteVideoStream(String userId, boolean mute);

    /**
     * 暂停接收指定的远端视频流
     *
     * @param userId     指定的用户 Id
     * @param streamType 视频流类型
     * @param mute      true：不拉取用户对应的视频流，false：正常拉取指定用户的视频流
     */
    public abstract void muteRemoteVideoStream(String userId, BRTCDef.BRTCVideoStreamType streamType, boolean mute);

    /**
     * 暂停接收所有的远端用户视频流
     *
     * @param mute true：不接收所有用户的视频，false：恢复接收远端视频流
     */
    public abstract void muteAllRemoteVideoStreams(boolean mute);

    /**
     * 开启大小画面双路编码模式
     * 开启后同时发布大小两路画面
     * 大画面是高清画面，一般用于正常显示
     * 小画面是低清画面，一般用于多人通话下的小窗口显示
     *
     * @param enable     true：开启；false：关闭
     * @param smallParam 小画面的编码参数
     */
    public abstract int enableEncSmallVideoStream(boolean enable, BRTCDef.BRTCVideoEncParam smallParam);

    /**
     * 切换订阅的视频流类型
     *
     * @param userId     用户的 Id
     * @param streamType 视频清晰度, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig 代表高清大画面， BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSmall 代表低清小画面。
     */
    public abstract int setRemoteVideoStreamType(String userId, BRTCDef.BRTCVideoStreamType streamType);

    /**
     * 设置网络流控相关参数
     *
     * @param param 网络流控的相关参数
     */
    public abstract void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam param);

    /**
     * 将指定用户当前的视频画面截图
     *
     * @param userId   指定的用户 Id
     * @param type     要截图的视频流类型
     * @param listener 截图完成的回调
     */
    public abstract void snapShotVideo(String userId, BRTCDef.BRTCVideoStreamType type, BRTCListener.BRTCSnapShotListener listener);

    /**
     * 开启音量大小回调
     *
     * 开启后，会在 onUserVoiceVolume() 中获得到每个人的音量大小回调
     *
     * @param interval 设置 onUserVoiceVolume 回调的触发间隔，单位为ms，如果小于等于0则会关闭回调。
     */
    public abstract void enableAudioVolumeEvaluation(int interval);

    /**
     * 获取当前音频采集音量大小
     */
    public abstract int getAudioCaptureVolume();

    /**
     * 设置当前音频的采集音量
     */
    public abstract void setAudioCaptureVolume(int volume);

    /**
     * 获取当前音频播放音量
     */
    public abstract int getAudioPlayoutVolume();

    /**
     * 设置当前的音频播放音量
     */
    public abstract void setAudioPlayoutVolume(int volume);

    // ================= Common Functions =================

    /**
     * 返回 SDK 版本号
     */
    public abstract String getSDKVersion();

    /**
     * 设置 sdk log 是否输出到 console。
     * @param enabled 是否输出。
     */
    public abstract void setConsoleEnabled(boolean enabled);

    /**
     * 设置当前 sdk 的日志输出级别。
     * @param logLevel 指定日志输出级别。
     */
    public abstract void setLogLevel(BRTCDef.BRTCLogLevel logLevel);

    /**
     * 设置当前 sdk 的日志输出路径。
     * @param path 指定日志存放的文件目录。
     */
    public abstract void setLogDirPath(String path);

    /**
     * 设置 BRTCLogListener 回调，如果需要接收到 sdk 的日志信息，则可以注册该回调。
     * @param listener 日志回调。
     */
    public abstract void setLogListener(BRTCLogListener listener);

    /**
     * 设置推流的视频镜像类型（编码镜像）
     * @param mirror true：开启编码镜像；false：关闭编码镜像
     */
    public abstract void setVideoEncoderMirror(boolean mirror);

    /**
     * 设置推流的视频画面顺时针旋转角度
     * @param rotation 视频画面顺时针旋转角度参见 BRTCDef.BRTCVideoRotation
     */
    public abstract void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation);

    /**
     * 设置暂停推送本地视频时要推送的图片
     * @param bmp 暂停时推送的图片
     * @param fps 图片的帧率
     */
    public abstract void setVideoMuteImage(Bitmap bmp, int fps);

    /**
     * 开始运行屏幕分享功能
     *
     * @param type 屏幕分享的数据源类型。
     * @param view 承载视频画面的控件
     * @param param   指定屏幕分享的编码器参数
     * @param shareParams 屏幕分享参数
     */
    public abstract void startScreenCapture(int type, BRTCVideoView view, BRTCDef.BRTCVideoEncParam param, BRTCDef.BRTCScreenShareParams shareParams);

    /**
     * 停止屏幕分享
     */
    public abstract void stopScreenCapture();

    /**
     * 暂停屏幕分享
     */
    public abstract void pauseScreenCapture();
    /**
     * 恢复屏幕分享
     */
    public abstract void resumeScreenCapture();

    /**
     * 调用实验性API接口
     *
     * @param jsonStr json格式的参数字符串
     * @note 该接口用于调用一些实验性功能
     */
    public abstract void callExperimentalAPI(String jsonStr);

    /**
     * 发送 SEI 消息
     * 这是一种将数据与视频帧绑定的数据传输方式，适合于传输与视频内容相关的控制信息。
     *
     * @param data     待发送的数据。
     * @param repeatCount 发送数据的重复次数。
     * @return 是否发送成功。
     */
    public abstract boolean sendSEIMsg(byte[] data, int repeatCount);

    /**
     * 发送自定义消息
     *
     * 发送自定义的 cmdID 和数据，送达房间里的每一个用户。
     *
     * @param cmdId    消息的 cmdID
     * @param data     待发送的数据
     * @param reliable 消息是否需要可靠传输
     * @param ordered  true：此消息在房间里的接收端需要保证和发送顺序一致；false：此消息在房间里的接收端不需要保证和发送顺序一致。
     * @return 消息是否已排入发送队列
     */
    public abstract boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered);

    /**
     * 在画面指定区域添加图片水印
     *
     * @param watermark  水印图片
     * @param streamId  要添加水印的视频流
     * @param xOffset    水印图片的左边偏移
     * @param yOffset    水印图片的顶部偏移
     * @param zOrder     水印图片的图层
     * @param widthRatio 水印图片的宽度比例（水印实际宽度 = 画面宽度 * widthRatio）
     */
    public abstract void setWatermark(Bitmap watermark, int streamId, float xOffset, float yOffset, float zOrder, float widthRatio);

    /**
     * 获取美颜接口 BRTCBeautyManager 对象，用于对本地视频进行美颜
     */
    public abstract BRTCBeautyManager getBeautyManager();

    /**
     * 获取设备管理类 BRTCDeviceManager
     */
    public abstract BRTCDeviceManager getDeviceManager();

    // ================= Processor Functions =================
    /**
     * 获取音效设置接口 BRTCAudioEffectManager
     */
    public abstract BRTCAudioEffectManager getAudioEffectManager();

    /**
     * 设置本地视频自定义前后处理 BRTCVideoFrameListener 回调
     *
     * @param pixelFormat BRTCPixelFormat 视频处理回调的像素格式
     * @param bufferType  BRTCBufferType 传递给处理环节的视频格式
     * @param listener    设置回调
     */
    public abstract int setLocalVideoProcessListener(int pixelFormat, int bufferType, BRTCListener.BRTCVideoFrameListener listener);

    /**
     * 设置重力感应模式
     *
     * @param mode 模式
     */
    public abstract void setGSensorMode(BRTCDef.BRTCGSensorMode mode);

    /**
     * 设置音频自定义处理回调
     *
     * @param listener 设置回调
     */
    public abstract void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener);

    /**
     * SDK 日志回调
     */
    public interface BRTCLogListener {
        /**
         * @param log    日志内容
         * @param level  日志等级（LogUtil.LogUtilLevel 的序号）
         * @param module 模块名
         */
        void onLog(String log, int level, String module);
    }
}
