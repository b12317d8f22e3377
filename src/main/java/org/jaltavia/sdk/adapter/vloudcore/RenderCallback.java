package org.jaltavia.sdk.adapter.vloudcore;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;

/**
 * Told the size of the first frame a renderer drew, on the main thread (see FirstRenderListener).
 */
public interface RenderCallback {
    void onFrameSize(int width, int height, BRTCAdaptCanvas canvas);
}
