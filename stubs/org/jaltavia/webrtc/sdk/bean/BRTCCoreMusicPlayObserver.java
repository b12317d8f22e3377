/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public interface BRTCCoreMusicPlayObserver {
    void onStart(int id, int errCode);

    void onPlayProgress(int id, long curPtsMs, long durationMs);

    void onComplete(int id, int errCode);
}
