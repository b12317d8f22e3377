/*
 * Implements the SDK's single engine object. It is a process-wide singleton that takes the app's
 * audio, video, camera, music, beauty and logging calls and forwards them to an engine adapter,
 * which exists only while a room is joined or being joined. enterRoom posts a room-info request
 * through BRTCCoreService. Its callback parses the result, builds one of two vendor adapters,
 * joins the room and then replays every call the app made while no adapter existed. Setters go
 * through addAPICall, which posts to the shared API task thread or queues under operaLock; getters
 * run synchronously on that thread and fall back to fixed values. exitRoom and destroy discard
 * queued calls before the adapter leaves its room.
 */
package org.jaltavia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.baijiayun.utils.LogObserver;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaltavia.sdk.adapter.BRTCAdapter;
import org.jaltavia.sdk.adapter.BRTCErrorReport;
import org.jaltavia.sdk.adapter.BRTCRoomConfig;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.adapter.txcore.TXRTC2;
import org.jaltavia.sdk.adapter.vloudcore.VloudRTC2;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.sm.BRTCSMOption;
import org.jaltavia.sdk.utils.BRTCUtility;
import org.jaltavia.sdk.utils.HandlerManager;
import org.jaltavia.sdk.utils.LogConverter;
import org.jaltavia.sdk.utils.ParamsChecker;
import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.BRTCCoreVTCallbackListener;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVTParams;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreVTResultType;

/**
 * BRTCSDK 实现类
 */
public class BRTCImpl extends BRTCEx implements BRTCBeautyManager, BRTCAudioEffectManager, BRTCDeviceManager {

    /**
     * Used by both LogUtil and android.util.Log, so one tag filter catches both log paths.
     */
    private static final String TAG = "BRTC-root";
    /**
     * Logged by the synchronous getters and some setters when no adapter exists, because the
     * getters then return a fixed fallback rather than a value read from the engine.
     */
    private static final String RTC_NOT_READY_WARNING_MSG = "RTC engine not ready, return value may be unbelievable";
    // Context 的弱引用
    private final WeakReference<Context> context;
    // SDK 单例锁
    private static final Object brtcLock = new Object();
    // SDK 单例的持有
    private static BRTCImpl brtcInstance = null;
    // 默认开启自动收流
    private boolean autoRecvAudio = true;
    /**
     * Both flags start true and change only in setDefaultStreamRecvMode. The VT success task reads
     * them when it builds a new adapter, so a receive mode set before enterRoom still reaches the
     * engine of the next room.
     */
    private boolean autoRecvVideo = true;
    /**
     * 委托
     * 各家厂商 SDK 适配器的 Wrapper
     */
    private volatile BRTCAdapter brtcAdapter;
    /**
     * 缓存初始化时的 API 调用
     */
    private final ArrayList<Runnable> apiCallTempList = new ArrayList<>();
    /**
     * 加锁保护缓存
     */
    private final Object operaLock = new Object();
    /**
     * SDK 的外部弱引用。
     * 指 AppUI 实现了 BRTCListener 并通过 setListener 设置给 SDK 的时候
     */
    private WeakReference<BRTCListener> externalListener;
    // 进房参数缓存
    BRTCDef.BRTCParams enterRoomParams;

    /**
     * True once HandlerManager reports that its API task thread has stopped. A dead thread never
     * runs posted or queued tasks, so entry points check this first. Methods with a result use it
     * to return their failure value at once (-1, false, an empty array or null) instead of waiting
     * on that thread.
     */
    private boolean isApiThreadDead() {
        return !HandlerManager.instance().isAlive();
    }

    /**
     * 增加 API Call
     *
     * @param runnable 外部调用的方法
     */
    private void addAPICall(Runnable runnable) {
        // With the thread dead the call is dropped rather than queued, because a queued call could
        // only ever be replayed on that same thread.
        if (isApiThreadDead()) {
            return;
        }
        // The adapter is read on the caller's thread, under the lock that the replay holds, so a
        // call is never queued after the replay has run. A task posted here re-checks brtcAdapter
        // when it runs, because exitRoom or enterRoom can clear it in between.
        synchronized (operaLock) {
            // Non-null here means an adapter was created by the VT callback and has not yet been
            // cleared by enterRoom, exitRoom or destroy. The posted task may still find it null
            // when it runs, which is why every task tests brtcAdapter again.
            if (brtcAdapter != null) {
                //如果 adapter 是活的， 则异步执行 API Call
                HandlerManager.instance().runTaskOnApiTaskThread(runnable);
            } else {
                // 缓存 apiCall，待 adapter 创建后执行
                // Calls are queued in call order. The list is replayed once, in that same order,
                // right after the next adapter joins its room.
                apiCallTempList.add(runnable);
            }
        }
    }

    /**
     * flush API Call
     *
     * @param runBeforeClear 清空前是否执行缓存的调用
     */
    private void flushAPICallList(boolean runBeforeClear) {
        // The whole replay runs while operaLock is held. A concurrent addAPICall therefore waits
        // until the list is drained and cleared. By then the adapter is set, so the waiting call
        // is posted instead of being appended to a list that is about to be emptied.
        synchronized (operaLock) {
            // Only the VT success task passes true. exitRoom and destroy pass false so that calls
            // meant for a room that will not be joined are dropped.
            if (runBeforeClear) {
                // The tasks run inline on the calling thread, which for the replay is the API task
                // thread, so they execute in queue order. A replayed task that calls addAPICall
                // re-enters operaLock on the same thread. Because the adapter is already set, that
                // call is posted rather than appended, so the list does not grow during this loop.
                for (int i = 0; i < apiCallTempList.size(); i++) {
                    Runnable runnable = apiCallTempList.get(i);
                    runnable.run();
                }
            }
            // Cleared in both modes, so each queued call runs at most once, whether it is replayed
            // or discarded.
            apiCallTempList.clear();
        }
    }

    /**
     * 工厂方法
     * 创建各家厂商适配器
     *
     * @param roomConfig 房间配置信息
     * @return 厂商 SDK 适配器的 Wrapper
     */
    private BRTCAdapter createBRTCAdapter(BRTCRoomConfig roomConfig) {
        // Only the TRTC engine type selects the TX adapter; every other engine type value goes to
        // the Vloud adapter. Both factories receive the Context from getContext, which can be null
        // once the app's Context has been collected.
        BRTCAdapter brtcAdapter;
        if (roomConfig.getEngineType() == BRTCRoomConfig.BRTCEngineType.TRTC) {
            brtcAdapter = TXRTC2.createTXRTC(getContext(), roomConfig);
        } else {
            brtcAdapter = VloudRTC2.createVloudRTC(getContext(), roomConfig);
        }
        // init runs inside the factory, before the caller sets the receive mode and listener and
        // joins. Those later calls therefore always meet an initialized adapter.
        brtcAdapter.init();
        return brtcAdapter;
    }

