/* Stand-in for the media engine's native-log facade. Not the real engine. */
package com.baijiayun;

import com.baijiayun.utils.LogUtil;

public class Logging {
    /** Native severities, LS_VERBOSE first and LS_NONE last (ordinals bound native levels). */
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    public static void e(String tag, String message) {
        LogUtil.e(tag, message);
    }
}
