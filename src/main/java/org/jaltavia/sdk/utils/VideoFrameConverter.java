/*
 * Moves video frames between three forms: the TRTC frame, the public BRTCVideoFrame and the
 * engine's ref-counted VideoFrame. Conversions between the TRTC frame and the public frame copy
 * fields one by one and either share or copy the pixel storage. Engine-to-public flattens any
 * non-texture buffer into a tight I420 byte array. Public-to-engine builds either a texture-backed
 * buffer or a newly allocated I420 buffer. Tight I420 here means a Y plane of width*height bytes,
 * followed by a U plane and then a V plane of ceil(width/2)*ceil(height/2) bytes each.
 */
package org.jaltavia.sdk.utils;

import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.RefCountDelegate;
import com.baijiayun.VideoFrame;
import com.baijiayun.utils.LogUtil;
import com.tencent.trtc.TRTCCloudDef;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.TimeUnit;

import org.jaltavia.sdk.BRTCVideoFrame;

/**
 * Converts engine frames to and from the public BRTCVideoFrame. The public frame uses the same
 * constants as the TRTC frame; its rotation is in quarter turns (0..3) and its timestamp in ms.
 */
public class VideoFrameConverter {

    private static final String TAG = "VideoFrameConverter";

    /**
     * Field-by-field copy; data and buffer are shared, so in-place writes reach the TRTC frame.
     */
    public static BRTCVideoFrame convertTRTCToBRTCVideoFrame(TRTCCloudDef.TRTCVideoFrame frame) {
        if (frame == null) {
            return null;
        }
        BRTCVideoFrame brtcFrame = new BRTCVideoFrame();
        brtcFrame.pixelFormat = frame.pixelFormat;
        brtcFrame.bufferType = frame.bufferType;
        brtcFrame.data = frame.data;
        brtcFrame.buffer = frame.buffer;
        brtcFrame.width = frame.width;
        brtcFrame.height = frame.height;
        brtcFrame.timestamp = frame.timestamp;
        // Rotation and timestamp pass through unchanged, so both frames use the same units for
        // them.
        brtcFrame.rotation = frame.rotation;
        if (frame.texture != null) {
            brtcFrame.texture = new BRTCVideoFrame.BRTCTexture();
            brtcFrame.texture.textureId = frame.texture.textureId;
            // The source texture's type is not read; the public texture is marked RGB here.
            brtcFrame.texture.textureType = BRTCVideoFrame.BRTC_VIDEO_TEXTURE_TYPE_RGB;
            brtcFrame.texture.eglContext10 = frame.texture.eglContext10;
            brtcFrame.texture.eglContext14 = frame.texture.eglContext14;
        }
        return brtcFrame;
    }

    /**
     * Writes src back into dst. Pixels go into dst's own array / buffer when it is large enough,
     * otherwise dst takes src's.
     */
    public static void convertToTRTCVideoFrame(BRTCVideoFrame src, TRTCCloudDef.TRTCVideoFrame dst) {
        if (src == null || dst == null) {
            return;
        }
        // Metadata always overwrites dst; only pixel storage decides below between copying and
        // reassigning.
        dst.pixelFormat = src.pixelFormat;
        dst.bufferType = src.bufferType;
        dst.width = src.width;
        dst.height = src.height;
        dst.timestamp = src.timestamp;
        dst.rotation = src.rotation;
        if (src.texture != null) {
            // A texture holder is allocated only when dst has none; an existing holder is reused
            // and overwritten.
            if (dst.texture == null) {
                dst.texture = new TRTCCloudDef.TRTCTexture();
            }
            dst.texture.textureId = src.texture.textureId;
            dst.texture.eglContext10 = src.texture.eglContext10;
            dst.texture.eglContext14 = src.texture.eglContext14;
        }
        // When src and dst share the same array, the pixels were written in place and nothing
        // needs copying.
        if (src.data != null && src.data != dst.data) {
            if (dst.data != null && dst.data.length >= src.data.length) {
                // Copies into dst's own array so that holders of that array see the new pixels.
                // E.g. 1000 bytes from src into a 1200-byte dst leaves dst's last 200 bytes as
                // they were.
                System.arraycopy(src.data, 0, dst.data, 0, src.data.length);
            } else {
                // When dst has no array or one that is too small, dst shares src's array instead
                // of growing its own.
                dst.data = src.data;
            }
        }
        if (src.buffer != null && src.buffer != dst.buffer) {
            // duplicate plus rewind reads src from position 0 to its limit without moving src's
            // own position.
            ByteBuffer from = src.buffer.duplicate();
            from.rewind();
            if (dst.buffer != null && dst.buffer.capacity() >= from.remaining()) {
                // Writes through a duplicate cleared to position 0, so dst's own position and
                // limit stay as they were.
                ByteBuffer to = dst.buffer.duplicate();
                to.clear();
                to.put(from);
            } else {
                dst.buffer = src.buffer;
            }
        }
    }

