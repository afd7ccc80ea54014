package us.zoom.androidlib.util;

import android.util.Log;

/**
 * Stand-in for the vendor meeting SDK: its log (g debug, i info, b and j errors with their exception).
 */
public final class ZMLog {
    public static void g(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void b(String tag, Throwable error, String message) {
        Log.e(tag, message, error);
    }

    public static void j(String tag, Throwable error, String message) {
        Log.w(tag, message, error);
    }
}
