/*
 * Keeps every toast it shows in a static list so that dismissAll can cancel them all at once; the
 * list empties only there.
 */
package app.core.util;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Short toasts shown from fragments; the ones still open can be cancelled together.
 */
public final class Toasts {

    private static final List<Toast> shown = new ArrayList<>();

    private Toasts() {
    }

    /**
     * Shows the text briefly; does nothing when the fragment is no longer attached.
     */
    public static void showToast(Fragment fragment, int textRes) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
        // The toast is recorded before it is shown so that dismissAll can reach it. The list is a
        // plain ArrayList, so callers must stay on one thread.
        shown.add(toast);
        toast.show();
    }

    public static void dismissAll() {
        for (Toast toast : shown) {
            toast.cancel();
        }
        shown.clear();
    }
}
