/*
 * Shows the stores matching the shared store filter as markers on a map. loadStores asks the store
 * API for up to MAX_STORES stores and hands them to showStores. The map arrives asynchronously, so
 * showStores caches the list and the getMapAsync callback draws it if the stores came first.
 * markerStores links each drawn marker to its store for the info-window click, and the toolbar's
 * filter action rebuilds the filter menu and reloads the stores after a change.
 */
package app.stores.map;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.core.error.ErrorMessages;
import app.core.util.IntentUtils;
import app.shop.mobile.client.base.fragment.BaseFragment;
import app.store.filter.StoreListCallback;
import app.store.filter2.group.FilterGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The stores of the shared filter as markers on a map; a marker's window opens its store.
 */
public class StoreListOnMapFragment extends BaseFragment implements StoreListCallback {
    private static final String TAG = "StoreListOnMapFragment";
    /**
     * Passed to getFilteredStores together with 0; the map makes one request and fetches no
     * further pages.
     */
    private static final int MAX_STORES = 1000;

    /**
     * Rebuilt by every showStores and emptied in onDestroyView, so only markers on the current map
     * resolve to a store.
     */
    private final Map<Marker, Store> markerStores = new HashMap<>();
    private FilterNavigator filterNavigator;
    private GoogleMap map;
    /**
     * The last list given to showStores, kept so that stores loaded before the map is ready are
     * drawn once getMapAsync delivers it.
     */
    private List<Store> stores;

    public static StoreListOnMapFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.stores_f_map);
        StoreListOnMapFragment fragment = new StoreListOnMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because the filter menu action and showFilter both use it.
        filterNavigator = new FilterNavigator(this);
    }

    @Override
    protected void initViews(View view) {
        Toolbar toolbar = findView(R.id.map_toolbar);
        toolbar.setTitle(R.string.stores_map_title);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        toolbar.inflateMenu(R.menu.stores_map);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_filter) {
                // The rows are rebuilt from the shared filter on every tap, so the menu shows the
                // filter's current state.
                showFilter(filterNavigator.buildGroup(FilterNavigator.getStoreFilter()));
                return true;
            }
            return false;
        });

        SupportMapFragment mapFragment = new SupportMapFragment();
        // Every initViews places a new SupportMapFragment, and the commit is allowed even after
        // state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitAllowingStateLoss();
        mapFragment.getMapAsync(googleMap -> {
            // The map can arrive after the view is gone; it is then dropped and map stays null.
            if (!isViewAttached()) {
                return;
            }
            map = googleMap;
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setOnInfoWindowClickListener(marker -> {
                Store store = markerStores.get(marker);
                if (store != null) {
                    showStoreDetails(store);
                }
            });
            // Draws stores that loaded before the map was ready.
            if (stores != null) {
                showStores(stores);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation; showLoading looks up loading_ui, so it needs the view.
        loadStores();
    }

    @Override
    public void onDestroyView() {
        // Nulling map makes isMapVisible false, so results arriving later are only cached in
        // stores.
        map = null;
        markerStores.clear();
        super.onDestroyView();
    }

    private void loadStores() {
        showLoading();
        // Results are observed on the main thread because showStores works on views and the map.
        addSubscription(Application.getComponent().getStoreApi()
                .getFilteredStores(FilterNavigator.getStoreFilter(), 0, MAX_STORES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideLoading();
                    // Missing data or results give an empty list, which clears every marker.
                    showStores(response.data != null && response.data.results != null
                            ? response.data.results : new ArrayList<>());
                }, this::onError));
    }

    @Override
    public void onError(Throwable throwable) {
        hideLoading();
        ErrorMessages.showError(throwable);
    }

    @Override
    public void showLoading() {
        findView(R.id.loading_ui).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findView(R.id.loading_ui).setVisibility(View.GONE);
    }

    @Override
    public void showStoreDetails(Store store) {
        IntentUtils.openStore(getActivity(), store);
    }

    /**
     * Stores without coordinates get no marker. The camera fits all markers.
     */
    @Override
    public void showStores(List<Store> stores) {
        this.stores = stores;
        // Until the map is ready, or while the view is detached, the stores are only remembered.
        if (!isMapVisible()) {
            return;
        }
        GoogleMap map = getMap();
        // Old markers and their entries go together, so no stale marker can still open a store.
        map.clear();
        markerStores.clear();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        int count = 0;
        for (Store store : stores) {
            // A store with no address, or an address without coordinates, gets no marker and is
            // not counted.
            LatLng position = store.address != null ? store.address.getLatLng() : null;
            if (position == null) {
                continue;
            }
            // A store with no type gets the default pin.
            int icon = store.type == null ? R.drawable.ic_pin : store.type.getMarkerResource();
            Marker marker = map.addMarker(new MarkerOptions().position(position).title(store.name)
                    .icon(BitmapDescriptorFactory.fromResource(icon)));
            markerStores.put(marker, store);
            bounds.include(position);
            count++;
        }
        // With one marker the bounds would be a single point, so the camera centres on it at zoom
        // 14; with none it stays where it is. For example, three stores of which one lacks
        // coordinates give count 2 and bounds around those two, padded by 70 pixels.
        if (count == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(markerStores.keySet().iterator().next().getPosition(), 14));
        } else if (count > 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 70));
        }
    }

    @Override
    public void showFilter(FilterGroup filter) {
        // Passes loadStores as the callback, so the stores are reloaded with the filter whenever
        // the navigator calls it.
        filterNavigator.showFilter(filter, this::loadStores);
    }

    @Override
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public boolean isMapVisible() {
        // True only when the map has been delivered and the view is still attached.
        return map != null && isViewAttached();
    }

    /**
     * Back returns to the screen the map was opened over.
     */
    @Override
    public boolean handleBackPressed() {
        // Returns false when the parent's back stack is empty, leaving back to the caller;
        // otherwise it pops right away.
        return getParentFragmentManager().getBackStackEntryCount() > 0
                && getParentFragmentManager().popBackStackImmediate();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
