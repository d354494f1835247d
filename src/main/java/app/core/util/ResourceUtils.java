/*
 * Reads strings through the application context, or resolves theme attributes through the given
 * context's theme.
 */
package app.core.util;

import android.content.Context;
import android.util.TypedValue;

import com.mirotra.customer.core.common.application.Application;

/**
 * Strings and colours from the app's resources and from the current theme's attributes.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int stringRes) {
        // This goes through Application.getContext() rather than a caller's context, so code
        // without one, such as InputValidator, can use it.
        return Application.getContext().getString(stringRes);
    }

    /**
     * The string that the theme attribute points at, or its literal value; empty when unset.
     */
    public static String resolveString(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to their final value; an attribute the
        // theme lacks yields "".
        if (!context.getTheme().resolveAttribute(attrRes, value, true)) {
            return "";
        }
        // A string resource reference is loaded by its id; otherwise the literal string the
        // attribute holds is used, if there is one.
        if (value.resourceId != 0 && value.type == TypedValue.TYPE_STRING) {
            return context.getString(value.resourceId);
        }
        return value.string != null ? value.string.toString() : "";
    }

    /**
     * The colour that the theme attribute resolves to (a colour resource or a literal colour).
     */
    public static int getThemeColor(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        // The result is not checked. If the theme lacks the attribute, the fresh TypedValue keeps
        // resourceId 0 and data 0, so 0 is returned.
        context.getTheme().resolveAttribute(attrRes, value, true);
        // A colour resource is read through ContextCompat; a literal colour arrives directly in
        // data.
        if (value.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
