/*
 * Wraps a camera capturer for a video pipeline. It picks a Camera1 or Camera2 enumerator, chooses
 * a device by preferred id or by facing, creates and initializes the capturer, and forwards its
 * events to an optional listener. init builds the first capturer, or a fake one when camera
 * permission is missing, and adds a GPU image processor to the processing chain. startCapture then
 * moves the requested size to the nearest format the chosen camera supports; those formats sit in
 * static lists, deduplicated and sorted by area. Error, disconnect and close events drop the
 * enumerator, so the next capturer creation builds a new one.
 */
package org.jaltavia.sdk.vcap;

import android.content.Context;

import com.baijiayun.Camera1Enumerator;
import com.baijiayun.Camera2Enumerator;
import com.baijiayun.CameraEnumerationAndroid;
import com.baijiayun.CameraEnumerator;
import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.Logging;
import com.baijiayun.Size;
import com.baijiayun.VloudFakeCameraCapturer;
import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaltavia.webrtc.sdk.BRTCCoreService;
import org.jaltavia.webrtc.sdk.BRTCUtils;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogLevel;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogModuleTag;
import org.jaltavia.webrtc.sdk.video.GPUImageProcessor;

public class BRTCCameraCaptureWrapper extends BRTCVideoCapturerWrapper {
    private static final String TAG = "CameraCaptureWrapper";

    /**
     * Empty means no preference; createCameraCapturer compares it to device names ignoring case.
     */
    private String preferredCameraId = "";
    /**
     * Static, so these lists are shared by every instance; createCameraCapturer refills them with
     * the formats of the camera it picks.
     */
    private static List<CameraEnumerationAndroid.CaptureFormat> cameraFormatList = new ArrayList<>();
    private static List<Size> cameraSize = new ArrayList<>();
    /**
     * Size and rate of the last startCapture; restartCapture reuses them, so before any start it
     * uses 640x360 at 30 fps.
     */
    private Size captureSize = new Size(640, 360);
    private int captureFps = 30;

    /**
     * Null until createCameraCapturer succeeds, and may hold a fake capturer when permission is
     * missing.
     */
    private CameraVideoCapturer cameraCapturer;
    /**
     * Lives across capturer creations until a camera error, disconnect or close event sets it to
     * null.
     */
    private CameraEnumerator cameraEnumerator;
    /**
     * Kept in step with the camera actually in use: createCameraCapturer and the switch handler
     * overwrite it from the chosen device.
     */
    private CameraFacing cameraFacing;
    /**
     * Empty means no device chosen; createCameraCapturer only selects a device while this is
     * empty, which is why setCameraFacing clears it first.
     */
    private String selectedCameraName = "";
    private GPUImageProcessor gpuImageProcessor;

    // 优先使用的摄像头采集方式
    private String cameraEnumType;
    // 设置是否开启零拷贝读图
    private boolean cameraToTexture;

    /**
     * May stay null; every forward below checks it before calling.
     */
    protected CameraCapturerEventListener cameraCapturerEventListener;

    /**
     * The id is 0 for FRONT and 1 for BACK; toString gives the type text used in log lines.
     */
    public enum CameraFacing {
        FRONT(0, "FRONT"),
        BACK(1, "BACK");

        private int id;
        private String type;

