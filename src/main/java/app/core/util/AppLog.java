/*
 * Static wrappers over android.util.Log at debug, info, warning and error levels. Every message
 * passes through String.valueOf, so a null message is logged as "null".
 */
package app.core.util;

import android.util.Log;

/**
 * The app's log: messages go to logcat under the caller's tag (or "App" when none is given),
 * throwables are logged with their stack trace.
 */
public final class AppLog {

    private static final String DEFAULT_TAG = "App";

    private AppLog() {
    }

    public static void log(String message) {
        log(DEFAULT_TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tagOf(tag), String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tagOf(tag), String.valueOf(message));
    }

    /**
     * The tag is the class's simple name. An anonymous class has an empty simple name, which tagOf
     * turns into "App".
     */
    public static void info(Class<?> source, String message) {
        info(source.getSimpleName(), message);
    }

    public static void logWarning(String message) {
        logWarning(DEFAULT_TAG, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tagOf(tag), String.valueOf(message));
    }

    public static void logError(String message) {
        // The error-level methods always use the default tag.
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(DEFAULT_TAG, String.valueOf(throwable), throwable);
    }

    private static String tagOf(String tag) {
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }
}
