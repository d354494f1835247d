/*
 * Shows the stores that match the shared FilterNavigator filter in a paged RecyclerView.
 * loadStores(true) cancels any request under way, empties the list and asks for offset 0. Near the
 * end of the list, the EndlessScrollListener calls loadStores(false) for the next page. showStores
 * or showStoresError then clear its loading flag and pick the loading, content, empty or error
 * view. The options menu, the search summary and the search screen's result all change the shared
 * filter and then reload from the start.
 */
package com.mirotra.customer.core.common.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.DrawerActivity;
import app.common.AppConstants;
import app.core.error.ErrorMessages;
import app.core.util.AppLog;
import app.core.util.ContentStateController;
import app.core.util.ImageLoader;
import app.core.util.IntentUtils;
import app.core.util.StoreFormatter;
import app.shop.mobile.client.base.fragment.BaseFragment;
import app.store.filter.EndlessScrollListener;
import app.store.filter2.FilterSelector;
import app.store.filter2.StoreFilter;
import app.stores.map.StoreListOnMapFragment;

import com.mirotra.customer.R;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.StoreNetworkService;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.response.StoresResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The stores list: the stores the shared filter finds, a page at a time while scrolling, with
 * search, the filter menu, the stores map and favourites.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Also the screen name and the tag sent with each stores request.
     */
    private static final String TAG = "HomeFragment";

    /**
     * Backing list of StoreAdapter: emptied on reset and on a first-page answer, and appended to
     * for later pages.
     */
    private final List<Store> stores = new ArrayList<>();
    private final StoreAdapter adapter = new StoreAdapter();
    private FilterNavigator filterNavigator;
    private StoreNetworkService storeApi;
    /**
     * The current stores request, kept so a reset can cancel it.
     */
    private Subscription loading;
    private EndlessScrollListener scrollListener;
    private ContentStateController stateLayout;
    private TextView errorLabel;
    private TextView filterInfo;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(layoutArgs());
        return fragment;
    }

    /**
     * Holds only the layout id, under the inherited ARG_LAYOUT_ID key.
     */
    protected static Bundle layoutArgs() {
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, R.layout.home_f_stores);
        return args;
    }

    /**
     * initViews puts this title on the toolbar.
     */
    protected int getTitleRes() {
        return R.string.home_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        filterNavigator = new FilterNavigator(this);
        // Reads the Application's component, so Application.onCreate must have run.
        storeApi = Application.getComponent().getStoreApi();
    }

    @Override
    protected void initViews(View view) {
        Toolbar toolbar = findView(R.id.main_toolbar);
        toolbar.setTitle(getTitleRes());
        // Only a DrawerActivity takes the toolbar; other hosts leave it unattached.
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).setToolbar(toolbar);
        }
        errorLabel = findView(R.id.error_label);
        filterInfo = findView(R.id.stores_filterInfo);
        // Tapping the search summary drops the name and city search and reloads.
        filterInfo.setOnClickListener(v -> clearSearch());
        // Retry starts again from the first page.
        setClickListener(R.id.error_retry, v -> loadStores(true));

        RecyclerView list = findView(R.id.stores_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // scrollListener.threshold is later used as both the page size and the end test.
        scrollListener = new EndlessScrollListener(layoutManager, () -> loadStores(false), 10);
        list.addOnScrollListener(scrollListener);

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
        // Starts at once with the current filter, even before the location below arrives.
        loadStores(true);
        // Runs only when no location is set yet; because the filter is static, a location found
        // earlier is kept. first() takes one fix and ends the stream.
        if (FilterNavigator.getStoreFilter().getLocation() == null) {
            // Distances (the distance filter and sorting) are measured from where the user is,
            // once that is known.
            addSubscription(Application.getComponent().getLocationProvider().getLocation(getActivity())
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(location -> FilterNavigator.getStoreFilter().setLocation(location), AppLog::logException));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_stores, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            filterNavigator.openSearch(FilterNavigator.getStoreFilter());
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            // Apply and Reset both reload from the first page; Cancel only restores the filter,
            // without a reload.
            filterNavigator.showFilter(filterNavigator.buildGroup(FilterNavigator.getStoreFilter()), () -> loadStores(true));
            return true;
        } else if (item.getItemId() == R.id.action_map) {
            // The map replaces this fragment in the same container; Back returns here.
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, StoreListOnMapFragment.newInstance(), "StoreListOnMapFragment")
                    .addToBackStack("StoreListOnMapFragment")
                    .commitAllowingStateLoss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The search screen hands back the filter it searched with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data changes the filter.
        if (requestCode == AppConstants.REQUEST_CODE_SEARCH_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            String json = data.getStringExtra("extra_search_filter");
            // A missing extra skips the update, as does a JSON parse that yields null.
            StoreFilter filter = json != null ? JsonUtils.getGson().fromJson(json, StoreFilter.class) : null;
            if (filter != null) {
                FilterNavigator.setStoreFilter(filter);
                // The new filter is stored either way. The reload touches the list views, so it
                // runs only while a view exists; otherwise the next load picks the filter up.
                if (getView() != null) {
                    loadStores(true);
                }
            }
        }
    }

    private void clearSearch() {
        StoreFilter filter = FilterNavigator.getStoreFilter();
        // Only the name and city conditions go; other conditions, sorting and distance stay.
        filter.removeConditions(FilterSelector.NAME.selectorValue);
        filter.removeConditions(FilterSelector.CITY.selectorValue);
        loadStores(true);
    }

    /**
     * Example: with only a name value pizza, the text is the name label, then ": pizza", two
     * spaces and the cross.
     */
    private void showFilterInfo() {
        StoreFilter filter = FilterNavigator.getStoreFilter();
        List<String> parts = new ArrayList<>();
        FilterCondition name = filter.findConditionBySelector(FilterSelector.NAME);
        if (name != null && name.value != null) {
            parts.add(getString(R.string.store_filter_selector_name) + ": " + name.value);
        }
        FilterCondition city = filter.findConditionBySelector(FilterSelector.CITY);
        if (city != null && city.value != null) {
            parts.add(getString(R.string.store_filter_selector_city) + ": " + city.value);
        }
        // Hidden when neither value is set, though the text is still written then.
        filterInfo.setVisibility(parts.isEmpty() ? View.GONE : View.VISIBLE);
        filterInfo.setText(TextUtils.join(", ", parts) + "  \u2715");
    }

    /**
     * From the start, or the next page once the list has been scrolled to its end. A load from the
     * start replaces the one under way.
     */
    private void loadStores(boolean reset) {
        if (reset) {
            // Cancels the old request so its late answer cannot mix old results into the new list.
            if (loading != null) {
                loading.unsubscribe();
            }
            // Reset before getOffset is read below.
            scrollListener.reset();
            stores.clear();
            adapter.notifyDataSetChanged();
            // The loading view shows while the list is empty.
            stateLayout.showLoading();
            showFilterInfo();
        }
        // showStores and showStoresError set this back to false.
        scrollListener.setLoading(true);
        // Captured so the answer knows which page it belongs to; 0 marks a first page.
        final int offset = scrollListener.getOffset();
        loading = storeApi.getFilteredStoresReplacing(FilterNavigator.getStoreFilter(), offset, scrollListener.threshold, TAG)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> showStores(offset, response), this::showStoresError);
        // Handed to addSubscription as well as kept in loading.
        addSubscription(loading);
    }

    private void showStores(int offset, StoresResponse response) {
        // Missing data or missing results count as an empty page.
        List<Store> page = response.data != null && response.data.results != null ? response.data.results : new ArrayList<>();
        scrollListener.setLoading(false);
        // A short page ends paging: with threshold 10, seven stores back means no more pages;
        // exactly 10 keeps paging, and a later empty page ends it.
        scrollListener.setEndReached(page.size() < scrollListener.threshold);
        // A first page always replaces whatever is listed.
        if (offset == 0) {
            stores.clear();
        }
        stores.addAll(page);
        adapter.notifyDataSetChanged();
        // The empty view shows only when no store is listed at all, not when a later page comes
        // back empty.
        if (stores.isEmpty()) {
            stateLayout.showEmpty();
        } else {
            stateLayout.showContent();
        }
    }

    private void showStoresError(Throwable error) {
        AppLog.logException(error);
        scrollListener.setLoading(false);
        // With nothing listed, the whole screen becomes the error view with the error's message;
        // with stores listed, they stay on screen.
        if (stores.isEmpty()) {
            errorLabel.setText(ErrorMessages.fromThrowable(error, this).getMessage());
            stateLayout.showError();
        } else {
            // The page is asked for again on the next scroll.
            scrollListener.rewindOffset();
            // The error is shown without hiding the loaded stores.
            ErrorMessages.showError(error);
        }
    }

    private void toggleFavorite(Store store, int position) {
        // A null isFavorite counts as not favourite.
        boolean favorite = store.isFavorite != null && store.isFavorite;
        // Removes or adds according to the state at tap time.
        addSubscription((favorite ? storeApi.removeFromFavorite(store.storeId) : storeApi.addToFavorite(store.storeId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Flipped only after the server call succeeds; on error the icon stays as it
                    // was.
                    store.isFavorite = !favorite;
                    adapter.notifyItemChanged(position);
                }, ErrorMessages::showError));
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreHolder> {

        @Override
        public StoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_li_store, parent, false));
        }

        @Override
        public void onBindViewHolder(StoreHolder holder, int position) {
            Store store = stores.get(position);
            holder.name.setText(store.name);
            // The first character of the name serves as a placeholder letter, empty for a null or
            // empty name.
            holder.placeholder.setText(!TextUtils.isEmpty(store.name) ? store.name.substring(0, 1) : "");
            holder.address.setText(StoreFormatter.formatStoreAddress(store.address));
            // rating is scaled by the star count, so it is read as a fraction: 0.8 on five stars
            // shows 4, and null shows none.
            holder.rating.setRating(store.rating != null ? store.rating * holder.rating.getNumStars() : 0);
            // Open status is worked out against the current time on every bind.
            holder.openStatus.setText(store.isOpenNow(new Date()) ? R.string.store_open_now : R.string.store_closed_now);
            if (store.image != null && store.image.url != null) {
                ImageLoader.loadImage(store.image.url, 64, true).into(holder.image);
            } else {
                // Cleared so a recycled row does not keep another store's image.
                holder.image.setImageDrawable(null);
            }
            boolean favorite = store.isFavorite != null && store.isFavorite;
            // The favourite button shows only to a logged-in user.
            holder.favorite.setVisibility(AuthHelper.isLoggedIn() ? View.VISIBLE : View.GONE);
            holder.favorite.setImageResource(favorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
            // Takes the position when tapped rather than the bind-time one, since rows can move
            // after binding.
            holder.favorite.setOnClickListener(v -> toggleFavorite(store, holder.getAdapterPosition()));
            holder.itemView.setOnClickListener(v -> IntentUtils.openStore(getActivity(), store));
        }

        @Override
        public int getItemCount() {
            return stores.size();
        }

        /**
         * Looks the row's views up once, when the holder is created.
         */
        class StoreHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView placeholder;
            final TextView address;
            final TextView openStatus;
            final RatingBar rating;
            final ImageView image;
            final ImageView favorite;

            StoreHolder(View view) {
                super(view);
                name = view.findViewById(R.id.store_name);
                placeholder = view.findViewById(R.id.store_placeholder);
                address = view.findViewById(R.id.store_address);
                openStatus = view.findViewById(R.id.store_openStatus);
                rating = view.findViewById(R.id.store_rating);
                image = view.findViewById(R.id.store_image);
                favorite = view.findViewById(R.id.store_favorite);
            }
        }
    }
}
