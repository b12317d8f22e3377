/*
 * Adapts a BRTC-style interface onto the TRTCCloud SDK: each method turns BRTC enums and config
 * objects into TRTCCloudDef constants or parameter objects, then forwards them to the TRTCCloud
 * shared instance taken in the constructor. Callers are expected to construct the object, call
 * init to register the SDK listener, and then call joinRoom, which enters the room, switches role
 * and applies default encoder settings. Several fields carry state between calls. encParam,
 * localView and isFront let stopScreenCapture bring camera encoding and preview back.
 * networkQosParam shapes every later encoder conversion. The two render-param objects collect
 * mirror, rotation and fill settings across calls. Audio and video frame listeners are wrapped in
 * TRTC listeners that convert frames between the two models.
 */
package org.jaltavia.sdk.adapter.txcore;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCListener;
import org.jaltavia.sdk.BRTCVideoFrame;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.utils.VideoFrameConverter;

public class TRTCCore {

    /**
     * Static, so every instance shares it; setVideoEncoderMirror reads it to choose between
     * landscape and portrait rotations, and nothing in this class writes it.
     */
    public static boolean isLandScape = true;
    /**
     * Starts true, is set by startLocalPreview and is flipped by switchCamera, so
     * stopScreenCapture can reopen the camera last chosen.
     */
    private boolean isFront = true;
    /**
     * Read once when the instance is created; setAudioEncoderParam parses it and getVersion
     * returns it unchanged.
     */
    private final String version = TRTCCloud.getSDKVersion();

    /**
     * Assigned only in the constructor; the null checks in later methods guard against it being
     * unset.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * The frame wrappers read these fields on every callback rather than capturing the argument,
     * so each wrapper always forwards to the field's current value.
     */
    private BRTCListener.BRTCVideoFrameListener brtcVideoFrameListener;
    private BRTCListener.BRTCAudioFrameListener brtcAudioFrameListener;

    /**
     * Fill maps to FILL, Fit and any other constant map to FIT; a null mode throws
     * NullPointerException, because Java switches on an enum reference.
     */
    private static int BRTCRenderModeToTx(BRTCDef.BRTCVideoFillMode mode){
        switch (mode){
            case BRTCVideoFillMode_Fill:
                return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
            case BRTCVideoFillMode_Fit:
                return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
        }
        return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
    }

    /**
     * Every TRTCCore built in the process works on the same SDK-wide shared instance.
     */
    TRTCCore(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
    }

    /**
     * Remote audio and video are muted before the listener is set, so nothing from remote users
     * plays until a mute method or setDefaultStreamRecvMode turns it back on.
     */
    void init(TRTCCloudListener listener) {
        mTRTCCloud.muteAllRemoteAudio(true);
        mTRTCCloud.muteAllRemoteVideoStreams(true);
        mTRTCCloud.setListener(listener);
    }

    /**
     * Releases the SDK-wide shared instance, which any other object built on it also depends on;
     * mTRTCCloud still holds its old reference afterwards.
     */
    void destroy() {
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Always uses the LIVE scene, and switches to params.role right after entering the room.
     */
    void joinRoom(TRTCCloudDef.TRTCParams params) {
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        switchRole(params.role);
        // Resets the cached encoder settings to those of a default BRTCSendVideoConfig, discarding
        // any earlier setVideoEncoderParam value; stopScreenCapture restores this cache.
        encParam = conversionVideoEncoderParam(new BRTCSendVideoConfig());
        mTRTCCloud.setVideoEncoderParam(encParam);
    }

    void leaveRoom() {
        mTRTCCloud.exitRoom();
    }

    void startLocalAudio(int quality) {
        mTRTCCloud.startLocalAudio(quality);
    }

    void stopLocalAudio() {
        mTRTCCloud.stopLocalAudio();
    }

    void switchRole(int roleType) {
        mTRTCCloud.switchRole(roleType);
    }

    void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
    }

    void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    void muteAllRemoteAudio(boolean isMute) {
        mTRTCCloud.muteAllRemoteAudio(isMute);
    }

