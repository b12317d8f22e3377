package org.jaltavia.sdk;

import android.view.SurfaceView;

import org.jaltavia.sdk.sm.BRTCSMOption;

/**
 * Abstract extension of BRTC; every method here is abstract and left to subclasses. Local preview
 * and remote rendering come in two forms: a plain SurfaceView, or BRTCVideoView targets that are
 * added and removed one at a time. Remote targets are keyed by userId together with a
 * BRTCVideoStreamType.
 */
public abstract class BRTCEx extends BRTC {
	/**
	 * 启动本地预览
	 *
	 * @param streamId 本地预览的流
	 * @param videoView 渲染 view
	 */
	public abstract void startLocalPreview(String streamId, BRTCVideoView videoView);

	/**
	 * 启动本地预览
	 *
	 * @param view 用于承载视频画面的 view
	 */
	public abstract void startLocalPreview(SurfaceView view);

	/**
	 * 启动远端用户的画面渲染
	 *
	 * @param userId 远端用户的userId
	 * @param streamType 对应 userId 的流类型
	 * @param view 用于承载视频画面的 view
	 */
	public abstract void startRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, SurfaceView view);

	/**
	 * 添加本地预览
	 * @param videoView 本地预览画面的渲染 view
	 */
	public abstract void addLocalPreview(BRTCVideoView videoView);

	/**
	 * 移除本地预览
	 * @param videoView 要移除的本地预览 view
	 */
	public abstract void removeLocalPreview(BRTCVideoView videoView);

	/**
	 * 把 userId 对应用户的视频流画面添加到指定的 videoView 上
	 *
	 * @param userId 远端用户标识
	 * @param streamType 对应 userId 的流类型
	 * @param videoView 用于显示远端画面的控件
	 */
	public abstract void addRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView videoView);

	/**
	 * 停止在该 videoView 上显示远端用户的视频画面
	 *
	 * @param userId 远端用户标识
	 * @param streamType 对应 userId 的流类型
	 * @param videoView 用于显示远端画面的控件
	 */
	public abstract void removeRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView videoView);

	/**
	 * 获取当前音频路由
	 * @return 当前音频路由
	 */
	public abstract BRTCDef.BRTCAudioRoute getCurrentAudioRoute();

	/**
	 * 开启或关闭视频降级
	 * @param enable 是否开启
	 */
	public abstract void setVideoFallbackEnable(boolean enable);

	/**
	 * 开启或关闭 SVC
	 *
	 * @param enable 是否开启
	 * @param streamType 视频流类型
	 */
	public abstract void setVideoSvcEnable(boolean enable, BRTCDef.BRTCVideoStreamType streamType);

	/**
	 * 主动拉取用户
	 */
	public abstract void pullUsers(int smallVideoSourceType);

	/**
	 * 切换多摄像头
	 */
	public abstract void switchMultipleCamera(String cameraId);

	/**
	 * 设置国密加密选项
	 */
	public abstract void setNationalEncryptOptions(BRTCSMOption options);

	/**
	 * 开启或关闭视频采集
	 *
	 * @param enable 是否开启
	 */
	public abstract void enableVideoCapture(boolean enable);

	/**
	 * 设置日志文件路径
	 * @param path 日志文件路径
	 */
	public abstract void setLogFile(String path);
}
