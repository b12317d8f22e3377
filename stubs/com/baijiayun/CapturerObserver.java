/* Stand-in for the media engine's capturer-to-source callback interface. Not the real engine. */
package com.baijiayun;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);

    void onFrameCaptured(VideoFrame frame, boolean transforms);
}
