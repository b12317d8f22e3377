/*
 * Builds capture wrappers by type, runs init on each and keeps them keyed by their unique id, so
 * destroy can tear them all down together. Camera and screen types are built, while file and
 * custom types report through the error callback and give null.
 */
package org.jaltavia.sdk.vcap;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class BRTCVideoCapturerFactory {

    private static final String TAG = "VideoCapturerFactory";
    /**
     * Keyed by each wrapper's unique id; a second wrapper with the same id would replace the first
     * entry.
     */
    private ConcurrentHashMap<String, BRTCVideoCapturerWrapper> videoCapturers;
    private Context context;

    public enum VideoCaptureType {
        // 相机采集
        CAMERA,
        // 录屏
        SCREEN,
        // 文件/图片
        FILE,
        // 自定义采集
        CUSTOM
    }

    public interface ErrorCallback {
        public void onError(String description);
    }

    public BRTCVideoCapturerFactory(Context context) {
        videoCapturers = new ConcurrentHashMap<>();
        this.context = context;
    }

    /**
     * Calls init before reading the id and storing the wrapper, so every returned wrapper is ready
     * to use; unsupported types return null after the callback, if one is given.
     */
    public BRTCVideoCapturerWrapper createVideoCapturer(VideoCaptureType captureType, ErrorCallback callback) {
        BRTCVideoCapturerWrapper capturer = null;
        switch (captureType) {
            case CAMERA:
                capturer = new BRTCCameraCaptureWrapper(context);
                break;
            case SCREEN:
                capturer = new BRTCScreenCaptureWrapper(context);
                break;
            // TODO 增加对其他类型的支持
            default:
                if(callback != null) {
                    callback.onError("Sorry, capture type: " + captureType + " has not been implemented yet.");
                }
                break;
        }

        if (capturer != null) {
            capturer.init();
            videoCapturers.put(capturer.getCapturerUniqueId(), capturer);
            return capturer;
        }
        return null;
    }

    /**
     * Destroys every stored wrapper, then empties the map so a repeat call does nothing.
     */
    public void destroy() {
        for(BRTCVideoCapturerWrapper capturerWrapper: videoCapturers.values()) {
            capturerWrapper.destroy();
        }
        videoCapturers.clear();
    }
}
