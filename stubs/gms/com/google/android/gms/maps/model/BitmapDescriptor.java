// Stand-in for Google Play services, which Robolectric doesn't have: a marker's icon, kept as a
// drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
