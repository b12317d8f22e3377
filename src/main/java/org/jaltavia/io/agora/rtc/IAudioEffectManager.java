package org.jaltavia.io.agora.rtc;

/**
 * Marker for the engine's audio-effect side. The audio mixing calls are declared on RtcEngine.
 */
public interface IAudioEffectManager {
}
