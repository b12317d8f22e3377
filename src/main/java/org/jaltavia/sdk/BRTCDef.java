/*
 * Defines the enums, constants and small value holders passed through the SDK's public API. These
 * cover video rendering options (fill, rotation, mirror), stream, resolution and QoS selectors,
 * audio quality, route and volume types, room and role types, and the parameter objects for
 * joining a room, encoding video and reporting volume. Several enums carry an integer id that is
 * kept apart from their ordinal. Their toString methods turn that id into a short label, and
 * getValue, fromInt and valueOf convert between enums and ints. The holders are plain objects with
 * public mutable fields, except BRTCCameraCaptureFormat, which is immutable and overrides equals
 * and hashCode. None of them shares state with another.
 */
package org.jaltavia.sdk;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

public class BRTCDef {

    public static final boolean DEBUG_MODE = false;

    //////////////////////////////////////////////////////////////////////////
    //
    //                      【常量值定义】
    //
    //////////////////////////////////////////////////////////////////////////

    /************************************************************************
     ************************localView缩放模式**********************************
     ***********************************************************************/
    /**
     * 图像适应模式
     */

    public enum BRTCVideoFillMode {
        /**
         * 图像铺满屏幕
         * 图像铺满屏幕，超出显示视窗的视频部分将被裁剪，画面显示可能不完整
         */
        BRTCVideoFillMode_Fill(0),
        /**
         * 图像适应屏幕
         * 画面可能存在黑边的情况，但画面内容绝不会有缺失
         */
        BRTCVideoFillMode_Fit(1);

        private int id = 0;

        BRTCVideoFillMode(int id) {
            this.id = id;
        }

        @NonNull
        @Override
        public String toString() {
            // Tests the stored id, not the constant. Id 1 prints fit and any other id prints fill,
            // so Fill (id 0) prints fill.
            return id == 1 ? "fit" : "fill";
        }
    }

    /**
     * 图像顺时针旋转角度
     */
    public enum BRTCVideoRotation {
        /**
         * 不做角度旋转
         */
        BRTCVideoRotation_0(0),
        /**
         * 顺时针旋转90度
         */
        BRTCVideoRotation_90(1),
        /**
         * 顺时针旋转180度
         */
        BRTCVideoRotation_180(2),
        /**
         * 顺时针旋转270度
         */
        BRTCVideoRotation_270(3);

        private int id = 0;

        BRTCVideoRotation(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            String rotationStr;
            // The ids 0 to 3 count clockwise quarter turns, and the label is the degree count as
            // text. For example, BRTCVideoRotation_270 holds 3 and prints 270. Any id outside 0..3
            // would land in the default branch shared with case 0 and print 0.
            switch (id) {
                case 0:
                default:
                    rotationStr = "0";
                    break;
                case 1:
                    rotationStr = "90";
                    break;
                case 2:
                    rotationStr = "180";
                    break;
                case 3:
                    rotationStr = "270";
                    break;
            }
            return rotationStr;
        }
    }

    /**
     * 视频镜像类型
     */
    public enum BRTCVideoMirrorType {
        /**
         * 自动镜像
         */
        BRTCVideoMirrorTypeAuto(0),
        /**
         * 开启镜像模式
         */
        BRTCVideoMirrorTypeEnable(1),
        /**
         * 关闭镜像模式
         */
        BRTCVideoMirrorTypeDisable(2);

        private int id = 0;

        BRTCVideoMirrorType(int id) {
            this.id = id;
        }

        @NonNull
        @Override
        public String toString() {
            String mirrorStr;
            // The labels are 0 auto, 1 enable and 2 disable. The default branch is shared with
            // case 0, so an unmatched id prints auto.
            switch (id) {
                case 0:
                default:
                    mirrorStr = "auto";
                    break;
                case 1:
                    mirrorStr = "enable";
                    break;
                case 2:
                    mirrorStr = "disable";
                    break;
            }
            return mirrorStr;
        }
    }

