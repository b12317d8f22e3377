/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

public enum BRTCCoreLogLevel {
    INFO,
    WARNING,
    ERROR
}
