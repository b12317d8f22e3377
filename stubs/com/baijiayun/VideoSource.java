/* Stand-in for the media engine's Java video source (capturer -> processor -> sinks). Not the real engine. */
package com.baijiayun;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private static final Map<Long, VideoSource> SOURCES = new ConcurrentHashMap<>();

    private final long nativeSource;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final VideoSink deliverSink = this::deliver;
    private volatile VideoProcessor videoProcessor;
    private volatile boolean disposed;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                // Frames reach the Java sinks unchanged; the engine first adapts each frame to the
                // requested output format and passes it to its native source.
                deliver(frame);
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame, boolean transforms) {
            VideoProcessor processor = videoProcessor;
            if (processor != null) {
                processor.onFrameCaptured(frame, transforms);
            } else {
                deliver(frame);
            }
        }
    };

    public VideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
        SOURCES.put(nativeSource, this);
    }

    /** Returns the live source created with this handle, or null. */
    public static VideoSource fromNativePointer(long handle) {
        return SOURCES.get(handle);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * No start or stop notice is sent on a swap here; while capture runs, the engine calls
     * onCapturerStopped on the old processor and onCapturerStarted(true) on the new one.
     */
    public void setVideoProcessor(VideoProcessor newProcessor) {
        VideoProcessor old = videoProcessor;
        if (old != null) {
            old.setSink(null);
        }
        videoProcessor = newProcessor;
        if (newProcessor != null) {
            newProcessor.setSink(deliverSink);
        }
    }

    /** Stand-in hook: the engine facade connects its sinks here. */
    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public long getNativeVideoSourcePointer() {
        return nativeSource;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        SOURCES.remove(nativeSource, this);
        setVideoProcessor(null);
        sinks.clear();
    }

    private void deliver(VideoFrame frame) {
        if (disposed || frame == null) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
