/*
 * Wraps Android's OrientationEventListener so that only changes of quarter turn reach the app.
 * setListener, enable and disable are synchronized on the instance and track whether the sensor is
 * on. Each sensor reading is snapped to a rotation and compared with lastRotation under the same
 * lock, and the listener is called after the lock is released. Readings produce reports only while
 * the detector is enabled and a listener is set.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import android.view.OrientationEventListener;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.sdk.BRTCDef;

/**
 * Watches how the device is held (orientation sensor) and reports it, snapped to the nearest
 * quarter turn, whenever it changes. Reports arrive on the main thread while enabled.
 */
public class DisplayOrientationDetector {

    private static final String TAG = "DisplayOrientationDetector";

    public interface OnOrientationChangedListener {
        void onOrientationChanged(BRTCDef.BRTCVideoRotation rotation);
    }

    private final OrientationEventListener orientationEventListener;
    private OnOrientationChangedListener listener;
    private BRTCDef.BRTCVideoRotation lastRotation;
    private boolean enabled;

    public DisplayOrientationDetector(Context context) {
        // Uses the application context, so the detector holds no reference to the Context the
        // caller passed in.
        orientationEventListener = new OrientationEventListener(context.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings of ORIENTATION_UNKNOWN (device lying flat) are skipped and leave
                // lastRotation unchanged.
                if (orientation != ORIENTATION_UNKNOWN) {
                    onDegrees(orientation);
                }
            }
        };
    }

    /**
     * A null listener also stops listening; enable() does nothing until a listener is set again.
     */
    public synchronized void setListener(OnOrientationChangedListener listener) {
        this.listener = listener;
        if (listener == null) {
            // Clearing the listener also turns the sensor off, so a detector with no listener
            // stops taking readings.
            disable();
        }
    }

    public synchronized void enable() {
        // Calling enable twice is harmless, and so is calling it before a listener is set.
        if (enabled || listener == null) {
            return;
        }
        // Without a sensor the detector is still marked enabled; only a warning is logged, and no
        // readings follow.
        if (!orientationEventListener.canDetectOrientation()) {
            LogUtil.w(TAG, "enable: no orientation sensor");
        }
        // The first reading after enabling is always reported.
        lastRotation = null;
        orientationEventListener.enable();
        enabled = true;
    }

    /**
     * A second call, or a call made before enable, returns without touching the sensor.
     */
    public synchronized void disable() {
        if (!enabled) {
            return;
        }
        orientationEventListener.disable();
        enabled = false;
    }

    private void onDegrees(int degrees) {
        BRTCDef.BRTCVideoRotation rotation;
        OnOrientationChangedListener current;
        synchronized (this) {
            // Adding 45 rounds to the nearest quarter. 44° gives 89/90 = 0, which is 0; 45° gives
            // 1, which is 90; 314° gives 3, which is 270; 315° gives 4 % 4 = 0, which is 0.
            int quarter = ((degrees + 45) / 90) % 4;
            rotation = quarter == 1 ? BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90
                    : quarter == 2 ? BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180
                    : quarter == 3 ? BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270
                    : BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;
            // The enabled check drops readings that were already on their way when disable ran.
            // Comparing with lastRotation suppresses repeats of the same quarter.
            if (!enabled || listener == null || rotation == lastRotation) {
                return;
            }
            lastRotation = rotation;
            current = listener;
        }
        LogUtil.i(TAG, "orientation changed: " + rotation);
        // The listener is called outside the lock, so a slow listener does not hold up enable,
        // disable or setListener on other threads.
        current.onOrientationChanged(rotation);
    }
}