    /**
     * 视频流类型
     */
    public enum BRTCVideoStreamType {
        /**
         * 大画面
         */
        BRTCVideoStreamTypeBig(0),
        /**
         * 小画面
         */
        BRTCVideoStreamTypeSmall(1),
        /**
         * 辅流（屏幕分享）
         */
        BRTCVideoStreamTypeSub(2);

        /**
         * The id equals the ordinal for all three constants (0, 1, 2). fromInt depends on this
         * because it indexes values() directly.
         */
        private final int id;

        BRTCVideoStreamType(int id) {
            this.id = id;
        }

        /**
         * This is the number that BRTCNetworkQosParam.getStreamType returns in place of the enum.
         */
        public int getValue() {
            return id;
        }

        @Override
        public String toString() {
            // Produces the short label that BRTCNetworkQosParam.toString embeds. default is
            // grouped with case 0, so any unmatched id also prints Big.
            switch (id) {
                default:
                case 0:
                    return "Big";
                case 1:
                    return "Small";
                case 2:
                    return "Sub";
            }
        }

        // 超出范围的值会被截断到有效区间
        public static BRTCVideoStreamType fromInt(int id) {
            // Clamps first to the lower bound and then to Sub's ordinal. fromInt(-3) becomes 0 and
            // gives Big, and fromInt(7) becomes min(2, 7) = 2 and gives Sub. Adding a constant
            // after Sub without moving this bound would make it unreachable.
            id = Math.max(0, id);
            id = Math.min(BRTCVideoStreamTypeSub.ordinal(), id);
            return BRTCVideoStreamType.values()[id];
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //                      【Quality Statistics】
    //
    //////////////////////////////////////////////////////////////////////////
    /**
     * 视频分辨率
     */
    public enum BRTCVideoResolution {
        /**
         * These ids are fixed codes that are neither ordinals nor contiguous, and the enum exposes
         * no accessor for them.
         */
        BRTC_VIDEO_RESOLUTION_120_120(1),
        BRTC_VIDEO_RESOLUTION_160_160(3),
        BRTC_VIDEO_RESOLUTION_270_270(5),
        BRTC_VIDEO_RESOLUTION_480_480(7),

        // 宽高比 4:3
        BRTC_VIDEO_RESOLUTION_160_120(50),
        BRTC_VIDEO_RESOLUTION_240_180(52),
        BRTC_VIDEO_RESOLUTION_280_210(54),
        BRTC_VIDEO_RESOLUTION_320_240(56),
        BRTC_VIDEO_RESOLUTION_400_300(58),
        BRTC_VIDEO_RESOLUTION_480_360(60),
        BRTC_VIDEO_RESOLUTION_640_480(62),
        BRTC_VIDEO_RESOLUTION_960_720(64),

        // 宽高比 16:9
        BRTC_VIDEO_RESOLUTION_160_90(100),
        BRTC_VIDEO_RESOLUTION_256_144(102),
        BRTC_VIDEO_RESOLUTION_320_180(104),
        BRTC_VIDEO_RESOLUTION_480_270(106),
        BRTC_VIDEO_RESOLUTION_640_360(108),
        BRTC_VIDEO_RESOLUTION_960_540(110),
        BRTC_VIDEO_RESOLUTION_1280_720(112),
        BRTC_VIDEO_RESOLUTION_1920_1080(114),
        ;

        /**
         * 唯一标识
         */
        private int id = 0;

        BRTCVideoResolution(int id) {
            this.id = id;
        }
    }

    /**
     * 截图来源类型
     */
    @Deprecated
    public enum BRTCSnapshotSourceType {
        BRTCSnapshotSourceTypeStream(0),
        BRTCSnapshotSourceTypeView(1);

        private int id;

        BRTCSnapshotSourceType(int id) {
            this.id = id;
        }
    }

    /**
     * 流控模式
     */
    @Deprecated
    public enum BRTCQosControlMode {
        BRTCQosControlModeClient(0),
        BRTCQosControlModeServer(1);

        private int id;

        BRTCQosControlMode(int id) {
            this.id = id;
        }
    }

    /**
     * 视频流控偏好
     */
    public enum BRTCVideoQosPreference {
        /**
         * 流畅优先
         */
        BRTCVideoQosPreferenceSmooth(0),
        /**
         * 清晰优先
         */
        BRTCVideoQosPreferenceClear(1);

        private final int id;

        BRTCVideoQosPreference(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        // 没有匹配的值时返回 null
        public static BRTCVideoQosPreference valueOf(int id) {
            // This int overload sits beside the compiler-generated valueOf(String). It scans the
            // constants linearly and compares ids, so valueOf(1) gives Clear and valueOf(5) gives
            // null.
            for (BRTCVideoQosPreference preference : values()) {
                if (id == preference.id) {
                    return preference;
                }
            }
            return null;
        }
    }

    /**
     * 日志级别
     */
    public enum BRTCLogLevel {
        /**
         * The levels have no explicit ids, so only declaration order ranks them, with Verbose
         * lowest and None last. Inserting a constant shifts every ordinal after it.
         */
        BRTCLogLevelVerbose,
        BRTCLogLevelDebug,
        BRTCLogLevelInfo,
        BRTCLogLevelWarn,
        BRTCLogLevelError,
        BRTCLogLevelFatal,
        BRTCLogLevelNone
    }

    // ===========================
    //       BigGroup
    // ===========================

    /**
     * 独立流多房间角色类型
     */
    public enum BRTCRoleType {
        /**
         * 主播, 可推流
         */
        BRTCRoleAnchor,
        /**
         * 观众, 只可以看流
         */
        BRTCRoleAudience,
    }

    /**
     * 房间类型
     */
    public enum BRTCRoomType {
        NORMAL,     // 自由主播模式
        BIG       // 独立流多房间模式
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //                      【其他数据结构】
    //
    //////////////////////////////////////////////////////////////////////////
    /**
     * 视频分辨率模式
     */
    public enum BRTCVideoResolutionMode {
        /**
         * 自动
         */
        BRTCVideoResolutionModeAuto,
        /**
         * 竖屏分辨率
         */
        BRTCVideoResolutionModePortrait,
        /**
         * 横屏分辨率
         */
        BRTCVideoResolutionModeLandscape,
    }

    /**
     * 网络流控参数
     */
    public static class BRTCNetworkQosParam {

        /**
         * 偏好设置
         */
        private BRTCVideoQosPreference preference = BRTCVideoQosPreference.BRTCVideoQosPreferenceSmooth;

        /**
         * 视频流类型
         */
        private BRTCVideoStreamType streamType = BRTCVideoStreamType.BRTCVideoStreamTypeBig;

        /**
         * 推荐使用 BRTCNetworkQosParam(BRTCVideoQosPreference preferences, BRTCVideoStreamType streamType)
         * controlMode 不再使用
         */
        public BRTCNetworkQosParam(BRTCVideoQosPreference preferences, int controlMode) {
            // controlMode is ignored entirely and the stream type is always pinned to Big. The
            // warning goes to the Android log under the tag BRTC-SDK.
            Log.w("BRTC-SDK", "This BRTCNetworkQosParam constructor is deprecated, please use another constructor instead.");
            this.preference = preferences;
            streamType = BRTCVideoStreamType.BRTCVideoStreamTypeBig;
        }

        /**
         * Neither constructor checks for null. getStreamType dereferences streamType, so it must
         * be non-null for that call to succeed.
         */
        public BRTCNetworkQosParam(BRTCVideoQosPreference preferences, BRTCVideoStreamType streamType) {
            this.preference = preferences;
            this.streamType = streamType;
        }

        public BRTCVideoQosPreference getPreference() {
            return preference;
        }

        /**
         * Returns the enum's int id rather than the enum itself, for example 2 for the Sub stream.
         */
        public int getStreamType() {
            return streamType.getValue();
        }

        @NonNull
        @Override
        public String toString() {
            // With defaults this prints {StreamType=Big, QosPref= {BRTCVideoQosPreferenceSmooth}}.
            StringBuilder s = new StringBuilder();
            s.append("{");
            s.append("StreamType=").append(streamType).append(", ");
            s.append("QosPref= {").append(preference);
            s.append("}");
            s.append("}");
            return s.toString();
        }
    }

    /**
     * 音频质量
     */
    public enum BRTCAudioQuality {
        /**
         * 语音模式
         */
        BRTCAudioQualitySpeech(0),
        /**
         * 默认模式
         */
        BRTCAudioQualityDefault(1),
        /**
         * 音乐模式
         */
        BRTCAudioQualityMusic(2);

        private int id = 0;

        BRTCAudioQuality(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * 音频输出设备
     */
    public enum BRTCAudioRoute {
        /**
         * 扬声器
         */
        BRTCAudioModeSpeakerphone(0),
        /**
         * 听筒
         */
        BRTCAudioModeEarpiece(1),
        /**
         * 蓝牙耳机
         */
        BRTCAudioModeBlueTooth(2),
        /**
         * 有线耳机
         */
        BRTCAudioModeWiredHeadset(3);
        private final int id;

        BRTCAudioRoute(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * 系统音量的类型
     */
    public enum BRTCSystemVolumeType {
        /**
         * 自动切换
         */
        BRTCSystemVolumeTypeAuto(0),
        /**
         * 通话音量
         */
        BRTCSystemVolumeTypeVOIP(1),
        /**
         * 媒体音量
         */
        BRTCSystemVolumeTypeMedia(2);
        private final int id;

        BRTCSystemVolumeType(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    public static class BRTCScreenShareParams {

        public BRTCScreenShareParams() {
            // 悬浮窗按钮
            floatingView = null;
        }

        /**
         * This is the only field. It is public and mutable, and the constructor leaves it null.
         */
        public View floatingView;
    }

    public static class BRTCRenderParams {
        /**
         * 视频显示的旋转角度
         */
        public BRTCVideoRotation rotation = BRTCVideoRotation.BRTCVideoRotation_0;

        /**
         * 填充模式，默认是铺满模式
         */
        public BRTCVideoFillMode fillMode = BRTCVideoFillMode.BRTCVideoFillMode_Fill;

        /**
         * 镜像设置，默认是 BRTCVideoMirrorTypeAuto
         */
        public BRTCVideoMirrorType mirrorType = BRTCVideoMirrorType.BRTCVideoMirrorTypeAuto;

        /**
         * With the field defaults this prints BRTCRenderParams:{rotation: 0, fillMode: fill,
         * mirrorType: auto}, because each enum's own toString supplies the short label.
         */
        @Override
        public String toString() {
            return "BRTCRenderParams:{"
                    + "rotation: " + rotation
                    + ", fillMode: " + fillMode
                    + ", mirrorType: " + mirrorType
                    + "}";
        }
    }

    public enum BRTCGSensorMode {
        /**
         * 关闭重力感应
         */
        BRTC_GSENSOR_MODE_DISABLE,
        /**
         * UI 自适应布局
         */
        BRTC_GSENSOR_MODE_UIAUTOLAYOUT,
        /**
         * UI 固定布局
         */
        BRTC_GSENSOR_MODE_UIFIXLAYOUT,

    }

    /**
     * A plain holder with public fields and no constructor. Until assigned, data is null and the
     * numeric fields are zero.
     */
    public static class BRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
        public long timestamp;
    }

    /**
     * 本地摄像头采集分辨率
     */
    public static class BRTCCameraCaptureFormat {

        /**
         * Both dimensions are final, so equals and hashCode stay stable while an instance sits in
         * a set or is used as a map key.
         */
        public final int width;
        public final int height;

        public BRTCCameraCaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + " x " + height;
        }

        @Override
        public boolean equals(Object other) {
            // instanceof is false for null, so equals(null) returns false without a separate
            // check.
            if (other instanceof BRTCCameraCaptureFormat) {
                BRTCCameraCaptureFormat otherFormat = (BRTCCameraCaptureFormat) other;
                return width == otherFormat.width && height == otherFormat.height;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Mixes both dimensions so that swapped sizes usually hash differently. For 2 x 3: (2
            // * 65497 + 3) * 251 + 1 = 32880248. Larger sizes wrap around in int arithmetic, which
            // still agrees with equals because only width and height are used.
            return 1 + (this.width * 65497 + this.height) * 251;
        }
    }

    /**
     * 退出房间的原因
     */
    public enum BRTC_EXIT_ROOM_REASON {
        /**
         * 主动
         */
        ACTIVE,
        /**
         * 被踢
         */
        EVICTED,
        /**
         * 房间关闭
         */
        CLOSED,
        REJOIN,
    }

    /**
     * 远端用户离开房间的原因
     */
    public enum BRTC_REMOTE_USER_LEAVE_REASON {
        /**
         * 主动退出
         */
        ACTIVE,
        /**
         * 超时
         */
        TIMEOUT,
        /**
         * 被移除的
         */
        EVICTED,
    }

    /**
     * All fields are public and mutable, so isValid reflects whatever they hold at the moment it
     * is called.
     */
    public static class BRTCParams {
        public String appId;
        public String roomId;
        public String userId;
        public String sign;
        public BRTCRoleType role = BRTCRoleType.BRTCRoleAnchor;

        /**
         * This constructor leaves role at its default, BRTCRoleAnchor.
         */
        public BRTCParams(String appId, String roomId, String userId, String sign) {
            this.roomId = roomId;
            this.userId = userId;
            this.sign = sign;
            this.appId = appId;
        }

        public BRTCParams(String appId, String roomId, String userId, String sign, BRTCRoleType role) {
            this.roomId = roomId;
            this.userId = userId;
            this.sign = sign;
            this.appId = appId;
            this.role = role;
        }

        // 每个缺失的字段对应一个错误码，全部有效时返回 0
        public int isValid() {
            // Checks run in a fixed order (appId, roomId, sign, userId) and the first failure
            // wins. If roomId and sign are both empty, the result is BRTC_ERR_ROOM_ID_INVALID.
            // role is never checked, and a string made only of spaces passes because isEmpty
            // counts it as non-empty.
            if (appId == null || appId.isEmpty()) {
                return BRTCAVError.BRTC_ERR_SDK_APPID_INVALID;
            } else if (roomId == null || roomId.isEmpty()) {
                return BRTCAVError.BRTC_ERR_ROOM_ID_INVALID;
            } else if (sign == null || sign.isEmpty()) {
                return BRTCAVError.BRTC_ERR_USER_SIG_INVALID;
            } else if (userId == null || userId.isEmpty()) {
                return BRTCAVError.BRTC_ERR_USER_ID_INVALID;
            }
            return 0;
        }

        @Override
        public String toString() {
            return "BRTCParams:{app: " + appId + ", room:" + roomId + ", user:" + userId + ", sign:" + sign + ", role:" + role + "}";
        }
    }

    public static class BRTCVideoEncParam {
        /**
         * Requires all four numbers to be strictly positive and does not look at resolutionMode.
         * The defaults (640 x 360, 15 fps, 400) pass, and setting any of them to 0 makes this
         * return false.
         */
        public boolean isValid() {
            return ( width > 0 && height > 0
                    && bandWidth > 0
                    && fps > 0);
        }

        public int bandWidth    = 400;
        public int width        = 640;
        public int height       = 360;
        public int fps          = 15;
        public BRTCVideoResolutionMode resolutionMode
                = BRTCVideoResolutionMode.BRTCVideoResolutionModeAuto;

        /**
         * With the defaults this gives (640 x 360 @ 15fps, 400 kbps, BRTCVideoResolutionModeAuto).
         * The mode prints its constant name because that enum has no toString override.
         */
        public String toString ()
        {
            return "(" + width + " x " + height + " @ " + fps + "fps, " + bandWidth + " kbps, " + resolutionMode + ")";
        }
    }

    public static class BRTCVolumeInfo {
        /**
         * The userid parameter is stored in the userId field exactly as given, with no null or
         * empty check.
         */
        public BRTCVolumeInfo(String userid, int volume) {
            this.userId = userid;
            this.volume = volume;
        }
        //user id
        public String userId;
        //user volume
        public int volume;
    }
}
