// Stand-in for Google Play services, which Robolectric doesn't have: a polygon drawn on the map
// view.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }
}
