/* Stand-in for the media engine's log-line listener. Not the real engine. */
package com.baijiayun.utils;

public interface LogObserver {
    /** message is "tag: text" for every line that passes the level filter. */
    void onLog(String message, LogUtil.LogUtilLevel level);
}
