/*
 * Sends error reports over HTTP from one process-wide instance. setReportBaseParams stores the
 * room fields and turns reporting back on. addReportTask copies those fields, adds the error data
 * and queues a POST on a lazily created single-thread executor. stop() clears the fields and shuts
 * the executor down. baseParams, stopped and executor are read and written only under lock. Before
 * the first setReportBaseParams, stopped is false and baseParams is empty, so early reports go out
 * with only code, msg, ts and method.
 */
package org.jaltavia.sdk.adapter;

import com.baijiayun.utils.LogUtil;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jaltavia.sdk.BRTCExtraParamsParser;
import org.jaltavia.sdk.utils.BRTCUtility;

/**
 * 错误上报：每个错误以 JSON（房间基础参数 + code、msg、ts、method）POST 到
 * BRTCExtraParamsParser.getErrorReportUrl()，在单独的上报线程中发送，不阻塞调用方。
 * stop() 后丢弃未发送和新加入的任务，直到下一次 setReportBaseParams 重新开始上报。
 */
public class BRTCErrorReport {
    private static final String TAG = "BRTCErrorReport";
    /**
     * The connect and read timeouts each use this value, which bounds how long one report can hold
     * the report thread in each phase.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * volatile so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    private static volatile BRTCErrorReport instance;

    private final Object lock = new Object();
    private JsonObject baseParams = new JsonObject();
    private ExecutorService executor;
    private boolean stopped;

    private BRTCErrorReport() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static BRTCErrorReport getInstance() {
        if (instance == null) {
            synchronized (BRTCErrorReport.class) {
                if (instance == null) {
                    instance = new BRTCErrorReport();
                }
            }
        }
        return instance;
    }

    /**
     * 设置上报的房间基础参数，并（重新）开始上报
     */
    public void setReportBaseParams(BRTCRoomConfig roomConfig) {
        // The object is built outside the lock; roomConfig must be non-null. engine holds the enum
        // name, for example "VLOUD", and callId is "" until a VT result has been parsed.
        JsonObject params = new JsonObject();
        params.addProperty("appId", roomConfig.appId);
        params.addProperty("roomId", roomConfig.roomId);
        params.addProperty("userId", roomConfig.userId);
        params.addProperty("engine", String.valueOf(roomConfig.getEngineType()));
        params.addProperty("callId", roomConfig.getCallId());
        params.addProperty("version", BRTCUtility.getSdkVersion());
        params.addProperty("platform", "Android");
        // Swapping the object and clearing stopped together under lock means a concurrent
        // addReportTask uses either the old fields or the new ones, never a mix.
        synchronized (lock) {
            baseParams = params;
            stopped = false;
        }
    }

    /**
     * 添加一个错误上报任务，可在任意线程调用；stop() 之后的任务被丢弃
     */
    public void addReportTask(int errCode, String errMsg) {
        synchronized (lock) {
            if (stopped) {
                LogUtil.w(TAG, "Reporting stopped, drop error: " + errCode + ", " + errMsg);
                return;
            }
            // deepCopy keeps the per-error keys out of the shared base object. The URL is read
            // now, at queue time, not when the POST runs.
            JsonObject body = baseParams.deepCopy();
            body.addProperty("code", errCode);
            body.addProperty("msg", errMsg);
            body.addProperty("ts", System.currentTimeMillis());
            body.addProperty("method", InternalConstant.REPORT_ERR_METHOD);
            String url = BRTCExtraParamsParser.getInstance().getErrorReportUrl();
            // Created on first use and again after each stop() nulls it. Having one thread means
            // POSTs go out one at a time in queue order.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "BRTC-ErrorReport"));
            }
            // Submitting while the lock is held means stop() cannot shut this executor down
            // between the stopped check and the submission.
            executor.execute(() -> post(url, body.toString()));
        }
    }

    /**
     * 停止上报，丢弃尚未发送的任务
     */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            baseParams = new JsonObject();
            if (executor != null) {
                // Drops tasks still queued and interrupts the thread that runs the current one.
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * Every failure (bad URL, timeout, I/O error) is only logged, and nothing is retried.
     */
    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A fixed length lets the body stream with a known Content-Length instead of being
            // buffered by the connection.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(bytes);
            }
            int responseCode = connection.getResponseCode();
            // Integer division maps 200–299 to 2. A 404 gives 4 and is logged, while a 204 passes
            // silently.
            if (responseCode / 100 != 2) {
                LogUtil.w(TAG, "Error report failed, http code: " + responseCode);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "Error report failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs in finally, so the connection is released whether the POST succeeded, was
                // rejected or threw.
                connection.disconnect();
            }
        }
    }
}
