// Stand-in for Google Play services, which Robolectric doesn't have: keeps the markers, polygons
// and camera that its map view draws plainly (no tiles).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final PlainMapView view;
    final List<Marker> markers = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings uiSettings;

    GoogleMap(PlainMapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            view.onMarkerRemoved(marker[0]);
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        view.onMarkerRemoved(null);
        view.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        // A bounds move is fitted even before layout, using a 320 dp fallback. Play services
        // throws IllegalStateException for newLatLngBounds with padding before the map is laid
        // out.
        camera = update.position != null ? update.position : view.fit(update.bounds, update.padding);
        view.invalidate();
    }

    /**
     * Moves at once: the plain view has no animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Called once the view has been laid out, right away when it already has been.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.whenLaidOut(callback::onMapLoaded);
    }
}
