// Stand-in for Google Play services, which Robolectric doesn't have: the map's own controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        map.view.showZoomControls(enabled);
    }
}
