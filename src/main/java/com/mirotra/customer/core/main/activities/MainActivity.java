/*
 * The main drawer screen takes its first fragment from MainPresenter and forwards listener and
 * host calls to whichever fragment is current. It opens orders, stores and promos as separate
 * screens through IntentUtils. The presenter must be injected in onCreate before getStartFragment
 * runs. The cached store is filled by getStoreObservable and read by getStoreName. Back is offered
 * first to the current fragment, then to the back stacks, and ends either by reopening the initial
 * fragment or by moving the task to the background.
 */
package com.mirotra.customer.core.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.activity.DataSource;
import app.base.activity.DrawerActivity;
import app.shop.mobile.client.base.fragment.BaseFragment;
import app.order.details.OrderHolderFragment;
import com.mirotra.customer.core.cart.toolbar.ToolbarHost;
import com.mirotra.customer.core.cart.toolbar.models.ToolbarConfig;
import app.common.AppConstants;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.component.AppComponent;
import app.core.util.AppLog;
import app.core.util.AppState;
import app.core.util.IntentUtils;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.common.home.HomeFragment;
import app.core.model.NavDrawerItem;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.main.presenters.MainPresenter;
import app.order.di.HasOrderComponent;
import app.order.presenter.ContactSource;
import profile.ui.ProfileFragment;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;
import com.mirotra.customer.core.promo.network.model.PromoCampaign;
import com.mirotra.customer.core.search.fragments.SearchFragment;
import com.mirotra.customer.core.search.navigation.Navigation;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.store.filter2.AbstractStoreFilter;
import app.menu.items.MenuHolderFragment;
import app.menu.items.ModifiersFragment;
import app.store.cart.CartItem;
import app.menu.model.ItemPriceOption;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.core.store.repositories.StoreRepository;
import com.mirotra.customer.R;

import rx.Single;

import java.math.BigDecimal;

