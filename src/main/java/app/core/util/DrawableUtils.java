/*
 * Loads a drawable by resource id through the application context and returns it tinted.
 */
package app.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mirotra.customer.core.common.application.Application;

/**
 * Drawables from resources, tinted with a colour resource.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Returns a mutated copy of the drawable tinted with the colour, or null when it doesn't exist.
     */
    public static Drawable getTintedDrawable(int drawableRes, int colorRes) {
        Context context = Application.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint off other drawables loaded from the same resource. wrap lets
        // DrawableCompat apply the tint on older platforms.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, ContextCompat.getColor(context, colorRes));
        return tinted;
    }
}
