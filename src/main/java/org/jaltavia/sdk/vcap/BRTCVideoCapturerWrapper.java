/*
 * Base for video capturers: on construction it creates a native-backed VideoSource with a
 * DefaultVideoProcessor attached, plus a SurfaceTextureHelper on its own capture thread.
 * Subclasses supply the id, start and stop, and report to the source through the proxy observer,
 * which also tracks the started flag. destroy() disposes the source and clears the shared
 * reference, after which proxied callbacks are dropped.
 */
package org.jaltavia.sdk.vcap;

import android.content.Context;

import com.baijiayun.CapturerObserver;
import com.baijiayun.SurfaceTextureHelper;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSource;
import com.baijiayun.utils.LogUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.video.DefaultVideoProcessor;

public abstract class BRTCVideoCapturerWrapper {
    private static final String TAG = "VideoCapturerWrapper";

    /**
     * Placeholder id that subclasses replace in createUniqueId().
     */
    protected String capturerUniqueId = "CapturerUniqueId";
    protected Context context;
    // capturer 向 videoSource 传递数据的代理类
    protected final CapturerObserver proxyCaptureObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            // The flag is updated even after destroy(), so isCaptureStarted() keeps reporting the
            // capturer's own state.
            isCaptureStarted = success;
            // The source is cleared by destroy(), so callbacks arriving afterwards only update the
            // flag and are dropped. Each callback reads it once, since destroy() may run on another
            // thread.
            VideoSource source = videoSource.get();
            if(source != null) {
                source.getCapturerObserver().onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            isCaptureStarted = false;
            VideoSource source = videoSource.get();
            if(source != null) {
                source.getCapturerObserver().onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoSource source = videoSource.get();
            if(source != null) {
                source.getCapturerObserver().onFrameCaptured(frame);
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame, boolean transforms) {
            VideoSource source = videoSource.get();
            if(source != null) {
                source.getCapturerObserver().onFrameCaptured(frame, transforms);
            }
        }
    };
    protected SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Written only by the proxy observer's start and stop callbacks.
     */
    protected boolean isCaptureStarted;

    /**
     * Held in an AtomicReference so that clearing it in destroy() is visible to callback threads
     * without locking.
     */
    protected AtomicReference<VideoSource> videoSource;
    protected DefaultVideoProcessor defaultVideoProcessor;

    public BRTCVideoCapturerWrapper(Context context, boolean isScreenCast) {
        this.context = context;
        // Runs from the base constructor, before any subclass constructor body, so overrides can
        // rely only on base-class state.
        createUniqueId();
        // 每个 capturer 都会创建一个 helper，这会占用更多线程资源
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
                BRTCCoreService.getEglBaseContext());
        // One native source per wrapper; isScreenCast is passed straight to the core service.
        long nativeVideoSource = BRTCCoreService.createVideoSource(isScreenCast);
        videoSource = new AtomicReference<>(new VideoSource(nativeVideoSource));
        defaultVideoProcessor = new DefaultVideoProcessor();
        // Frames delivered to the source go through this processor, which getVideoProcessor()
        // exposes to callers.
        videoSource.get().setVideoProcessor(defaultVideoProcessor);

        LogUtil.i(TAG, "New VideoCapturerWrapper created: " + capturerUniqueId);
    }

    public DefaultVideoProcessor getVideoProcessor() {
        return defaultVideoProcessor;
    }

    public String getCapturerUniqueId() {
        return capturerUniqueId;
    }

    protected void init() {
    }

    public abstract void createUniqueId();

    public abstract void startCapture(int width, int height, int fps);

    public abstract void stopCapture();

    public void destroy() {
        // After a first call the reference holds null, so a second destroy() does nothing.
        if(videoSource != null && videoSource.get() != null) {
            videoSource.get().dispose();
            videoSource.set(null);
        }
    }

    public long getNativeVideoSourcePointer() {
        // Valid only before destroy(); afterwards get() returns null and this call throws.
        return videoSource.get().getNativeVideoSourcePointer();
    }

    @Override
    public int hashCode() {
        // Identity-based, so two wrappers are equal only if they are the same object.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public boolean isCaptureStarted() {
        return isCaptureStarted;
    }
}
