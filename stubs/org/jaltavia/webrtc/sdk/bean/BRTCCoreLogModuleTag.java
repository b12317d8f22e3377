/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** Module of a reported log line: video device, local media, remote media, audio device, events. */
public enum BRTCCoreLogModuleTag {
    LM_VDM,
    LM_LOCAL,
    LM_REMOTE,
    LM_ADM,
    LM_EVENT
}
