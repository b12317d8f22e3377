/* Stand-in for the third-party RTC engine's audio effect manager, as the txcore adapter uses it
 * (only as a return type). Not the real SDK. */
package com.tencent.liteav.audio;

public interface TXAudioEffectManager {
}
