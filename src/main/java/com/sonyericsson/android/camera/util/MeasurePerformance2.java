package com.sonyericsson.android.camera.util;

import android.os.SystemClock;

import com.sonyericsson.android.camera.CameraConfig;

/**
 * Performance probes. A time stamp is logged for each measuring point when
 * CameraConfig.DEBUG_PERFORM_TIME is set, and the used heap when CameraConfig.DEBUG_PERFORM_MEM
 * is set; otherwise nothing is done.
 */
public final class MeasurePerformance2 {

    private static final String TAG = "MeasurePerformance2";

    /**
     * Private constructor, to prevent instantiation.
     */
    private MeasurePerformance2() {
        // Empty
    }

    /**
     * Logs a time stamp of a measuring point.
     *
     * @param id the measuring point.
     * @param isStart true at the start of the measured span, false at its end.
     */
    public static void measureTime(CameraConfig.PerformanceIds id, boolean isStart) {
        measureTime(id, isStart, "");
    }

    /**
     * Logs a time stamp of a measuring point with a detail text.
     *
     * @param id the measuring point.
     * @param isStart true at the start of the measured span, false at its end.
     * @param detail detail text added to the log.
     */
    public static void measureTime(CameraConfig.PerformanceIds id, boolean isStart,
            String detail) {
        if (CameraConfig.DEBUG_PERFORM_TIME) {
            CameraLogger.d(TAG, id + (isStart ? " start " : " end ") + detail + " at "
                    + SystemClock.uptimeMillis() + " ms");
        }
    }

    /**
     * Logs the heap in use.
     *
     * @param label label of the log.
     */
    public static void measureResource(String label) {
        if (CameraConfig.DEBUG_PERFORM_MEM) {
            Runtime runtime = Runtime.getRuntime();
            CameraLogger.d(TAG, label + ": used heap "
                    + (runtime.totalMemory() - runtime.freeMemory()) + " bytes");
        }
    }
}
