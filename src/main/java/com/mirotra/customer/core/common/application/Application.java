/*
 * Keeps the process-wide singleton, the component graph built in onCreate and the shared Layouts.
 * Activities call registerActivity on resume and unregisterActivity on pause. The pause time and
 * the shownBefore flag decide whether the next registered activity must show the passcode lock.
 * The static accessors read the singleton set in onCreate, so they only work after it has run.
 */
package com.mirotra.customer.core.common.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.base.activity.BaseActivity;
import app.core.util.AppState;

import com.mirotra.customer.core.common.application.component.AppComponent;
import com.mirotra.customer.core.common.application.component.AppComponentImpl;
import com.mirotra.customer.core.common.application.component.country.CountryConfig;

/**
 * The app's Application: holds the component graph and knows the activity that is resumed. An
 * activity that comes back after the app spent the auto-lock interval in the background (or
 * after a cold start) shows the passcode lock while a passcode is set.
 */
public class Application extends android.app.Application {

    /**
     * Posts work to the main thread from background streams.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onCreate; until then getContext returns null and getComponent throws
     * NullPointerException.
     */
    private static Application instance;

    private AppComponent component;
    private final Layouts layouts = new Layouts();
    private BaseActivity currentActivity;
    /**
     * Uptime at which the last activity was paused.
     */
    private long backgroundSince;
    /**
     * False until the first activity is shown; a cold start counts as coming from the background.
     */
    private boolean shownBefore;

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static AppComponent getComponent() {
        return instance.component;
    }

    /**
     * The country setup of the app graph.
     */
    public CountryConfig getConfig() {
        return component.getCountryConfig();
    }

    public Layouts getLayouts() {
        return layouts;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = AppComponentImpl.create();
    }

    /**
     * The resumed activity, or null while none is resumed.
     */
    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void registerActivity(BaseActivity activity) {
        currentActivity = activity;

        // An empty passcode counts as none, so no lock is shown.
        boolean passcodeSet = AppState.passcode != null && AppState.passcode.length() > 0;
        // Example: with autolockMs 60000, a pause at uptime 10000 and a resume at 75000 give
        // 65000, which locks; a resume at 50000 gives 40000, which does not. elapsedRealtime
        // includes deep sleep, so time the device spends asleep counts toward the interval.
        boolean timedOut = !shownBefore
                || SystemClock.elapsedRealtime() - backgroundSince >= AppState.autolockMs;
        shownBefore = true;
        if (passcodeSet && (AppState.passcodeLocked || timedOut)) {
            // Only ever set true here, so later registrations keep showing the lock while a
            // passcode is set.
            AppState.passcodeLocked = true;
            AppState.closeOnBack = true;
            activity.showPasscodeLock();
        }
    }

    public void unregisterActivity(BaseActivity activity) {
        // Clears only for the same activity, so a newer one that has already registered is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        backgroundSince = SystemClock.elapsedRealtime();
    }
}
