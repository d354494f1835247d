/*
 * Posts tasks to one shared main-looper Handler and groups them by token, so a new task replaces
 * the one still pending.
 */
package app.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs tasks on the main thread after a delay.
 */
public final class DelayedTask {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private DelayedTask() {
    }

    /**
     * Runs the task once no other task with the same token has been scheduled for delayMs; each
     * call drops the task still pending under that token.
     */
    public static void debounce(Runnable task, long delayMs, Object token) {
        // E.g. two calls 200 ms apart with a 300 ms delay and the same token run only the second
        // task. A null token would clear every pending callback on this shared handler.
        handler.removeCallbacksAndMessages(token);
        handler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMs);
    }
}
