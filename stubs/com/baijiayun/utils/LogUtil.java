/* Stand-in for the media engine's logger: level filter, logcat switch, log file, observer. Not the real engine. */
package com.baijiayun.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Defaults: logcat on, level DEBUG, no directory (no file) until init(Context) or setLogDirPath,
 * file name "brtc.log". A line is emitted when its level >= the set level; NONE silences all.
 * An absolute file name is used as given, a bare one is resolved inside the directory.
 * Usable before init; thread-safe; file lines are appended synchronously.
 */
public final class LogUtil {

    /** Same order as the SDK's public log level enum. */
    public enum LogUtilLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, FATAL, NONE }

    private static final String DEFAULT_FILE_NAME = "brtc.log";
    private static final String DEFAULT_DIR_NAME = "brtc_log";
    private static final Object fileLock = new Object();
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static volatile LogUtilLevel level;
    private static volatile boolean outputToLogcat;
    private static volatile String logDirPath;
    private static volatile String logFileName;
    private static volatile LogObserver logObserver;

    static {
        reset();
    }

    private LogUtil() {
    }

    /** Restores the defaults (for tests: the state is process-wide). */
    public static void reset() {
        level = LogUtilLevel.DEBUG;
        outputToLogcat = true;
        logDirPath = null;
        logFileName = DEFAULT_FILE_NAME;
        logObserver = null;
    }

    /** Sets the default directory under the app's files dir unless one was set already. */
    public static void init(Context context) {
        if (context == null || logDirPath != null) {
            return;
        }
        try {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                logDirPath = new File(filesDir, DEFAULT_DIR_NAME).getPath();
            }
        } catch (RuntimeException e) {
            Log.w("LogUtil", "No files dir, log file disabled: " + e);
        }
    }

    public static void setOutputTologcat(boolean enabled) {
        outputToLogcat = enabled;
    }

    public static void setLevel(LogUtilLevel newLevel) {
        if (newLevel != null) {
            level = newLevel;
        }
    }

    public static LogUtilLevel getLevel() {
        return level;
    }

    public static void setLogDirPath(String path) {
        logDirPath = path == null || path.isEmpty() ? null : path;
    }

    public static void setLogFileName(String name) {
        logFileName = name == null || name.isEmpty() ? DEFAULT_FILE_NAME : name;
    }

    /** null removes the observer. */
    public static void setLogObserver(LogObserver observer) {
        logObserver = observer;
    }

    /** The file lines go to, or null when there is none. */
    private static File getLogFile() {
        File file = new File(logFileName);
        if (file.isAbsolute()) {
            return file;
        }
        String dir = logDirPath;
        return dir == null ? null : new File(dir, logFileName);
    }

    public static void v(String tag, String msg) {
        log(LogUtilLevel.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LogUtilLevel.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LogUtilLevel.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LogUtilLevel.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LogUtilLevel.ERROR, tag, msg);
    }

    private static void log(LogUtilLevel lineLevel, String tag, String msg) {
        LogUtilLevel current = level;
        if (current == LogUtilLevel.NONE || lineLevel.ordinal() < current.ordinal()) {
            return;
        }
        tag = String.valueOf(tag);
        msg = String.valueOf(msg);
        if (outputToLogcat) {
            switch (lineLevel) {
                case VERBOSE:
                    Log.v(tag, msg);
                    break;
                case DEBUG:
                    Log.d(tag, msg);
                    break;
                case INFO:
                    Log.i(tag, msg);
                    break;
                case WARN:
                    Log.w(tag, msg);
                    break;
                default:
                    Log.e(tag, msg);
                    break;
            }
        }
        writeToFile(lineLevel, tag, msg);
        LogObserver observer = logObserver;
        if (observer != null) {
            try {
                observer.onLog(tag + ": " + msg, lineLevel);
            } catch (RuntimeException e) {
                Log.w("LogUtil", "Log observer threw: " + e);
            }
        }
    }

    private static void writeToFile(LogUtilLevel lineLevel, String tag, String msg) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        synchronized (fileLock) {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(dateFormat.format(new Date()) + " " + lineLevel.name().charAt(0) + "/"
                        + tag + ": " + msg + "\n");
            } catch (IOException e) {
                // Logging must never fail the caller; the line is dropped.
            }
        }
    }
}