        CameraFacing(int id, String type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Receives the capturer's camera events and the results of switchCamera and
     * switchCameraWithId, all forwarded unchanged except the switch result, which carries only
     * whether the new camera faces front.
     */
    public interface CameraCapturerEventListener {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraClosed();

        void onCameraFreezed(String description);

        void onCameraOpening(String cameraName);

        void onCameraOpened(String cameraName);

        void onFirstFrameAvailable();

        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    public BRTCCameraCaptureWrapper(Context context) {
        super(context, false);
    }

    public void setCameraCapturerEventListener(CameraCapturerEventListener cameraCapturerEventListener) {
        this.cameraCapturerEventListener = cameraCapturerEventListener;
    }

    public void setPreferredCameraId(String preferredCameraId) {
        this.preferredCameraId = preferredCameraId;
    }

    @Override
    public void createUniqueId() {
        // The id is built from the identity hash code, so two wrappers get different ids unless
        // their hash codes collide.
        capturerUniqueId = "Camera" + this.hashCode();
    }

    @Override
    protected void init() {
        super.init();
        // The first capturer is made for the front camera; setCameraFacing makes it anew for
        // another facing.
        cameraFacing = CameraFacing.FRONT;
        // The capturer needs both the surface texture helper and the video source; without them
        // init stops here and no capturer or processor is set up.
        if (this.surfaceTextureHelper == null || this.videoSource.get() == null) {
            Logging.e(TAG, "init() called before surfaceTextureHelper or videoSource is ready.");
            return;
        }

        // Without camera permission a fake capturer stands in, so later calls still have a
        // non-null capturer; isCameraFake reports this state.
        if (!BRTCUtils.hasCameraPermission(context)) {
            cameraCapturer = new VloudFakeCameraCapturer();
        } else {
            // A real capturer from an earlier call is kept; a missing or fake one is replaced once
            // permission exists.
            if (cameraCapturer == null || cameraCapturer instanceof VloudFakeCameraCapturer) {
                createCameraCapturer();
            }
        }
        if (cameraCapturer != null) {
            // The capturer is initialized with the shared texture helper and the proxy observer
            // before any startCapture can reach it.
            cameraCapturer.initialize(this.surfaceTextureHelper, context, this.proxyCaptureObserver);
        }
        // The processor runs on the texture helper's thread, gets beauty settings as an observer
        // of the beauty manager, and joins the default processing chain.
        gpuImageProcessor = new GPUImageProcessor(this.surfaceTextureHelper.getHandler());
        BRTCCoreService.getBeautyManager().addObserver(gpuImageProcessor);
        defaultVideoProcessor.addProcessor(gpuImageProcessor);
    }

    @Override
    public void startCapture(int width, int height, int fps) {
        // For example, a request of 1000x600 becomes whichever listed camera size the library
        // finds closest; with no list yet the request is kept as is.
        captureSize = getClosestSizeByResolution(width, height);
        captureFps = fps;
        if (cameraCapturer != null) {
            BRTCUtils.reportAndLogout2(TAG, BRTCCoreLogLevel.INFO, BRTCCoreLogModuleTag.LM_VDM, "Update closest camera capture resolution, " +
                    "request(" + width + "x" + height + "), closest(" + captureSize.width + "x" + captureSize.height + ")");
            // The snapped size goes to the camera, but the requested rate is passed unchanged.
            cameraCapturer.startCapture(captureSize.width, captureSize.height, fps);
        }
    }

    @Override
    public void stopCapture() {
        // Disposes the capturer and keeps the reference; creating a new capturer needs
        // setCameraFacing or a fresh init.
        if (this.cameraCapturer != null) {
            this.cameraCapturer.dispose();
        }
    }

    @Override
    public void destroy() {
        LogUtil.i(TAG, "destroy CameraCaptureWrapper");
        // Runs before the references are dropped, so the capturer is disposed while still
        // reachable.
        stopCapture();
        cameraEnumerator = null;
        cameraCapturer = null;
        super.destroy();
    }

    /**
     * Asked for the other facing, the capturer is made anew, so the next start opens a camera of
     * that facing.
     */
    public void setCameraFacing(CameraFacing cameraFacing) {
        boolean otherFacing = this.cameraFacing != cameraFacing;
        this.cameraFacing = cameraFacing;
        // A fake capturer is left in place, so without permission only the stored facing changes;
        // asking for the same facing does nothing.
        if (otherFacing && cameraCapturer != null && !isCameraFake()) {
            cameraCapturer.dispose();
            cameraCapturer = null;
            selectedCameraName = "";
            // The new capturer is initialized only if creation gave one; on failure cameraCapturer
            // stays null.
            if (createCameraCapturer()) {
                cameraCapturer.initialize(this.surfaceTextureHelper, context, this.proxyCaptureObserver);
            }
        }
    }

    public CameraFacing getCameraFacing() {
        return this.cameraFacing;
    }

    /**
     * Only read when the next enumerator is built; the texture flag applies to the Camera1 path
     * alone.
     */
    public void setCameraEnumerator(String cameraEnumType, boolean cameraToTexture) {
        this.cameraEnumType = cameraEnumType;
        this.cameraToTexture = cameraToTexture;
    }

    public boolean isCameraFake() {
        return cameraCapturer instanceof VloudFakeCameraCapturer;
    }

    /**
     * cameraSize is empty until a real capturer has been created, as with a fake capturer or
     * missing permission.
     */
    private Size getClosestSizeByResolution(int width, int height) {
        if (cameraSize.isEmpty()) {
            return new Size(width, height);
        } else {
            return CameraEnumerationAndroid.getClosestSupportedSize(cameraSize, width, height);
        }
    }

    public boolean switchCamera() {
        if (cameraCapturer != null) {
            // Returns true once the request is handed on; the outcome arrives later through
            // cameraSwitchHandler.
            cameraCapturer.switchCamera(cameraSwitchHandler);
            return true;
        }
        return false;
    }

    public boolean switchCameraWithId(String cameraId) {
        LogUtil.i(TAG, "Want to switch camera from [" + selectedCameraName + "] to [" + cameraId + "] for " + cameraCapturer);
        // The compare ignores case, so asking for the current device in another case also returns
        // false without switching.
        if (cameraCapturer != null && selectedCameraName.compareToIgnoreCase(cameraId) != 0) {
            cameraCapturer.switchCamera(cameraSwitchHandler, cameraId);
            return true;
        }
        LogUtil.w(TAG, "CameraCapture has not ready, or current select camera(" + selectedCameraName + ") does not need to switch. [" + cameraId + "]");
        return false;
    }

    public void setZoom(int multiple) {
        if (cameraCapturer != null) {
            cameraCapturer.setZoom(multiple);
        }
    }

    public boolean isCameraZoomSupported() {
        return cameraCapturer != null && cameraCapturer.isCameraZoomSupported();
    }

    public float getCameraZoomMaxRatio() {
        return cameraCapturer == null ? 0 : cameraCapturer.getCameraZoomMaxRatio();
    }

    public boolean isCameraTorchSupported() {
        return cameraCapturer != null && cameraCapturer.isCameraTorchSupported();
    }

    public boolean enableTorch(boolean enable) {
        // A front-facing camera is refused with false without asking the capturer.
        if (cameraFacing != CameraFacing.FRONT) {
            return cameraCapturer != null && cameraCapturer.enableTorch(enable);
        }
        return false;
    }

    public boolean isCameraAutoFocusEnable() {
        return cameraCapturer != null && cameraCapturer.isAutoFocusEnable();
    }

    public int enableCameraAutoFocus(boolean enable) {
        // Both focus calls return 0 when there is no capturer; other values come from the
        // capturer.
        return cameraCapturer == null ? 0 : cameraCapturer.enableCameraAutoFocus(enable);
    }

    public int setFocusPosition(int x, int y) {
        return cameraCapturer == null ? 0 : cameraCapturer.setCameraFocusPosition(x, y);
    }

    public void setForceOrientation(int orientation) {
        if (cameraCapturer != null) {
            cameraCapturer.setForceOrientation(orientation);
        }
    }

    /**
     * Keeps facing and device name in step with the camera the capturer switched to, then tells
     * the listener.
     */
    private final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = new CameraVideoCapturer.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(String cameraName, boolean isFrontCamera) {
            LogUtil.i(TAG, "onCameraSwitchDone: " + cameraName + ", isFrontCamera: " + isFrontCamera);
            cameraFacing = isFrontCamera ? CameraFacing.FRONT : CameraFacing.BACK;
            selectedCameraName = cameraName;
            if (cameraCapturerEventListener != null) {
                cameraCapturerEventListener.onCameraSwitchDone(isFrontCamera);
            }
        }

        @Override
        public void onCameraSwitchError(String error) {
            if (cameraCapturerEventListener != null) {
                cameraCapturerEventListener.onCameraSwitchError(error);
            }
        }
    };

    /**
     * 根据用户设定优先使用的摄像头采集方式，创建指定类型的摄像头枚举器
     *
     * @return true, 摄像头枚举器已存在或创建成功
     * false, 指定类型不支持，枚举器未创建
     */
    private boolean preCreateCameraEnumerator() {
        // An existing enumerator is kept, so the chosen type only matters when none exists; the
        // caller only calls this with a non-empty type.
        if (null == cameraEnumerator) {
            if (cameraEnumType.equalsIgnoreCase("camera1")) {
                cameraEnumerator = new Camera1Enumerator(cameraToTexture);
                LogUtil.i(TAG, "PreSelection Use Camera1 API." + "(toTexture: " + cameraToTexture + ")");
            } else if (cameraEnumType.equalsIgnoreCase("camera2")) {
                cameraEnumerator = new Camera2Enumerator(context);
                LogUtil.i(TAG, "PreSelection Use Camera2 API.");
            } else {
                // Any type other than camera1 or camera2, in any case, leaves the enumerator null
                // and the caller falls back to the default.
                LogUtil.i(TAG, "PreSelection Use " + cameraEnumType + " API is not support");
            }
        }

        return cameraEnumerator != null;
    }

    /**
     * 创建默认的摄像头枚举器，支持 Camera2 时使用 Camera2，否则使用 Camera1
     *
     * @return true, 摄像头枚举器已存在或创建成功
     * false, 摄像头枚举器创建失败
     */
    private boolean createCameraEnumerator() {
        // Runs after preCreateCameraEnumerator, so an enumerator it made is kept and this default
        // only fills the gap.
        if (null == cameraEnumerator) {
            if (Camera2Enumerator.isSupported(context)) {
                cameraEnumerator = new Camera2Enumerator(context);
                LogUtil.i(TAG, "Use Camera2 API.");
            } else {
                // The fallback Camera1 enumerator always has texture output on, whatever
                // cameraToTexture says.
                cameraEnumerator = new Camera1Enumerator(true);
                LogUtil.i(TAG, "Does not support Camera2 API, use Camera1 instead");
            }
        }

        return cameraEnumerator != null;
    }

    /**
     * Returns true when a real capturer exists or was created, false when permission, enumerator
     * or devices are missing.
     */
    private boolean createCameraCapturer() {
        // A real capturer is never replaced here; callers set it to null first to force a new one.
        if (cameraCapturer != null && !(cameraCapturer instanceof VloudFakeCameraCapturer)) {
            return true;
        }
        if (!BRTCUtils.hasCameraPermission(context)) {
            BRTCUtils.reportAndLogout2(TAG, BRTCCoreLogLevel.ERROR, BRTCCoreLogModuleTag.LM_VDM, "Failed to create camera capture because insufficient permissions");
            return false;
        }

        // 优先使用用户指定的摄像头采集方式，不支持时继续使用默认方式创建枚举器
        if (cameraEnumType != null && !cameraEnumType.equals("")) {
            if (!preCreateCameraEnumerator()) {
                LogUtil.w(TAG, "Prepare selection camera: " + cameraEnumType + "(toTexture: " + cameraToTexture + ") is not support, Use the default creation method");
            }
        }

        if (!createCameraEnumerator()) {
            LogUtil.w(TAG, "Failed to create camera capture because CameraEnumerator is null object");
            return false;
        }

        // No devices means no capturer; cameraCapturer and the format lists stay as they were.
        if (cameraEnumerator.getDeviceNames().length == 0) {
            LogUtil.e(TAG, "Failed to create camera capture because not found any camera device name");
            return false;
        }

        LogUtil.i(TAG, "Create camera capture with facing " + cameraFacing.toString());
        final String[] deviceNames = cameraEnumerator.getDeviceNames();
        for (String name : deviceNames) {
            LogUtil.i(TAG, "Found camera device name: " + name);
        }

        // If preferred camera id exist, use it in priority.
        if (!preferredCameraId.isEmpty()) {
            // Selection order is the preferred id first, then the first device of the wanted
            // facing, then the first device of all.
            for (String name : deviceNames) {
                if (name.compareToIgnoreCase(preferredCameraId) == 0) {
                    // Stores the name as the enumerator spells it, whatever case the caller used.
                    selectedCameraName = name;
                    break;
                }
            }
        }

        // Still empty when no preference was set or the preferred id matched no device.
        if (selectedCameraName.isEmpty()) {
            LogUtil.i(TAG, "Create camera capture with facing " + cameraFacing.toString());
            for (String name : deviceNames) {
                if (cameraFacing == CameraFacing.FRONT) {
                    if (cameraEnumerator.isFrontFacing(name)) {
                        selectedCameraName = name;
                        break;
                    }
                } else if (cameraFacing == CameraFacing.BACK) {
                    if (cameraEnumerator.isBackFacing(name)) {
                        selectedCameraName = name;
                        break;
                    }
                }
            }
        }
        // For example, with BACK wanted but only a front camera listed, deviceNames[0] is taken
        // here.
        if (selectedCameraName.isEmpty()) {
            LogUtil.w(TAG, "Not found camera device name by facing(" + cameraFacing.toString() + "), use the first one");
            selectedCameraName = deviceNames[0];
        }

        // The facing is read back from the device, so in that example cameraFacing turns to FRONT.
        cameraFacing = cameraEnumerator.isFrontFacing(selectedCameraName) ? CameraFacing.FRONT : CameraFacing.BACK;
        LogUtil.i(TAG, "Select camera (" + selectedCameraName + "), facing: " + cameraFacing.toString());
        cameraCapturer = cameraEnumerator.createCapturer(selectedCameraName, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorDescription) {
                // Dropping the enumerator forces createCameraCapturer to build a new one next
                // time; getCameraNames returns an empty array until then.
                cameraEnumerator = null;
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onCameraError(errorDescription);
                }
            }

            @Override
            public void onCameraDisconnected() {
                cameraEnumerator = null;
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onCameraDisconnected();
                }
            }

