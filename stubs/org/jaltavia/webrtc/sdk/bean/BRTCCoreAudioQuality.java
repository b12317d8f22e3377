/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** Read by ordinal: same order as BRTCDef.BRTCAudioQuality (speech, default, music). */
public enum BRTCCoreAudioQuality {
    SPEECH,
    DEFAULT,
    MUSIC
}
