/*
 * A paged promo list screen with two modes, chosen by the personal argument. Each mode gets its
 * own view model and adapter, and both bind to LiveData of ScreenData. Its result, loadingState
 * and errorState all feed one updateState method, which picks the loading, error, empty or content
 * view. Row taps come back through onPromoClick, which opens the details for the tapped item.
 */
package app.promo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.BaseActivity;
import app.base.fragment.BaseFragment2;
import app.client.android.features.common.adapter.BaseAdapter;
import app.client.android.features.core.network.NetworkState;
import app.core.model.ScreenData;
import app.core.util.ContentStateController;
import app.core.util.IntentUtils;
import app.promo.viewmodel.FilteredPromoViewModel;
import app.promo.viewmodel.PersonalPromoViewModel;

import com.mirotra.customer.core.promo.listeners.PromoClickListener;
import com.mirotra.customer.core.promo.network.model.FilteredPromo;
import com.mirotra.customer.core.promo.network.model.Promo;
import com.mirotra.customer.R;

import promo.adapter.FilteredPromoAdapter;
import promo.adapter.PersonalPromoAdapter;

/**
 * A promo list: the customer's personal promos (bonuses), or the common promos found by the store
 * filter. Personal promos show only while the customer is logged in.
 */
public class PromoFragment extends BaseFragment2 implements PromoClickListener {
    private static final String TAG = "PromoFragment";
    private static final String ARG_PERSONAL = "personal";

    /**
     * Fixed from the arguments in onCreate; missing arguments mean the filtered list.
     */
    private boolean personal;
    /**
     * Starts true and is changed only by the personal view model, so the filtered list is never
     * hidden this way.
     */
    private boolean visible = true;
    private BaseAdapter<?> adapter;
    /**
     * The current ScreenData; try again and the observer swap both go through it.
     */
    private ScreenData<?> screenData;
    /**
     * Last reported state of the list load; null means nothing has been reported yet, which shows
     * as loading.
     */
    private NetworkState loadingState;

    private RecyclerView promoList;
    private TextView errorLabel;
    private TextView emptyLabel;
    private ContentStateController stateLayout;

    public static PromoFragment newInstance(boolean personal) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.promo_f);
        args.putBoolean(ARG_PERSONAL, personal);
        PromoFragment fragment = new PromoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personal = getArguments() != null && getArguments().getBoolean(ARG_PERSONAL);
    }

    @Override
    protected void initViews(@NonNull View view) {
        promoList = findView(R.id.promo_list);
        errorLabel = findView(R.id.error_label);
        emptyLabel = findView(R.id.empty_ui);
        setClickListener(R.id.try_again_button, v -> {
            // Repeats the load that failed, or reloads the list.
            if (screenData != null) {
                screenData.refresh.run();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateLayout = new ContentStateController.ContentStateBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(promoList)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(emptyLabel)
                .build();
        promoList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The provider is scoped to this fragment, so each screen instance keeps its own view
        // model across view recreation.
        ViewModelProvider provider = new ViewModelProvider(this,
                new SavedStateViewModelFactory(requireActivity().getApplication(), this));
        if (personal) {
            PersonalPromoViewModel viewModel = provider.get(PersonalPromoViewModel.class);
            requireActivity().setTitle(viewModel.getTitleRes());
            bind(viewModel.getScreenData(), new PersonalPromoAdapter(this));
            // Only the personal list observes visibility; a null value counts as not visible.
            viewModel.visible.observe(getViewLifecycleOwner(), isVisible -> {
                visible = Boolean.TRUE.equals(isVisible);
                updateState();
            });
        } else {
            FilteredPromoViewModel viewModel = provider.get(FilteredPromoViewModel.class);
            requireActivity().setTitle(viewModel.getTitleRes());
            bind(viewModel.getScreenData(), new FilteredPromoAdapter(this));
        }
    }

    private <T> void bind(LiveData<ScreenData<T>> data, BaseAdapter<T> listAdapter) {
        // Kept in a field because updateState and onPromoClick read its current list.
        adapter = listAdapter;
        promoList.setAdapter(listAdapter);
        // The first page reaches the paged list after its load has reported done.
        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateState();
            }
        });
        // Each emission may carry a new ScreenData, for example after the filter changes. The view
        // lifecycle owner ties every observer to the view, so they end when it does.
        data.observe(getViewLifecycleOwner(), screen -> {
            // A new filter brings new screen data; the list of the old one is no longer shown.
            if (screenData != null) {
                screenData.result.removeObservers(getViewLifecycleOwner());
                screenData.loadingState.removeObservers(getViewLifecycleOwner());
                screenData.errorState.removeObservers(getViewLifecycleOwner());
            }
            screenData = screen;
            screen.result.observe(getViewLifecycleOwner(), list -> {
                // updateState follows submitList so the empty-or-content choice uses the new list.
                listAdapter.submitList(list);
                updateState();
            });
            screen.loadingState.observe(getViewLifecycleOwner(), state -> {
                loadingState = state;
                updateState();
            });
            // A later page that fails leaves the loaded rows on screen and only says so.
            screen.errorState.observe(getViewLifecycleOwner(), state -> {
                if (state != null && state.status == NetworkState.Status.FAILED && getContext() != null) {
                    Toast.makeText(getContext(), state.message, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void updateState() {
        if (stateLayout == null) {
            return;
        }
        PagedList<?> list = adapter != null ? adapter.getCurrentList() : null;
        boolean empty = list == null || list.isEmpty();
        // Checks run in priority order: hidden personal list, failed load, loading, empty,
        // content. Example: a failed load with three rows already in the list still shows the
        // error view, and a null loadingState shows loading even when rows exist.
        if (!visible) {
            emptyLabel.setText(R.string.promo_personal_login);
            stateLayout.showEmpty();
        } else if (loadingState != null && loadingState.status == NetworkState.Status.FAILED) {
            errorLabel.setText(loadingState.message);
            stateLayout.showError();
        } else if (loadingState == null || loadingState.status == NetworkState.Status.RUNNING) {
            stateLayout.showLoading();
        } else if (empty) {
            emptyLabel.setText(R.string.promo_list_empty);
            stateLayout.showEmpty();
        } else {
            stateLayout.showContent();
        }
    }

    /**
     * Opens the promo of the tapped row; a detached row (NO_POSITION) or a row still loading does
     * nothing.
     */
    @Override
    public void onPromoClick(int position) {
        PagedList<?> list = adapter != null ? adapter.getCurrentList() : null;
        if (list == null || position < 0 || position >= list.size()) {
            return;
        }
        // Items are Promo or FilteredPromo depending on the adapter; a null placeholder or any
        // other type fails both checks and is ignored.
        Object item = list.get(position);
        if (item instanceof Promo) {
            Promo promo = (Promo) item;
            // The host activity must be a BaseActivity for this cast to hold.
            IntentUtils.openPromo((BaseActivity) getActivity(), promo.id, promo.title);
        } else if (item instanceof FilteredPromo) {
            FilteredPromo promo = (FilteredPromo) item;
            IntentUtils.openPromo((BaseActivity) getActivity(), promo.id, promo.title);
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
