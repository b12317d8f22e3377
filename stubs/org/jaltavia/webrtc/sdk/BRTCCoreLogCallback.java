/* Stand-in for the native media engine's Java facade: native log sink. Not the real engine. */
package org.jaltavia.webrtc.sdk;

public interface BRTCCoreLogCallback {
    boolean isVerboseLogEnabled();

    /** logLevelIndex is never null. */
    void onLog(String logMessage, Integer logLevelIndex, String module);
}
