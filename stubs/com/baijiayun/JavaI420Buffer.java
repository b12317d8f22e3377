/* Stand-in for the media engine's heap-backed I420 buffer (real byte planes, ref-counted). Not the real engine. */
package com.baijiayun;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer dataY;
    private final ByteBuffer dataU;
    private final ByteBuffer dataV;
    private final int strideY;
    private final int strideU;
    private final int strideV;
    private final RefCountDelegate refCountDelegate;

    private JavaI420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU,
            int strideU, ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.dataY = dataY;
        this.dataU = dataU;
        this.dataV = dataV;
        this.strideY = strideY;
        this.strideU = strideU;
        this.strideV = strideV;
        this.refCountDelegate = new RefCountDelegate(releaseCallback);
    }

    /** Wraps existing planes; releaseCallback (may be null) runs when the count drops to 0. */
    public static JavaI420Buffer wrap(int width, int height, ByteBuffer dataY, int strideY,
            ByteBuffer dataU, int strideU, ByteBuffer dataV, int strideV, Runnable releaseCallback) {
        // Heap planes are accepted here, while the engine's JavaI420Buffer.wrap throws unless
        // every plane is a direct buffer.
        if (dataY == null || dataU == null || dataV == null) {
            throw new IllegalArgumentException("Data planes cannot be null");
        }
        int chromaHeight = (height + 1) / 2;
        if (dataY.capacity() < strideY * height || dataU.capacity() < strideU * chromaHeight
                || dataV.capacity() < strideV * chromaHeight) {
            throw new IllegalArgumentException("Plane too small for " + width + "x" + height);
        }
        return new JavaI420Buffer(width, height, dataY.slice(), strideY, dataU.slice(), strideU,
                dataV.slice(), strideV, releaseCallback);
    }

    /** Allocates zeroed planes (Y = 0, U = V = 0) with tight strides. */
    public static JavaI420Buffer allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        // Planes here are heap buffers, so array() works on them; the engine allocates direct
        // native memory, whose array() throws UnsupportedOperationException.
        return new JavaI420Buffer(width, height, ByteBuffer.allocate(width * height), width,
                ByteBuffer.allocate(chromaWidth * chromaHeight), chromaWidth,
                ByteBuffer.allocate(chromaWidth * chromaHeight), chromaWidth, null);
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
    public ByteBuffer getDataY() {
        return dataY.slice();
    }

    @Override
    public ByteBuffer getDataU() {
        return dataU.slice();
    }

    @Override
    public ByteBuffer getDataV() {
        return dataV.slice();
    }

    @Override
    public int getStrideY() {
        return strideY;
    }

    @Override
    public int getStrideU() {
        return strideU;
    }

    @Override
    public int getStrideV() {
        return strideV;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        retain();
        return this;
    }

    @Override
    public void retain() {
        refCountDelegate.retain();
    }

    @Override
    public void release() {
        refCountDelegate.release();
    }
}
