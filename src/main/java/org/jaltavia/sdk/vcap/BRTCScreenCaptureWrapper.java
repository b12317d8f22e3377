/*
 * Runs screen sharing as a message flow on a private worker thread: startCapture saves the size
 * and frame rate and posts a start message, and the worker registers a receiver and launches a
 * helper activity. That activity's creation broadcast makes the wrapper ask the system for a
 * screen-capture grant. The result returns through the activity to screenCaptureActivityResult,
 * which posts either an init-projection or a quit message. On a grant the worker starts the
 * foreground service, builds or reuses the capturer, starts it and reports the start to the
 * listener. Stop, quit, a denial or the projection's own end set the shared state back to idle.
 */
package org.jaltavia.sdk.vcap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.utils.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.jaltavia.webrtc.sdk.util.Utils;

/**
 * Needs init to have run before startCapture, because the worker thread and its handler are only
 * created there.
 */
public class BRTCScreenCaptureWrapper extends BRTCVideoCapturerWrapper {

    private static final String TAG = "ScreenCaptureWrapper";

    // 录屏启动完成的广播
    public static final String ASSISTANT_ACTIVITY_CREATED_INTENT = "BRTCScreenCapture.OnAssistantActivityCreated";
    /**
     * Registered on the worker before the helper activity is launched, and unregistered during
     * grant handling, stop or quit; its own flag records registration so unregister is not called
     * twice from those paths.
     */
    private final BRTCScreenBroadcastReceiver screenBroadcastReceiver;
    /**
     * Created in init and ended in destroy; every process method of ScreenHandler runs on this one
     * thread, so they never overlap one another.
     */
    private HandlerThread screenShareThread;
    private ScreenHandler screenShareHandler;

    // 通过activity进行调用
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Static, set by the helper activity itself in onCreate and cleared after it delivers its
     * result; while it is set, startCapture refuses with ALREADY_START.
     */
    private static ScreenCaptureAssistantActivity screenCaptureActivity;
    // 录屏结果请求码
    public static final int MEDIA_PROJECTION_REQUEST_CODE = 1001;
    /**
     * Errors raised by startCapture arrive on the caller's thread, while start and stop callbacks
     * come from the worker or the projection callback, not the caller.
     */
    private ScreenCapturerEventListener screenCapturerEventListener = null;
    /**
     * Built only after a grant arrives; stop and the projection's end set it back to null, and
     * pauseCapture and resumeCapture act only while it exists.
     */
    private ScreenCapturerAndroid screenCapturerAndroid;
    /**
     * Held so hideFloatingWindow can remove the same view later; stopCapture hides it on every
     * call, even when idle.
     */
    private View floatingWindow;
    /**
     * True from the moment a grant is handled until stop, quit, a denial or the projection's end
     * clears it.
     */
    private boolean isEnabled;

    /**
     * Passed to onScreenCaptureError; the first three come from startCapture and the last two from
     * grant handling on the worker.
     */
    public enum ScreenShareErrorCode {
        NO_ERROR,
        INVALID_STATE,
        ALREADY_START,
        NOT_READY,
        INVALID_MEDIA_PROJECTION_REQUEST_CODE,
        MEDIA_PROJECTION_PERMISSION_DENIED
    }

    // sdk内录屏状态，防止重复状态调用
    private final AtomicInteger mState;
    /**
     * Only IDLE and INITIALIZING are ever stored in mState. INITIALIZING stays set through the
     * whole capture until stop, quit, a denial or a system stop returns it to IDLE. The MSG_ values are
     * handler message codes, not states.
     */
    public static final int SCREEN_STATE_IDLE = 0;
    public static final int SCREEN_STATE_INITIALIZING = 1;
    public static final int MSG_SCREEN_INIT_PROJECTION = 2;
    public static final int MSG_SCREEN_START = 3;
    public static final int MSG_SCREEN_STOP = 4;
    public static final int MSG_SCREEN_QUIT = 5;

    /**
     * Saved by startCapture and read only later on the worker, once a grant arrives, so they carry
     * the size and rate of the latest accepted start.
     */
    private int mWidth;
    private int mHeight;
    private int mFps;


    /**
     * Implemented by the app and installed with setScreenCapturerEventListener; a missing listener
     * makes every notification a no-op.
     */
    public interface ScreenCapturerEventListener {
        /**
         * 错误回调
         */
        abstract public void onScreenCaptureError(ScreenShareErrorCode errorCode, String description);

        /**
         * 录屏开始
         */
        public void onScreenCaptureStarted();