            @Override
            public void onCameraFreezed(String description) {
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onCameraFreezed(description);
                }
            }

            @Override
            public void onCameraOpening(String cameraName) {
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onCameraOpening(cameraName);
                }
            }

            @Override
            public void onCameraOpened(String cameraName) {
                LogUtil.i(TAG, "Camera opened: " + cameraName);
                // Records the name the capturer reports as opened, which later checks in
                // switchCameraWithId compare against.
                selectedCameraName = cameraName;
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onCameraOpened(cameraName);
                }
            }

            @Override
            public void onFirstFrameAvailable() {
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onFirstFrameAvailable();
                }
            }

            @Override
            public void onCameraClosed() {
                // Closing is handled like an error or disconnect: the enumerator is dropped.
                cameraEnumerator = null;
                if (cameraCapturerEventListener != null) {
                    cameraCapturerEventListener.onCameraClosed();
                }
            }
        });

        // Formats are taken from the name chosen here, before any onCameraOpened callback can
        // change it. The lists hold this camera's formats only.
        cameraFormatList.clear();
        cameraSize.clear();
        for (CameraEnumerationAndroid.CaptureFormat captureFormat : cameraEnumerator.getSupportedFormats(selectedCameraName)) {
            cameraFormatList.add(captureFormat);
        }

        // Dedup must come before sorting and before sizes are copied, so cameraSize ends up with
        // one entry per size, smallest first.
        removeRepeatFormat();

        sortCaptureFormat();

        formatCameraSize();

        return cameraCapturer != null;
    }

    /**
     * For each entry, a later entry with the same width and height, or the same pair swapped, is
     * removed; for example 1280x720 removes a later 720x1280 and keeps the earlier one. After each
     * removal the method calls itself to rescan from the start.
     */
    private void removeRepeatFormat() {
        for (int i = 0; i < cameraFormatList.size(); i++) {
            for (int j = i + 1; j < cameraFormatList.size(); j++) {
                if ((cameraFormatList.get(i).width == cameraFormatList.get(j).width && cameraFormatList.get(i).height == cameraFormatList.get(j).height) ||
                        (cameraFormatList.get(i).width == cameraFormatList.get(j).height && cameraFormatList.get(i).height == cameraFormatList.get(j).width)) {
                    cameraFormatList.remove(j);
                    removeRepeatFormat();
                }
            }
        }
    }

    /**
     * 从小到大排序分辨率
     */
    private void sortCaptureFormat() {
        // Swaps any pair whose earlier entry has the larger area, leaving areas ascending; for
        // example 1280x720 (921600) moves behind 640x480 (307200). Entries of equal area keep no
        // set order.
        for (int i = 0; i < cameraFormatList.size(); i++) {
            for (int j = i + 1; j < cameraFormatList.size(); j++) {
                int fmt1 = cameraFormatList.get(i).width * cameraFormatList.get(i).height;
                int fmt2 = cameraFormatList.get(j).width * cameraFormatList.get(j).height;
                if (fmt1 > fmt2) {
                    CameraEnumerationAndroid.CaptureFormat tmpFmt = cameraFormatList.get(i);
                    cameraFormatList.set(i, cameraFormatList.get(j));
                    cameraFormatList.set(j, tmpFmt);
                }
            }
        }
    }

    /**
     * Appends one Size per format to the static cameraSize, which the caller cleared first, and
     * logs each frame rate range; returns that same list.
     */
    private List<Size> formatCameraSize() {
        if (cameraFormatList != null && !cameraFormatList.isEmpty()) {
            for (int i = 0; i < cameraFormatList.size(); i++) {
                Size size = new Size(cameraFormatList.get(i).width, cameraFormatList.get(i).height);
                LogUtil.i(TAG, "Camera size: [" + size.width + "x" + size.height
                        + ", fps range: [" + cameraFormatList.get(i).framerate.min + "~" + cameraFormatList.get(i).framerate.max + "]");
                cameraSize.add(size);
            }
        }

        return cameraSize;
    }

    /**
     * Gives an empty array while no enumerator exists, as after a camera error, disconnect or
     * close.
     */
    public String[] getCameraNames() {
        if (this.cameraEnumerator != null) {
            return this.cameraEnumerator.getDeviceNames();
        }

        return new String[0];
    }

    /**
     * With no enumerator or an empty device name the result is an empty immutable list.
     */
    public List<CameraEnumerationAndroid.CaptureFormat> getCameraSupportFormats(String deviceName) {
        if (this.cameraEnumerator != null && !deviceName.isEmpty()) {
            return this.cameraEnumerator.getSupportedFormats(deviceName);
        }

        return Collections.emptyList();
    }

    /**
     * Restarts with the stored size and rate; without a capturer it does nothing.
     */
    public void restartCapture() {
        try {
            if (cameraCapturer != null) {
                // stopCapture can be interrupted, in which case the start below is skipped and the
                // failure is only logged.
                cameraCapturer.stopCapture();
                cameraCapturer.startCapture(captureSize.width, captureSize.height, captureFps);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Restart capture failed: " + e.getMessage());
        }
    }
}
