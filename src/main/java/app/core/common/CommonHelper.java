/*
 * Static helpers for the auth screens. One reads a boolean flag from the app's resources, and the
 * other wraps a context in the app theme.
 */
package app.core.common;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;

/**
 * Settings and contexts shared by the auth screens.
 */
public final class CommonHelper {

    private CommonHelper() {
    }

    /**
     * Whether phone numbers are entered with a country code picker.
     */
    public static boolean isCountryCodeEnabled() {
        // The flag comes from a resource, so its value is fixed by the build and the resource
        // configuration, not changed at run time.
        return Application.getContext().getResources().getBoolean(R.bool.country_code_enabled);
    }

    /**
     * The context wrapped in the app's theme, for dialogs built outside an activity's theme.
     */
    public static Context themedContext(Context context) {
        // Each call makes a new wrapper, and the given context is left unchanged.
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }
}