        /**
         * 录屏停止
         */
        public void onScreenCaptureStoped(ScreenStopReason reason);
    }

    /**
     * Each reason has exactly one source: the stop message sends STOP_BY_USER, the projection's
     * onStop sends STOP_BY_SYSTEM and the quit message sends STOP_NOT_EXPECTED.
     */
    public enum ScreenStopReason {
        STOP_BY_USER, // 主动调用api结束
        STOP_BY_SYSTEM, // 悬浮框关闭等原因
        STOP_NOT_EXPECTED // 用户未识别的原因
    }

    public static void setScreenCaptureActivity(ScreenCaptureAssistantActivity activity) {
        screenCaptureActivity = activity;
    }

    /**
     * Called by the broadcast receiver once the helper activity exists; it binds this wrapper to
     * the activity so the result is routed back here, then shows the system consent screen. If the
     * activity has already gone, nothing happens and state stays initializing.
     */
    private void startScreenCaptureActicity() {
        if (screenCaptureActivity != null) {
            screenCaptureActivity.setScreenCaptureWrapper(this);
            if (mediaProjectionManager == null) {
                // Fetched from the activity only if the start message has not already fetched it
                // from the context.
                mediaProjectionManager = (MediaProjectionManager) screenCaptureActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            screenCaptureActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), MEDIA_PROJECTION_REQUEST_CODE);
        }
    }

    /**
     * Runs on the thread that delivered onActivityResult, so it only posts work to the worker. If
     * state is already idle, because a stop came first, or there is no result intent, it forces
     * idle and posts quit. Otherwise it posts init-projection carrying the request code, result
     * code and intent. A denial that still carries an intent takes the second path, where the
     * result code check reports MEDIA_PROJECTION_PERMISSION_DENIED.
     */
    private void screenCaptureActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "screenCaptureActivityResult, requestCode: " + requestCode +
                ", resultCode: " + resultCode);
        if (mState == null || mState.get() == SCREEN_STATE_IDLE
                || data == null) {
            if (mState != null) {
                mState.set(SCREEN_STATE_IDLE);
            }
            Message msg = new Message();
            msg.what = MSG_SCREEN_QUIT;
            msg.arg1 = requestCode;
            msg.arg2 = resultCode;
            msg.obj = data;
            if (screenShareHandler != null) {
                // Drops an older quit still in the queue so only this one is handled.
                screenShareHandler.removeMessages(MSG_SCREEN_QUIT);
                screenShareHandler.sendMessage(msg);
            }
            return;
        }
        Message msg = new Message();
        msg.what = MSG_SCREEN_INIT_PROJECTION;
        msg.arg1 = requestCode;
        msg.arg2 = resultCode;
        msg.obj = data;
        if (screenShareHandler != null) {
            // Only the newest queued grant result is kept.
            screenShareHandler.removeMessages(MSG_SCREEN_INIT_PROJECTION);
            screenShareHandler.sendMessage(msg);
        }
    }

    /**
     * Exists only to host startActivityForResult, which needs an Activity; the worker launches it
     * and it finishes as soon as the result arrives.
     */
    public static class ScreenCaptureAssistantActivity extends Activity {

        private BRTCScreenCaptureWrapper screenCaptureWrapper;

        public void setScreenCaptureWrapper(BRTCScreenCaptureWrapper screenCaptureWrapper) {
            this.screenCaptureWrapper = screenCaptureWrapper;
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requested first in onCreate, since window features must be set before any content is
            // added.
            requestWindowFeature( Window.FEATURE_NO_TITLE );
            // The static link is set before the broadcast so that startCapture sees a request in
            // progress from this point on.
            BRTCScreenCaptureWrapper.setScreenCaptureActivity(this);
            Intent intent = new Intent(ASSISTANT_ACTIVITY_CREATED_INTENT);
            sendBroadcast(intent);
        }

        /**
         * Forwards the result, then finishes and clears both links, so a later startCapture is no
         * longer blocked by ALREADY_START.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (screenCaptureWrapper == null) {
                LogUtil.e(TAG, "ScreenCaptureWrapper is null for BRTCScreenCaptureActivity.onActivityResult");
            } else {
                screenCaptureWrapper.screenCaptureActivityResult(requestCode, resultCode, data);
            }
            finish();
            screenCaptureWrapper = null;
            BRTCScreenCaptureWrapper.setScreenCaptureActivity(null);
        }
    }

    private class BRTCScreenBroadcastReceiver extends BroadcastReceiver {

        private BRTCScreenCaptureWrapper captureWrapper;
        private boolean isRegistered;

        public boolean isRegistered() {
            return isRegistered;
        }

        public void setRegistered(boolean isReg) {
            this.isRegistered = isReg;
        }

        public BRTCScreenBroadcastReceiver(BRTCScreenCaptureWrapper captureWrapper) {
            this.captureWrapper = captureWrapper;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the activity-created action triggers the consent request; any other action
            // reaching this receiver is ignored.
            if (captureWrapper != null && intent.getAction().equalsIgnoreCase(ASSISTANT_ACTIVITY_CREATED_INTENT)) {
                captureWrapper.startScreenCaptureActicity();
            }
        }
    }

    /**
     * Package-private, so wrappers come from the factory, which also calls init. State starts
     * idle, and no thread exists until init runs.
     */
    BRTCScreenCaptureWrapper(Context context)
    {
        super(context, true);
        screenBroadcastReceiver = new BRTCScreenBroadcastReceiver(this);
        mState = new AtomicInteger(SCREEN_STATE_IDLE);
    }

    private void notifyError(ScreenShareErrorCode errorCode, String errorDescription) {
        if (screenCapturerEventListener != null) {
            screenCapturerEventListener.onScreenCaptureError(errorCode, errorDescription);
        }
    }

    /**
     * Bound to the worker looper, so each state change below runs in the order its message was
     * posted.
     */
    private class ScreenHandler extends Handler {
        public ScreenHandler(Looper looper) {
            super(looper);
        }

        /**
        *  需要保证在工作线程执行
        * */
        private void processScreenStartMessage() {
            // The context comes from the base wrapper; without it no receiver, service or activity
            // can be started.
            if (context == null) {
                LogUtil.e(TAG, "Context is null");
                return;
            }

            if (mediaProjectionManager == null) {
                mediaProjectionManager =
                        (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }

            // Registered before the activity is launched so its creation broadcast cannot arrive
            // before anything is listening for it.
            if (!screenBroadcastReceiver.isRegistered()) {
                // 注册录屏activity启动事件的广播接收器
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ASSISTANT_ACTIVITY_CREATED_INTENT);
                context.registerReceiver(screenBroadcastReceiver, intentFilter);
                screenBroadcastReceiver.setRegistered(true);
            }

            Intent intent = new Intent(context, ScreenCaptureAssistantActivity.class);
            // Required because the context here need not be an Activity, and starting an activity
            // from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        private void processScreenInitProjectionMessage(int requestCode, int resultCode, Intent data) {
            if (context == null) {
                LogUtil.e(TAG, "Context is null, cannot process screen init projection message");
                return;
            }

            // Set before the checks below; the denial path clears it again.
            isEnabled = true;

            // A capturer left from an earlier grant is reused and only restarted with the current
            // size. A new one is built only after stop or the projection's end has cleared it.
            if (screenCapturerAndroid == null) {
                try {
                    if (screenBroadcastReceiver.isRegistered()) {
                        context.unregisterReceiver(screenBroadcastReceiver);
                        screenBroadcastReceiver.setRegistered(false);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (requestCode == MEDIA_PROJECTION_REQUEST_CODE) {
                    // A returned intent alone does not mean consent; only RESULT_OK continues to
                    // the capturer.
                    if (resultCode != Activity.RESULT_OK) {
                        LogUtil.e(TAG, "Screen Cast Permission Denied, resultCode: " + resultCode);
                        mState.set(SCREEN_STATE_IDLE);
                        isEnabled = false;
                        notifyError(ScreenShareErrorCode.MEDIA_PROJECTION_PERMISSION_DENIED, "Screen Cast Permission Denied, resultCode: " +
                                resultCode);
                        return;
                    }
                } else {
                    LogUtil.e(TAG, "requestCode(" + requestCode + ") is not MEDIA_PROJECTION_REQUEST_CODE");
                    notifyError(ScreenShareErrorCode.INVALID_MEDIA_PROJECTION_REQUEST_CODE, "Unknown requestCode: " +
                            requestCode);
                    return;
                }

                // A media projection needs the foreground service running before it is made.
                ContextCompat.startForegroundService(context, new Intent(context, BRTCScreenMediaService.class));
                // The result intent is the grant itself; the capturer turns it into the media
                // projection, and the callback below runs when that projection ends.
                screenCapturerAndroid = new ScreenCapturerAndroid(data,
                        new MediaProjection.Callback() {
                            @Override
                            public void onStop() {
                                LogUtil.i(TAG, "MediaProjection.Callback.onStop");
                                // The capturer of the ended projection is released and dropped, so
                                // the next grant builds a new one.
                                if (screenCapturerAndroid != null) {
                                    // Order matters: the capturer is released and cleared first,
                                    // then state, flag and service, and the listener hears
                                    // STOP_BY_SYSTEM last.
                                    screenCapturerAndroid.stopCapture();
                                    screenCapturerAndroid = null;
                                }

                                if (mState != null) {
                                    mState.set(SCREEN_STATE_IDLE);
                                }
                                isEnabled = false;
                                context.stopService(new Intent(context, BRTCScreenMediaService.class));

                                if (screenCapturerEventListener != null) {
                                    screenCapturerEventListener.onScreenCaptureStoped(ScreenStopReason.STOP_BY_SYSTEM);
                                }
                            }
                        });
                // Frames go to the base wrapper's texture helper and observer, the same path the
                // camera wrapper feeds.
                screenCapturerAndroid.initialize(surfaceTextureHelper, context, proxyCaptureObserver);
            }

            if (screenCapturerAndroid != null) {
                // Uses the values saved at start time; for example startCapture(1280, 720, 15)
                // stored those numbers earlier and they are applied now, even on a reused
                // capturer.
                screenCapturerAndroid.startCapture(mWidth, mHeight, mFps);
            }

            if (screenCapturerEventListener != null) {
                screenCapturerEventListener.onScreenCaptureStarted();
            }
        }

        /**
         * Marks idle and tells the listener first, then releases resources. The service is stopped
         * only when a capturer exists, because it is started just before one is built.
         */
        private void processScreenStopMessage() {
            if (mState != null) {
                mState.set(SCREEN_STATE_IDLE);
            }
            isEnabled = false;

            if (screenCapturerEventListener != null) {
                screenCapturerEventListener.onScreenCaptureStoped(ScreenStopReason.STOP_BY_USER);
            }

            if (context != null && screenBroadcastReceiver.isRegistered()) {
                context.unregisterReceiver(screenBroadcastReceiver);
                screenBroadcastReceiver.setRegistered(false);
            }

            if (screenCapturerAndroid != null) {
                screenCapturerAndroid.stopCapture();
                context.stopService(new Intent(context, BRTCScreenMediaService.class));
            }

            // Cleared even when it was already null, so the next grant builds a fresh capturer.
            screenCapturerAndroid = null;
        }


        /**
         * Handles a result that cannot be used; unlike stop, it leaves any capturer and the
         * foreground service untouched.
         */
        private void processScreenQuitMessage() {
            if (mState != null) {
                mState.set(SCREEN_STATE_IDLE);
            }
            isEnabled = false;

            if (screenCapturerEventListener != null) {
                screenCapturerEventListener.onScreenCaptureStoped(ScreenStopReason.STOP_NOT_EXPECTED);
            }

            if (context != null && screenBroadcastReceiver.isRegistered()) {
                context.unregisterReceiver(screenBroadcastReceiver);
                screenBroadcastReceiver.setRegistered(false);
            }

        }
        @Override
        public void handleMessage(Message msg)
        {
            // Message codes not listed here are ignored.
            switch (msg.what)
            {
                case MSG_SCREEN_INIT_PROJECTION:
                    processScreenInitProjectionMessage(msg.arg1, msg.arg2, (Intent) msg.obj);
                    break;
                case MSG_SCREEN_START:
                    processScreenStartMessage();
                    break;
                case MSG_SCREEN_STOP:
                    processScreenStopMessage();
                    break;
                case MSG_SCREEN_QUIT:
                    processScreenQuitMessage();
                    break;
            }
        }
    }

    /**
    * 设置监听器
    **/
    public void setScreenCapturerEventListener(ScreenCapturerEventListener eventListener)
    {
        screenCapturerEventListener = eventListener;
    }

    /**
     *  销毁，需要手动调用，释放资源，停止录屏
    * */
    @Override
    public void destroy() {
        // The stop is posted first; quitSafely still delivers messages already due, so that stop
        // runs before the loop ends, and join waits up to two seconds for it.
        LogUtil.i(TAG, "destroy BRTCScreenCaptureWrapper");
        stopCapture();

        if (screenShareThread != null) {
            screenShareThread.quitSafely();
            try {
                screenShareThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                screenShareThread.interrupt();
            }
            screenShareThread = null;
        }

        // Cleared so later start or stop calls take their null-handler paths and do not post to a
        // dead looper.
        screenShareHandler = null;
        super.destroy();
    }


    @Override
    public void createUniqueId() {
        // The factory reads this id to key its map, so two wrappers differ only by their hash
        // codes.
        capturerUniqueId = "Screen" + hashCode();
    }

    @Override
    protected void init(){
        super.init();
        // Starts a dedicated thread whose looper backs the handler; all grant and stop work runs
        // on it.
        screenShareThread = new HandlerThread("screen_setup_thread", 5);
        screenShareThread.start();
        screenShareHandler = new ScreenHandler(screenShareThread.getLooper());
    }

    @Override
    public void startCapture(int width, int height, int fps) {
        // Checked in order: state, then a request already in progress, then the handler. A second
        // call made while the first is still pending fails with INVALID_STATE.
        if (mState.get() != SCREEN_STATE_IDLE) {
            notifyError(ScreenShareErrorCode.INVALID_STATE, "Current state is " + mState.get() +
                    ", cannot start screen share again");
            return;
        }

        if (screenCaptureActivity != null) {
            notifyError(ScreenShareErrorCode.ALREADY_START, "Screen capture is already started");
            return;
        }

        // State flips before the handler check, and from here it stays initializing until a stop,
        // quit, denial or system stop.
        mState.set(SCREEN_STATE_INITIALIZING);

        if (screenShareHandler == null) {
            notifyError(ScreenShareErrorCode.NOT_READY, "Screen capture handler is null");
            return;
        }

        // 保存宽高帧率，在granted之后使用
        mWidth = width;
        mHeight = height;
        mFps = fps;
        // Any earlier start still queued is dropped, so repeated calls lead to a single activity
        // launch.
        screenShareHandler.removeMessages(MSG_SCREEN_START);
        screenShareHandler.sendEmptyMessage(MSG_SCREEN_START);
    }

    @Override
    public void stopCapture() {
        // Runs before the idle check, so the window is hidden even when nothing is capturing.
        hideFloatingWindow();
        if (mState.get() == SCREEN_STATE_IDLE) {
            return;
        }
        // With no handler the state is reset right here, because no worker exists to run the stop
        // message.
        if (screenShareHandler != null) {
            screenShareHandler.removeMessages(MSG_SCREEN_STOP);
            screenShareHandler.sendEmptyMessage(MSG_SCREEN_STOP);
        } else {
            mState.set(SCREEN_STATE_IDLE);
        }
        isEnabled = false;
    }

    /**
     * 暂停屏幕采集，用于暂停推流等场景
    * */
    public boolean pauseCapture() {
        // Returns false until a permission grant has built the capturer, and again after stop or
        // the projection's end.
        if (screenCapturerAndroid == null) {
            return false;
        }
        // Toggles the stream on the existing capturer; resumeCapture passes true to undo it.
        screenCapturerAndroid.enableScreenStream(false);
        return true;
    }

    /**
     * 恢复屏幕采集
     * */
    public boolean resumeCapture() {
        if (screenCapturerAndroid == null) {
            return false;
        }
        screenCapturerAndroid.enableScreenStream(true);
        return true;
    }

    /**
    * 显示浮窗提示
    * */
    public void showFloatingWindow(View view) {
        if (view != null) {
            // On Android 6 and later without overlay permission, only a toast is shown and the
            // view is not kept; a null view is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(view.getContext())) {
                Toast.makeText(context.getApplicationContext(), "Can't show floating window for no drawing overlay permission", Toast.LENGTH_SHORT).show();
            } else {
                /**
                 * 悬浮窗需要判断权限
                 * */
                floatingWindow = view;
                WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                // Window type by version: 26 and up uses application overlay, 25 uses phone, and
                // 24 or lower keeps toast; for example API 25 passes the greater-than-N test and
                // gets TYPE_PHONE.
                int type = WindowManager.LayoutParams.TYPE_TOAST;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
                // Not focusable, so keys and touches outside the view still reach the app beneath
                // it.
                params.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
                params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.TRANSLUCENT;
                // Window changes must happen on the UI thread, so the add is posted there.
                Utils.runOnUiThread(() -> windowManager.addView(view, params));
            }
        }
    }

    /**
    * 隐藏悬浮窗
    * */
    public void hideFloatingWindow() {
        // The null check runs inside the UI task, so a hide posted before a show has added its
        // view finds nothing to remove.
        Utils.runOnUiThread(() -> {
            if (floatingWindow != null) {
                WindowManager windowManager = (WindowManager) floatingWindow.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(floatingWindow);
                floatingWindow = null;
            }
        });
    }

    public boolean isEnabled() {
        return isEnabled;
    }

}
