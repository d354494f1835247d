/*
 * Reads and writes the auth token in private shared preferences, fetching them from the
 * application context on every call. logout removes the token, resets the passcode state kept in
 * AppState and then restarts the current activity, if there is one.
 */
package com.mirotra.customer.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.base.activity.BaseActivity;
import app.common.AppConstants;
import app.core.util.AppState;

import com.mirotra.customer.core.common.application.Application;

/**
 * The signed-in customer's auth token, kept in the app's preferences. Without a token the
 * customer counts as logged out.
 */
public class AuthHelper {

    private static final String KEY_AUTH_TOKEN = "auth_token";

    private static SharedPreferences getPrefs() {
        return Application.getContext().getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getAuthToken() {
        // Null when no token was ever stored or after logout removed it.
        return getPrefs().getString(KEY_AUTH_TOKEN, null);
    }

    public static void setAuthToken(String token) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a following getAuthToken already sees the new token.
        getPrefs().edit().putString(KEY_AUTH_TOKEN, token).apply();
    }

    public static boolean isLoggedIn() {
        // A missing token and an empty one both count as logged out.
        return !TextUtils.isEmpty(getAuthToken());
    }

    /**
     * Drops the token and the passcode that guarded this customer's session, then restarts the
     * main screen as logged out.
     */
    public static void logout() {
        getPrefs().edit().remove(KEY_AUTH_TOKEN).apply();
        AppState.passcode = "";
        AppState.saveSettings();
        AppState.passcodeLocked = false;
        AppState.closeOnBack = false;

        BaseActivity activity = Application.getInstance().getCurrentActivity();
        // With no current activity, only the stored state is reset and no screen restarts.
        if (activity != null) {
            activity.restartForLogout(null);
        }
    }
}
