package org.jaltavia.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCStatistics;

/**
 * BRTCListener（接收 SDK 事件）
 */
public interface BRTCListener {
    /**
     * 加入房间的事件回调
     *
     * @param elapsed 加入房间结果
     */
    void onEnterRoom(long elapsed);

    /**
     * 退出房间的事件回调
     *
     * @param reason 退出原因
     */
    void onExitRoom(int reason);

    /**
     * 远端用户加入当前房间
     *
     * @param userId 用户 ID
     */
    void onRemoteUserEnterRoom(String userId);

    /**
     * 远端用户离开当前房间
     *
     * @param userId 用户 ID
     * @param reason 离开原因
     */
    void onRemoteUserLeaveRoom(String userId, int reason);

    /**
     * 切换角色结果回调
     *
     * @param errorCode      错误码
     * @param errorMsg       错误详细信息
     */
    void onSwitchRole(int errorCode, String errorMsg);

    /**
     * SDK 开始接收到某一个远程用户的第一个视频帧的回调
     *
     * @param userId     用户 ID
     * @param streamType 视频流类型，即摄像头还是屏幕分享
     * @param width      视频帧的宽度
     * @param height     视频帧的高度
     */
    void onFirstVideoFrame(String userId, int streamType, int width, int height);

    /**
     * SDK 开始发送第一个本地视频帧的回调
     *
     * @param streamType 视频类型
     */
    void onSendFirstLocalVideoFrame(int streamType);

    /**
     * SDK 开始发送第一个本地音频帧的回调
     *
     */
    void onSendFirstLocalAudioFrame();

    /**
     * SDK 开始接收第一个远程音频帧的回调
     *
     * @param userId 远程用户 ID
     */
    void onFirstAudioFrame(String userId);

    /**
     * SDK 开始渲染第一帧视频画面的回调
     *
     * @param userId          用户 ID
     * @param width         宽
     * @param height        高
     * @param elapsed       耗时（毫秒）
     */
    void onFirstVideoFrameDecoded(String userId, int width, int height, int elapsed);

    /**
     * 远端音频播放状态
     *
     * @param userId 远程用户ID
     * @param avilable 远程用户音频是否可用
     */
    void onUserAudioAvailable(String userId, boolean avilable);

    /**
     * 远端视频播放状态
     *
     * @param userId 远程用户ID
     * @param avilable 远程用户视频是否可用
     */
    void onUserVideoAvailable(String userId, boolean avilable);

    /**
     * 远端辅流视频播放状态
     *
     * @param userId    远程用户 ID
     * @param available 远程辅流是否可用
     */
    void onUserSubStreamAvailable(String userId, boolean available);

    /**
     * 本地视频流降级状态通知
     *
     * @param isFallback 本地视频流是否降级
     */
    void onLocalVideoFallback(boolean isFallback);

    /**
     * 远程视频流降级状态通知
     *
     * @param userId 用户 ID
     * @param isFallback 远端视频流是否降级
     */
    void onRemoteVideoFallback(String userId, boolean isFallback);

    /**
     * SDK 运行时错误通知
     *
     * @param errCode Error 码
     * @param errMsg  Error 信息
     * @param extraInfo 扩展信息字段，用于传递一些特殊的额外信息
     */
    void onError(int errCode, String errMsg, Bundle extraInfo);

    /**
     * SDK 跟云端的连接已断开
     */
    void onConnectionLost();

    /**
     * SDK 跟云端的连接已断开，并尝试自动重连
     */
    void onTryToReconnect();

    /**
     * SDK 跟云端的连接已恢复
     */
    void onConnectionRecovery();

    /**
     * 当前统计数据回调，数据含义可参考 {@link BRTCStatistics}
     *
     * @param statics SDK 当前的性能统计数据
     */
    void onStatistics(BRTCStatistics statics);

    /**
     * 音量大小事件
     *
     * @param userVolumes 说话者列表
     * @param totalVolume 总的语音能量值
     */
    void onUserVoiceVolume(ArrayList<BRTCDef.BRTCVolumeInfo> userVolumes, int totalVolume);