    /**
     * Texture frames keep their texture id; any other buffer is copied out as tight I420 into
     * data, with i420Buffer viewing the same bytes. The input frame is left untouched.
     */
    public static BRTCVideoFrame convertToBRTCVideoFrame(VideoFrame videoFrame) {
        if (videoFrame == null) {
            return null;
        }
        VideoFrame.Buffer buffer = videoFrame.getBuffer();
        BRTCVideoFrame frame = new BRTCVideoFrame();
        frame.width = buffer.getWidth();
        frame.height = buffer.getHeight();
        // Converts degrees to quarter turns in 0..3; the +4 and second %4 handle negatives. E.g.
        // 270 gives 3, -90 gives -1 and then 3, and 450 gives 1.
        frame.rotation = (videoFrame.getRotation() / 90 % 4 + 4) % 4;
        // Nanoseconds truncate to milliseconds, e.g. 1999999 ns gives 1 ms.
        frame.timestamp = TimeUnit.NANOSECONDS.toMillis(videoFrame.getTimestampNs());
        // Texture frames return here with no data, buffer or i420Buffer, and no readback is done.
        if (buffer instanceof VideoFrame.TextureBuffer) {
            VideoFrame.TextureBuffer textureBuffer = (VideoFrame.TextureBuffer) buffer;
            frame.pixelFormat = BRTCVideoFrame.BRTC_VIDEO_PIXEL_FORMAT_Texture_2D;
            frame.bufferType = BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_TEXTURE;
            frame.texture = new BRTCVideoFrame.BRTCTexture();
            frame.texture.textureId = textureBuffer.getTextureId();
            frame.texture.textureType = textureBuffer.getType() == VideoFrame.TextureBuffer.Type.OES
                    ? BRTCVideoFrame.BRTC_VIDEO_TEXTURE_TYPE_OES : BRTCVideoFrame.BRTC_VIDEO_TEXTURE_TYPE_RGB;
            return frame;
        }
        // The converted buffer is released in the finally block once its planes are copied, even
        // if a copy throws.
        VideoFrame.I420Buffer i420 = buffer.toI420();
        // A buffer that cannot be converted yields null rather than a frame with empty data.
        if (i420 == null) {
            LogUtil.w(TAG, "convertToBRTCVideoFrame: unsupported buffer " + buffer.getClass().getName());
            return null;
        }
        try {
            frame.data = new byte[i420Size(frame.width, frame.height)];
            // Chroma dimensions round up, e.g. 641x361 gives 321x181.
            int chromaWidth = (frame.width + 1) / 2;
            int chromaHeight = (frame.height + 1) / 2;
            // Each row copies only width bytes and skips the rest of the stride, so the output is
            // tight even when the strides include padding.
            int offset = copyPlane(i420.getDataY(), i420.getStrideY(), frame.width, frame.height, frame.data, 0);
            offset = copyPlane(i420.getDataU(), i420.getStrideU(), chromaWidth, chromaHeight, frame.data, offset);
            copyPlane(i420.getDataV(), i420.getStrideV(), chromaWidth, chromaHeight, frame.data, offset);
        } finally {
            i420.release();
        }
        frame.pixelFormat = BRTCVideoFrame.BRTC_VIDEO_PIXEL_FORMAT_I420;
        frame.bufferType = BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY;
        // Built last, over the finished data array, with no release callback of its own.
        frame.i420Buffer = wrapI420(frame.data, frame.width, frame.height);
        return frame;
    }

