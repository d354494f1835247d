/*
 * Both overrides check BuildConfig.ENABLE_ANALYTICS before building any string, then write one
 * info line under the Analytics tag; describe renders event params.
 */
package app.customer.core.features.analytics.tracking;

import android.os.Bundle;

import app.buildconfig.BuildConfig;
import app.core.analytics.Analytics;
import app.core.util.AppLog;

/**
 * Writes every screen view and event to the app log. Nothing is logged when the build turns
 * analytics off.
 */
public class AnalyticsImpl extends Analytics {

    private static final String TAG = "Analytics";

    @Override
    public void logScreen(String screenName) {
        if (BuildConfig.ENABLE_ANALYTICS) {
            AppLog.info(TAG, "screen " + screenName);
        }
    }

    @Override
    public void logEvent(String eventName, Bundle params) {
        if (BuildConfig.ENABLE_ANALYTICS) {
            AppLog.info(TAG, "event " + eventName + (params != null ? " " + describe(params) : ""));
        }
    }

    private static String describe(Bundle params) {
        StringBuilder builder = new StringBuilder("{");
        for (String key : params.keySet()) {
            // A length above 1 means an entry already follows the brace, so the separator goes
            // before every key but the first. For example, keys a=1 and b=x give {a=1, b=x}, in
            // keySet order.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(params.get(key));
        }
        return builder.append('}').toString();
    }
}