    /**
     * VT 请求结果回调
     * 针对 VT 结果做 rtc 实例化操作
     */
    private final BRTCCoreVTCallbackListener vtCallbackListener = new BRTCCoreVTCallbackListener() {
        // Receives the outcome of BRTCCoreService.requestRoomInfo. The REPEAT and FAILED checks
        // run on whatever thread the core service calls back on. Only the success path moves to
        // the API task thread, where brtcAdapter is written and the queued calls are replayed.
        @Override
        public void onVTResult(BRTCCoreVTResultType resultType, final String vtResult, int errCode, String errMsg) {
            // A repeated request only logs a warning. No error reaches the app listener, and no
            // adapter is built from this callback.
            if (resultType == BRTCCoreVTResultType.REPEAT) {
                Log.w(TAG, "Warning: repeat enterRoom request");
                return;
            } else if (resultType == BRTCCoreVTResultType.FAILED) {
                // A failed request reaches the app as the fixed code BRTC_ERR_ROOM_ENTER_FAIL,
                // with the core's errMsg and no bundle. Queued calls remain in the list until a
                // later join replays them or exitRoom or destroy discards them.
                LogUtil.e(TAG, "Fatal error when request room info, errCode: " +
                        errCode + ", errMsg: " + errMsg + ", vtResult: " + vtResult);
                // VT 请求失败时给外面返回一个固定的错误码
                if (externalListener != null && externalListener.get() != null) {
                    externalListener.get().onError(BRTCAVError.BRTC_ERR_ROOM_ENTER_FAIL, errMsg, null);
                }
                return;
            }

            // 请求成功
            int dcRet = BRTCCoreService.createDataChannel();
            LogUtil.i(TAG, "Create data channel, result: " + dcRet);

            HandlerManager.instance().runTaskOnApiTaskThread(() -> {

                // enterRoomParams is read when this task runs, so it holds the params of the most
                // recent requestRoomInfo call.
                BRTCRoomConfig roomConfig = new BRTCRoomConfig(enterRoomParams);

                BRTCRoomConfig.VTParseResult ret = roomConfig.parseVTResult(vtResult);

                // A parse failure is reported with the same fixed error code as a failed request.
                // No adapter is created, and the queue is left untouched.
                if (ret != BRTCRoomConfig.VTParseResult.SUCCESS) {

                    LogUtil.e(TAG, "Fatal error occurred when parsing room information, "
                            + "reason code: " + ret);
                    // RTC 引擎信息解析失败时回调错误提示
                    if (externalListener != null && externalListener.get() != null) {
                        // The bundle carries the ordinal of the VTParseResult under "errorCode",
                        // so the app can tell parse failures apart. That number depends on the
                        // declaration order of VTParseResult, so reordering that enum changes what
                        // apps receive.
                        Bundle errBundle = new Bundle();
                        errBundle.putInt("errorCode", ret.ordinal());
                        externalListener.get().onError(BRTCAVError.BRTC_ERR_ROOM_ENTER_FAIL, "Failed to join room", errBundle);
                    }
                } else {
                    //向盒子上报
                    BRTCErrorReport.getInstance().setReportBaseParams(roomConfig);
                    //创建房间并初始化 SDK
                    brtcAdapter = createBRTCAdapter(roomConfig);
                    // The cached receive flags are applied before joinRoom, so the default receive
                    // mode is already in place when the room is joined. This holds even if
                    // setDefaultStreamRecvMode was called long before enterRoom.
                    brtcAdapter.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
                    // The order is: assign the adapter, configure it, join, then replay the queue.
                    // Replayed calls therefore run against an adapter that has already been asked
                    // to join. Calls made after the assignment are posted directly and run after
                    // this task.
                    LogUtil.i(TAG, "Create a new RTC instance, type: " + brtcAdapter);
                    // The listener is handed over only if setListener was ever called. If the app
                    // no longer holds the listener, the weak reference yields null and null is
                    // passed to the adapter.
                    if (externalListener != null) {
                        brtcAdapter.setListener(externalListener.get());
                    }
                    //加入房间
                    brtcAdapter.joinRoom();
                    //执行缓存的 API 调用
                    flushAPICallList(true);
                }
            });
        }
    };

    /**
     * This requires the core to have been initialized by the task that sharedInstance posts.
     * Otherwise it only logs a warning: the app gets no error callback, and no adapter is created.
     */
    private void requestRoomInfo(BRTCDef.BRTCParams brtcParams) {
        if (BRTCCoreService.isInitialized()) {
            // The params are stored before the request so that the VT success task can build its
            // BRTCRoomConfig from the same object. A later enterRoom overwrites them.
            enterRoomParams = brtcParams;

            // Only appId, userId, roomId and sign go into the room-info request. The full params
            // object reaches the engine later through BRTCRoomConfig.
            BRTCCoreVTParams params = new BRTCCoreVTParams.Builder().
                    appId(enterRoomParams.appId)
                    .userId(enterRoomParams.userId)
                    .roomId(enterRoomParams.roomId)
                    .userSig(enterRoomParams.sign)
                    .build();

            // This returns immediately. The outcome arrives asynchronously through
            // vtCallbackListener.
            BRTCCoreService.requestRoomInfo(params, vtCallbackListener);

        } else {
            Log.w(TAG, "Warning: native library has not been initialized");
        }
    }

    /**
     * 构造函数
     *
     * @param context APP 的 Context，内部以弱引用持有
     */
    public BRTCImpl(Context context) {
        // The Context is held weakly so that the singleton does not keep the app's Context alive.
        // getContext therefore may return null later.
        this.context = new WeakReference<>(context);
        // LogUtil and HandlerManager receive the Context before the native library is loaded, so a
        // load failure can already be written through LogUtil.
        LogUtil.init(getContext());
        HandlerManager.instance().setContext(getContext());
        // A failed load is only logged. The instance is still constructed, and later native calls
        // are left to BRTCCoreService.
        if (!BRTCCoreService.loadNativeLibrary(getContext())) {
            LogUtil.e(TAG, "Failed to load native library");
        }
    }

    /**
     * 单例唯一，无需多例
     *
     * @param context APP 的 Context
     * @return  BRTCImpl 实例
     */
    public static BRTCImpl sharedInstance(Context context) {

        // A nonzero code from checkContext rejects the Context. The method then returns null
        // without creating anything, so callers must handle a null instance.
        int ret = ParamsChecker.checkContext(context);
        if (ret != 0) {
            Log.w(TAG, "sharedInstance: paramsCheck fail" + ret);
            return null;
        }

        // Double-checked creation. The unlocked test skips the lock once the instance exists, and
        // the second test under brtcLock ensures that only one thread constructs it.
        if (brtcInstance == null) {
            synchronized (brtcLock) {
                if (brtcInstance == null) {
                    brtcInstance = new BRTCImpl(context);
                    // Creating the native instance and initializing the core run later on the API
                    // task thread, so sharedInstance returns before they finish. Core init is
                    // attempted only if the native instance was created. Either failure shows only
                    // as a missing success log line.
                    HandlerManager.instance().runTaskOnApiTaskThread(() -> {
                        if (BRTCCoreService.createNativeInstance()) {
                            LogUtil.i(TAG, "Success to create native instance");
                            if (BRTCCoreService.initBRTCCore("3.6.0-rc1")) {
                                LogUtil.i(TAG, "Success to initialize BRTCCore");
                            }
                        }
                        LogUtil.i(TAG, "init a new BRTC instance ");
                    });
                }
            }
        }
        // Once an instance exists, it is returned whatever Context is passed. Only the first
        // Context is kept, until destroySharedInstance clears the instance.
        return brtcInstance;
    }