public class MainActivity extends DrawerActivity
        implements Navigation.Navigator, PromoClickListener, HasOrderComponent, DataSource, StoreMenuComponentProvider,
        ToolbarHost, ModifiersFragment.ModifierChoiceListener, FilterNavigator.FilterListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private StoreRepository storeRepository;
    private StoreDetails store;
    MainPresenter presenter;

    /**
     * Order and menu holders count as main screens: when nothing is left to pop, Back from them
     * backgrounds or leaves the task instead of reopening the initial fragment.
     */
    private boolean isMainFragment(Fragment fragment) {
        return fragment instanceof OrderHolderFragment || fragment instanceof MenuHolderFragment;
    }

    /**
     * The presenter delivers the default fragment asynchronously, so the isDestroyed check keeps a
     * late result from touching a dead activity's fragments. The drawer is reloaded only after the
     * swap, and errors are only logged.
     */
    private void openInitialFragment() {
        presenter.getDefaultFragment()
                 .subscribe(fragment -> {
                     if (!isDestroyed()) {
                         replaceFragmentNoBackStack(fragment, true);
                         loadDrawerInfo();
                     }
                 }, AppLog::logException);
    }

    @Override
    public void openOrder(String orderId, String storeId, Long orderNumber) {
        IntentUtils.openOrder(this, orderId, storeId, orderNumber);
    }

    @Override
    public void setStore(StoreDetails store) {
        IntentUtils.openStore(this, store);
    }

    @Override
    public void onPromoClicked(PromoCampaign promo) {
        IntentUtils.openPromo(this, promo.id, promo.title);
    }

    /**
     * Returns null when the current fragment is not a ToolbarHost.
     */
    @Override
    public ToolbarConfig getToolbarConfig() {
        if (getCurrentFragment() instanceof ToolbarHost)
            return ((ToolbarHost) getCurrentFragment()).getToolbarConfig();
        else
            return null;

    }

    @Override
    public void showHomeScreen() {
        replaceFragmentNoBackStack(HomeFragment.newInstance(), true);
        // The drawer names the region that the store filter now keeps.
        loadDrawerInfo();
    }

    @Override
    public void preInit() {
        setTheme(getApplicationInfo().theme);
    }

    /**
     * Back is pressed first so the fragment that opened the search becomes current again. That
     * fragment then receives the filter as JSON under extra_search_filter, delivered as an
     * activity result with REQUEST_CODE_SEARCH_FILTER and RESULT_OK.
     */
    public void returnSearchResult(AbstractStoreFilter filter) {
        onBackPressed();

        Intent intent = new Intent();
        intent.putExtra("extra_search_filter", JsonUtils.getGson().toJson(filter));

        getCurrentFragment().onActivityResult(AppConstants.REQUEST_CODE_SEARCH_FILTER, RESULT_OK, intent);
    }

    protected void injectDependencies(AppComponent appComponent) {
        appComponent.inject(this);
    }

    /**
     * If a main fragment is already showing, only the drawer info is reloaded; otherwise the
     * initial fragment is reopened.
     */
    @Override
    public void restartWithError(PosErrorContainer errorContainer) {
        if (isMainFragment(getCurrentFragment())) {
            loadDrawerInfo();
        } else {
            openInitialFragment();
        }
    }

    @Override
    public Single<StoreDetails> getStoreObservable() {
        // With a cached store, that store is fetched again by its id. Without one, the locally
        // saved store id is read and fetched through the application's repository. In both cases
        // the emitted store replaces the cached one.
        return Single.just(store != null)
                  .flatMap(hasStore -> {
                      if (hasStore) {
                          return storeRepository.getStore(store.storeId);
                      } else {
                          return Application.getComponent()
                                            .getStoreSettings()
                                            .getLocalStoreId()
                                            .flatMap(storeId -> {
                                                // TextUtils.isEmpty treats null and "" alike, so
                                                // either ends the Single with
                                                // StoreNotFoundException.
                                                if (TextUtils.isEmpty(storeId))
                                                    throw new StoreNotFoundException();

                                                return Application.getComponent().getStoreRepository().getStore(storeId);
                                            });
                      }
                  })
                  .map(s -> {
                      this.store = s;
                      return s;
                  });
    }

    /**
     * The choice is forwarded only when the current fragment implements the listener; otherwise
     * nothing happens.
     */
    @Override
    public void onModifiersChosen(CartItem cartItem, BigDecimal price, ItemPriceOption priceOption, String parentHash, String selectedModification) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ModifiersFragment.ModifierChoiceListener) {
            ((ModifiersFragment.ModifierChoiceListener) fragment).onModifiersChosen(cartItem, price, priceOption, parentHash, selectedModification);
        }
    }

    @Override
    public String getStoreName() {
        // Null until getStoreObservable has emitted a store; setStore does not fill this field.
        return store != null ? store.name : null;
    }

    /**
     * Only a MenuHolderFragment supplies a menu presenter; any other current fragment gives null.
     */
    @Override
    public StoreMenuPresenter getPresenter() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MenuHolderFragment) {
            return ((MenuHolderFragment) fragment).getPresenter();
        } else {
            return null;
        }
    }

    /**
     * Search and profile fragments report that Back is handled for them.
     */
    @Override
    public boolean isBackHandled() {
        Fragment fragment = getCurrentFragment();
        return fragment instanceof SearchFragment || fragment instanceof ProfileFragment;
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public ContactSource getContactSource() {
        if (getCurrentFragment() instanceof HasOrderComponent) {
            return ((HasOrderComponent) getCurrentFragment()).getContactSource();
        }
        return null;
    }

    /**
     * Checks run in a fixed order: the minimize flag wins outright, then the fragment's own
     * handler, then the back stacks. Each early return skips updateDrawerIndicator.
     */
    @Override
    public void onBackPressed() {
        BaseFragment.beforeBackPressed(MainActivity.this);

        if (AppState.minimizeOnBack) {
            moveTaskToBack(true);
            return;
        }

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
            return;
        }

        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Example: with no activity back stack entries but one child entry, the child pop succeeds
        // and nothing else happens. With activity entries, the child pop is still tried first.
        // Only when it fails does a main fragment fall to super.onBackPressed, and any other
        // fragment is replaced by the initial one.
        if (backStackCount > 0 || (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0)) {
            if (!fragment.getChildFragmentManager().popBackStackImmediate()) {
                if (isMainFragment(fragment)) {
                    super.onBackPressed();
                } else {
                    openInitialFragment();
                }
            }
        } else {
            // With nothing to pop, a main fragment sends the app to the background rather than
            // finishing it; any other fragment is replaced by the initial one.
            if (isMainFragment(fragment)) {
                moveTaskToBack(true);
            } else {
                openInitialFragment();
            }
        }

        updateDrawerIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede the presenter call below, since injection is what sets presenter.
        injectDependencies(Application.getComponent());

        passcodeContainer = findViewById(R.id.pin_container);
        storeRepository = Application.getComponent().getStoreRepository();

        // -1 means no profile menu item was requested.
        int profileMenuId = getIntent().getIntExtra("extra_show_profile", -1);
        presenter.getStartFragment(profileMenuId)
                 .subscribe(fragment -> {
                     if (!isDestroyed()) {
                         FragmentManager fragmentManager = getSupportFragmentManager();
                         // The container is filled only when empty, so a fragment restored from
                         // saved state is kept. commitAllowingStateLoss tolerates the async result
                         // arriving after state was saved.
                         if (fragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
                             FragmentTransaction transaction = fragmentManager.beginTransaction();
                             transaction.replace(R.id.fragmentContainer, fragment);
                             transaction.commitAllowingStateLoss();
                         }
                     }
                 }, AppLog::logException);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a non-negative id that maps to a drawer item replaces the current fragment, without
        // adding to the back stack; unknown ids are ignored.
        int profileId = intent.getIntExtra("extra_show_profile", -1);
        if (profileId > -1) {
            NavDrawerItem item = NavDrawerItem.getByMenuId(profileId);
            if (item != null) {
                replaceFragment(item.fragmentFactory.call(), item.tag, false);
            }
        }
    }

    /**
     * No fixed initial fragment; onCreate takes the start fragment from the presenter instead.
     */
    @Override
    protected Fragment createInitialFragment() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a_without_toolbar;
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }
}