    /**
     * Builds a new frame that owns its buffer (count 1). I420 pixels are taken from data or buffer
     * (whichever bufferType names, else whichever is set) and copied, else from i420Buffer
     * (retained). Returns null when the frame cannot be turned into one.
     */
    public static VideoFrame convertBRTCToVideoFrame(BRTCVideoFrame frame) {
        // Zero or negative sizes cannot describe a buffer, so they return null before anything is
        // allocated.
        if (frame == null || frame.width <= 0 || frame.height <= 0) {
            return null;
        }
        // Values 0..3 are read as quarter turns and any other value as degrees: 1 gives 90, 180
        // stays 180, and 45 fails the check below.
        int degrees = frame.rotation >= 0 && frame.rotation <= 3 ? frame.rotation * 90 : frame.rotation;
        if (degrees % 90 != 0) {
            LogUtil.w(TAG, "convertBRTCToVideoFrame: bad rotation " + frame.rotation);
            return null;
        }
        // Milliseconds to nanoseconds, e.g. 33 ms gives 33000000 ns.
        long timestampNs = TimeUnit.MILLISECONDS.toNanos(frame.timestamp);
        VideoFrame.Buffer buffer;
        // The texture path is taken when either the buffer type or the pixel format marks a
        // texture.
        if (frame.bufferType == BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_TEXTURE
                || frame.pixelFormat == BRTCVideoFrame.BRTC_VIDEO_PIXEL_FORMAT_Texture_2D) {
            if (frame.texture == null) {
                return null;
            }
            // Wraps the caller's texture id without copying it; the OES type selects the external
            // sampler when the texture is read back.
            buffer = new TextureBuffer(frame.width, frame.height, frame.texture.textureId,
                    frame.texture.textureType == BRTCVideoFrame.BRTC_VIDEO_TEXTURE_TYPE_OES
                            ? VideoFrame.TextureBuffer.Type.OES : VideoFrame.TextureBuffer.Type.RGB);
        } else {
            ByteBuffer pixels = null;
            // data is used unless bufferType names the ByteBuffer. buffer is read through a
            // rewound duplicate, so the caller's position stays untouched. data is still used as a
            // last resort when bufferType named the ByteBuffer but buffer is null.
            if (frame.data != null && frame.bufferType != BRTCVideoFrame.BRTC_VIDEO_BUFFER_TYPE_BYTE_BUFFER) {
                pixels = ByteBuffer.wrap(frame.data);
            } else if (frame.buffer != null) {
                pixels = frame.buffer.duplicate();
                pixels.rewind();
            } else if (frame.data != null) {
                pixels = ByteBuffer.wrap(frame.data);
            }
            if (pixels != null) {
                // Rejects short input before allocating; e.g. 640x360 needs 230400 + 2*57600 =
                // 345600 bytes.
                if (pixels.remaining() < i420Size(frame.width, frame.height)) {
                    LogUtil.w(TAG, "convertBRTCToVideoFrame: " + pixels.remaining() + " bytes too few for "
                            + frame.width + "x" + frame.height);
                    return null;
                }
                JavaI420Buffer i420 = JavaI420Buffer.allocate(frame.width, frame.height);
                int chromaSize = ((frame.width + 1) / 2) * ((frame.height + 1) / 2);
                // Copies Y, then U, then V from consecutive ranges of pixels. putBytes advances
                // the cursor by each plane's size, so for 640x360 any bytes past 345600 are
                // ignored.
                putBytes(pixels, i420.getDataY(), frame.width * frame.height);
                putBytes(pixels, i420.getDataU(), chromaSize);
                putBytes(pixels, i420.getDataV(), chromaSize);
                buffer = i420;
            } else if (frame.i420Buffer != null) {
                // retain adds the reference that the new VideoFrame takes over, so the caller's
                // own reference to i420Buffer stays valid.
                frame.i420Buffer.retain();
                buffer = frame.i420Buffer;
            } else {
                return null;
            }
        }
        // The new frame holds one reference to buffer, which it gives up when the frame is
        // released.
        return new VideoFrame(buffer, degrees, timestampNs);
    }