    /**
     * SDK 反初始化
     */
    private void destroy() {
        // Queued calls are discarded first so none of them can run against a room that is being
        // torn down. The adapter is left on the API thread, after the tasks already posted there.
        flushAPICallList(false);
        // runTaskUntilFinished blocks until the adapter has left its room and been cleared. The
        // native teardown below therefore never overlaps with that adapter's leaveRoom.
        HandlerManager.instance().runTaskUntilFinished(() -> {
            if (brtcAdapter != null) {
                brtcAdapter.leaveRoom();
                brtcAdapter = null;
            }
        });
        // 销毁数据通道
        BRTCCoreService.destroyDataChannel();
        // SDK 反初始化
        BRTCCoreService.unInitBRTCCore();
        // 销毁 native 实例
        BRTCCoreService.destroyNativeInstance();
        // The core callback listener is cleared last, after the data channel, core and native
        // instance have been torn down.
        BRTCCoreService.setBRTCCoreCallbackListener(null);
    }

    /**
     * SDK 销毁
     */
    public static void destroySharedInstance() {
        // Double-checked like sharedInstance, so concurrent destroy calls tear down the instance
        // once.
        LogUtil.i(TAG, "Destroy BRTC instance");
        if (brtcInstance != null) {
            synchronized (brtcLock) {
                // Error reporting stops before teardown starts. The static field is then cleared,
                // so the next sharedInstance builds a fresh object and reloads the native side.
                if (brtcInstance != null) {
                    //停止盒子上报
                    BRTCErrorReport.getInstance().stop();
                    //销毁
                    brtcInstance.destroy();
                    brtcInstance = null;
                }
            }
        }
    }

    /**
     * This returns null after the app's Context has been collected. Callers such as
     * createBRTCAdapter pass the value on unchecked.
     */
    public Context getContext() {
        return context.get();
    }

    /**
     * The impl implements the beauty, device and audio-effect manager interfaces itself. These
     * three getters return this object, so the managers share its adapter, lock and call queue.
     */
    @Override
    public BRTCBeautyManager getBeautyManager() {
        return this;
    }

    @Override
    public BRTCDeviceManager getDeviceManager() {
        return this;
    }

    @Override
    public BRTCAudioEffectManager getAudioEffectManager() {
        return this;
    }