    void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo){
        mTRTCCloud.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
    }

    void setRemoteAudioVolume(String userId, int volume) {
        mTRTCCloud.setRemoteAudioVolume(userId, volume);
    }

    /**
     * Converts the config twice, caching one result for stopScreenCapture and sending the other to
     * the SDK. A null param yields null for both, and stopScreenCapture then skips restoring
     * encoder settings.
     */
    void setVideoEncoderParam(BRTCSendVideoConfig param) {
        encParam = conversionVideoEncoderParam(param);
        mTRTCCloud.setVideoEncoderParam(conversionVideoEncoderParam(param));

    }

    /**
     * Only the bitrate is used, to pick an audio quality level; see setAudioEncoderParam for the
     * mapping and the SDK version check.
     */
    void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        setAudioEncoderParam(config);

    }

    /**
     * Null until startLocalPreview runs; stopScreenCapture passes whatever is stored here back to
     * the SDK.
     */
    private TXCloudVideoView localView;

    /**
     * getView() must return a TXCloudVideoView, otherwise the cast throws ClassCastException
     * before the preview starts.
     */
    void startLocalPreview(boolean isFrontCamera, BRTCVideoView localView) {
        this.localView  = (TXCloudVideoView)localView.getView();
        isFront = isFrontCamera;
        mTRTCCloud.startLocalPreview(isFrontCamera, this.localView);
    }

    void stopLocalPreview() {
        mTRTCCloud.stopLocalPreview();
    }

    /**
     * The same cast rule as startLocalPreview applies; channelType goes to the SDK as a TRTC
     * stream type number.
     */
    void startRemoteView(String userId, int channelType, BRTCVideoView remoteView) {
        mTRTCCloud.startRemoteView(userId, channelType,(TXCloudVideoView) remoteView.getView());
    }


    /**
     * Each setter below changes one field of these objects and keeps the others. There is a single
     * remote object for all users and streams, so a rotation or fill mode set for one user travels
     * with a later setRemoteViewMirror for another.
     */
    private TRTCCloudDef.TRTCRenderParams remoteRenderParams = new TRTCCloudDef.TRTCRenderParams();
    private TRTCCloudDef.TRTCRenderParams localRenderParams = new TRTCCloudDef.TRTCRenderParams();
    /**
     * Only mirrorType is reset at the start; rotation is not. After VERTICAL sets rotation 180, a
     * later HORIZONTAL call still sends 180. VERTICAL pairs a 180 rotation with a mirror, which
     * flips the image top to bottom. HORIZONTAL_VERTICAL uses the 180 rotation alone.
     */
    void setLocalViewMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE mode) {
        if (mTRTCCloud == null) {
            return;
        }

        // Any mode not matched below, null included, leaves the mirror disabled.
        localRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;

        if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL)
        {
            localRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        } else if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.VERTICAL) {
            localRenderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            localRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        } else if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL) {
            localRenderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            localRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
        } else if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.FRONT_HORIZONTAL_REAR_NONE) {
            localRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        }

        //设置本地预览画面
        mTRTCCloud.setLocalRenderParams(localRenderParams);
    }

    /**
     * Only the Sub type maps to the SUB stream; every other stream type, null included, maps to
     * BIG. A mode outside the three matched ones keeps the previous remoteRenderParams.mirrorType.
     */
    public void setRemoteViewMirror(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mode){
        int type = 0;
        if(streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub){
            type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        }else{
            type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        }

        if(mode == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeAuto) {
            remoteRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        } else if(mode == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable) {
            remoteRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        } else if(mode == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeDisable) {
            remoteRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
        }
        mTRTCCloud.setRemoteRenderParams(userId, type, remoteRenderParams);
    }

    /**
     * The fill mode is also stored in localRenderParams, so the next setLocalViewMirror resends it
     * through setLocalRenderParams instead of falling back.
     */
    void setLocalRenderMode(BRTCDef.BRTCVideoFillMode renderMode) {
        localRenderParams.fillMode = BRTCRenderModeToTx(renderMode);
        mTRTCCloud.setLocalViewFillMode(BRTCRenderModeToTx(renderMode));
    }

    void setRemoteRenderMode(String userId, BRTCDef.BRTCVideoFillMode mode) {
        remoteRenderParams.fillMode = BRTCRenderModeToTx(mode);
        mTRTCCloud.setRemoteViewFillMode(userId, BRTCRenderModeToTx(mode));
    }

    /**
     * The raw angle is stored and passed on without conversion, so it must already be a TRTC
     * rotation constant; a later setLocalViewMirror resends it.
     */
    void setLocalViewRotation(int rotationAngle) {
        localRenderParams.rotation = rotationAngle;
        mTRTCCloud.setLocalViewRotation(rotationAngle);
    }

    /**
     * Stored in the shared remoteRenderParams, so any later setRemoteViewMirror call resends this
     * angle, whichever user it names.
     */
    void setRemoteViewRotation(String userId, int rotationAngle) {
        remoteRenderParams.rotation = rotationAngle;
        mTRTCCloud.setRemoteViewRotation(userId, rotationAngle);
    }

    void stopRemoteView(String userId) {
        mTRTCCloud.stopRemoteView(userId);
    }

    void muteLocalVideo(boolean mute) {
        mTRTCCloud.muteLocalVideo(mute);
    }

    void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        mTRTCCloud.muteRemoteVideoStream(userId, streamType,mute);
    }

    void muteAllRemoteVideoStreams(boolean isMute) {
        mTRTCCloud.muteAllRemoteVideoStreams(isMute);
    }

    /**
     * The small-stream config goes through the same conversion as the main stream, including
     * networkQosParam adjustments; a null config sends null to the SDK.
     */
    int enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        return mTRTCCloud.enableEncSmallVideoStream(enable, conversionVideoEncoderParam(smallVideoConfig));
    }

    int setRemoteVideoStreamType(String userId, int streamType) {
        return mTRTCCloud.setRemoteVideoStreamType(userId, streamType);
    }


    /**
     * Set only by setNetworkQosParam. Encoder params converted before that call carry no
     * adjust-resolution or minimum-bitrate settings.
     */
    private BRTCDef.BRTCNetworkQosParam networkQosParam;
    /**
     * The control mode is always server-side, and the preference is passed as its getValue()
     * number. The param is cached so that later encoder conversions follow it.
     */
    void setNetworkQosParam(BRTCDef.BRTCNetworkQosParam param){

        TRTCCloudDef.TRTCNetworkQosParam trtcNetworkQosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        trtcNetworkQosParam.preference = param.getPreference().getValue();
        trtcNetworkQosParam.controlMode = TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;
        networkQosParam = param;

        mTRTCCloud.setNetworkQosParam(trtcNetworkQosParam);
    }

    /**
     * The flag is flipped before the SDK switch and whatever the SDK does, so it tracks the number
     * of calls, not the camera state reported back.
     */
    void switchCamera(){
        isFront =!isFront;
        mTRTCCloud.switchCamera();
    }

    public boolean isCameraZoomSupported(){
        return mTRTCCloud.isCameraZoomSupported();
    }

    public void setZoom(int distance){
        mTRTCCloud.setZoom(distance);
    }

    public boolean isCameraTorchSupported(){
        return mTRTCCloud.isCameraTorchSupported();
    }

    public boolean enableTorch(boolean enable){
        return mTRTCCloud.enableTorch(enable);
    }


    /**
     * Always stops the camera preview first; from screenShareConfig only floatingView is copied
     * into the TRTC share params.
     */
    public void startScreenCapture(BRTCSendVideoConfig remoteVideoConfig, BRTCScreenShareConfig screenShareConfig){
        TRTCCloudDef.TRTCScreenShareParams par = new TRTCCloudDef.TRTCScreenShareParams();
        par.floatingView = screenShareConfig.floatingView;
        mTRTCCloud.stopLocalPreview();

        mTRTCCloud.startScreenCapture(conversionVideoEncoderParam(remoteVideoConfig), par);
    }

    /**
     * The preview stops only when streamType equals the ordinal of BRTCVideoStreamTypeBig. The
     * same int is then passed to the SDK as its stream type, so the caller's number must fit both
     * numberings.
     */
    public void startScreenCapture(int streamType, BRTCSendVideoConfig remoteVideoConfig, BRTCScreenShareConfig screenShareConfig){

        TRTCCloudDef.TRTCScreenShareParams par = new TRTCCloudDef.TRTCScreenShareParams();
        par.floatingView = screenShareConfig.floatingView;

        if(streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig.ordinal()) {
            mTRTCCloud.stopLocalPreview();
        }
        mTRTCCloud.startScreenCapture(streamType, conversionVideoEncoderParam(remoteVideoConfig), par);
    }

    /**
     * Screen capture applies its own encoder settings, so the cached camera encParam is put back
     * first. Preview restarts with the camera last chosen (startLocalPreview, switchCamera) on the
     * view saved by startLocalPreview.
     */
    public void stopScreenCapture() {
        // Capture stops before the encoder is reset, so the restored params apply to camera
        // encoding.
        mTRTCCloud.stopScreenCapture();

        // The cache is null before joinRoom and after setVideoEncoderParam(null); the SDK then
        // keeps its current encoder settings.
        if(encParam != null){
            mTRTCCloud.setVideoEncoderParam(encParam);
        }

        // localView is still null here if startLocalPreview was never called.
        mTRTCCloud.startLocalPreview(isFront, localView);
    }

    public void pauseScreenCapture() {
        mTRTCCloud.pauseScreenCapture();
    }

    public void resumeScreenCapture() {
        mTRTCCloud.resumeScreenCapture();
    }

    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        return  mTRTCCloud.sendSEIMsg(data, repeatCount);
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return  mTRTCCloud.sendCustomCmdMsg(cmdID, data, reliable, ordered);
    }

    /**
     * Only the two layout modes are mapped; any other value, null included, disables the G-sensor.
     * setVideoEncoderMirror and setVideoEncoderRotation later disable it again.
     */
    public  void setGSensorMode(BRTCDef.BRTCGSensorMode mode){
        int txGsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE;
        if(mode == BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_UIFIXLAYOUT){
            txGsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT;
        }else if(mode == BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_UIAUTOLAYOUT) {
            txGsensorMode = TRTCCloudDef.TRTC_GSENSOR_MODE_UIAUTOLAYOUT;
        }
        mTRTCCloud.setGSensorMode(txGsensorMode);
    }

    /**
     * streamType, the position and the width are passed to the SDK unchanged.
     */
    public  void setWatermark(Bitmap image, int streamType,float x,float y,float width){
        mTRTCCloud.setWatermark(image, streamType, x,y,width);
    }

    void snapShotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        mTRTCCloud.snapshotVideo(userId, streamType, listener);
    }

    void setAudioRoute(int route) {
        mTRTCCloud.setAudioRoute(route);
    }


    /**
     * Only the three listed types call the SDK; a null type throws NullPointerException at the
     * switch.
     */
    void setSystemVolumeType(BRTCDef.BRTCSystemVolumeType type){

        switch(type){
            case BRTCSystemVolumeTypeAuto:
                mTRTCCloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeAuto);
                break;
            case BRTCSystemVolumeTypeVOIP:
                mTRTCCloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeVOIP);
                break;
            case BRTCSystemVolumeTypeMedia:
                mTRTCCloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia);
                break;
        }

    }

    /**
     * A 0 or negative interval is passed to the SDK as given.
     */
    void enableAudioVolumeEvaluation(int intervalMs) {
        mTRTCCloud.enableAudioVolumeEvaluation(intervalMs);
    }

    public int getAudioCaptureVolume() {
        return mTRTCCloud.getAudioCaptureVolume();
    }

    public void setAudioCaptureVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
    }


    public int getAudioPlayoutVolume(){
        return mTRTCCloud.getAudioPlayoutVolume();
    }

    public void setAudioPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    /**
     * Relies on BRTCLogLevel's declaration order matching TRTC's numeric log levels, since the
     * ordinal is sent. This is a static SDK call, so it works even before an instance exists.
     */
    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
        TRTCCloud.setLogLevel(level.ordinal());
    }


    /**
     * Static SDK call; the path is not checked or created here.
     */
    public void setLogPath(String path){
        TRTCCloud.setLogDirPath(path);
    }

    /**
     * Returns the string captured when this object was created, not a fresh SDK query.
     */
    public String getVersion() {
        return version;
    }


    /**
     * The mirror flag is true only for HORIZONTAL and VERTICAL. Rotation comes from isLandScape.
     * Landscape gives 0 by default, 180 for VERTICAL, 0 for HORIZONTAL and 180 for
     * HORIZONTAL_VERTICAL.
     * Portrait gives 270 by default, 90 for VERTICAL, 270 for HORIZONTAL and 90 for
     * HORIZONTAL_VERTICAL. G-sensor mode is switched off before the rotation is set, which
     * overrides any earlier setGSensorMode call.
     */
    public void setVideoEncoderMirror(InternalConstant.BRTC_VIDEO_MIRROR_MODE mode){

        boolean bMirror = mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL || mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.VERTICAL;
        int rotation = isLandScape?TRTCCloudDef.TRTC_VIDEO_ROTATION_0:TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
        if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.VERTICAL){
            rotation = isLandScape?TRTCCloudDef.TRTC_VIDEO_ROTATION_180:TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
        }
        else if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL){
            rotation = isLandScape?TRTCCloudDef.TRTC_VIDEO_ROTATION_0:TRTCCloudDef.TRTC_VIDEO_ROTATION_270;
        }
        else if(mode == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL){
            rotation = isLandScape?TRTCCloudDef.TRTC_VIDEO_ROTATION_180:TRTCCloudDef.TRTC_VIDEO_ROTATION_90;
        }

        // The mirror is set first, then the G-sensor is disabled, and only then is the fixed
        // rotation applied.
        mTRTCCloud.setVideoEncoderMirror(bMirror);
        mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        mTRTCCloud.setVideoEncoderRotation(rotation);
    }

    /**
     * The G-sensor is disabled even when rotate matches no branch, such as null; then no rotation
     * is set at all.
     */
    public void setVideoEncoderRotation(BRTCDef.BRTCVideoRotation rotate){
        mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        if(rotate == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0){
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else if(rotate == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90){
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        } else if(rotate == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180){
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
        } else if(rotate == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270){
            mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
        }
    }

    public void setVideoMuteImage(Bitmap image, int fps){
        mTRTCCloud.setVideoMuteImage(image, fps);
    }

    /**
     * Each call registers a new wrapper. If mTRTCCloud is null, the listener is stored but nothing
     * is registered. Only captured and locally processed frames are forwarded; remote-user and
     * mixed frames are dropped.
     */
    public void setAudioFrameListener(final BRTCListener.BRTCAudioFrameListener listener) {
        brtcAudioFrameListener = listener;

        if (mTRTCCloud != null) {
            mTRTCCloud.setAudioFrameListener(new TRTCCloudListener.TRTCAudioFrameListener() {
                @Override
                public void onCapturedRawAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                    if(brtcAudioFrameListener != null) {
                        BRTCDef.BRTCAudioFrame brtcAudioFrame = new BRTCDef.BRTCAudioFrame();
                        brtcAudioFrame.sampleRate = trtcAudioFrame.sampleRate;
                        // The array reference is shared, not copied, so a listener writing into
                        // data writes into the SDK's frame buffer.
                        brtcAudioFrame.data = trtcAudioFrame.data;
                        brtcAudioFrame.channel = trtcAudioFrame.channel;
                        brtcAudioFrame.timestamp = trtcAudioFrame.timestamp;
                        brtcAudioFrameListener.onCapturedRawAudioFrame(brtcAudioFrame);
                    }

                }

                @Override
                public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                    if(brtcAudioFrameListener != null){
                        BRTCDef.BRTCAudioFrame brtcAudioFrame = new BRTCDef.BRTCAudioFrame();
                        brtcAudioFrame.sampleRate = trtcAudioFrame.sampleRate;
                        brtcAudioFrame.data = trtcAudioFrame.data;
                        brtcAudioFrame.channel = trtcAudioFrame.channel;
                        brtcAudioFrame.timestamp = trtcAudioFrame.timestamp;
                        brtcAudioFrameListener.onLocalProcessedAudioFrame(brtcAudioFrame);
                    }
                }

                @Override
                public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {
                }

                @Override
                public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
                }

                @Override
                public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

                }
            });
        }
    }

    /**
     * Returns -1 only when mTRTCCloud is null; otherwise 0 whatever the SDK does. pixelFormat and
     * bufferType go to the SDK unchanged.
     */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType, final BRTCListener.BRTCVideoFrameListener listener) {
        brtcVideoFrameListener = listener;
        if(mTRTCCloud != null) {
            mTRTCCloud.setLocalVideoProcessListener(pixelFormat, bufferType, new TRTCCloudListener.TRTCVideoFrameListener() {
                @Override
                public void onGLContextCreated() {
                    if(brtcVideoFrameListener != null){
                        brtcVideoFrameListener.onGLContextCreated();
                    }
                }

                // Both SDK frames are wrapped, the listener works on the wrappers, and the
                // destination wrapper is written back. The callback returns 0 either way; with no
                // listener, dstFrame is left untouched.
                public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame srcFrame, TRTCCloudDef.TRTCVideoFrame dstFrame){

                    if(brtcVideoFrameListener != null){

                        BRTCVideoFrame srcBRTCVideoFrame =  VideoFrameConverter.convertTRTCToBRTCVideoFrame(srcFrame);
                        BRTCVideoFrame dstBRTCVideoFrame =  VideoFrameConverter.convertTRTCToBRTCVideoFrame(dstFrame);

                        brtcVideoFrameListener.onProcessVideoFrame(srcBRTCVideoFrame, dstBRTCVideoFrame);

                        // Without this copy-back, changes the listener makes to the destination
                        // wrapper would not reach the SDK frame.
                        VideoFrameConverter.convertToTRTCVideoFrame(dstBRTCVideoFrame, dstFrame);
                    }
                    return 0;
                }

                @Override
                public void onGLContextDestory() {
                    if(brtcVideoFrameListener != null){
                        brtcVideoFrameListener.onGLContextDestroy();
                    }
                }
            });
        }else {
            return -1;
        }
        return 0;
    }

    /************************* 私有接口 *************************/

    private TRTCCloudDef.TRTCVideoEncParam encParam;

    /**
     * Bitrate picks the quality: up to 16 gives SPEECH, 17 to 48 gives DEFAULT, and above 48 gives
     * MUSIC. For example, 32 gives DEFAULT and 64 gives MUSIC.
     */
    private void setAudioEncoderParam(BRTCSendAudioConfig audioConfig) {
        int audioBitrate = audioConfig.bitrate;
        // Major and minor compared as numbers: "7.3.1", "7.10" and "10.1" continue, "7.2" returns
        // without setting quality.
        String[] parts = version.split("\\D+");
        // The version must start with a digit. Otherwise parts[0] is empty and parseInt throws. A
        // major of 7 also needs a minor part for parts[1].
        int major = Integer.parseInt(parts[0]);
        if(major < 7 || (major == 7 && Integer.parseInt(parts[1]) < 3)){
            return;
        }
        // The 0 start value is always overwritten by one of the three branches below.
        int audioQuality  = 0;
        if (audioBitrate <= 16) {
            audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;
        } else if(audioBitrate <= 48) {
            audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        } else {
            audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;
        }
        mTRTCCloud.setAudioQuality(audioQuality);
    }

    /**
     * Returns null for a null config, otherwise a new object. Resolution is bucketed, while
     * bitrate and frame rate are copied as-is. The quality-of-service fields are set only when
     * networkQosParam exists; otherwise they keep TRTCVideoEncParam's defaults.
     */
    private TRTCCloudDef.TRTCVideoEncParam conversionVideoEncoderParam(BRTCSendVideoConfig param) {
        if (null == param) {
            return null;
        }
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        int videoWidth = param.resolution.width;
        int videoHeight = param.resolution.height;
        int videoBitrate = param.bitrate;

        encParam.videoResolution = resolutionToTXResolution(videoWidth, videoHeight);
        encParam.videoBitrate = videoBitrate;
        encParam.videoFps = param.frameRate;
        encParam.videoResolutionMode = convertToTRTCOrientationMode(param.orientationMode);

        // Smooth allows resolution changes. Any other preference keeps the resolution and sets the
        // minimum bitrate to 60% of the target, truncated by the int cast: 1000 gives 600, and
        // 1001 gives 600 (600.6 truncated).
        if(networkQosParam != null){
            if(networkQosParam.getPreference() == BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth){
                encParam.enableAdjustRes = true;
            }else {
                encParam.enableAdjustRes = false;
                encParam.minVideoBitrate = (int)(videoBitrate * 0.6);
            }
        }

        return encParam;
    }

    /**
     * Width and height are sorted first, so 480x640 and 640x480 map alike. Square sizes use the
     * square buckets, a long/short ratio under 1.4 uses the 4:3 buckets, and anything wider uses
     * the 16:9 buckets, each chosen by the short side. For example, 640x480 gives a ratio of 1.33
     * and then 640_480, 1000x720 gives 1.39 and then 960_720, and 1280x720 gives 1.78 and then
     * 1280_720.
     */
    private int resolutionToTXResolution(int videoWidth, int videoHeight) {

        int w = Math.min(videoWidth, videoHeight);
        int h = Math.max(videoWidth, videoHeight);
        if(w == h){
            // Square sides above 270 all map to 480_480. A 0x0 size lands here and gives 120_120.
            if (w <= 120) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120;
            } else if (w <= 160) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160;
            } else if (w <= 270) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270;
            } else {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480;
            }

        }else if((h * 1.0) /w < 1.4) {
            //宽高比小于1.4 按4:3档位处理
            if (w <= 120) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120;
            } else if (w <= 180) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180;
            } else if (w <= 210) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210;
            } else if (w <= 240) {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240;
            } else if (w <= 300) {
                return  TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300;
            } else if (w <= 360) {
                return  TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
            } else if(w<=480){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
            } else {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
            }
        } else {
            // 16:9 buckets, by short side. A zero short side with a nonzero long side makes the
            // ratio Infinity, which lands here and gives 160_90.
            if(w <=90){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
            } else if(w <=144){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144;
            }else if(w <=180){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
            }else if(w <=270){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
            }else if(w <=360){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            }else if(w <=540){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
            }else if(w <= 720){
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            }else {
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
            }
        }

    }

    /**
     * Uses == comparisons, so a null mode does not throw and falls to the final branch.
     */
    private int convertToTRTCOrientationMode(BRTCSendVideoConfig.ORIENTATION_MODE brtcOrientationMode){

        if(brtcOrientationMode == BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT){
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        }else if(brtcOrientationMode == BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_LANDSACPE){
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        }else {
            //未知方向默认横屏
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        }
    }

    /**
     * The JSON string goes to the SDK unchanged; with no cloud instance the call does nothing.
     */
    public void callExperimentalAPI(String jsonStr) {
        if  (mTRTCCloud != null){
            mTRTCCloud.callExperimentalAPI(jsonStr);
        }
    }

    /**
     * Each manager getter returns null instead of throwing when mTRTCCloud is null, so callers
     * must check the result.
     */
    public TXBeautyManager getBeautyManager() {
        if (mTRTCCloud != null) {
            return mTRTCCloud.getBeautyManager();
        }
        return null;
    }

    public TXDeviceManager getDeviceManager(){
        if (mTRTCCloud != null) {
            return mTRTCCloud.getDeviceManager();
        }
        return null;
    }


    public TXAudioEffectManager getAudioEffectManager(){
        if (mTRTCCloud != null) {
            return mTRTCCloud.getAudioEffectManager();
        }
        return null;
    }
}
