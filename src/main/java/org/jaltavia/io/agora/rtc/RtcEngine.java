package org.jaltavia.io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import org.jaltavia.BuildConfig;
import org.jaltavia.io.agora.rtc.internal.RtcEngineImpl;
import org.jaltavia.io.agora.rtc.video.VideoCanvas;
import org.jaltavia.io.agora.rtc.video.VideoEncoderConfiguration;
import org.jaltavia.webrtc.sdk.BRTCSurfaceViewRenderer;

/**
 * RtcEngine 提供实时互动直播的主要接口。调用其他 API 方法前，必须先调用 create 方法创建 RtcEngine对象。
 * RtcEngine类的方法为异步调用，多数方法的结果通过对应的回调反馈给 IRtcEngineEventHandler，建议在调用方法以前注册 RtcEngine 事件以方便接收反馈事件。
 * 本类为单例，请通过 create 获取实例
 */
public abstract class RtcEngine {

    /**
     *创建并初始化RtcEngine对象。已存在实例时重新初始化该实例。
     *
     * @param context App环境的Context实例
     * @param appId App的appID。
     * @param handler App注册的IRtcEngineEventHandler 事件处理程序。
     * @return 返回RtcEngine对象；context 为空时返回 null。
     * @throws Exception 初始化失败。
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        // A null context returns before mInstance is read or written, so an existing engine is
        // left as it was. The caller gets null rather than an exception and must check the result.
        if (context == null) {
            return null;
        }

        // Only one RtcEngineImpl is ever built while the field is set. Later calls pass the new
        // context, appId and handler to reinitialize on the same object, so references returned by
        // earlier create calls stay identical to the one returned now.
        if (mInstance == null) {
            // If the constructor throws, the assignment never happens and mInstance stays null, so
            // the next create attempts construction again.
            mInstance = new RtcEngineImpl(context, appId, handler);
        } else {
            // If reinitialize throws, the exception reaches the caller but mInstance still points
            // at the same object; the singleton is not cleared.
            mInstance.reinitialize(context, appId, handler);
        }
        return mInstance;
    }

    /**
     * Destroys the RtcEngine instance and releases all resources used by the SDK.
     */
    public static synchronized void destroy() {
        // create and destroy are both static synchronized and share the RtcEngine.class lock, so
        // neither can run while the other is halfway through. The null check makes a repeated
        // call, or a call before any create, do nothing.
        if (mInstance != null) {
            mInstance.doDestroy();
            // Cleared only after doDestroy returns. If doDestroy throws, this line is skipped and
            // the field keeps the old object, so the next create calls reinitialize on it instead
            // of constructing a new engine.
            mInstance = null;
        }
    }

    /**
     * 设置频道场景为直播或通话模式。
     * 如果选择 CHANNEL_PROFILE_LIVE_BROADCASTING 场景，
     *需要再调用 setClientRole 方法来给不同用户设定不同角色（主播和观众）。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败。
     */
    public abstract int setChannelProfile(int profile);

    /**
     *如果你使用 setChannelProfile：CHANNEL_PROFILE_LIVE_BROADCASTING 方法设置了频道场景为直播，你可以调用此方法将用户角色设置为主播或者观众。
     * 主播也可以使用这个方法切换主播和观众角色。
     *
     * @param role Live 场景中设置的角色：
     *  CLIENT_ROLE_BROADCASTER (1):主播
     *  CLIENT_ROLE_AUDIENCE (2):（默认）观众
     *@return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int setClientRole(int role);

    /**
     *加入一个指定的通话频道。用指定的频道名、用户身份和用户身份标识，使用户加入通话。
     *
     * @param token 指定的用户身份能力的动态秘钥，用于加密验证。
     * @param channelName 唯一的频道名，长度在64个字节以内的字符串。不能设置为空。
     * @param optionalInfo 暂未启用。
     * @param optionalUid  用户 ID，整型大小在 1 到 2^32-1 范围之内。可选项。
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    /**
     * 退出已加入的通话频道，结束通话并释放所有相关资源。该方法为异步操作。
     *您必须调用该方法结束通话（即调用 leaveChannel），否则无法开始下一个通话。
     *不管当前是否在通话中，都可以调用此方法，此方法不会造成任何影响。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int leaveChannel();

    /**
     *允许安卓/iOS应用程序与网页端互通。
     * 如果您的用户在一个视频通话中需要 Web SDK 用户，请将此方法的 flag 设置为 true。
     *
     * @param flag 是否打开网页互通功能 ：
     * - true: OPEN.
     * - false: CLOSE. (Default)
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    @Deprecated
    public abstract int enableWebSdkInteroperability(boolean flag);

    /**
     * Sets the file path to the SDK logs.
     */
    @Deprecated
    public abstract int setLogFile(String logFile);

