// Stand-in for Google Play services, which Robolectric doesn't have: a marker drawn on the map
// view until it is removed.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.run();
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
