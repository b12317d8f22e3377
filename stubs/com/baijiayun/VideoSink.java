/* Stand-in for the media engine's frame consumer interface. Not the real engine. */
package com.baijiayun;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