    /**
     * 用户可以在通话场景下设置最佳采样率。
     * 通话前调用 setAudioProfile 设置输出音频的采样率（SampleRate）、比特率（Bitrate）、编码模式（Mode）和声道数（Channel）。
     * 通话中不能再调用此方法。
     *
     * @param profile 设置采样率、比特率、编码模式和声道：
     * PROFILE_DEFAULT (0): sample rate: 48 KHz; Music 60 Kbps; mono.
     * PROFILE_SPEECH_STANDARD (1): sample rate: 32 KHz; music 18 Kbps; mono.
     * PROFILE_MUSIC_STANDARD (2): sample rate: 48 KHz; music 48 Kbps; mono.
     * PROFILE_MUSIC_STANDARD_STEREO (3): Sample rate: 48 KHz; Music 48 Kbps; double sound.
     * PROFILE_MUSIC_HIGH_QUALITY (4): sample rate: 48 KHz; music 128 Kbps; mono.
     * PROFILE_MUSIC_HIGH_QUALITY_STEREO (5): sample rate: 48 KHz; music 192 Kbps; double sound.
     *
     * @param scenario 设置音频场景：
     * AUDIO_SCENARIO_DEFAULT (0): The default audio scenario.
     * AUDIO_SCENARIO_MEET (1): Meeting scenario.
     * AUDIO_SCENARIO_SHOWROOM (2): Showroom scenario.
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    @Deprecated
    public abstract int setAudioProfile(int profile, int scenario);

    /**
     * 调整当前所有远端用户的播放音量。
     *
     * @param volume Video playback volume ranges from 0 to 400.
     * 0: mute
     * 100: original volume.
     * 400: (Maximum) Amplifies the original data four times. Overflow protection is provided.
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int adjustPlaybackSignalVolume(int volume);

    /**
     * Enables the onAudioVolumeIndication callback at a set time interval to report on which users are speaking and the speakers' volume.
     * Once this method is enabled, the app triggers the onAudioVolumeIndication callback at the set time interval,
     * regardless of whether any user is speaking in the channel.
     *
     * @param interval Sets the time interval between two consecutive volume indications:
     * <= 0: Disables the volume indication.
     * > 0: Time interval (ms) between two consecutive volume indications.
     * @param smooth The smoothing factor that sets the sensitivity of the audio volume indicator. The value ranges between 0 and 10. The greater the value, the more sensitive the indicator.
     * @param report_vad true: The `reportVad` parameter of `onAudioVolumeIndication` is enabled and the SDK reports voice activity status of the local user.
     * false: (Default) The `reportVad` parameter of `onAudioVolumeIndication` is disabled.
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean report_vad);

    /**
     * 开启或关闭本地音频采集。
     *
     * @param enabled
     * true: 开启本地音频采集
     * false: 关闭本地音频采集
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int enableLocalAudio(boolean enabled);

    /**
     * 停止或恢复发送本地音频流。该方法不改变当前麦克风的工作状态。
     *
     * @param mute
     * true: 停止发送本地音频流
     * false: （默认）发送本地音频流
     *@return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int muteLocalAudioStream(boolean mute);

    /**
     * 取消或恢复所有远端用户的音频。
     *
     * @param mute
     * true: 取消所有远端用户的音频
     * false: （默认）恢复所有远端用户的音频
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int muteAllRemoteAudioStreams(boolean mute);

    /**
     * 开启视频模式。该方法可以在加入频道前或通话中调用。如需关闭，可以调用 disableVideo 方法。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int enableVideo();

    /**
     * 关闭视频模式。该方法可以在加入频道前或通话中调用。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int disableVideo();

    /**
     * 设置视频配置文件。
     * 每个配置文件对应一组视频参数，包括分辨率、帧速率和比特率。swapWidthAndHeight为 false时，默认为横屏。
     *如果想使用手机竖屏模式，将swapWidthAndHeight设为 true。
     *
     * @param profile  每个配置文件对应一组视频参数，
     * VIDEO_PROFILE_LANDSCAPE_120P (0)
     * VIDEO_PROFILE_LANDSCAPE_120P_3 (2)
     * VIDEO_PROFILE_LANDSCAPE_180P (10)
     * VIDEO_PROFILE_LANDSCAPE_180P_3 (12)
     * VIDEO_PROFILE_LANDSCAPE_180P_4 (13)
     * VIDEO_PROFILE_LANDSCAPE_240P (20)
     * VIDEO_PROFILE_LANDSCAPE_240P_3 (22)
     * VIDEO_PROFILE_LANDSCAPE_240P_4 (23)
     * VIDEO_PROFILE_LANDSCAPE_360P (30)
     * VIDEO_PROFILE_LANDSCAPE_360P_3 (32)
     * VIDEO_PROFILE_LANDSCAPE_360P_4 (33)
     * VIDEO_PROFILE_LANDSCAPE_360P_6 (35)
     * VIDEO_PROFILE_LANDSCAPE_360P_7 (36)
     * VIDEO_PROFILE_LANDSCAPE_360P_9 (38)
     * VIDEO_PROFILE_LANDSCAPE_360P_10 (39)
     * VIDEO_PROFILE_LANDSCAPE_360P_11 (100)
     * VIDEO_PROFILE_LANDSCAPE_480P (40)
     * VIDEO_PROFILE_LANDSCAPE_480P_3 (42)
     * VIDEO_PROFILE_LANDSCAPE_480P_4 (43)
     * VIDEO_PROFILE_LANDSCAPE_480P_6 (45)
     * VIDEO_PROFILE_LANDSCAPE_480P_8 (47)
     * VIDEO_PROFILE_LANDSCAPE_480P_9 (48)
     * VIDEO_PROFILE_LANDSCAPE_480P_10 (49)
     * VIDEO_PROFILE_LANDSCAPE_720P (50)
     * VIDEO_PROFILE_LANDSCAPE_720P_3 (52)
     * VIDEO_PROFILE_LANDSCAPE_720P_5 (54)
     * VIDEO_PROFILE_LANDSCAPE_720P_6 (55)
     * VIDEO_PROFILE_LANDSCAPE_1080P (60)
     * VIDEO_PROFILE_LANDSCAPE_1080P_3 (62)
     * VIDEO_PROFILE_LANDSCAPE_1080P_5 (64)
     * VIDEO_PROFILE_PORTRAIT_120P (1000)
     * VIDEO_PROFILE_PORTRAIT_120P_3 (1002)
     * VIDEO_PROFILE_PORTRAIT_180P (1010)
     * VIDEO_PROFILE_PORTRAIT_180P_3 (1012)
     * VIDEO_PROFILE_PORTRAIT_180P_4 (1013)
     * VIDEO_PROFILE_PORTRAIT_240P (1020)
     * VIDEO_PROFILE_PORTRAIT_240P_3 (1022)
     * VIDEO_PROFILE_PORTRAIT_240P_4 (1023)
     * VIDEO_PROFILE_PORTRAIT_360P (1030)
     * VIDEO_PROFILE_PORTRAIT_360P_2 (1031)
     * VIDEO_PROFILE_PORTRAIT_360P_3 (1032)
     * VIDEO_PROFILE_PORTRAIT_360P_6 (1035)
     * VIDEO_PROFILE_PORTRAIT_360P_7 (1036)
     * VIDEO_PROFILE_PORTRAIT_360P_9 (1038)
     * VIDEO_PROFILE_PORTRAIT_360P_10 (1039)
     * VIDEO_PROFILE_PORTRAIT_360P_11 (1100)
     * VIDEO_PROFILE_PORTRAIT_480P (1040)
     * VIDEO_PROFILE_PORTRAIT_480P_3 (1042)
     * VIDEO_PROFILE_PORTRAIT_480P_4 (1043)
     * VIDEO_PROFILE_PORTRAIT_480P_6 (1045)
     * VIDEO_PROFILE_PORTRAIT_480P_8 (1047)
     * VIDEO_PROFILE_PORTRAIT_480P_9 (1048)
     * VIDEO_PROFILE_PORTRAIT_480P_10 (1049)
     * VIDEO_PROFILE_PORTRAIT_720P (1050)
     * VIDEO_PROFILE_PORTRAIT_720P_3 (1052)
     * VIDEO_PROFILE_PORTRAIT_720P_5 (1054)
     * VIDEO_PROFILE_PORTRAIT_720P_6 (1055)
     * VIDEO_PROFILE_PORTRAIT_1080P (1060)
     * VIDEO_PROFILE_PORTRAIT_1080P_3 (1062)
     * VIDEO_PROFILE_PORTRAIT_1080P_5 (1064)
     * @param swapWidthAndHeight 宽高是否交换:
     * - true: 交换宽高。
     * - false: （默认）不交换宽高。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    @Deprecated
    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    /**
     * 设置视频编码属性。
     * @param config The local video encoder configuration.
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    /**
     * 设置本地视频显示属性。
     *
     * @param local Local video rendering and mirror mode settings.
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int setupLocalVideo(VideoCanvas local);

    /**
     * 设置远端用户视频显示属性以及镜像模式
     *
     * @param remote 远端用户视频显示属性以及镜像模式
     *@return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int setupRemoteVideo(VideoCanvas remote);

    /**
     * 创建渲染View对象，创建后设为可见。
     *
     * @param context 上下文。
     *@return
     * SurfaceView；context 为空时返回 null。
     */
    public static SurfaceView CreateRendererView(Context context){
        // Static and independent of mInstance, so this works before create and needs no lock. A
        // null context gives null instead of a view.
        if(context == null)
            return null;
        SurfaceView v = new BRTCSurfaceViewRenderer(context);
        // Whatever visibility the renderer's constructor left, the view returned here is always
        // VISIBLE.
        v.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     *启动或者关闭摄像头采集。
     *
     * @param enabled
     * - true: 重新启动本地视频采集。
     * - false: 关闭本地视频采集。
     *@return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int enableLocalVideo(boolean enabled);

    /**
     * 设置默认音频路由。
     *
     * @param defaultToSpeaker  如何设置默认音频路由：true：默认使用扬声器
     * false: 默认使用听筒。
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    /**
     * 开始播放音乐文件及混音。
     *
     * @param filePath  本地文件或在线文件的路径。
     * @param loopback true: 只在本地播放混音。
     * false: 本地和远端都能听到混音。
     * @param replace 是否用音乐文件替换麦克风采集的音频。
     * @param cycleCount 混音文件循环播放的次数。
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    @Deprecated
    public abstract int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycleCount);


    /**
     * Retrieves the audio mixing playback position (ms).
     * @return The playback position (ms):
     * >= 0: Success.
     * < 0: Failure.
     */
    public abstract long getAudioMixingCurrentPosition();

    /**
     * 停止播放音乐文件及混音。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     */
    public abstract int stopAudioMixing();

    /**
     * 音乐文件播放暂停
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int pauseAudioMixing();

    /**
     * 音乐文件恢复播放。
     *
     * @return
     * 0: Success. 调用者不影响其他的API调用。
     * <0: Failure. 告诉调用者调用失败
     *
     */
    public abstract int resumeAudioMixing();

    /**
     * 设置音乐文件的播放位置。
     *
     * @param posMs 音频文件播放进度（以毫秒为单位）
     * @return
     * 0: Success. The caller is not affected and can make other API calls.
     * < 0: Failure. The caller is informed of the problem.
     *
     */
    public abstract int setAudioMixingPosition(int posMs);

    /**
     * Enables or disables the dual-stream mode. When dual-stream mode is enabled on the publishing side, you can send two streams of different resolutions.
     *
     * @param enabled  true: 开启双流模式
     * false：（ 默认）关闭双流模式。
     *
     * @return
     * 0: Success. The caller is not affected and can make other API calls.
     * < 0: Failure. The caller is informed of the problem.
     */
    public abstract int enableDualStreamMode(boolean enabled);

    /**
     * 切换前置和后置摄像头。
     *
     * @return
     * 0: Success. The caller is not affected and can make other API calls.
     * < 0: Failure. The caller is informed of the problem.
     */
    public abstract int switchCamera();

    /**
     * 设置SDK接口的参数。
     *
     * @param json JSON 格式的参数字符串。
     * @return
     * 0: Success. The caller is not affected and can make other API calls.
     * < 0: Failure. The caller is informed of the problem.
     */
    public abstract int setParameters(String json);

    /**
     * 获取RTC版本。
     *
     * @return RtcEngine版本
     */
    public static String getSdkVersion() {
        // A static final String from the generated BuildConfig, so no engine instance is needed.
        // The compiler inlines the value, so a changed version appears only after this class is
        // rebuilt.
        return BuildConfig.APP_VERSION;
    }

    /**
     * Although this is an instance method, it forwards to the static singleton rather than to
     * this. It reads mInstance without the class lock and relies on create having run; after
     * destroy the field is null.
     */
    public void addHandler(IRtcEngineEventHandler handler) {
        RtcEngine.mInstance.addHandler(handler);
    }

    /**
     * Typed as the concrete RtcEngineImpl so that create and destroy can call reinitialize and
     * doDestroy. Apart from this initializer, it is written only inside those two synchronized
     * methods.
     */
    private static RtcEngineImpl mInstance = null;
}
