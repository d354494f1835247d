/*
 * Builds a two-column grid whose span sizes come from PromoGridAdapter, then loads data in two
 * steps: first the presenter's store, then that store's menu from MenuApi. The presenter filters
 * the menu before it reaches the adapter, together with the store's promotional campaigns and
 * tenant. The parent fragment must implement StoreMenuComponentProvider. Promo clicks reach the
 * activity only if it implements PromoClickListener. Subscriptions are cleared together with the
 * view, and loads are skipped while no view exists.
 */
package app.menu.items;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.adapter.PromoGridAdapter;
import app.core.util.AppLog;
import app.menu.api.MenuApi;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.promo.listeners.PromoClickListener;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.subscriptions.CompositeSubscription;

/**
 * Root of the store menu for stores without the items-and-categories layout: a grid of the
 * categories of the current menu level, below the store's promos. Choosing a category goes
 * through the presenter; the menu holder then opens its items or shows its subcategories here.
 */
public class CategoriesFragment extends Fragment {
    private static final int SPAN_COUNT = 2;

    private RecyclerView categoriesList;
    private PromoGridAdapter adapter;
    /**
     * Set by the load chain before the menu is fetched, so that the subscriber can read the
     * store's promos and tenant.
     */
    private StoreDetails store;
    /**
     * Cleared rather than unsubscribed in onDestroyView, so it stays usable and can take new
     * subscriptions when the view is made again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    /**
     * The menu holder, the parent of this fragment, gives the presenter.
     */
    private StoreMenuPresenter getPresenter() {
        // The cast fails if the parent fragment does not implement StoreMenuComponentProvider.
        return ((StoreMenuComponentProvider) getParentFragment()).getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_f_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoriesList = view.findViewById(R.id.menu_categoriesList);
        // Null when the activity is not a PromoClickListener, in which case promo taps are not
        // reported.
        PromoClickListener promoListener = getActivity() instanceof PromoClickListener ? (PromoClickListener) getActivity() : null;
        adapter = new PromoGridAdapter(getContext(), promoListener, getPresenter());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(adapter.createSpanSizeLookup());
        categoriesList.setLayoutManager(layoutManager);
        categoriesList.setAdapter(adapter);
        loadCategories();
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Shows the categories of the presenter's current menu level again. Collapsed, the list starts
     * from its top.
     */
    public void setExpanded(boolean expanded) {
        // Scrolls only when collapsing; an expanded list keeps its current position.
        if (!expanded && categoriesList != null) {
            categoriesList.scrollToPosition(0);
        }
        loadCategories();
    }

    private void loadCategories() {
        if (getView() == null) {
            return;
        }
        StoreMenuPresenter presenter = getPresenter();
        subscriptions.add(presenter.loadStore(false)
                .flatMap(details -> {
                    // Kept here because the subscriber below needs the store as well as the menu.
                    store = details;
                    return MenuApi.getInstance().getMenu(details.storeId);
                })
                .subscribe(menu -> {
                    // The menu can arrive after the view was destroyed, and then nothing is
                    // updated.
                    if (getView() == null) {
                        return;
                    }
                    // filterMenus narrows the whole menu to the categories the grid should show,
                    // and the store's campaigns and tenant travel with it.
                    adapter.update(presenter.filterMenus(menu), store.promotionalCampaigns, store.tenant, true);
                }, AppLog::logException));
    }
}
