/*
 * Loads up to MAX_STORES stores with an empty StoreFilter, groups them by their address city into
 * Region rows with a store count each, and shows them behind a leading "all regions" row.
 * initViews builds the list, adapter and state controller, then onViewCreated starts loadRegions,
 * which switches the screen between loading, content, empty and error. Tapping a row rewrites the
 * city condition of the filter that FilterNavigator returns and opens the home screen.
 */
package app.regions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.activity.DrawerActivity;
import app.core.error.ErrorMessages;
import app.core.util.ContentStateController;
import app.shop.mobile.client.base.fragment.BaseFragment;
import app.store.filter2.FilterSelector;
import app.store.filter2.StoreFilter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.Region;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.StringFilter;
import com.mirotra.customer.core.store.network.response.StoresResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The regions the stores are in, one per city. Choosing one limits the stores list to that city;
 * the first row shows the stores of every region.
 */
public class RegionsFragment extends BaseFragment {
    private static final String TAG = "RegionsFragment";
    /**
     * Only one page of this size, from offset 0, is requested, so regions are built from at most
     * 1000 stores.
     */
    private static final int MAX_STORES = 1000;

    private final List<Region> regions = new ArrayList<>();
    /**
     * Keyed by city, the same key as Region.regionId, so the adapter can look up a row's count;
     * the "all" row has no entry.
     */
    private final Map<String, Integer> storeCounts = new LinkedHashMap<>();
    private ArrayAdapter<Region> adapter;
    private ContentStateController stateLayout;
    private TextView errorLabel;

    public static RegionsFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.regions_f);
        RegionsFragment fragment = new RegionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        Toolbar toolbar = findView(R.id.main_toolbar);
        toolbar.setTitle(R.string.navDrawer_regions);
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).setToolbar(toolbar);
        }
        errorLabel = findView(R.id.error_label);
        setClickListener(R.id.error_retry, v -> loadRegions());

        ListView list = findView(R.id.regions_list);
        // The adapter is backed by the regions list itself, so showRegions only edits that list
        // and calls notifyDataSetChanged.
        adapter = new ArrayAdapter<Region>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, regions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Region region = getItem(position);
                boolean all = region.regionId == null;
                ((TextView) row.findViewById(android.R.id.text1)).setText(all ? getString(R.string.regions_all) : region.name);
                // The "all" row's null regionId finds no count; the ternary unboxes count only for
                // city rows, where showRegions always stored one.
                Integer count = storeCounts.get(region.regionId);
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        all ? "" : getResources().getQuantityString(R.plurals.regions_store_count, count, count));
                return row;
            }
        };
        list.setAdapter(adapter);
        // List positions match indexes in regions one to one, since the adapter shows that list
        // unchanged.
        list.setOnItemClickListener((parent, v, position, id) -> chooseRegion(regions.get(position)));

        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(findView(R.id.loading_ui))
                .setContentView(list)
                .setErrorView(findView(R.id.error_ui))
                .setEmptyView(findView(R.id.empty_ui))
                .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, because BaseFragment.onViewCreated calls initViews, which creates the
        // stateLayout and errorLabel that loadRegions uses.
        loadRegions();
    }

    private void loadRegions() {
        stateLayout.showLoading();
        // The subscription ends with the view through addSubscription, and results arrive on the
        // main thread because both callbacks touch views.
        addSubscription(Application.getComponent().getStoreApi()
                .getFilteredStores(new StoreFilter(), 0, MAX_STORES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRegions, e -> {
                    errorLabel.setText(ErrorMessages.fromThrowable(e, this).getMessage());
                    stateLayout.showError();
                }));
    }

    /**
     * A region per city, in the order the stores come.
     */
    private void showRegions(StoresResponse response) {
        regions.clear();
        storeCounts.clear();
        // A response without data or results is treated as no stores and ends in the empty state.
        List<Store> stores = response.data != null && response.data.results != null ? response.data.results : new ArrayList<>();
        Map<String, Region> byCity = new LinkedHashMap<>();
        for (Store store : stores) {
            String city = store.address != null ? store.address.city : null;
            // Stores with no address or an empty city get no region and are not counted.
            if (TextUtils.isEmpty(city)) {
                continue;
            }
            // The first store of a city creates its region with the city as id and name; e.g.
            // stores in A, B, A give rows A with 2 and B with 1, in that order.
            Region region = byCity.get(city);
            if (region == null) {
                region = new Region();
                region.regionId = city;
                region.name = city;
                byCity.put(city, region);
                storeCounts.put(city, 0);
            }
            storeCounts.put(city, storeCounts.get(city) + 1);
        }
        // The lists were cleared above, so the adapter is still notified before the empty view is
        // shown.
        if (byCity.isEmpty()) {
            adapter.notifyDataSetChanged();
            stateLayout.showEmpty();
            return;
        }
        // A bare Region with null regionId heads the list as the "all regions" row.
        regions.add(new Region());
        regions.addAll(byCity.values());
        adapter.notifyDataSetChanged();
        stateLayout.showContent();
    }

    private void chooseRegion(Region region) {
        StoreFilter filter = FilterNavigator.getStoreFilter();
        // Any earlier city condition is dropped first, so choosing twice never stacks two cities,
        // and the "all" row leaves the filter with none.
        filter.removeConditions(FilterSelector.CITY.selectorValue);
        if (region.regionId != null) {
            filter.addCondition(new StringFilter(region.name, FilterSelector.CITY.selectorValue,
                    FilterCondition.Operator.EQUALS, FilterCondition.Relation.AND, region.name));
        }
        new FilterNavigator(this).showHomeScreen();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
