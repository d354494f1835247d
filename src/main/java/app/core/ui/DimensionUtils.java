/*
 * Converts dp to pixels with the display density. For example, 16 dp at density 2.0 gives 32.0 px,
 * which is not rounded.
 */
package app.core.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Conversions between dp and pixels.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
