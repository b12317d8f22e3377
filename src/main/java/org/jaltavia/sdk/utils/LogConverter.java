/*
 * Translates the public BRTC log level into the logger's own level enum, with one case per level.
 */
package org.jaltavia.sdk.utils;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.sdk.BRTCDef;

public class LogConverter {
    /**
     * Maps the public log level onto the logger's; null falls back to Info.
     */
    public static LogUtil.LogUtilLevel convertToLogUtilLogLevel(BRTCDef.BRTCLogLevel level) {
        if (level == null) {
            return LogUtil.LogUtilLevel.INFO;
        }
        switch (level) {
            case BRTCLogLevelVerbose:
                return LogUtil.LogUtilLevel.VERBOSE;
            case BRTCLogLevelDebug:
                return LogUtil.LogUtilLevel.DEBUG;
            case BRTCLogLevelWarn:
                return LogUtil.LogUtilLevel.WARN;
            case BRTCLogLevelError:
                return LogUtil.LogUtilLevel.ERROR;
            case BRTCLogLevelFatal:
                return LogUtil.LogUtilLevel.FATAL;
            // None maps to NONE, unlike a null level, which falls back to INFO.
            case BRTCLogLevelNone:
                return LogUtil.LogUtilLevel.NONE;
            // Info, and any level without its own case, maps to INFO.
            default:
                return LogUtil.LogUtilLevel.INFO;
        }
    }
}
