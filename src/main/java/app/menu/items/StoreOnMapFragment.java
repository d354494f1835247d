/*
 * Shows one store on a Google map: its marker, an info window with its name and address, and its
 * delivery zones as coloured polygons. The store arrives as JSON in the arguments and is parsed in
 * onViewCreated, which also adds a child SupportMapFragment and asks it for the map. onMapReady
 * enables zoom controls and calls drawStoreOnMap, at once when the store has no delivery zones and
 * in every case once the map has loaded. drawStoreOnMap draws the zones while collecting their
 * points into bounds, places the marker, and moves the camera to fit the zones or, without zones,
 * to centre on the store.
 */
package app.menu.items;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.fragment.BaseFragment2;
import app.core.util.AppLog;
import app.core.util.StoreFormatter;
import app.core.util.IntentUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreOnMapFragment extends BaseFragment2 implements OnMapReadyCallback {
    private static final String TAG = "StoreOnMapFragment";

    /**
     * Maps each marker on the map to its store so the info window adapter can look the store up;
     * created in onViewCreated and emptied by addStoreMarker before each new marker.
     */
    private Map<Marker, StoreDetails> markerStores;
    private SupportMapFragment mapFragment;
    private StoreDetails store;


    /**
     * With a bounds builder, the store location is added to it, so the bounds are never empty when
     * built, and the camera animates to fit them with 70 pixels of padding. Without one, the
     * camera jumps to the store at zoom level 13. A store without coordinates leaves the camera
     * where it is.
     */
    private void moveCamera(GoogleMap map, StoreDetails restaurant, LatLngBounds.Builder boundsBuilder) {
        LatLng markedLocation = (restaurant != null && restaurant.address != null) ? restaurant.address.getLatLng() : null;
        if (markedLocation != null) {
            if (boundsBuilder != null) {
                LatLngBounds bounds = boundsBuilder.include(markedLocation).build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
            } else {
                CameraPosition.Builder builder = new CameraPosition.Builder();
                CameraPosition cameraPosition = builder.target(markedLocation).zoom(13).build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * The store travels as a JSON string under "store", next to the layout id the base fragment
     * reads.
     */
    public static Fragment newInstance(String storeJson) {
        Fragment fragment = new StoreOnMapFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.browse_f_restaurants_map);
        args.putString("store", storeJson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes every existing marker first, so repeated calls, as when both drawing paths run,
     * leave one store marker; stores without a type get the default pin icon.
     */
    private void addStoreMarker(GoogleMap map, StoreDetails store) {
        for (Marker m : markerStores.keySet()) {
            m.remove();
        }
        markerStores.clear();
        LatLng markedLocation = (store.address != null) ? store.address.getLatLng() : null;
        if (markedLocation != null) {
            int markerIconRes = (store.type == null) ? R.drawable.ic_pin : store.type.getMarkerResource();
            MarkerOptions markerOptions = new MarkerOptions().position(markedLocation)
                    .title(store.name)
                    .icon(BitmapDescriptorFactory.fromResource(markerIconRes));
            Marker marker = map.addMarker(markerOptions);
            markerStores.put(marker, store);
        }
    }

    private void drawStoreOnMap(GoogleMap map) {
        StoreDetails store = this.store;

        if (store != null) {
            LatLngBounds.Builder region = null;
            //draw delivery zones
            List<DeliveryZone> deliveryZones = store.getDeliveryZones();
            if (deliveryZones != null && !deliveryZones.isEmpty()) {
                region = LatLngBounds.builder();
                // The zone index i picks both fill and stroke colour, so all polygons of one zone
                // share colours and zones are told apart by their position in the list.
                for (int i = 0; i < deliveryZones.size(); i++) {
                    DeliveryZone zone = deliveryZones.get(i);
                    List<List<LatLng>> zonePolygons = zone.getPolygons();
                    if (zonePolygons != null && !zonePolygons.isEmpty()) {
                        for (List<LatLng> polygon : zonePolygons) {
                            for (LatLng r : polygon)
                                region.include(r);
                            PolygonOptions opt = new PolygonOptions();
                            opt.addAll(polygon);
                            opt.fillColor(DeliveryZone.getZoneColor(i, true));
                            opt.strokeColor(DeliveryZone.getZoneColor(i, false));
                            map.addPolygon(opt);
                        }
                    }
                }
            }
            // store marker
            addStoreMarker(map, this.store);

            // getInfoWindow builds the whole window for markers found in markerStores; for any
            // other marker it returns null, the map then asks getInfoContents, which also returns
            // null, so the default window is used.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    View vInfo = getActivity().getLayoutInflater().inflate(R.layout.browse_map_info_window, null);
                    TextView name = (TextView) vInfo.findViewById(R.id.map_storeName);
                    TextView address = (TextView) vInfo.findViewById(R.id.map_storeAddress);
                    StoreDetails s = markerStores.get(marker);
                    if (s != null) {
                        name.setText(s.name);
                        address.setText(StoreFormatter.formatStoreAddress(s.address));
                    } else
                        return null;
                    return vInfo;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            moveCamera(map, this.store, region);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        markerStores = new HashMap<>();

        Bundle args = getArguments();
        if (args != null) {
            String storeJson = args.getString("store");
            try {
                // A malformed string is logged and an error is shown to the user, leaving store
                // null, so onMapReady later draws nothing.
                store = JsonUtils.getGson().fromJson(storeJson, StoreDetails.class);
            } catch (JsonSyntaxException e) {
                AppLog.log(storeJson);
                AppLog.logException(e);
                IntentUtils.showError(getContext());
            }
        }
        if (store != null)
            getActivity().setTitle(store.name);

        mapFragment = new SupportMapFragment();
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.replace(R.id.mapContainer, mapFragment, null);
        // commitAllowingStateLoss lets the map fragment be added even if the fragment state has
        // already been saved.
        tr.commitAllowingStateLoss();

        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(final GoogleMap map) {
        // The callback can arrive after the view is gone or when no store was parsed; both cases
        // skip all drawing.
        if (getView() == null || store == null) {
            return;
        }
        map.getUiSettings().setZoomControlsEnabled(true);
        List<DeliveryZone> deliveryZones = store.deliveryZones;
        // A store without zones needs only a point-centred camera move, so it is drawn at once.
        // With zones, drawing waits for the loaded callback, when the map has its size for the
        // bounds-based camera update. The loaded callback draws in both cases, so a zone-less
        // store passes through drawStoreOnMap twice, and the marker reset keeps a single marker.
        if (deliveryZones == null || deliveryZones.isEmpty())
            drawStoreOnMap(map);

        map.setOnMapLoadedCallback(() -> {
            // The map can finish loading after this fragment's view is detached, in which case
            // drawing is skipped.
            if (isViewAttached()) {
                drawStoreOnMap(map);
            }
        });


    }


    @Override
    protected String getScreenName() {
        return TAG;
    }

}
