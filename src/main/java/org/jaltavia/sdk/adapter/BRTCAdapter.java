package org.jaltavia.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jaltavia.sdk.BRTCAudioEffectManager;
import org.jaltavia.sdk.BRTCBeautyManager;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCDeviceManager;
import org.jaltavia.sdk.BRTCExtraParamsParser;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.vloudcore.BRTCListenerProxy;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.utils.HandlerManager;
import org.jaltavia.sdk.utils.ParamsChecker;
import org.jaltavia.webrtc.sdk.BRTCCoreDeviceMetrics;
import org.jaltavia.webrtc.sdk.BRTCCoreLogCallback;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.util.CpuUtil;
import org.jaltavia.webrtc.sdk.util.WifiUtil;

/**
 * BRTC SDK 主要功能实现的适配器基类
 */

public abstract class BRTCAdapter
        implements BRTCBeautyManager, BRTCAudioEffectManager, BRTCDeviceManager,
        BRTCExtraParamsParser.ExtraParamsChangedEventListener {
    private static final String TAG = "BRTCAdapter";
    /**
     * Native core log lines use this tag, so they can be told apart from this class's own TAG.
     */
    private static final String NATIVE_TAG = "BRTC-native";
    protected final Context context;
    protected BRTCRoomConfig roomConfig;

    /**
     * Created once per adapter and final. setListener() only swaps the external listener behind
     * it, so callbacks wired to the proxy stay valid.
     */
    protected final BRTCListenerProxy listenerProxy;
    /**
     * Non-null only between startCPUUsageMonitor() and stopCPUUsageMonitor(), and only on API 26
     * and above.
     */
    private ScheduledExecutorService executorForCPUUsage; //定时获取CPU占用信息
    /**
     * 设备信息统计
     */
    protected BRTCCoreDeviceMetrics deviceMetrics;

    /**
     * 内核日志回调
     */
    protected BRTCCoreLogCallback brtcCoreLogCallback = new BRTCCoreLogCallback() {
        @Override
        public boolean isVerboseLogEnabled() {
            return false;
        }

        // logLevelIndex is an Integer, so a null value throws when Math.max unboxes it.
        @Override
        public void onLog(String logMessage, Integer logLevelIndex, String module) {
            // 将日志等级限制在 Logging.Severity 的取值范围内
            int logLevel = Math.max(Logging.Severity.LS_VERBOSE.ordinal(), logLevelIndex);
            // Example: an index of -1 rises to LS_VERBOSE's ordinal on the line above, and an
            // index past the last severity falls to LS_NONE's ordinal here.
            logLevel = Math.min(Logging.Severity.LS_NONE.ordinal(), logLevel);
            // Always logged at debug level whatever the native severity; the clamped level appears
            // only in the message text.
            LogUtil.d(NATIVE_TAG, "(" + module + ")(" + logLevel + "): " + logMessage);
        }
    };


    /**
     * roomConfig must not be null, because toString() dereferences it.
     */
    protected BRTCAdapter(Context context, BRTCRoomConfig params) {
        this.context = context;
        this.roomConfig = params;
        listenerProxy = new BRTCListenerProxy();
    }

    /**
     * Order matters. Preset changes are replayed and then cleared before this adapter registers as
     * the parser listener, so they are applied once. Later changes arrive through
     * extraParamsChanged().
     */
    public boolean init() {
        List<BRTCExtraParamsParser.ChangedFieldInfo> presetExtraParams =
                BRTCExtraParamsParser.getInstance().getChangeFields();
        // An empty list means there are no preset changes and nothing is replayed.
        if (!presetExtraParams.isEmpty()) {
            // trigger parser changed event.
            extraParamsChanged(presetExtraParams);
            // Cleared so a later init() does not replay the same changes.
            BRTCExtraParamsParser.getInstance().resetChangeFields();
        }
        BRTCExtraParamsParser.getInstance().setExtraParamsChangedEventListener(this);

        //更新 WiFi 信息
        WifiUtil.getInstance(context);

        //获取CPU占用信息
        startCPUUsageMonitor();

        // Also reset in leaveRoom(), so each session's report sequence starts from the same point.
        ActionReportDataProvider.resetSequenceNumber();

        deviceMetrics = new BRTCCoreDeviceMetrics(context);
        // Each init() creates a new metrics object and replaces the one registered with
        // BRTCCoreService.
        BRTCCoreService.setDeviceMetricsProvider(deviceMetrics);

        // Always true in this base version.
        return true;
    }


    /**
     * 在SDK内部线程执行任务
     *
     * @param task 要执行的任务
     */
    protected void postTask(Runnable task) {
        // Asynchronous: returns at once, and the task runs later on the SDK API task thread.
        HandlerManager.instance().runTaskOnApiTaskThread(task);
    }

    /**
     * 在SDK内部线程延迟执行任务
     *
     * @param task     延迟任务
     * @param delayMs  延迟时间ms
     */
    protected void postDelayedTask(Runnable task, long delayMs) {
        HandlerManager.instance().runDelayedTaskOnApiTaskThread(task, delayMs);
    }

    /**
     * 同步执行任务，直到任务完成
     *
     * @param task 任务
     */
    protected void runTaskUntilFinished(Runnable task) {
        // Unlike postTask(), the caller waits here until the task has finished.
        HandlerManager.instance().runTaskUntilFinished(task);
    }

    /**
     * 上报错误
     *
     * @param errCode       错误码
     * @param errMsg        错误信息
     * @param notifyListener 是否通知监听器
     */
    protected void reportError(int errCode, String errMsg, boolean notifyListener) {
        //底层抛上来的错误，直接上报
        BRTCErrorReport.getInstance().addReportTask(errCode, errMsg);
    }

    private void startCPUUsageMonitor() {
        // The monitor runs only on API 26 (Android O) and above. On older devices no executor is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A second call shuts down the previous executor first, so repeated init() never
            // leaves two samplers running.
            if (executorForCPUUsage != null) {
                executorForCPUUsage.shutdown();
                executorForCPUUsage = null;
            }
            executorForCPUUsage = Executors.newScheduledThreadPool(1);
            // Samples CPU usage immediately and then every 2000 ms on the executor's single
            // thread. At a fixed rate, a slow sample delays the next one and never overlaps it.
            executorForCPUUsage.scheduleAtFixedRate(
                    CpuUtil::queryCpuUsage,
                    0,
                    2000,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void stopCPUUsageMonitor() {
        // Uses the same version guard as the start, so the two stay paired. With no executor
        // running, this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (executorForCPUUsage != null) {
                // shutdown() lets a sample already in progress finish but schedules no more.
                executorForCPUUsage.shutdown();
                executorForCPUUsage = null;
            }
        }
    }

    /**
     * 设置回调接口的监听
     *
     * @param listener  SDK CallBack
     */
    public void setListener(BRTCListener listener) {
        // Replaces any listener set earlier. Events reach it through listenerProxy.
        listenerProxy.setExternalListener(listener);
    }

    /**
     * 检查是否在SDK内部线程
     */
    public void checkIsOnJavaThread() {
        HandlerManager.instance().checkIsOnApiTaskThread(true);
    }

    @Override
    public String toString() {
        // Prints the engine type and a hex hash. For example, an adapter whose hashCode is 255
        // prints as "<engine>(ff)".
        return roomConfig.getEngineType().toString() + "(" + Integer.toHexString(hashCode()) + ")";
    }

    /**
     * 进入房间
     */
    public abstract void joinRoom();

    /**
     * 离开房间
     */
    public void leaveRoom() {
        LogUtil.i(TAG, "BRTCAdapter leaveRoom");
        // Cleared first, so native log output no longer goes to a callback while the rest of
        // teardown runs.
        BRTCCoreService.setLogCallback(null);
        // Detached before reset(), so this adapter is no longer registered when the parser is
        // cleared. init() registers again.
        BRTCExtraParamsParser.getInstance().setExtraParamsChangedEventListener(null);
        BRTCExtraParamsParser.getInstance().reset();
        // Stops the periodic CPU sampling started in init().
        stopCPUUsageMonitor();

        // Pairs with the WifiUtil.getInstance(context) call in init().
        WifiUtil.getInstance(context).destory();

        //重置上报序号
        ActionReportDataProvider.resetSequenceNumber();

    }

    /**
     * 切换角色
     *
     * @param role 要切换的目标角色
     */
    public abstract void switchRole(BRTCDef.BRTCRoleType role);

    /**
     * 开启本地音频采集
     *
     * @param audioQuality 音质
     */
    public abstract void startLocalAudio(BRTCDef.BRTCAudioQuality audioQuality);

    /**
     * 关闭本地音频采集
     *
     */
    public abstract void stopLocalAudio();

    /**
     * 静音本地音频数据
     *
     * @param mute true：静音； false：取消静音
     */
    public abstract void muteLocalAudio(boolean mute);

    /**
     * 静音远端音频
     *
     * @param userId 远端用户 ID
     * @param mute false 取消静音；ture 静音；
     */
    public abstract void muteRemoteAudio(String userId, boolean mute);

    /**
     * 静音所有远端用户音频
     *
     * @param mute true：静音； false：取消静音
     */
    public abstract void muteAllRemoteAudio(boolean mute);

    /**
     * 设置远端音频音量
     *
     * @param userId 远端用户 ID
     * @param volume 播放音量大小
     */
    public abstract void setRemoteAudioVolume(String userId, int volume);

    /**
     * 设置视频编码参数
     *
     * @param param 视频编码参数
     */
    public abstract void setVideoEncoderParam(BRTCSendVideoConfig param);

    /**
     * 开启本地视频的预览画面，如果要关闭，请调用 {@link #stopLocalPreview()} 。
     * <p>
     * 开启摄像头并开始显示画面。
     * </p>
     *
     * @param frontCamera true：前置摄像头；false：后置摄像头
     * @param view        承载视频画面的控件
     */
    public abstract void startLocalPreview(boolean frontCamera, BRTCVideoView view);

    /**
     * 开启本地视频的预览画面，如果要关闭，请调用 {@link #stopLocalPreview()} 。
     * <p>
     * 开启摄像头并开始显示画面。
     * </p>
     *
     * @param cameraId 设备 ID
     * @param view     承载视频画面的控件
     */
    public void startLocalPreview(String cameraId, BRTCVideoView view) {
    }

    /**
     * 开启本地视频的预览画面
     *
     * @param view 承载视频画面的控件
     */
    public void startLocalPreview(SurfaceView view) {
    }

    /**
     * 停止本地视频采集及预览
     */
    public abstract void stopLocalPreview();

    /**
     * 添加本地预览画面
     *
     * @param view 目标画面
     */
    public void addLocalPreview(BRTCVideoView view) {
    }

    /**
     * 移除本地预览画面
     *
     * @param view 目标画面
     */
    public void removeLocalPreview(BRTCVideoView view) {
    }

    /**
     * 设置本地视频镜像
     *
     * @param type 镜像类型
     */
    public abstract void setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE type);
    /**
     * 设置远程视频镜像
     *
     * @param userId 远程用户 ID
     * @param streamType 视频流类型
     * @param type 镜像类型
     */
    public abstract void setRemoteViewMirror(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType type);

    /**
     * 开启远程用户的视频画面
     *
     * @param userId     远程用户 ID
     * @param streamType 远程流主流还是辅流
     * @param canvas     承载视频画面的 View
     */
    public abstract void startRemoteView(String userId, int streamType, BRTCVideoView canvas);

    /**
     * 开启远程用户的视频画面
     *
     * @param userId     远程用户 ID
     * @param streamType 远程流主流还是辅流
     * @param canvas     承载视频画面的 View
     */
    public void startRemoteView(String userId, int streamType, SurfaceView canvas) {
    }

    /**
     * 更新远端视频对应的渲染控件对象
     *
     * @param userId     远程用户 ID
     * @param streamType 远程流主流还是辅流
     * @param canvas     承载视频画面的 View
     */
    public abstract void updateRemoteView(String userId, int streamType, BRTCVideoView canvas);

    /**
     * 停止显示某个用户的远端画面
     *
     * @param userId 远端用户 ID
     * @param streamType 视频流类型，可以是摄像头也可以是屏幕分享
     */
    public void stopRemoteView(String userId, int streamType) {
        // A non-zero result marks the userId as invalid. The base version only logs it and stops
        // nothing.
        int ret = ParamsChecker.checkUserId(userId);
        if (ret != 0) {
            Log.w(TAG, "stopRemoteView: userId[" + userId + "] invalid :" + ret);
        }
    }

    /**
     * 添加远端视频画面
     *
     * @param userId     远端用户 ID
     * @param streamType 视频流类型，可以是摄像头也可以是屏幕分享
     * @param canvas     目标画面
     */
    public void addRemoteView(String userId, int streamType, BRTCVideoView canvas) {
    }

    /**
     * 移除远端视频画面
     *
     * @param userId     远端用户 ID
     * @param streamType 视频流类型，可以是摄像头也可以是屏幕分享
     * @param canvas     目标画面
     */
    public void removeRemoteView(String userId, int streamType, BRTCVideoView canvas) {
    }

    /**
     * 设置本地画面的渲染模式
     *
     * @param mode 画面渲染模式，更多详情请查看 {@link BRTCDef.BRTCVideoFillMode}
     */
    public abstract void setLocalRenderMode(BRTCDef.BRTCVideoFillMode mode);

    /**
     * 设置远端画面的渲染模式
     *
     * @param userId 远端用户 ID
     * @param mode   画面渲染模式
     */
    public abstract void setRemoteRenderMode(String userId, BRTCDef.BRTCVideoFillMode mode);

    /**
     * 设置本地 view 顺时针旋转角度
     *
     * @param rotation 视频画面旋转角度
     */
    public abstract void setLocalViewRotation(int rotation);

    /**
     * 设置远端 view 顺时针旋转角度
     *
     * @param userId 远端用户 ID
     * @param rotation 视频画面旋转角度
     */
    public abstract void setRemoteViewRotation(String userId, int rotation);

    /**
     * 暂停发送本地视频
     *
     * @param mute true：开启；false：取消
     */
    public abstract void muteLocalVideo(boolean mute);

    /**
     * 暂停订阅远端视频流
     *
     * @param userId   远端用户 ID
     * @param streamType 视频流类型
     * @param mute     静音
     */
    public abstract void muteRemoteVideoStream(String userId, int streamType, boolean mute);

    /**
     * 暂停订阅所有远端视频流
     *
     * @param mute     静音
     */
    public abstract void muteAllRemoteVideoStreams(boolean mute);

    /**
     * 是否开启大小图传输模式，过后若要切换可以调用 {@link #setRemoteVideoStreamType(String, int)}
     *
     * @param enable 是否双路编码
     * @param smallVideoConfig 小画面设置
     * @return 结果
     */
    public abstract int enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig);

    /**
     * 设置默认订阅模式
     *
     * @param autoRecvAudio       语音，true：自动订阅；false：手动订阅
     * @param autoRecvCameraVideo 摄像头视频，true：自动订阅；false：手动订阅
     */
    public abstract void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvCameraVideo);

    /**
     * 切换订阅的视频流类型（大画面或小画面）
     *
     * @param userId     远端用户 ID
     * @param streamType 视频流类型
     * @return 结果
     */
    public abstract int setRemoteVideoStreamType(String userId, int streamType);

    /**
     * 设置视频编码出来的画面是否镜像
     *
     * @param mirror true：开启镜像模式；false：关闭镜像模式
     */
    public abstract void setVideoEncoderMirror(boolean mirror);

    /**
     * 设置视频编码的顺时针旋转角度
     *
     * @param rotation 旋转角度
     */
    public abstract void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation);

    /**
     * 指定推送一张替代图片
     *
     * @param image 要显示的图片
     * @param fps   替代图片的帧率
     */
    public abstract void setVideoMuteImage(Bitmap image, int fps);

    /**
     * 设置弱网对抗参数
     *
     * @param param 设置弱网对抗参数
     */
    public abstract void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam param);

    /**
     * 截取视频源图像
     *
     * @param userId     目标用户
     * @param streamType 视频流类型
     * @param listener   截图回调
     */
    public abstract void snapShotVideo(String userId,
                                       BRTCDef.BRTCVideoStreamType streamType,
                                       BRTCListener.BRTCSnapShotListener listener);


    // ---------------------------------------------------  device manager below ---------------------------------------------------

    /**
     * 获取当前音频路由
     *
     * @return 当前音频路由
     */
    public abstract BRTCDef.BRTCAudioRoute getCurrentAudioRoute();

    /**
     * 设置是否启用音量大小提示
     *
     * 开启后会在 {@link BRTCListener#onUserVoiceVolume(java.util.ArrayList, int)} 中获取到音量大小
     *
     * @param interval 音量回调间隔
     */
    public abstract void enableAudioVolumeEvaluation(int interval);

    /**
     * 获取麦克风设备音量
     *
     * @return 麦克风音量大小
     */
    public abstract int getAudioCaptureVolume();

    /**
     * 设置麦克风设备音量
     *
     * @param volume 麦克风音量大小
     */
    public abstract void setAudioCaptureVolume(int volume);

    /**
     * 获取扬声器设备音量
     *
     * @return 扬声器音量大小
     */
    public abstract int getAudioPlayoutVolume();

    /**
     * 设置扬声器设备音量
     *
     * @param volume 扬声器音量大小
     */
    public abstract void setAudioPlayoutVolume(int volume);

    /**
     * 设置日志输出等级
     *
     * @param level 日志输出等级
     */
    public abstract void setLogLevel(BRTCDef.BRTCLogLevel level);

    /**
     * 设置日志文件存储路径
     *
     * @param path 日志输出路径
     */
    public abstract void setLogPath(String path);


    // ---------------------------------------------------  audio frame listener ---------------------------------------------------

    /**
     * 设置音频数据回调，可获取 SDK 采集到的原始音频数据
     *
     * @param listener 音频数据接口
     */
    public abstract void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener);

    /**
     * 是否开启模块自动向当前应用申请音频焦点
     */
    @Override
    public void enableAutoRequestAudioFocus(boolean enable) {
    }
    /**
     * 设置SDK使用的音频输入设备
     *
     * @param inputDevice Android AudioDeviceInfo对象
     * @return 0：接口调用成功
     */
    @Override
    public int setPreferredAudioInput(AudioDeviceInfo inputDevice) { return 0; }

    // ---------------------------------------------------  screen capture start ---------------------------------------------------

    /**
     * 开始 Screen Capture 捕获
     *
     * @param mediaProjectionApi 屏幕采集方式
     * @param videoView  屏幕分享预览窗口
     * @param encParams  视频编码参数
     * @param appInfo    屏幕分享配置
     */
    public abstract void startScreenCapture(int mediaProjectionApi,
                                            BRTCVideoView videoView,
                                            BRTCSendVideoConfig encParams,
                                            BRTCScreenShareConfig appInfo);

    /**
     * 停止 Screen Capture 捕获
     */
    public abstract void stopScreenCapture();

    /**
     * 暂停 Screen Capture 捕获
     */
    public abstract void pauseScreenCapture();

    /**
     * 恢复 Screen Capture 捕获
     */
    public abstract void resumeScreenCapture();


    // ---------------------------------------------------  video frame listener ---------------------------------------------------

    /**
     * 设置本地视频处理的数据回调
     *
     * @param pixelFormat 视频帧格式，取值为 {@code BRTCVideoFrame} 中的像素格式常量
     * @param bufferType  视频结构类型，取值为 {@code BRTCVideoFrame} 中的 Buffer 类型常量
     * @param listener    设置的回调接口
     * @return 结果 0：设置成功，其他：错误码
     */
    public int setLocalVideoProcessListener(int pixelFormat,
                                            int bufferType,
                                            BRTCListener.BRTCVideoFrameListener listener) {
        // The base version reports success (0) without storing the listener or checking the format
        // and buffer type.
        return 0;
    }

    // ---------------------------------------------------  send msg ---------------------------------------------------

    /**
     * 向远端用户发送 SEI，发送后触发对端 {@link BRTCListener#onRecvSEIMsg(String, byte[])} 回调
     *
     * @param data   发送的数据
     * @param repeat 发送 sei 重复的次数
     */
    public abstract boolean sendSEIMsg(byte[] data, int repeat);

    /**
     * 向远端用户发送自定义消息，发送后触发对端 {@link BRTCListener#onRecvCustomCmdMsg(String, int, int, byte[])} 回调
     *
     * @param cmdID    消息 ID
     * @param data     发送的数据
     * @param reliable 是否可靠发送
     * @param ordered  是否要求有序，即是否要求接收端接收的数据顺序和发送端发送的顺序一致
     */
    public abstract boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered);


    //---------------------------------------- extra api below --------------------------------------------

    /**
     * 设置重力感应模式
     *
     * @param enableConfig 重力感应模式
     */
    public abstract void setGSensorMode(BRTCDef.BRTCGSensorMode enableConfig);


    /**
     * 设置是否开启视频降级
     *
     * @param isFallback 是否开启
     */
    public void setVideoFallbackEnable(boolean isFallback) {
    }

    /**
     * 设置是否启用 SVC
     * @param enable 是否启用
     * @param type  视频流类型
     */
    public void setVideoSvcEnable(boolean enable, BRTCDef.BRTCVideoStreamType type) {
    }

    /**
     * 主动拉取用户
     */
    public void pullUsers(int lostCount) {
    }

    /**
     * 设置视频水印
     *
     * @param watermarkImg          水印图片
     * @param destStreamType        目标视频流类型
     * @param x                     水印位置 x
     * @param y                     水印位置 y
     * @param widthRatio            水印宽度比例
     * @param heightRatio           水印高度比例
     */
    public abstract void setWatermark(Bitmap watermarkImg, int destStreamType, float x, float y, float widthRatio, float heightRatio);

    /**
     * 切换到指定摄像头
     * @param cameraId 设备 ID
     */
    public void switchMultipleCamera(String cameraId) {

    }

    /**
     * 是否开启耳返功能
     *
     * @param enable true 开启耳返功能，false 关闭耳返功能
     */
    @Override
    public void enableVoiceEarMonitor(boolean enable) {}

    /**
     * 设置耳返音量
     *
     * @param volume 音量大小
     */
    @Override
    public void setVoiceEarMonitorVolume(int volume) {}


    /**
     * 是否开启视频摄像头采集
     *
     * @param enable true 采集，false 不采集
     */
    public void enableVideoCapture(boolean enable) {
    }

    /**
     * 配置音乐播放器回调
     *
     * @param musicId   音乐文件的ID
     * @param listener  播放事件回调
     */
    @Override
    public void setMusicObserver(int musicId, BRTCMusicPlayObserver listener) {

    }

    /**
     * 开始播放音乐
     *
     * @param music 音乐文件播放相关参数
     * @return 是否开始播放
     */
    @Override
    public boolean startPlayMusic(BRTCAudioMusicParam music) {
        // false means playback was not started.
        return false;
    }

    /**
     * 停止播放音乐
     *
     * @param musicID 音乐文件的ID
     */
    @Override
    public void stopPlayMusic(int musicID) {

    }

    /**
     * 暂停播放音乐
     *
     * @param musicID 音乐文件的ID
     */
    @Override
    public void pausePlayMusic(int musicID) {

    }

    /**
     * 恢复播放音乐
     *
     * @param musicID 音乐文件的ID
     */
    @Override
    public void resumePlayMusic(int musicID) {

    }

    /**
     * 设置所有音乐文件的音量大小
     *
     * @param volume 音量大小
     */
    @Override
    public void setAllMusicVolume(int volume) {

    }

    /**
     * 设置指定音乐文件的远端音量大小
     *
     * @param musicId 指定音乐文件的ID
     * @param volume  音量大小
     */
    @Override
    public void setMusicPublishVolume(int musicId, int volume) {

    }

    /**
     * 设置指定音乐文件的本地播放音量大小
     *
     * @param musicId 指定音乐文件的ID
     * @param volume  音量大小
     */
    @Override
    public void setMusicPlayoutVolume(int musicId, int volume) {

    }

    /**
     * 设置音乐的音调
     *
     * @param musicId 指定音乐文件的ID
     * @param pitch   音调
     */
    @Override
    public void setMusicPitch(int musicId, float pitch) {

    }

    /**
     * 设置音乐的倍速信息
     *
     * @param musicId   指定音乐文件的ID
     * @param speedRate 速度
     */
    @Override
    public void setMusicSpeedRate(int musicId, float speedRate) {

    }

    /**
     * 获取音乐的当前播放位点（ms）
     *
     * @param musicId 音乐文件ID
     * @return 音乐播放位点
     */
    @Override
    public Long getMusicCurrentPosInMS(int musicId) {
        // -1 marks the position as unavailable in this base version.
        return -1L;
    }

    /**
     * 获取音乐文件的时长（ms）
     *
     * @param path 音乐文件路径
     * @return 音乐文件时长
     */
    @Override
    public Long getMusicDurationInMS(String path) {
        // -1 marks the duration as unavailable; path is not read here.
        return -1L;
    }

    /**
     * 设置音乐的播放位点
     *
     * @param musicId 音乐文件ID
     * @param pts     单位 ms
     */
    @Override
    public void seekMusicToPosInMS(int musicId, int pts) {

    }

    /**
     * 设置美白等级
     * @param whitenessLevel 美白等级
     */
    @Override
    public void setWhitenessLevel(float whitenessLevel) {}

    /**
     * 设置美颜级别
     * @param beautyLevel 美颜等级
     *
     */
    @Override
    public void setBeautyLevel(float beautyLevel) {
    }
}
