/* Stand-in for the media engine's frame processor hook of a video source. Not the real engine. */
package com.baijiayun;

/**
 * Receives the source's captured frames through the CapturerObserver methods and passes the
 * (processed) frames on to the sink the source gives it; setSink(null) detaches it.
 */
public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
