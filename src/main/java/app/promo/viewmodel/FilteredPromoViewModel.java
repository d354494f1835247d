/*
 * Pages through filtered promos and rebuilds the paged source whenever the store filter changes.
 * Each value set on filter maps to a new ScreenData holding the paged data, the loading and error
 * states, and invalidate and refresh actions. filterCount exposes the number of filter conditions.
 * setFilter saves the filter in store settings before publishing it, and the constructor starts
 * from the saved filter.
 */
package app.promo.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.core.model.ScreenData;
import app.store.filter2.AbstractStoreFilter;

import app.client.android.main.base.paging.PagedStateSource;
import app.client.android.main.base.viewmodel.BaseViewModel;
import app.client.android.main.core.api.ApiProvider;

import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.FilteredPromo;
import com.mirotra.customer.R;

import promo.paging.FilteredPromoDataSource;

public class FilteredPromoViewModel extends BaseViewModel<FilteredPromo> {
    private static final int PAGE_SIZE = 10;

    private MutableLiveData<AbstractStoreFilter> filter;
    public final LiveData<Integer> filterCount;

    public FilteredPromoViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
        // Relies on createScreenData having already created filter. A null filter counts as zero
        // conditions.
        filterCount = Transformations.map(filter, f -> f != null ? f.getConditionCount() : 0);
        filter.setValue(getAppComponent().getStoreSettings().getFilter());
    }

    @Override
    protected LiveData<ScreenData<FilteredPromo>> createScreenData() {
        filter = new MutableLiveData<>();
        // Each filter value, null included, builds a fresh factory and paged list, so observers
        // get a whole new ScreenData rather than a reloaded one.
        return Transformations.map(filter, f -> createFilteredSource(ApiProvider.promoApi(), f, PAGE_SIZE));
    }

    private ScreenData<FilteredPromo> createFilteredSource(PromoApi api, AbstractStoreFilter filter, int pageSize) {
        FilteredPromoDataSource.FilteredPromoDataSourceFactory factory =
                new FilteredPromoDataSource.FilteredPromoDataSourceFactory(api, filter);
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(pageSize)
                .setEnablePlaceholders(false)
                .build();
        LiveData<PagedList<FilteredPromo>> data = new LivePagedListBuilder<>(factory, config).build();
        // switchMap follows the factory's current source, so the state and error track whichever
        // source replaces an invalidated one.
        LiveData state = Transformations.switchMap(factory.getLiveSource(), PagedStateSource::loadingState);
        LiveData error = Transformations.switchMap(factory.getLiveSource(), PagedStateSource::errorState);
        // The first action invalidates the current source and the second refreshes it; both do
        // nothing before a source exists.
        return new ScreenData<>(data, state, error, () -> {
            final FilteredPromoDataSource source = factory.getLiveSource().getValue();
            if (source != null) source.invalidate();
        }, () -> {
            final FilteredPromoDataSource source = factory.getLiveSource().getValue();
            if (source != null) source.refresh();
        });
    }

    public LiveData<AbstractStoreFilter> getFilter() {
        return filter;
    }

    public void setFilter(AbstractStoreFilter f) {
        // Saving first means the stored filter already matches by the time observers of filter
        // run.
        getAppComponent().getStoreSettings().saveFilter(f);
        filter.setValue(f);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private static final String TAG = "FilteredPromoListViewModel";

    public int getTitleRes() {
        return R.string.promo_title_common;
    }
}
