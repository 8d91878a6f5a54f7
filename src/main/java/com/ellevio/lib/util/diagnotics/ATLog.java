/*
 * Formats messages with the US locale and passes them to android.util.Log, filtering info and
 * debug lines by level.
 */
package com.ellevio.lib.util.diagnotics;

import android.util.Log;

import java.util.Locale;

/**
 * Logging through android.util.Log. Lines carry a level: 6 for information, 7 to 9 for ever finer
 * debugging; those above LEVEL are left out. Errors are always logged.
 */
public class ATLog {

    /**
     * At level 6, i(tag, 6, ...) is logged and debug(tag, 7, ...) is dropped.
     */
    private static final int LEVEL = 6;

    public static boolean isLogging(int level) {
        return level <= LEVEL;
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, Throwable t, String format, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    public static void i(String tag, int level, String format, Object... args) {
        if (isLogging(level)) {
            Log.i(tag, format(format, args));
        }
    }

    public static void debug(String tag, int level, String format, Object... args) {
        if (isLogging(level)) {
            Log.d(tag, format(format, args));
        }
    }

    /**
     * Returns the name of the method that calls this one.
     */
    public static String getMethodName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // A stack of two frames or fewer gives an empty name.
        return stack.length > 2 ? stack[2].getMethodName() : "";
    }

    private static String format(String format, Object... args) {
        try {
            // A malformed pattern, such as one ending in a lone %, makes String.format throw; the
            // raw pattern is then logged so the line is not lost.
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
