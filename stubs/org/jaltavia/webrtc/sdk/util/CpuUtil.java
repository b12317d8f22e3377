/* Stand-in for the native media engine's Java facade: CPU and memory sampling from /proc. Not the real engine. */
package org.jaltavia.webrtc.sdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** queryCpuUsage() samples; the getters return percentages of the last interval (0 before two samples). */
public class CpuUtil {
    private static long lastTotal = -1;
    private static long lastIdle;
    private static long lastApp;
    private static volatile int appCpu;
    private static volatile int systemCpu;

    public static synchronized void queryCpuUsage() {
        try {
            String[] sys = readFirstLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < sys.length; i++) {
                total += Long.parseLong(sys[i]);
            }
            long idle = Long.parseLong(sys[4]) + (sys.length > 5 ? Long.parseLong(sys[5]) : 0);
            String self = readFirstLine("/proc/self/stat");
            // Fields after the ")" of the command name: utime and stime are the 12th and 13th.
            String[] f = self.substring(self.lastIndexOf(')') + 2).split("\\s+");
            long app = Long.parseLong(f[11]) + Long.parseLong(f[12]);
            if (lastTotal >= 0 && total > lastTotal) {
                long dt = total - lastTotal;
                systemCpu = clamp((int) (100 * (dt - (idle - lastIdle)) / dt));
                appCpu = clamp((int) (100 * (app - lastApp) / dt));
            }
            lastTotal = total;
            lastIdle = idle;
            lastApp = app;
        } catch (Throwable t) {
            // No /proc here: keep the last values.
        }
    }

    public static int getAppCpuUsage() {
        return appCpu;
    }

    public static int getSystemCpuUsage() {
        return systemCpu;
    }

    /** Java heap in use by the app, in MB. */
    public static int getMemUsage(Context context) {
        Runtime rt = Runtime.getRuntime();
        return (int) ((rt.totalMemory() - rt.freeMemory()) >> 20);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(100, v));
    }

    private static String readFirstLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("empty " + path);
            }
            return line;
        }
    }
}
