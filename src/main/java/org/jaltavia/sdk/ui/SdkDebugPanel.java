/*
 * Shows a floating overlay with the local user id, a summary of the latest statistics, one line
 * per remote user and the most recent log lines. The public setters write into lock-guarded fields
 * and then call scheduleRefresh, which queues at most one refreshViews on the main thread.
 * refreshViews snapshots those fields under the lock and writes them into three text views.
 * showDebugPanel creates the views lazily, then adds, relayouts or removes the overlay window on
 * the main thread. Data that arrives while the panel is hidden is kept and drawn by the next
 * showDebugPanel(true, ...).
 */
package org.jaltavia.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiayun.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.utils.HandlerManager;

/**
 * Floating debug panel (an overlay window, so it needs the draw-overlay permission): local user id,
 * latest statistics, one line per remote user and the recent SDK log. Callers may be on any
 * thread; the state is kept under a lock and every view operation runs on the main thread.
 */
public class SdkDebugPanel {

    private static final String TAG = "SdkDebugPanel";
    /**
     * Cap on buffered log lines; addLog drops the oldest line beyond it, so adding a 201st line
     * removes the first.
     */
    private static final int MAX_LOG_LINES = 200;

    private final Context context;
    /**
     * Guards the data fields and refreshPending. Hold it only briefly, because refreshViews also
     * takes it on the main thread.
     */
    private final Object lock = new Object();
    // State, guarded by lock.
    private String localUserId = "";
    private final ArrayDeque<LogLine> logLines = new ArrayDeque<>();
    /**
     * Insertion order keeps remote lines in the order users were added. Each value is the user's
     * latest stream summary and stays empty until a report names that user.
     */
    private final LinkedHashMap<String, String> remoteUsers = new LinkedHashMap<>();
    private String statisticsText = "";
    /**
     * True from the moment a refresh is queued until refreshViews starts, so any updates in
     * between are drawn by that same refresh.
     */
    private boolean refreshPending;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the lock in addLog.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    // Views, main thread only.
    private LinearLayout rootView;
    private TextView infoView;
    private TextView usersView;
    private TextView logView;
    private ScrollView logScrollView;
    /**
     * Tracks whether rootView is currently added to the WindowManager, which stops a second
     * addView or a remove of a view that was never added.
     */
    private boolean attached;

    private static class LogLine {
        final BRTCDef.BRTCLogLevel level;
        final String text;

        LogLine(BRTCDef.BRTCLogLevel level, String text) {
            this.level = level;
            this.text = text;
        }
    }

    public SdkDebugPanel(Context context) {
        // Stores the application context when one exists, otherwise the context that was passed
        // in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Landscape puts the panel on the right half of the screen, portrait on the bottom half.
     */
    public void showDebugPanel(boolean show, boolean landscape) {
        // The whole body runs as one posted task, so show and hide calls from any thread take
        // effect in call order on the main thread.
        HandlerManager.instance().runTaskOnMainThread(() -> {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (!show) {
                if (attached) {
                    // removeViewImmediate detaches synchronously, so clearing attached right after
                    // it matches the real window state.
                    windowManager.removeViewImmediate(rootView);
                    attached = false;
                }
                return;
            }
            // On API 23 and up an overlay needs the user-granted permission. Without it the method
            // only warns and shows a toast, and returns without touching the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                LogUtil.w(TAG, "showDebugPanel: no drawing overlay permission");
                Toast.makeText(context, "Can't show debug panel for no drawing overlay permission", Toast.LENGTH_SHORT).show();
                return;
            }
            if (rootView == null) {
                createViews();
            }
            // The layout is recomputed on every show, so a changed landscape flag or screen size
            // applies through updateViewLayout when the panel is already attached.
            WindowManager.LayoutParams params = layoutParams(landscape);
            if (attached) {
                windowManager.updateViewLayout(rootView, params);
            } else {
                windowManager.addView(rootView, params);
                attached = true;
            }
            // Draws directly, because refreshes queued while the panel was hidden returned early
            // at the attached check.
            refreshViews();
        });
    }

