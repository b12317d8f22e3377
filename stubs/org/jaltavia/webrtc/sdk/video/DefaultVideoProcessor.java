/* Stand-in for the native media engine's Java facade: processor chain of a video source. Not the real engine. */
package org.jaltavia.webrtc.sdk.video;

import com.baijiayun.VideoFrame;
import com.baijiayun.VideoProcessor;
import com.baijiayun.VideoSink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs each captured frame through the added processors in order, then hands it to the sink. */
public class DefaultVideoProcessor implements VideoProcessor {
    private final List<IVideoFrameListener> processors = new CopyOnWriteArrayList<>();
    private volatile VideoSink sink;

    public void addProcessor(IVideoFrameListener processor) {
        if (processor != null && !processors.contains(processor)) {
            processors.add(processor);
        }
    }

    @Override
    public void setSink(VideoSink sink) {
        this.sink = sink;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        for (IVideoFrameListener processor : processors) {
            processor.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        for (IVideoFrameListener processor : processors) {
            processor.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        VideoFrame out = frame;
        for (IVideoFrameListener processor : processors) {
            VideoFrame processed = processor.onProcessVideoFrame(out);
            // A processor that returns null leaves the frame as it was.
            if (processed != null) {
                out = processed;
            }
        }
        VideoSink target = sink;
        if (target != null) {
            target.onFrame(out);
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame, boolean transforms) {
        onFrameCaptured(frame);
    }
}
