/*
 * Static reader for app configuration; each call asks the Application's current config.
 */
package app.core.tools;

import com.mirotra.customer.core.common.application.Application;

/**
 * App-wide settings read by the screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True when the app's settings hide loyalty points.
     */
    public static boolean isPointsHidden() {
        return Application.getInstance().getConfig().isPointsHidden();
    }
}