    /**
     * 屏幕分享开始
     */
    void onScreenCaptureStarted();

    /**
     * 屏幕分享暂停
     */
    void onScreenCapturePaused();

    /**
     * 屏幕分享恢复
     */
    void onScreenCaptureResumed();

    /**
     * 屏幕分享停止
     *
     * @param reason 停止原因
     */
    void onScreenCaptureStoped(int reason);

    /**
     * 收到对端的 SEI 消息回调
     *
     * @param userId 用户 ID
     * @param data 数据
     */
    void onRecvSEIMsg(String userId, byte[] data);

    /**
     * 收到对端的自定义消息
     *
     * @param userId 用户 ID
     * @param cmdID 命令 ID
     * @param seq 消息序号
     * @param data 消息内容
     */
    void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] data);

    /**
     * 数据自定义消息丢失的回调
     * @param userId 用户 ID
     * @param cmdID 命令 ID
     * @param errCode 错误码
     * @param errMsg 错误描述
     */
    @Deprecated
    void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int errMsg);

    /**
     * 摄像头已就绪
     */
    void onCameraDidReady();

    /**
     * 麦克风已就绪
     */
    void onMicDidReady();

    /**
     * 视频帧处理回调接口
     */
    interface BRTCVideoFrameListener {
        /**
         * 当前视频帧回调，可在此修改视频帧数据
         *
         * @param srcFrame 当前未处理的视频帧数据
         * @param dstFrame 处理过的视频数据
         * @return 0：处理成功，其他：错误码
         */
        int onProcessVideoFrame(BRTCVideoFrame srcFrame, BRTCVideoFrame dstFrame);

        /**
         * 图像处理过程中的GL Context回调
         */
        void onGLContextCreated();

        /**
         * 图像处理结束的回调
         */
        void onGLContextDestroy();
    }

    /**
     * Three taps on the audio path: as captured, after local processing, and just before playout.
     * Each receives a BRTCDef.BRTCAudioFrame, and the listener is registered through
     * BRTCAdapter.setAudioFrameListener(). This interface does not say whether a frame stays valid
     * after the call returns, so copy the data if it must outlive the callback.
     */
    interface BRTCAudioFrameListener {
        /**
         * 当前原始采集音频回调
         *
         * @param frame 当前未处理的音频帧数据
         */
        void onCapturedRawAudioFrame(BRTCDef.BRTCAudioFrame frame);

        /**
         * 本地处理后的音频数据回调
         *
         * @param frame 当前处理后的音频数据
         */
        void onLocalProcessedAudioFrame(BRTCDef.BRTCAudioFrame frame);

        /**
         * 待播放的音频数据回调
         *
         * @param frame 当前需要播放的音频数据
         */
        void onCustomAudioRenderingFrame(BRTCDef.BRTCAudioFrame frame);
    }

    /**
     * 切换音频路由通知
     */
    void onAudioRouteChange(BRTCDef.BRTCAudioRoute audioRoute);

    /**
     * 房间同步通知
     */
    void onRoomSynced(String roomSyncStr);

    /**
     * 开启音视频推流失败通知
     *
     * @param userId 用户 ID
     * @param streamType 媒流类型
     * @param code 错误码
     * @param flag 附加标识
     */
    void onControlStreamFailed(String userId, int streamType, int code, boolean flag);

    /**
     * 用户列表分页通知
     */
    void onUserListPageNotify(boolean isShow);

    /**
     * 提供用户信息查询通知
     */
    void onQueryUser(String taskId, String[] userIdList, String[] userNameList);

    /**
     * 音频录制静音状态的通知
     * @param enable 是否静音
     */
    void onAudioRecordSilencedNotify(boolean enable);

    /**
     * 截图回调接口
     */
    interface BRTCSnapShotListener {
        /**
         * 截图完成回调
         *
         * @param userId 用户 ID
         * @param bitmap 截图
         */
        void onSnapShotVideo(String userId, Bitmap bitmap);
    }

}
