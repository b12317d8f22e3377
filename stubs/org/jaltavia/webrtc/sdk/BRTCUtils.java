/* Stand-in for the native media engine's Java facade: logging and permission helpers. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogLevel;
import org.jaltavia.webrtc.sdk.bean.BRTCCoreLogModuleTag;

public class BRTCUtils {

    /** Logs the line through LogUtil at the given level, prefixed with the module. */
    public static void reportAndLogout2(String tag, BRTCCoreLogLevel level, BRTCCoreLogModuleTag module, String msg) {
        String line = "[" + module + "] " + msg;
        if (level == BRTCCoreLogLevel.ERROR) {
            LogUtil.e(tag, line);
        } else if (level == BRTCCoreLogLevel.WARNING) {
            LogUtil.w(tag, line);
        } else {
            LogUtil.i(tag, line);
        }
    }

    public static boolean hasMicPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    private static boolean isGranted(Context context, String permission) {
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
