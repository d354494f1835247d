/*
 * Holds static flags for the passcode lock and the back button. The passcode and the auto-lock
 * interval load from shared preferences when the class is first used, and saveSettings writes
 * those two back. The three boolean flags are only in memory and reset with the process.
 */
package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;

/**
 * Process-wide state of the passcode lock and of the back button. The passcode and the
 * auto-lock interval are kept in shared preferences; the lock only opens for the stored code.
 */
public final class AppState {

    private static final String PREFS_NAME = "app_state";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_AUTOLOCK_MS = "autolock_ms";

    /** The stored passcode; empty when the lock is off. Never null. */
    public static String passcode = "";
    public static long autolockMs = AutolockInterval.FIFTEEN_MINUTES.msValue;
    public static boolean passcodeLocked;
    public static boolean closeOnBack;
    public static boolean minimizeOnBack;

    static {
        // Runs on the first use of the class. If the application context is still null, the
        // defaults stay.
        loadSettings();
    }

    private AppState() {
    }

    /**
     * True only for a non-empty stored passcode that equals the entered code.
     */
    public static boolean checkPasscode(Integer code) {
        if (code == null || passcode == null || passcode.isEmpty()) {
            return false;
        }
        try {
            // The stored string is parsed as a number, so a non-numeric stored code never matches.
            return Integer.parseInt(passcode) == code;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void saveSettings() {
        SharedPreferences prefs = getPrefs();
        // Without a context nothing is written; apply saves in the background.
        if (prefs != null) {
            prefs.edit()
                    .putString(KEY_PASSCODE, passcode == null ? "" : passcode)
                    .putLong(KEY_AUTOLOCK_MS, autolockMs)
                    .apply();
        }
    }

    private static void loadSettings() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            passcode = prefs.getString(KEY_PASSCODE, "");
            // The current value is the default, so a missing key keeps FIFTEEN_MINUTES.
            autolockMs = prefs.getLong(KEY_AUTOLOCK_MS, autolockMs);
        }
    }

    private static SharedPreferences getPrefs() {
        Context context = Application.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public enum AutolockInterval {
        ONE_MINUTE(R.string.autolock_one_minute, 60_000L),
        FIVE_MINUTES(R.string.autolock_five_minutes, 5 * 60_000L),
        FIFTEEN_MINUTES(R.string.autolock_fifteen_minutes, 15 * 60_000L),
        ONE_HOUR(R.string.autolock_one_hour, 60 * 60_000L);

        public final int labelRes;
        public final long msValue;

        AutolockInterval(int labelRes, long msValue) {
            this.labelRes = labelRes;
            this.msValue = msValue;
        }

        /**
         * Only an exact match counts; a stored value such as 120000 ms gives null.
         */
        public static AutolockInterval getByMsInterval(long ms) {
            for (AutolockInterval interval : values()) {
                if (interval.msValue == ms) {
                    return interval;
                }
            }
            return null;
        }
    }
}