    @Override
    public void setListener(BRTCListener listener) {
        // The listener is stored immediately rather than queued, so the VT success task can hand
        // it to an adapter created later. The queued task also applies it to a current adapter.
        // Because only a weak reference is kept, the app must hold the listener strongly.
        externalListener = new WeakReference<>(listener);
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    LogUtil.i(TAG, "setListener: " + (listener == null ? "null" : listener.hashCode()));
                    brtcAdapter.setListener(listener);
                }
            });
        }
    }

    @Override
    public void enterRoom(BRTCDef.BRTCParams brtcParams) {
        // Invalid params are only logged; the app gets no callback and no request is sent.
        int ret = ParamsChecker.checkEnterRoomParam(brtcParams);
        if (ret != 0) {
            LogUtil.e(TAG, "BRTCParams invalid, cannot join room: " + ret);
        } else {
            synchronized (brtcLock) {
                // Leaving the old room and requesting new room info run in one task on the API
                // task thread. Unlike exitRoom, the queue is not discarded here, so calls made
                // while switching rooms are replayed after the new join.
                HandlerManager.instance().runTaskOnApiTaskThread(() -> {
                    LogUtil.i(TAG, "joinRoom with " + brtcParams);
                    LogUtil.i(TAG, "SDK version: " + getSDKVersion());
                    if (brtcAdapter != null) {
                        //如果已经在房间内， 则先退出当前房间
                        brtcAdapter.leaveRoom();
                        brtcAdapter = null;
                    }
                    //请求房间信息
                    requestRoomInfo(brtcParams);
                });
            }
        }
    }

    @Override
    public void exitRoom() {
        // Queued calls are discarded under the lock before the leave is posted, so none of them
        // can be replayed into a later room.
        synchronized (brtcLock) {
            // exit room will cancel cached api call
            flushAPICallList(false);
            // The leave is posted asynchronously, so exitRoom returns before the room has been
            // left.
            HandlerManager.instance().runTaskOnApiTaskThread(() -> {
                LogUtil.i(TAG, "exitRoom");
                if (brtcAdapter != null) {
                    brtcAdapter.leaveRoom();
                    brtcAdapter = null;
                }
            });
        }
    }

    @Override
    public void switchRole(BRTCDef.BRTCRoleType role) {
        synchronized (brtcLock) {
            // This is the pattern most setters below follow. The call is logged and forwarded on
            // the API task thread. While no adapter exists it waits in the queue and is replayed
            // after the next join. The null check inside the task covers an adapter cleared
            // between posting and running.
            addAPICall(() -> {
                LogUtil.i(TAG, "switchRole: " + role);
                if (brtcAdapter != null) {
                    brtcAdapter.switchRole(role);
                }
            });
        }
    }

    @Override
    public void startLocalAudio(BRTCDef.BRTCAudioQuality quality) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "startLocalAudio: " + quality);
                if (brtcAdapter != null) {
                    brtcAdapter.startLocalAudio(quality);
                }
            });
        }
    }

    @Override
    public void stopLocalAudio() {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "stopLocalAudio");
                if (brtcAdapter != null) {
                    brtcAdapter.stopLocalAudio();
                }
            });
        }
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "muteLocalAudio: " + mute);
                if (brtcAdapter != null) {
                    brtcAdapter.muteLocalAudio(mute);
                }
            });
        }
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "muteRemoteAudio, uid: " + userId + ", mute: " + mute);
                // The userId is validated inside the task, so an invalid ID is rejected only when
                // the task runs, possibly during a replay. The caller is never told.
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "muteRemoteAudio check userId[" + userId + "] failed.");
                    return;
                }
                if (brtcAdapter != null) {
                    brtcAdapter.muteRemoteAudio(userId, mute);
                }
            });
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "muteAllRemoteAudio, mute: " + mute);
                if (brtcAdapter != null) {
                    brtcAdapter.muteAllRemoteAudio(mute);
                }
            });
        }
    }

    @Override
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        synchronized (brtcLock) {
            // The flags are written under brtcLock before the call is queued. The next adapter
            // built by the VT callback picks them up even if this queued call is later discarded.
            this.autoRecvAudio = autoRecvAudio;
            this.autoRecvVideo = autoRecvVideo;
            addAPICall(() -> {
                LogUtil.i(TAG, "setDefaultStreamRecvMode, autoRecvAudio: " + autoRecvAudio
                        + ", autoRecvVideo: " + autoRecvVideo);
                if (brtcAdapter != null) {
                    brtcAdapter.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
                }
            });
        }
    }

    @Override
    public void setRemoteAudioVolume(String userId, int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setRemoteAudioVolume, userId: " + userId + ", volume: " + volume);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "setRemoteAudioVolume check userId[" + userId + "] failed.");
                    return;
                }
                if (brtcAdapter != null) {
                    brtcAdapter.setRemoteAudioVolume(userId, volume);
                }

            });
        }
    }

    @Override
    public void setVideoEncoderParam(BRTCDef.BRTCVideoEncParam param) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setVideoEncoderParam:" + param);
                // If there is no adapter or param is null when the task runs, the call ends
                // silently.
                if (brtcAdapter == null || param == null) {
                    return;
                }
                // Bandwidth becomes the bitrate, and width, height and fps are copied one to one
                // into a fresh BRTCSendVideoConfig.
                BRTCSendVideoConfig encConfig = new BRTCSendVideoConfig();
                encConfig.bitrate = param.bandWidth;
                encConfig.resolution.width = param.width;
                encConfig.resolution.height = param.height;
                encConfig.frameRate = param.fps;

                // Portrait and Landscape map to their orientation modes. Any other value,
                // including a null resolutionMode, maps to ORIENTATION_MODE_AUTO.
                if (param.resolutionMode == BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait) {
                    encConfig.orientationMode = BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT;
                } else if (param.resolutionMode == BRTCDef.BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape) {
                    encConfig.orientationMode = BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_LANDSACPE;
                } else {
                    encConfig.orientationMode = BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_AUTO;
                }

                brtcAdapter.setVideoEncoderParam(encConfig);
            });
        }
    }

    /**
     * @param isFrontCamera 是否使用前置摄像头
     * @param videoView     本地渲染View
     */
    @Override
    public void startLocalPreview(boolean isFrontCamera, BRTCVideoView videoView) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "startLocalPreview, frontCamera:" + isFrontCamera + ", videoView:" + videoView);
                if (brtcAdapter != null) {
                    brtcAdapter.startLocalPreview(isFrontCamera, videoView);
                }
            });
        }
    }

    @Override
    public void startLocalPreview(String preferredCameraId, BRTCVideoView videoView) {
        synchronized (brtcLock) {
            // This overload posts directly instead of using addAPICall. With no adapter the call
            // is dropped at run time rather than replayed after the next join.
            HandlerManager.instance().runTaskOnApiTaskThread(() -> {
                LogUtil.i(TAG, "startLocalPreview with preferred camera: "
                        + preferredCameraId + ", videoView:" + videoView);
                if (brtcAdapter != null) {
                    brtcAdapter.startLocalPreview(preferredCameraId, videoView);
                }
            });
        }
    }

    /**
     * 该接口用于非BRTCVideoView的自定义View
     *
     * @param view 本地渲染view 封装成SurfaceView即可
     */
    @Override
    public void startLocalPreview(SurfaceView view) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "startLocalPreview, surfaceView:" + view);
                if (brtcAdapter != null) {
                    brtcAdapter.startLocalPreview(view);
                }
            });
        }
    }

    @Override
    public void stopLocalPreview() {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "stopLocalPreview");
                if (brtcAdapter != null) {
                    brtcAdapter.stopLocalPreview();
                }
            });
        }
    }

    @Override
    public void addLocalPreview(BRTCVideoView videoView) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                // checkVideoViewType rejects a null view or a view of the wrong type before
                // anything is logged. The later videoView != null test repeats that guard.
                if (!BRTCUtility.checkVideoViewType(videoView)) {
                    //类型检测
                    LogUtil.e(TAG, "addLocalPreview with invalid videoView: null or wrong type");
                    return;
                }
                LogUtil.i(TAG, "addLocalPreview, videoView: " + videoView);
                if (brtcAdapter != null && videoView != null) {
                    brtcAdapter.addLocalPreview(videoView);
                }
            });
        }
    }

    @Override
    public void removeLocalPreview(BRTCVideoView videoView) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (!BRTCUtility.checkVideoViewType(videoView)) {
                    //类型检测
                    LogUtil.e(TAG, "removeLocalPreview with invalid videoView: null or wrong type");
                    return;
                }
                LogUtil.i(TAG, "removeLocalPreview, view: " + videoView);
                if (brtcAdapter != null && videoView != null) {
                    brtcAdapter.removeLocalPreview(videoView);
                }
            });
        }
    }

    @Override
    public void startRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView videoView) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (!BRTCUtility.checkVideoViewType(videoView)) {
                    //类型检测
                    LogUtil.e(TAG, "startRemoteView with invalid videoView: null or wrong type");
                    return;
                }
                LogUtil.i(TAG, "startRemoteView, userId: " + userId + ", streamType: "
                        + streamType + ", view: " + videoView);
                if (brtcAdapter != null && videoView != null) {
                    int ret = ParamsChecker.checkUserId(userId);
                    if (ret != 0) {
                        LogUtil.w(TAG, "startRemoteView check userId[" + userId + "] failed.");
                        return;
                    }
                    // The stream type is passed as its ordinal, so the int the adapter receives
                    // depends on the declaration order of BRTCVideoStreamType. The same holds for
                    // every ordinal passed below.
                    brtcAdapter.startRemoteView(userId, streamType.ordinal(), videoView);
                }
            });
        }
    }

    @Override
    public void startRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, SurfaceView view) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "startRemoteView with SurfaceView, userId: "
                        + userId + ", streamType: " + streamType + ", view: " + view);
                // The SurfaceView overload checks the adapter first and logs that case. It has no
                // view type check, so the view goes to the adapter as given.
                if (brtcAdapter == null) {
                    LogUtil.w(TAG, "startRemoteView with SurfaceView but brtcAdapter is null");
                    return;
                }

                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "startRemoteView check userId[" + userId + "] failed.");
                    return;
                }

                brtcAdapter.startRemoteView(userId, streamType.ordinal(), view);

            });
        }
    }

    @Override
    public void updateRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView view) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "updateRemoteView, userId: "
                        + userId + ", streamType: " + streamType + ", view: " + view);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "updateRemoteView check userId[" + userId + "] failed.");
                    return;
                }

                if (brtcAdapter != null) {
                    // No view type check is made here; the view is passed to the adapter as given.
                    brtcAdapter.updateRemoteView(userId, streamType.ordinal(), view);
                }

            });
        }
    }

    @Override
    public void stopRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "stopRemoteView, userId: " + userId + ", type: " + streamType);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    Log.w(TAG, "stopRemoteView: userId[" + userId + "] invalid " + ret);
                    return;
                }

                if (brtcAdapter != null) {
                    brtcAdapter.stopRemoteView(userId, streamType.ordinal());
                }
            });
        }
    }

    @Override
    public void addRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView videoView) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (!BRTCUtility.checkVideoViewType(videoView)) {
                    //类型检测
                    LogUtil.e(TAG, "addRemoteView with invalid videoView: null or wrong type");
                    return;
                }
                LogUtil.i(TAG, "addRemoteView, userId: " + userId
                        + ", streamType: " + streamType + ", view: " + videoView);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "addRemoteView check userId[" + userId + "] failed.");
                    return;
                }

                if (brtcAdapter != null) {
                    brtcAdapter.addRemoteView(userId, streamType.ordinal(), videoView);
                }
            });
        }
    }

    @Override
    public void removeRemoteView(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCVideoView videoView) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (!BRTCUtility.checkVideoViewType(videoView)) {
                    //类型检测
                    LogUtil.e(TAG, "removeRemoteView with invalid videoView: null or wrong type");
                    return;
                }
                LogUtil.i(TAG, "removeRemoteView, userId: " + userId
                        + ", streamType: " + streamType + ", view:" + videoView);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "removeRemoteView check userId[" + userId + "] failed.");
                    return;
                }
                if (brtcAdapter != null) {
                    brtcAdapter.removeRemoteView(userId, streamType.ordinal(), videoView);
                }
            });
        }
    }

    @Override
    public void setLocalRenderParams(BRTCDef.BRTCRenderParams params) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setLocalRenderParams: " + params);
                // With no adapter the task returns before the params are validated, so invalid
                // params queued before a join are only rejected when replayed.
                if (brtcAdapter == null) {
                    return;
                }

                int ret = ParamsChecker.checkRenderParams(params);
                if (ret != 0) {
                    Log.w(TAG, "setLocalRenderParams: render params invalid " + ret);
                    return;
                }

                //renderMode 检测，当 mode 为 null 时， 使用默认值 Fill
                BRTCDef.BRTCVideoFillMode renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
                if (params.fillMode == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill) {
                    renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
                } else if (params.fillMode == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit) {
                    renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;
                }
                brtcAdapter.setLocalRenderMode(renderMode);

                // Rotation goes to the adapter as the ordinal of BRTCVideoRotation.
                brtcAdapter.setLocalViewRotation(params.rotation.ordinal());

                InternalConstant.BRTC_VIDEO_MIRROR_MODE mirrorMode;
                // Enable maps to HORIZONTAL and Auto maps to FRONT_HORIZONTAL_REAR_NONE. Any other
                // mirror type maps to NONE.
                switch (params.mirrorType) {
                    case BRTCVideoMirrorTypeEnable:
                        mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL;
                        break;
                    case BRTCVideoMirrorTypeAuto:
                        mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.FRONT_HORIZONTAL_REAR_NONE;
                        break;
                    default:
                        mirrorMode = InternalConstant.BRTC_VIDEO_MIRROR_MODE.NONE;
                        break;
                }
                brtcAdapter.setLocalViewMirror(mirrorMode);
            });
        }
    }

    @Override
    public void setRemoteRenderParams(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCRenderParams params) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setRemoteRenderParams, userId: " + userId + ", type: "
                        + streamType + ", params: " + params);
                if (brtcAdapter == null) {
                    return;
                }

                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    Log.w(TAG, "setRemoteRenderParams: userId[" + userId + "] invalid " + ret);
                    return;
                }

                ret = ParamsChecker.checkRenderParams(params);
                if (ret != 0) {
                    Log.w(TAG, "setRemoteRenderParams: render Params invalid " + ret);
                    return;
                }

                // A null stream type ends the task silently after both validations have passed.
                if (streamType == null) {
                    return;
                }

                //renderMode 检测，当 mode 为 null 时， 使用默认值 Fill
                BRTCDef.BRTCVideoFillMode renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
                // Fill mode follows the same rule as local rendering. The mirror type, however, is
                // passed to the adapter unchanged together with the stream type, without the local
                // mapping to an internal mirror mode.
                if (params.fillMode == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill) {
                    renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fill;
                } else if (params.fillMode == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit) {
                    renderMode = BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit;
                }
                // 设置远端渲染模式
                brtcAdapter.setRemoteRenderMode(userId, renderMode);
                // 设置远端图像顺时针旋转角度
                brtcAdapter.setRemoteViewRotation(userId, params.rotation.ordinal());
                // 设置远端图像镜像
                brtcAdapter.setRemoteViewMirror(userId, streamType, params.mirrorType);
            });
        }
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "muteLocalVideo, mute: " + mute);
                if (brtcAdapter == null) {
                    return;
                }
                brtcAdapter.muteLocalVideo(mute);
            });
        }
    }

    @Override
    public void muteRemoteVideoStream(String userId, boolean mute) {
        // The two-argument form always targets the big stream.
        muteRemoteVideoStream(userId, BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig, mute);
    }

    @Override
    public void muteRemoteVideoStream(String userId, BRTCDef.BRTCVideoStreamType streamType, boolean mute) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "muteRemoteVideoStream, uid: " + userId + ", type: "
                        + streamType + ", mute: " + mute);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "muteRemoteVideoStream check userId[" + userId + "] failed.");
                    return;
                }
                if (brtcAdapter != null) {
                    brtcAdapter.muteRemoteVideoStream(userId, streamType.ordinal(), mute);
                }
            });
        }
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean mute) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "muteAllRemoteVideoStreams, mute: " + mute);
                if (brtcAdapter == null) {
                    return;
                }
                brtcAdapter.muteAllRemoteVideoStreams(mute);
            });
        }
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, BRTCDef.BRTCVideoEncParam param) {
        synchronized (brtcLock) {
            // The return value reports only whether the call could be posted or queued: 0 if the
            // API task thread is alive, -1 if not. It never reflects the adapter's own outcome.
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                LogUtil.i(TAG, "enableEncSmallVideoStream, enable: " + enable + ", param: " + param);
                if (brtcAdapter == null || param == null) {
                    return;
                }
                // The small-stream config copies bitrate, resolution and frame rate but leaves its
                // orientation mode unset, unlike setVideoEncoderParam.
                BRTCSendVideoConfig encConfig = new BRTCSendVideoConfig();
                encConfig.bitrate = param.bandWidth;
                encConfig.resolution.width = param.width;
                encConfig.resolution.height = param.height;
                encConfig.frameRate = param.fps;
                brtcAdapter.enableEncSmallVideoStream(enable, encConfig);
            });

            return 0;
        }
    }

    @Override
    public int setRemoteVideoStreamType(String userId, BRTCDef.BRTCVideoStreamType streamType) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }

            addAPICall(() -> {
                LogUtil.i(TAG, "setRemoteVideoStreamType, userId: " + userId + ", type: " + streamType);
                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "setRemoteVideoStreamType check userId[" + userId + "] failed.");
                    return;
                }

                if (brtcAdapter != null) {
                    //调用厂商能力
                    brtcAdapter.setRemoteVideoStreamType(userId, streamType.ordinal());
                }
            });
            // 0 only means the call was accepted for the API task thread. The userId is checked
            // later, inside the task.
            return 0;
        }
    }

    @Override
    public void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam networkQosParam) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setNetworkQosParam: " + networkQosParam);
                if (brtcAdapter == null) {
                    return;
                }

                // Params that fail checkNetworkQosParam are dropped without a log line. The second
                // log line only appears for params that passed.
                int ret = ParamsChecker.checkNetworkQosParam(networkQosParam);
                if (ret != 0) {
                    return;
                }
                LogUtil.i(TAG, "setNetworkQosParam, param=" + networkQosParam);
                brtcAdapter.setNetworkQosParam(networkQosParam);
            });
        }
    }

    @Override
    public void snapShotVideo(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCListener.BRTCSnapShotListener listener) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "snapShotVideo, uid: " + userId + ", type: " + streamType);

                int ret = ParamsChecker.checkUserId(userId);
                if (ret != 0) {
                    LogUtil.w(TAG, "snapShotVideo check userId[" + userId + "] failed.");
                    return;
                }

                // Here the userId is checked before the adapter, the reverse of most other
                // methods; either failure ends the task silently.
                if (brtcAdapter == null) {
                    return;
                }

                brtcAdapter.snapShotVideo(userId, streamType, listener);
            });
        }
    }

    @Override
    public BRTCDef.BRTCAudioRoute getCurrentAudioRoute() {
        // Speakerphone is the fallback both when the API task thread is dead and when no adapter
        // exists. This getter does not take brtcLock.
        BRTCDef.BRTCAudioRoute defaultRoute = BRTCDef.BRTCAudioRoute.BRTCAudioModeSpeakerphone;
        if (isApiThreadDead()) {
            return defaultRoute;
        } else {
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return defaultRoute;
                } else {
                    return brtcAdapter.getCurrentAudioRoute();
                }
            });
        }
    }

    @Override
    public void enableAudioVolumeEvaluation(int periodInMs) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "enableAudioVolumeEvaluation: " + periodInMs);
                if (brtcAdapter != null) {
                    brtcAdapter.enableAudioVolumeEvaluation(periodInMs);
                }
            });
        }
    }

    @Override
    public int getAudioCaptureVolume() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }

            // -1 is returned both when the thread is dead and when no adapter exists. Otherwise
            // the value read from the adapter on the API task thread is returned.
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    return -1;
                } else {
                    return brtcAdapter.getAudioCaptureVolume();
                }
            });
        }
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setAudioCaptureVolume: " + volume);
                if (brtcAdapter != null) {
                    brtcAdapter.setAudioCaptureVolume(volume);
                }
            });
        }
    }

    @Override
    public int getAudioPlayoutVolume() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }

            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    return -1;
                } else {
                    return brtcAdapter.getAudioPlayoutVolume();
                }
            });
        }
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setAudioPlayoutVolume: " + volume);
                if (brtcAdapter != null) {
                    brtcAdapter.setAudioPlayoutVolume(volume);
                }
            });
        }
    }

    @Override
    public String getSDKVersion() {
        // This is the same string that sharedInstance passes to initBRTCCore. Changing one without
        // the other makes the logged version differ from what the core was initialized with.
        return "3.6.0-rc1";
    }

    @Override
    public void setConsoleEnabled(boolean enabled) {
        // Console output, log directory and file name go straight to LogUtil without queueing, so
        // they take effect even when no room has been joined.
        Log.i(TAG, "setConsoleEnabled: " + enabled);
        LogUtil.setOutputTologcat(enabled);
    }

    @Override
    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
        Log.i(TAG, "setLogLevel: " + level);
        // The level reaches LogUtil immediately through LogConverter. The adapter receives it only
        // through the queue, so before a join it waits for the next adapter.
        LogUtil.setLevel(LogConverter.convertToLogUtilLogLevel(level));
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setLogLevel(level);
                }
            });
        }
    }

    @Override
    public void setLogDirPath(String path) {
        LogUtil.setLogDirPath(path);
    }

    @Override
    public void setLogFile(String filename) {
        LogUtil.setLogFileName(filename);
    }

    @Override
    public void setLogListener(BRTCLogListener listener) {
        synchronized (brtcLock) {
            // Installing the observer is queued like an adapter call. Before a join it therefore
            // waits for the next adapter, and exitRoom can discard it. The level is forwarded as
            // its ordinal, with the fixed source string "BRTCSDK".
            addAPICall(() -> LogUtil.setLogObserver(new LogObserver() {
                @Override
                public void onLog(String message, LogUtil.LogUtilLevel level) {
                    listener.onLog(message, level.ordinal(), "BRTCSDK");
                }
            }));
        }
    }

    @Override
    public void setVideoEncoderMirror(boolean mirror) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setVideoEncoderMirror, mirror: " + mirror);
                if (brtcAdapter != null) {
                    brtcAdapter.setVideoEncoderMirror(mirror);
                }
            });
        }
    }

    @Override
    public void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setVideoEncoderRotation, rotation: " + rotation);
                if (brtcAdapter != null) {
                    brtcAdapter.setVideoEncoderRotation(rotation);
                }
            });
        }
    }

    @Override
    public void setVideoMuteImage(Bitmap image, int fps) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                // Only whether an image is present is logged, not the bitmap itself.
                LogUtil.i(TAG, "setVideoMuteImage, image: " + (image != null) + ", fps: " + fps);
                if (brtcAdapter != null) {
                    brtcAdapter.setVideoMuteImage(image, fps);
                }
            });
        }
    }

    @Override
    public void startScreenCapture(int streamType, BRTCVideoView bigVideoView, BRTCDef.BRTCVideoEncParam encParams, BRTCDef.BRTCScreenShareParams params) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "startScreenCapture, type: " + streamType
                        + ", view: " + bigVideoView + ", encParam=" + encParams
                        + ", shareParams=" + params);

                if (brtcAdapter == null) {
                    return;
                }

                // Null encoder params, or params whose isValid fails, drop the whole screen
                // capture request silently.
                if (encParams == null || !encParams.isValid()) {
                    return;
                }
                BRTCSendVideoConfig encConfig = new BRTCSendVideoConfig();
                encConfig.bitrate = encParams.bandWidth;
                encConfig.resolution.width = encParams.width;
                encConfig.resolution.height = encParams.height;
                encConfig.frameRate = encParams.fps;

                BRTCScreenShareConfig config = new BRTCScreenShareConfig();
                // Without share params no floating view is configured; otherwise the caller's
                // floating view is passed through.
                if (params == null) {
                    config.floatingView = null;
                } else {
                    config.floatingView = params.floatingView;
                }

                brtcAdapter.startScreenCapture(streamType, bigVideoView, encConfig, config);
            });
        }
    }

    @Override
    public void stopScreenCapture() {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "stopScreenCapture");
                if (brtcAdapter != null) {
                    brtcAdapter.stopScreenCapture();
                }
            });
        }
    }

    @Override
    public void pauseScreenCapture() {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "pauseScreenCapture");
                if (brtcAdapter != null) {
                    brtcAdapter.pauseScreenCapture();
                }
            });
        }
    }

    @Override
    public void resumeScreenCapture() {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "resumeScreenCapture");
                if (brtcAdapter != null) {
                    brtcAdapter.resumeScreenCapture();
                }
            });
        }
    }

    @Override
    public void callExperimentalAPI(String jsonStr) {
        synchronized (brtcLock) {
            // This is posted directly, not queued, and does not need an adapter. The JSON is
            // parsed by the SDK's own extra-params parser first and then handed to the native
            // core, in that order.
            HandlerManager.instance().runTaskOnApiTaskThread(() -> {
                LogUtil.i(TAG, "callExperimentalAPI: " + jsonStr);
                // BRTCSDK 参数解析
                BRTCExtraParamsParser.getInstance().parseExtraParams(jsonStr);
                // 传给 BRTCCore 做底层处理
                BRTCCoreService.callExperimentalAPI(jsonStr);
            });
        }
    }

    @Override
    public boolean sendSEIMsg(final byte[] data, final int repeatCount) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            // This is synchronous: the caller waits for the adapter's result on the API task
            // thread. With no adapter it returns false. The payload is logged at verbose level.
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                LogUtil.v(TAG, "sendSEIMsg, data =" + Arrays.toString(data) + ", repeat=" + repeatCount);
                boolean result = false;
                if (brtcAdapter != null) {
                    result = brtcAdapter.sendSEIMsg(data, repeatCount);
                } else {
                    Log.w(TAG, "RTC engine not ready, cannot send sei message");
                }
                return result;
            });
        }
    }

    @Override
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                LogUtil.d(TAG, "sendCustomCmdMsg: " +
                        "cmdID: " + cmdID +
                        ", data:" + Arrays.toString(data) +
                        ", reliable:" + reliable +
                        ", ordered:" + ordered);

                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return false;
                }

                // Command IDs must lie in 1..10 and payloads may be at most 1000 bytes.
                // Out-of-range requests return false and use no quota.
                if (cmdID < 1 || cmdID > 10) {
                    return false;
                }

                if (data.length > 1000) {
                    return false;
                }

                // 每秒最多 30 条、累计 8000 字节
                long currentMs = System.currentTimeMillis();
                // A window opens at the first accepted message and lasts 1000 ms inclusive.
                // Example: 500 bytes at time T opens it (count 1, size 500); 1000 bytes at T+400
                // gives count 2, size 1500. A message that would make count exceed 30 or size
                // exceed 8000 returns false. The first message after T+1000 opens a new window.
                if (startMills != 0 && currentMs <= startMills + 1000) {
                    if (currentMs <= startMills + 1000) {
                        if (count >= 30) {
                            return false;
                        }
                        if (dataSize + data.length > 8000) {
                            return false;
                        }

                        count++;
                        dataSize += data.length;
                    }
                } else {
                    // A new window counts the current message as the first, so its size starts at
                    // data.length.
                    startMills = currentMs;
                    count = 1;
                    dataSize = data.length;
                }

                // The counters are updated before the adapter sends, so a message the adapter then
                // rejects still uses quota in the current window.
                return brtcAdapter.sendCustomCmdMsg(cmdID, data, reliable, ordered);
            });
        }
    }

    /**
     * These fields are read and written only inside the sendCustomCmdMsg task on the API task
     * thread. startMills of 0 means no window has been opened yet.
     */
    private long startMills;
    private int count;
    private long dataSize;

    @Override
    public void setWatermark(Bitmap image, int streamType, float xOffset, float yOffset, float width, float height) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setWatermark(image, streamType, xOffset, yOffset, width, height);
                }
            });
        }
    }

    @Override
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, BRTCListener.BRTCVideoFrameListener listener) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            // As with the other int-returning setters, 0 means only that the call was posted or
            // queued; the adapter's own result is never passed back.
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setLocalVideoProcessListener(pixelFormat, bufferType, listener);
                }
            });
            return 0;
        }
    }

    @Override
    public void setGSensorMode(BRTCDef.BRTCGSensorMode mode) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setGSensorMode(mode);
                }
            });
        }
    }

    @Override
    public void setVideoFallbackEnable(boolean enable) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setVideoFallbackEnable(enable);
                }
            });
        }
    }

    @Override
    public void setVideoSvcEnable(boolean enable, BRTCDef.BRTCVideoStreamType svcStreamType) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setVideoSvcEnable(enable, svcStreamType);
                }
            });
        }
    }

    @Override
    public void pullUsers(int reason) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.pullUsers(reason);
                }
            });
        }
    }

    @Override
    public void setAudioFrameListener(BRTCListener.BRTCAudioFrameListener listener) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setAudioFrameListener(listener);
                }
            });
        }
    }

    @Override
    public int switchCamera(boolean frontCamera) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.switchCamera(frontCamera);
                }
            });
            return 0;
        }
    }

    @Override
    public boolean isFrontCamera() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            // false is returned both when the thread is dead and when no adapter exists, so it
            // cannot be told apart from a rear camera.
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter != null) {
                    return brtcAdapter.isFrontCamera();
                } else {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return false;
                }
            });
        }
    }

    @Override
    public boolean isCameraZoomSupported() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return false;
                } else {
                    return brtcAdapter.isCameraZoomSupported();
                }
            });
        }
    }

    @Override
    public Float getCameraZoomMaxRatio() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                // -1.0f is the fallback both when the thread is dead and when no adapter exists.
                return -1.0f;
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return -1.0f;
                } else {
                    return brtcAdapter.getCameraZoomMaxRatio();
                }
            });
        }
    }

    @Override
    public int setCameraZoomRatio(float ratio) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setCameraZoomRatio(ratio);
                }
            });
            return 0;
        }
    }

    @Override
    public int enableCameraAutoFocus(boolean enabled) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.enableCameraAutoFocus(enabled);
                }
            });
            return 0;
        }
    }

    @Override
    public boolean isAutoFocusEnabled() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return false;
                } else {
                    return brtcAdapter.isAutoFocusEnabled();
                }
            });
        }
    }

    @Override
    public int setCameraFocusPosition(int x, int y) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setCameraFocusPosition(x, y);
                }
            });
            return 0;
        }
    }

    @Override
    public void setForceOrientation(int forceOrientation) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.setForceOrientation(forceOrientation);
                }
            });
        }
    }

    @Override
    public boolean isCameraTorchSupported() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return false;
                } else {
                    return brtcAdapter.isCameraTorchSupported();
                }
            });
        }
    }

    @Override
    public boolean enableCameraTorch(boolean enabled) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            addAPICall(() -> {
                if (brtcAdapter != null) {
                    brtcAdapter.enableCameraTorch(enabled);
                }
            });
            // true means only that the call was posted or queued, not that the torch was switched.
            return true;
        }
    }

    @Override
    public int setSystemVolumeType(BRTCDef.BRTCSystemVolumeType volumeType) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                LogUtil.i(TAG, "setSystemVolumeType: " + volumeType);
                if (brtcAdapter != null) {
                    brtcAdapter.setSystemVolumeType(volumeType);
                }
            });
            return 0;
        }
    }

    @Override
    public int setAudioRoute(BRTCDef.BRTCAudioRoute audioRoute) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                LogUtil.i(TAG, "setAudioRoute: " + audioRoute);
                if (brtcAdapter == null) {
                    return;
                }
                brtcAdapter.setAudioRoute(audioRoute);
            });
            return 0;
        }
    }

    @Override
    public String[] getCameraNames() {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                // The fallback here is an empty array, while getCameraSupportFormat below falls
                // back to null; callers must handle both shapes.
                return new String[0];
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return new String[0];
                } else {
                    return brtcAdapter.getCameraNames();
                }
            });
        }
    }

    @Override
    public List<BRTCDef.BRTCCameraCaptureFormat> getCameraSupportFormat(String cameraId) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return null;
            }
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return null;
                } else {
                    return brtcAdapter.getCameraSupportFormat(cameraId);
                }
            });
        }
    }

    @Override
    public void switchMultipleCamera(String cameraId) {
        synchronized (brtcLock) {
            // This is posted directly rather than through addAPICall, so with no adapter the
            // switch is dropped instead of being replayed after the next join.
            HandlerManager.instance().runTaskOnApiTaskThread(() -> {
                LogUtil.i(TAG, "switchMultipleCamera: " + cameraId);
                if (brtcAdapter != null) {
                    brtcAdapter.switchMultipleCamera(cameraId);
                }
            });
        }
    }

    @Override
    public void setNationalEncryptOptions(BRTCSMOption options) {
        synchronized (brtcLock) {
            addAPICall(() -> LogUtil.i(TAG, "setNationalEncryptOptions: " + options));
        }
    }

    @Override
    public void enableVideoCapture(boolean enabled) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "enableVideoCapture: " + enabled);
                if (brtcAdapter != null) {
                    brtcAdapter.enableVideoCapture(enabled);
                }
            });
        }
    }

    @Override
    public void enableAutoRequestAudioFocus(boolean enabled) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return;
            }
            // The thread check here returns before queueing. Beyond that, the call follows the
            // usual queue path and logs a warning if no adapter exists when it runs.
            addAPICall(() -> {
                        if (brtcAdapter == null) {
                            Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                            return;
                        }
                        brtcAdapter.enableAutoRequestAudioFocus(enabled);
                    }
            );
        }
    }

    @Override
    public int setPreferredAudioInput(AudioDeviceInfo info) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1;
            }
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setPreferredAudioInput(info);
            });
            return 0;
        }
    }

    @Override
    public void setMusicObserver(int id, BRTCAudioEffectManager.BRTCMusicPlayObserver observer) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setMusicObserver: " + id);
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setMusicObserver(id, observer);
            });
        }
    }

    @Override
    public boolean startPlayMusic(BRTCAudioEffectManager.BRTCAudioMusicParam musicParam) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return false;
            }
            // true means only that the request was posted or queued. Playback progress and errors
            // come back through the observer registered with setMusicObserver.
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.startPlayMusic(musicParam);
            });
            return true;
        }
    }

    @Override
    public void stopPlayMusic(int id) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.stopPlayMusic(id);
            });
        }
    }

    @Override
    public void pausePlayMusic(int id) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.pausePlayMusic(id);
            });
        }
    }

    @Override
    public void resumePlayMusic(int id) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.resumePlayMusic(id);
            });
        }
    }

    @Override
    public void setAllMusicVolume(int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setAllMusicVolume(volume);
            });
        }
    }

    @Override
    public void setMusicPublishVolume(int id, int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setMusicPublishVolume(id, volume);
            });
        }
    }

    @Override
    public void setMusicPlayoutVolume(int id, int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setMusicPlayoutVolume(id, volume);
            });
        }
    }

    @Override
    public void setMusicPitch(int id, float pitch) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setMusicPitch(id, pitch);
            });
        }
    }

    @Override
    public void setMusicSpeedRate(int id, float speedRate) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setMusicSpeedRate(id, speedRate);
            });
        }
    }

    @Override
    public Long getMusicCurrentPosInMS(int id) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1L;
            }
            // -1L is the fallback both when the thread is dead and when no adapter exists;
            // otherwise the adapter's position for this id is returned.
            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return -1L;
                } else {
                    return brtcAdapter.getMusicCurrentPosInMS(id);
                }
            });

        }
    }

    @Override
    public Long getMusicDurationInMS(String path) {
        synchronized (brtcLock) {
            if (isApiThreadDead()) {
                return -1L;
            }

            return HandlerManager.instance().runTaskUntilFinished(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return -1L;
                } else {
                    return brtcAdapter.getMusicDurationInMS(path);
                }
            });
        }
    }

    @Override
    public void seekMusicToPosInMS(int id, int pts) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.seekMusicToPosInMS(id, pts);
            });
        }
    }

    @Override
    public void enableVoiceEarMonitor(boolean enable) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.enableVoiceEarMonitor(enable);
            });
        }
    }

    @Override
    public void setVoiceEarMonitorVolume(int volume) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                if (brtcAdapter == null) {
                    Log.w(TAG, RTC_NOT_READY_WARNING_MSG);
                    return;
                }
                brtcAdapter.setVoiceEarMonitorVolume(volume);
            });
        }
    }

    @Override
    public void setBeautyLevel(float level) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                // Beauty and whiteness levels are forwarded unchanged. Like the other setters,
                // they are queued until the next join when no adapter exists.
                LogUtil.i(TAG, "setBeautyLevel: " + level);
                if (brtcAdapter != null) {
                    brtcAdapter.setBeautyLevel(level);
                }
            });
        }
    }

    @Override
    public void setWhitenessLevel(float level) {
        synchronized (brtcLock) {
            addAPICall(() -> {
                LogUtil.i(TAG, "setWhitenessLevel: " + level);
                if (brtcAdapter != null) {
                    brtcAdapter.setWhitenessLevel(level);
                }
            });
        }
    }
}