    private static int i420Size(int width, int height) {
        // Tight I420 size, e.g. 5x3 gives 15 + 2*(3*2) = 27 bytes.
        return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
    }

    private static int copyPlane(ByteBuffer plane, int stride, int width, int height, byte[] dst, int offset) {
        for (int row = 0; row < height; row++) {
            // Moves to each row's start by stride; a plane shorter than the rows need throws.
            plane.position(row * stride);
            plane.get(dst, offset, width);
            offset += width;
        }
        return offset;
    }

    private static void putBytes(ByteBuffer from, ByteBuffer plane, int count) {
        // slice starts at from's current position, and limiting it to count copies exactly one
        // plane. from is advanced by hand because the slice keeps its own position.
        ByteBuffer part = from.slice();
        part.limit(count);
        plane.put(part);
        from.position(from.position() + count);
    }

    /** A buffer over a tight I420 array; writes through it show in the array. */
    private static VideoFrame.I420Buffer wrapI420(byte[] data, int width, int height) {
        int ySize = width * height;
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        // The three ByteBuffers all share data and cover the Y, U and V ranges in that order. Each
        // stride equals its plane width, so rows have no padding.
        return JavaI420Buffer.wrap(width, height, ByteBuffer.wrap(data, 0, ySize), width,
                ByteBuffer.wrap(data, ySize, chromaSize), chromaWidth,
                ByteBuffer.wrap(data, ySize + chromaSize, chromaSize), chromaWidth, null);
    }

    /**
     * A texture the processor handed back. The texture stays owned by whoever made it; toI420 reads
     * it back and must be called on a thread whose GL context shares it.
     */
    private static class TextureBuffer implements VideoFrame.TextureBuffer {
        /**
         * Passes each quad position through and hands its texture coordinate on to the fragment
         * shader.
         */
        private static final String VERTEX_SHADER = "attribute vec4 inPos;\nattribute vec2 inTc;\n"
                + "varying vec2 tc;\nvoid main() {\n  gl_Position = inPos;\n  tc = inTc;\n}\n";
        /**
         * %s is filled with the sampler type: sampler2D for RGB or samplerExternalOES for OES.
         */
        private static final String FRAGMENT_BODY = "precision mediump float;\nvarying vec2 tc;\n"
                + "uniform %s tex;\nvoid main() {\n  gl_FragColor = texture2D(tex, tc);\n}\n";

        private final int width;
        private final int height;
        private final int textureId;
        private final Type type;
        /**
         * The count starts at 1, and the null callback means reaching zero frees nothing, so the
         * texture stays with its creator.
         */
        private final RefCountDelegate refCountDelegate = new RefCountDelegate(null);

