/*
 * Pairs a BRTCStream with the canvas that renders it and keeps the latest video resolution, so the
 * canvas gets the size whichever of the two arrives first.
 */
package org.jaltavia.sdk.adapter.txcore;

public class BRTCTXStream {
    private BRTCStream bRtcStream;
    private BRTCTXCanvas canvas;

    //视频分辨率的宽、高
    private int width;
    private int height;

    BRTCTXStream(String userId, String streamId) {
        bRtcStream = new BRTCStream(userId, streamId);
    }

    BRTCStream getBRtcStream() {
        return bRtcStream;
    }

    public void setCanvas(BRTCTXCanvas canvas) {
        this.canvas = canvas;
        // A zero dimension means no frame has been reported yet, so no size is pushed, and a null
        // canvas simply detaches.
        if (this.canvas != null
                && width != 0
                && height != 0) {
            this.canvas.setFrameSize(width, height);
        }
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (canvas != null) {
            canvas.setFrameSize(width, height);
        }
    }
}
