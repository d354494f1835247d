/*
 * Installs click listeners on views that drop any tap arriving too soon after the last accepted
 * one.
 */
package com.mirotra.customer.core.common.misc;

import android.os.SystemClock;
import android.view.View;

import app.common.AppConstants;

/**
 * Click listeners that ignore repeated taps.
 */
public final class ClickHelper {

    private ClickHelper() {
    }

    /**
     * Passes a click on only when BUTTON_LOCK_MILLIS have passed since the last one passed on.
     */
    public static void preventDoubleClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // The timer starts one lock period in the past, so the first tap always passes,
            // because elapsedRealtime is never negative.
            private long lastClickTime = -AppConstants.BUTTON_LOCK_MILLIS;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClickTime < AppConstants.BUTTON_LOCK_MILLIS) {
                    return;
                }
                // Only accepted taps restart the timer, so steady tapping still gets through once
                // per lock period.
                lastClickTime = now;
                listener.onClick(v);
            }
        });
    }
}
