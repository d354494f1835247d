// Stand-in for Google Play services, which Robolectric doesn't have: told when the map can be
// used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
