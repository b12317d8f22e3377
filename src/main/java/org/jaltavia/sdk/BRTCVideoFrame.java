/*
 * Holds one video frame as plain public fields. The pixelFormat and bufferType constants tell a
 * reader whether the pixels are in texture, data or buffer, and i420Buffer can carry a YUV buffer
 * alongside. Producers fill the fields directly. Frame processors such as
 * BRTCListener.BRTCVideoFrameListener receive a source and a destination frame, and the copy
 * constructor lets a frame be duplicated before it is changed.
 */
package org.jaltavia.sdk;

import com.baijiayun.VideoFrame;

import java.nio.ByteBuffer;

/**
 * 视频帧
 */
public class BRTCVideoFrame {

    /**
     * 未知格式
     */
    public static final int BRTC_VIDEO_PIXEL_FORMAT_UNKNOWN = 0;
    /**
     * I420格式
     */
    public static final int BRTC_VIDEO_PIXEL_FORMAT_I420 = 1;
    /**
     * Texture2D格式
     */
    public static final int BRTC_VIDEO_PIXEL_FORMAT_Texture_2D = 2;

    /**
     * 未知Buffer类型
     */
    public static final int BRTC_VIDEO_BUFFER_TYPE_UNKNOWN = 0;
    /**
     * ByteBuffer对象
     */
    public static final int BRTC_VIDEO_BUFFER_TYPE_BYTE_BUFFER = 1;
    /**
     * byte[]对象
     */
    public static final int BRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY = 2;
    /**
     * BRTCTexture对象
     */
    public static final int BRTC_VIDEO_BUFFER_TYPE_TEXTURE = 3;

    /**
     * 未知纹理类型
     */
    public static final int BRTC_VIDEO_TEXTURE_TYPE_UNKNOWN = 0;
    /**
     * TEXTURE_OES纹理类型
     */
    public static final int BRTC_VIDEO_TEXTURE_TYPE_OES = 1;
    /**
     * RGB纹理类型
     */
    public static final int BRTC_VIDEO_TEXTURE_TYPE_RGB = 2;

    /**
     * 视频帧格式，取值为上面定义的常量
     */
    public int pixelFormat;

    /**
     * 视频数据结构类型，取值为上面定义的常量
     */
    public int bufferType;

    /**
     * 当数据结构为纹理时，使用此成员变量，可以通过纹理的方式获取视频数据
     */
    public BRTCTexture texture;

    /**
     * 当数据结构为 {@code BufferType.BRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY} 时，使用此成员变量，可以直接通过 byte[] 方式获取视频数据
     */
    public byte[] data;

    /**
     * 当数据结构为 {@code BufferType.BRTC_VIDEO_BUFFER_TYPE_BYTE_BUFFER} 时，使用此成员变量，可以直接通过 ByteBuffer 方式获取视频数据
     */
    public ByteBuffer buffer;

    /**
     * 视频宽度
     */
    public int width;

    /**
     * 视频高度
     */
    public int height;

    /**
     * 时间戳
     */
    public long timestamp;

    /**
     * 图像旋转角度
     */
    public int rotation;

    /**
     * YUV 原始图像 buffer
     */
    public VideoFrame.I420Buffer i420Buffer;

    /**
     * Leaves every field at zero or null, so pixelFormat and bufferType both start as their
     * UNKNOWN value, 0.
     */
    public BRTCVideoFrame() {
    }

    /**
     *  视频复制
     */
    public BRTCVideoFrame(BRTCVideoFrame videoFrame) {
        // Scalar fields are copied by value, while texture and i420Buffer are copied as
        // references. The new frame therefore points at the same texture and YUV buffer objects as
        // the source.
        this.pixelFormat = videoFrame.pixelFormat;
        this.bufferType = videoFrame.bufferType;
        this.texture = videoFrame.texture;
        this.i420Buffer = videoFrame.i420Buffer;
        this.width = videoFrame.width;
        this.height = videoFrame.height;
        this.timestamp = videoFrame.timestamp;
        this.rotation = videoFrame.rotation;

        // Only the byte array gets fresh storage, so writes to the copy's data do not reach the
        // source. A null or zero-length source array leaves this.data null rather than an empty
        // array.
        if(null != videoFrame.data && videoFrame.data.length > 0){
            this.data = new byte[videoFrame.data.length];
            System.arraycopy(videoFrame.data,0,this.data,0,videoFrame.data.length);
        }

        // The ByteBuffer object is shared, so reading through either frame moves the same position
        // and limit.
        this.buffer = videoFrame.buffer;
    }

    /**
     * 视频纹理
     */
    public static class BRTCTexture {
        /** 纹理 ID */
        public int textureId;
        /** 纹理类型，取值为 BRTC_VIDEO_TEXTURE_TYPE_* */
        public int textureType;
        /** EGL10 上下文 */
        public javax.microedition.khronos.egl.EGLContext eglContext10;
        /** EGL14 上下文 */
        public android.opengl.EGLContext eglContext14;
    }

}
