package com.sonyericsson.android.camera.util;

import android.util.Log;

/**
 * Log output of the camera application.
 */
public final class CameraLogger {

    /**
     * Private constructor, to prevent instantiation.
     */
    private CameraLogger() {
        // Empty
    }

    /**
     * Debug log.
     *
     * @param tag tag of the log.
     * @param msg message of the log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Information log.
     *
     * @param tag tag of the log.
     * @param msg message of the log.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Warning log.
     *
     * @param tag tag of the log.
     * @param msg message of the log.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Error log.
     *
     * @param tag tag of the log.
     * @param msg message of the log.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Error log with the exception that caused it.
     *
     * @param tag tag of the log.
     * @param msg message of the log.
     * @param tr the exception to log.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
