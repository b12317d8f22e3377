/* Stand-in for the native media engine's Java facade: video frame processing hook. Not the real engine. */
package org.jaltavia.webrtc.sdk.video;

import com.baijiayun.VideoFrame;

public interface IVideoFrameListener {
    void onCapturerStarted(boolean success);

    /** Returns the frame to pass on (the input itself to leave it unchanged). */
    VideoFrame onProcessVideoFrame(VideoFrame videoFrame);

    void onCapturerStopped();
}
