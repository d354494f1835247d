/*
 * Runs at most once per process, guarded by a static flag under the class lock.
 */
package app.common;

import android.content.Context;

import app.core.util.AppLog;
import app.core.util.AppState;

/**
 * Work done once per process when the first screen is created: the stored passcode settings are
 * read before any screen asks whether it must be locked.
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";

    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        // A null context returns before the flag is set, so a later call with a context still
        // runs.
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        AppLog.log(TAG, "initialize " + context.getPackageName() + ", passcode set: " + (AppState.passcode.length() > 0));
    }
}