        TextureBuffer(int width, int height, int textureId, Type type) {
            this.width = width;
            this.height = height;
            this.textureId = textureId;
            this.type = type;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public int getTextureId() {
            return textureId;
        }

        @Override
        public void retain() {
            refCountDelegate.retain();
        }

        @Override
        public void release() {
            refCountDelegate.release();
        }

        /** Draws the texture into an RGBA framebuffer, reads it and converts it (BT.601). */
        @Override
        public VideoFrame.I420Buffer toI420() {
            // Fails fast when the calling thread has no current EGL context, rather than issuing
            // GL calls with no context.
            if (EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
                throw new IllegalStateException("toI420 on a texture needs a current GL context");
            }
            // Four bytes per pixel, e.g. 640x360 needs 921600 bytes.
            ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
            // ids[0] holds the target texture and ids[1] the framebuffer, so both are deleted from
            // the same array at the end.
            int[] ids = new int[2];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            // Allocates empty RGBA storage at the frame's size to render into.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glGenFramebuffers(1, ids, 1);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
            // Attaching the new texture sends the draw and glReadPixels to it instead of the
            // current window surface.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, ids[0], 0);

            boolean oes = type == Type.OES;
            int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            // OES textures need the external-image extension and samplerExternalOES; plain
            // textures use sampler2D.
            int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, oes
                    ? "#extension GL_OES_EGL_image_external : require\n" + String.format(FRAGMENT_BODY, "samplerExternalOES")
                    : String.format(FRAGMENT_BODY, "sampler2D"));
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            GLES20.glUseProgram(program);

            FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // The first eight floats are the four corner positions in clip space and the last
            // eight the matching texture coordinates, both in triangle-strip order.
            quad.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1, 0, 0, 1, 0, 0, 1, 1, 1});
            int pos = GLES20.glGetAttribLocation(program, "inPos");
            int tc = GLES20.glGetAttribLocation(program, "inTc");
            GLES20.glEnableVertexAttribArray(pos);
            // position(0) and position(8) point each attribute at its half of the same buffer.
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad.position(0));
            GLES20.glEnableVertexAttribArray(tc);
            GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, quad.position(8));

            int target = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, textureId);
            // The sampler reads texture unit 0, where the source texture was just bound.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Reads the rendered pixels back into rgba as tightly packed rows of width*4 bytes.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);

            // Unbinds the source texture and deletes the program, shaders, framebuffer and texture
            // this call created, leaving the source texture in place.
            GLES20.glDisableVertexAttribArray(pos);
            GLES20.glDisableVertexAttribArray(tc);
            GLES20.glBindTexture(target, 0);
            GLES20.glUseProgram(0);
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteFramebuffers(1, ids, 1);
            GLES20.glDeleteTextures(1, ids, 0);
            return rgbaToI420(rgba);
        }

        private static int compile(int kind, String source) {
            int shader = GLES20.glCreateShader(kind);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            // On a failed compile the shader is deleted and an exception is thrown with the
            // driver's info log.
            if (status[0] != GLES20.GL_TRUE) {
                String log = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new IllegalStateException("shader compile failed: " + log);
            }
            return shader;
        }

        /** U and V come from the top-left pixel of each 2x2 block. */
        private VideoFrame.I420Buffer rgbaToI420(ByteBuffer rgba) {
            JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
            ByteBuffer y = i420.getDataY();
            ByteBuffer u = i420.getDataU();
            ByteBuffer v = i420.getDataV();
            int chromaWidth = (width + 1) / 2;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int i = (row * width + col) * 4;
                    int r = rgba.get(i) & 0xff;
                    int g = rgba.get(i + 1) & 0xff;
                    int b = rgba.get(i + 2) & 0xff;
                    // Integer BT.601 limited-range luma, e.g. white (255,255,255) gives
                    // ((220*255+128)>>8)+16 = 235.
                    y.put(row * width + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                    // Only even rows and columns write chroma, e.g. the pixel at row 2, column 4
                    // writes entry 1*chromaWidth+2.
                    if (row % 2 == 0 && col % 2 == 0) {
                        int c = (row / 2) * chromaWidth + col / 2;
                        // For any gray input, U and V come to 128, because each formula's three
                        // coefficients sum to zero.
                        u.put(c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                        v.put(c, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    }
                }
            }
            return i420;
        }
    }
}
