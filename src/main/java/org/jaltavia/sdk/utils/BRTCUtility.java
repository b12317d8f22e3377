/*
 * Static helpers for the video SDK. They map a requested video rotation to degrees using the
 * device's auto-rotate setting and display rotation, shrink and turn bitmaps, and make stream
 * sizes even and fitted to a source aspect ratio. They also list the device's H.264 codecs as JSON
 * and draw random numbers with a set digit count. The methods share no state except one Random
 * instance, and they can be called in any order.
 */
package org.jaltavia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.view.Surface;

import com.baijiayun.Size;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.webrtc.sdk.util.Utils;

public class BRTCUtility {

    private static final Random random = new Random();

    /**
     * Returns 0, 90, 180 or 270, and any rotation value without a case below yields 0. With
     * auto-rotate on, 90 becomes 0 and 270 also becomes 0, since (270 + 90) % 360 is 0. For 180
     * the result moves to 90 or 270 by camera facing and display rotation. For example, a front
     * camera with auto-rotate and a display at ROTATION_0 gives (180 + 90) % 360 = 270. Without
     * auto-rotate, only a display at ROTATION_90 changes 180.
     */
    public static int convertBRTCVideoRotationToInt(Context context, boolean isFrontCamera, BRTCDef.BRTCVideoRotation orientation) {

        int rotation = 0;
        boolean isAutoRotate = Utils.isAutoRotateOn(context);
        int actualDisplayRotation = Utils.getDisplayRotation(context);

        switch (orientation) {
            case BRTCVideoRotation_90:
                rotation = 90;
                if (isAutoRotate) {
                    rotation = (rotation - 90) % 360;
                }
                break;
            case BRTCVideoRotation_0:
                rotation = 0;
                break;
            case BRTCVideoRotation_270:
                rotation = 270;
                if (isAutoRotate) {
                    rotation = (rotation + 90) % 360;
                }
                break;
            case BRTCVideoRotation_180:
                rotation = 180;
                if (isAutoRotate) {
                    if (isFrontCamera) {
                        if (actualDisplayRotation != Surface.ROTATION_0) {
                            rotation = (rotation - 90) % 360;
                        } else {
                            rotation = (rotation + 90) % 360;
                        }
                    } else {
                        if (actualDisplayRotation != Surface.ROTATION_0) {
                            rotation = (rotation + 90) % 360;
                        } else {
                            rotation = (rotation - 90) % 360;
                        }
                    }
                } else {
                    if (actualDisplayRotation == Surface.ROTATION_90) {
                        if (isFrontCamera) {
                            rotation = (rotation - 90) % 360;
                        } else {
                            rotation = (rotation + 90) % 360;
                        }
                    }
                }

                break;
        }
        return rotation;
    }

    /**
     * Scaling is applied before rotation, so the result is half size with width and height
     * swapped; the final true enables bilinear filtering.
     */
    public static  Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postScale(0.5f,0.5f);
        m.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
                true);
    }

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public static String getSdkVersion() {
        return "3.6.0-rc1";
    }

    /**
     * 用于处理奇数的编码
     * @param originVal
     * @return 返回偶数
     */
    public static int filterOddValue(int originVal) {
        // Odd positive values round up, for example 375 becomes 376; a negative odd value has
        // remainder -1 here and is returned unchanged.
        if ((originVal % 2) == 1) {
            return (originVal + 1);
        }
        return originVal;
    }

    /**
     * 根据视频源宽高比例调整推流宽高来适应软编码设备
     *
     * @param sourceSize 视频源设置的推流size
     * @param targetSize 目标size，防止宽高溢出
     */
    public static Size matchSizeRatio(Size sourceSize, Size targetSize) {
        // Writes the fitted size into targetSize and returns that same object; a ratio of exactly
        // 1 takes the second branch.
        double ratio = sourceSize.width / (sourceSize.height * 1.0);
        if (ratio > 1) {
            int commonH = Math.min(sourceSize.width, sourceSize.height);
            int height = Math.min(targetSize.width, commonH);
            if (height > targetSize.width) {
                int width = (int) (height / ratio);
                width = Math.min(width, Math.min(targetSize.height, sourceSize.height));
                targetSize.setSize(filterOddValue(height), filterOddValue(width));
            } else {
                // Example: source 1280x720 gives a ratio of about 1.778, and with targetSize.width
                // 640 the call becomes setSize(640, 360), which keeps the ratio and both values
                // even.
                int height2 = targetSize.width;
                int width2 = (int) (height2 / ratio);
                targetSize.setSize(filterOddValue(height2), filterOddValue(width2));
            }
        } else {
            // Example: source 720x1280 gives a ratio of 0.5625. With target height 640 and width
            // 720, width = min(640, 720) = 640 and height = (int)(640 * 0.5625) = 360, which
            // passes the caps, so setSize(360, 640).
            int commonW = Math.min(sourceSize.width, sourceSize.height);
            int width = Math.min(targetSize.height, commonW);
            int height = (int) (width * ratio);
            height = Math.min(height, Math.min(targetSize.width, sourceSize.width));
            targetSize.setSize(filterOddValue(height), filterOddValue(width));
        }

        return targetSize;
    }

    public static boolean checkVideoViewType(BRTCVideoView brtcVideoView) {
        // A null view also fails the instanceof test and returns false.
        if (!(brtcVideoView instanceof BRTCAdaptCanvas)) {
            return false;
        }
        return true;
    }

    public static String getAvcMediaCodecInfo() {
        // REGULAR_CODECS covers both encoders and decoders, so H.264 entries of either kind are
        // reported.
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        JsonObject codecJson = new JsonObject();
        JsonArray avcInfoArray = new JsonArray();

        for (MediaCodecInfo info : codecInfos) {
            if (info == null) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase("video/avc")) {
                    JsonObject codecObjJsonObject = new JsonObject();
                    codecObjJsonObject.addProperty("name", info.getName());

                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    if (capabilities != null) {
                        // Instance count needs API 23 and the software/hardware flags need API 29,
                        // so objects from older devices lack those keys.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            codecObjJsonObject.addProperty("maxInstances", capabilities.getMaxSupportedInstances());
                        }
                        StringBuilder formatBuilder = new StringBuilder();
                        for (int colorCodecFormat : capabilities.colorFormats) {
                            // Each format is written as hex followed by ", ", so the string ends
                            // with a trailing separator.
                            formatBuilder.append("0x").append(Integer.toHexString(colorCodecFormat)).append(", ");
                        }
                        codecObjJsonObject.addProperty("colorFormats", formatBuilder.toString());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        codecObjJsonObject.addProperty("isSoftwareOnly", info.isSoftwareOnly());
                        codecObjJsonObject.addProperty("isHardwareAccelerated", info.isHardwareAccelerated());
                    }
                    avcInfoArray.add(codecObjJsonObject);
                }
            }
        }

        // Returns an empty string rather than empty JSON when no H.264 codec is found; otherwise
        // the text has the form {"video_avc": [...]}.
        if (avcInfoArray.size() > 0) {
            codecJson.add("video_avc", avcInfoArray);
            Gson gson = new Gson();
            return gson.toJson(codecJson);
        }

        return "";
    }

    public static int generateRandomDigits(int length) {
        // For length 4, min is 1000 and max is 9999, so nextInt(9000) yields 1000 to 9999 and the
        // number never has a leading zero.
        int min = (int) Math.pow(10, length - 1);
        int max = (int) Math.pow(10, length) - 1;
        return min + random.nextInt(max - min + 1);
    }

}