    public void setLocalUserId(String userId) {
        synchronized (lock) {
            localUserId = userId;
        }
        // The refresh is scheduled outside the lock because scheduleRefresh takes the lock itself.
        scheduleRefresh();
    }

    public void addLog(BRTCDef.BRTCLogLevel level, String log) {
        synchronized (lock) {
            // The timestamp is taken when addLog is called, not when the line is drawn.
            logLines.addLast(new LogLine(level, timeFormat.format(new Date()) + " " + log));
            while (logLines.size() > MAX_LOG_LINES) {
                logLines.removeFirst();
            }
        }
        scheduleRefresh();
    }

    public void addRemoteUserCardItem(String userId) {
        synchronized (lock) {
            // A user who is already listed keeps its current stats text instead of being reset to
            // empty.
            if (!remoteUsers.containsKey(userId)) {
                remoteUsers.put(userId, "");
            }
        }
        scheduleRefresh();
    }

    public void removeRemoteUserCardItem(String userId) {
        synchronized (lock) {
            remoteUsers.remove(userId);
        }
        scheduleRefresh();
    }

    /**
     * Keeps the totals and local streams of this report, and the last entry per stream type for
     * each remote user that has a line.
     */
    public void updateStatistics(BRTCStatistics statistics) {
        // A null report changes nothing and schedules no refresh.
        if (statistics == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Byte totals are shown in KB by integer division, e.g. 5000 bytes shows as 4KB.
        text.append("rtt ").append(statistics.rtt).append("ms  loss up ").append(statistics.upLoss)
                .append("% down ").append(statistics.downLoss).append("%  cpu ").append(statistics.appCpu)
                .append("%\nsent ").append(statistics.sendBytes / 1024).append("KB  received ")
                .append(statistics.receiveBytes / 1024).append("KB");
        for (BRTCStatistics.BRTCLocalStatistics local : statistics.localArray) {
            text.append("\nlocal[").append(local.streamType).append("] ").append(local.width).append('x')
                    .append(local.height).append(' ').append(local.frameRate).append("fps video ")
                    .append(local.videoBitrate).append("kbps audio ").append(local.audioBitrate)
                    .append("kbps ").append(local.audioSampleRate).append("Hz");
        }
        // Groups the remote entries by user id. TreeMap orders each user's streams by streamType,
        // and a later entry with the same streamType replaces an earlier one.
        Map<String, TreeMap<Integer, String>> remotes = new LinkedHashMap<>();
        for (BRTCStatistics.BRTCRemoteStatistics remote : statistics.remoteArray) {
            TreeMap<Integer, String> streams = remotes.get(remote.userId);
            if (streams == null) {
                streams = new TreeMap<>();
                remotes.put(remote.userId, streams);
            }
            streams.put(remote.streamType, "[" + remote.streamType + "] " + remote.width + "x" + remote.height
                    + " " + remote.frameRate + "fps video " + remote.videoBitrate + "kbps audio "
                    + remote.audioBitrate + "kbps loss " + remote.finalLoss + "% jitter "
                    + remote.jitterBufferDelay + "ms");
        }
        // The text is built outside the lock; only the swap into the fields holds it.
        synchronized (lock) {
            statisticsText = text.toString();
            for (Map.Entry<String, TreeMap<Integer, String>> entry : remotes.entrySet()) {
                // Only users added through addRemoteUserCardItem get a line, and stats for any
                // other user are dropped. Listed users missing from this report keep their
                // previous text.
                if (remoteUsers.containsKey(entry.getKey())) {
                    // Streams are joined with two spaces, e.g. streams 0 and 1 give "[0] ...  [1]
                    // ...".
                    remoteUsers.put(entry.getKey(), TextUtils.join("  ", entry.getValue().values()));
                }
            }
        }
        scheduleRefresh();
    }

    /** At most one refresh is queued at a time, however many updates arrive. */
    private void scheduleRefresh() {
        synchronized (lock) {
            // A refresh that is already queued will read the newest state when it runs, so nothing
            // more is posted.
            if (refreshPending) {
                return;
            }
            refreshPending = true;
        }
        HandlerManager.instance().runTaskOnMainThread(this::refreshViews);
    }

    private void refreshViews() {
        String info;
        StringBuilder users = new StringBuilder();
        SpannableStringBuilder logs = new SpannableStringBuilder();
        synchronized (lock) {
            // Cleared before the state is read, so an update arriving after this point queues a
            // fresh refresh instead of being missed.
            refreshPending = false;
            // While the panel is hidden the state stays in the fields, and showDebugPanel draws it
            // with its own refresh.
            if (!attached) {
                return;
            }
            info = "local user: " + localUserId + "\n" + statisticsText;
            for (Map.Entry<String, String> entry : remoteUsers.entrySet()) {
                users.append(users.length() == 0 ? "" : "\n").append("remote ").append(entry.getKey())
                        .append(": ").append(entry.getValue());
            }
            for (LogLine line : logLines) {
                int start = logs.length();
                logs.append(line.text).append('\n');
                // Each span covers one line's text and its newline, colored by that line's level
                // through colorOf.
                logs.setSpan(new ForegroundColorSpan(colorOf(line.level)), start, logs.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        infoView.setText(info);
        usersView.setText(users);
        // The users view is set to GONE when there are no remote users, so it takes no space.
        usersView.setVisibility(users.length() == 0 ? View.GONE : View.VISIBLE);
        logView.setText(logs);
        // Posted so that the scroll runs after the new text has been laid out.
        logScrollView.post(() -> logScrollView.fullScroll(View.FOCUS_DOWN));
    }

    private void createViews() {
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // Translucent black background (alpha 0xB0) behind the text.
        rootView.setBackgroundColor(0xB0000000);
        int padding = dp(6);
        rootView.setPadding(padding, padding, padding, padding);
        infoView = newTextView(Color.GREEN);
        usersView = newTextView(Color.CYAN);
        logView = newTextView(Color.WHITE);
        rootView.addView(infoView);
        rootView.addView(usersView);
        logScrollView = new ScrollView(context);
        logScrollView.addView(logView);
        // Height 0 with weight 1 lets the log scroller fill whatever height the info and users
        // views leave.
        rootView.addView(logScrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private TextView newTextView(int color) {
        TextView textView = new TextView(context);
        textView.setTextColor(color);
        // The single-argument setTextSize uses sp units.
        textView.setTextSize(10);
        return textView;
    }

    private WindowManager.LayoutParams layoutParams(boolean landscape) {
        // Same window types as the screen-share floating window.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
        // Not focusable, so key input keeps going to the app window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (landscape) {
            params.gravity = Gravity.END | Gravity.TOP;
            // Half the screen width at full height, pinned to the top-right corner; e.g. a screen
            // 1080 pixels wide gives 540.
            params.width = metrics.widthPixels / 2;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Full width and half the screen height at the bottom; e.g. a screen 2400 pixels tall
            // gives 1200.
            params.height = metrics.heightPixels / 2;
        }
        return params;
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding, e.g. 6dp at density 2.75 is 16.5, which rounds to
        // 17.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static int colorOf(BRTCDef.BRTCLogLevel level) {
        // A null level draws white, the same as Info and any level without its own case.
        if (level == null) {
            return Color.WHITE;
        }
        switch (level) {
            case BRTCLogLevelVerbose:
            case BRTCLogLevelDebug:
                return Color.LTGRAY;
            case BRTCLogLevelWarn:
                return Color.YELLOW;
            case BRTCLogLevelError:
            case BRTCLogLevelFatal:
                return Color.RED;
            default:
                return Color.WHITE;
        }
    }
}
