/*
 * canRequestLocation checks the fine and coarse location permissions and, if neither is granted,
 * asks for both with LOCATION_PERMISSION_REQUEST_CODE, the code that
 * BaseFragment.onRequestPermissionsResult also checks. onConfigChanged keeps the static
 * statusBarHeight current.
 */
package app.shop.mobile.client.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.AppConstants;

/**
 * The location permission, and the status bar height that screens laid out under it use.
 */
public final class LocationPermissions {

    /**
     * Either one granted is enough; both are asked for together.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Height of the status bar in pixels, 0 until an activity has measured it. */
    public static int statusBarHeight;

    private LocationPermissions() {
    }

    /**
     * True when a location permission is granted. Otherwise an activity asks the user for it
     * (the answer arrives in onRequestPermissionsResult) and false is returned.
     */
    public static boolean canRequestLocation(Context context) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        // With a non-Activity context nothing is asked and false is returned.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, LOCATION_PERMISSIONS,
                    AppConstants.LOCATION_PERMISSION_REQUEST_CODE);
        }
        return false;
    }

    /**
     * Measures the status bar again, since its height can change with the orientation.
     */
    public static void onConfigChanged(Activity activity, Configuration config) {
        // getIdentifier returns 0 when the platform has no such dimension, and statusBarHeight
        // then keeps its last value.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
    }
}
