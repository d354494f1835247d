/*
 * Pages through personal promos and tracks whether the personal section should show. The paged
 * source is built once in createScreenData. visible combines the login state with the offline
 * setting; the login state is kept in loggedIn and updated from LoginStateBus events. The
 * constructor registers with the bus, and onCleared unregisters.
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

import app.client.android.main.base.paging.PagedStateSource;
import app.client.android.main.base.viewmodel.BaseViewModel;
import app.client.android.main.core.event.LoginStateBus;
import app.client.android.main.core.api.ApiProvider;

import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.promo.network.PromoApi;
import com.mirotra.customer.core.promo.network.model.Promo;
import com.mirotra.customer.R;

import promo.paging.PersonalPromoDataSource;

public class PersonalPromoViewModel extends BaseViewModel<Promo> implements LoginStateBus.Listener {
    private static final int PAGE_SIZE = 10;

    private final MutableLiveData<Boolean> loggedIn;
    public final LiveData<Boolean> visible;

    public PersonalPromoViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);
        loggedIn = new MutableLiveData<>();
        loggedIn.setValue(AuthHelper.isLoggedIn());
        LoginStateBus.getInstance().register(this);
        // distinctUntilChanged skips repeated login values, so visible is recomputed, and the
        // offline setting read again, only when the login state flips. For example, being offline
        // while logged in gives false.
        visible = Transformations.map(
                Transformations.distinctUntilChanged(loggedIn),
                b -> {
                    return !getAppComponent().getSettingsApi().isOffline() && b;
                });
    }

    @Override
    protected LiveData<ScreenData<Promo>> createScreenData() {
        // Wrapped in a LiveData that already holds its value, because this source takes no input
        // that could change.
        return new MutableLiveData<>(createPersonalSource(ApiProvider.promoApi()));
    }

    private ScreenData<Promo> createPersonalSource(PromoApi api) {
        PersonalPromoDataSource.PersonalPromoDataSourceFactory factory =
                new PersonalPromoDataSource.PersonalPromoDataSourceFactory(api);
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build();
        LiveData<PagedList<Promo>> data = new LivePagedListBuilder<>(factory, config).build();
        LiveData state = Transformations.switchMap(factory.getLiveSource(), PagedStateSource::loadingState);
        LiveData error = Transformations.switchMap(factory.getLiveSource(), PagedStateSource::errorState);
        // Invalidate and refresh act on the factory's latest source and do nothing before one
        // exists.
        return new ScreenData<>(data, state, error, () -> {
            final PersonalPromoDataSource source = factory.getLiveSource().getValue();
            if (source != null) source.invalidate();
        }, () -> {
            final PersonalPromoDataSource source = factory.getLiveSource().getValue();
            if (source != null) source.refresh();
        });
    }

    @Override
    public void onLoginStateChanged() {
        // postValue lets the bus call this from any thread; the value is delivered on the main
        // thread later.
        loggedIn.postValue(AuthHelper.isLoggedIn());
    }

    @Override
    protected void onCleared() {
        // Pairs with the register call in the constructor so the bus stops notifying a cleared
        // view model.
        LoginStateBus.getInstance().unregister(this);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private static final String TAG = "PersonalPromoListViewModel";

    public int getTitleRes() {
        return R.string.promo_title_personal;
    }

}
