/*
 * Lets the user choose free gift items for an order. The order comes as Gson JSON in the
 * arguments, is parsed in onViewCreated, and its branch id is used to fetch FreeItemGroup lists
 * from the activity's ContactSource, acting as FreeItemsListener. The groups, with the order's
 * earlier selections applied, feed a FreeItemsAdapter in a one-column grid. The adapter gets this
 * fragment as its ChoiceListener, whose updateAcceptButton enables accept once any group has a
 * choice. Accept collects the chosen items into a list for the listener and cancel passes null;
 * both rely on freeItems being set by a successful fetch.
 */
package app.order.details;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.fragment.BaseFragment2;
import app.core.error.ErrorMessages;
import app.core.util.AppLog;
import app.core.util.ContentStateController;
import app.order.adapter.FreeItemsAdapter;
import app.order.di.HasOrderComponent;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.model.FreeItem;
import com.mirotra.customer.core.order.network.model.FreeItemGroup;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.List;

public class OrderFreeItemsFragment extends BaseFragment2 implements FreeItemsAdapter.ChoiceListener {

    private static final String TAG = "OrderFreeItemsFragment";

    /**
     * Null until a fetch succeeds; the accept handler and updateAcceptButton iterate it.
     */
    private List<FreeItemGroup> freeItems;

    RecyclerView freeItemsList;
    FreeItemsAdapter freeItemsAdapter;
    Button acceptButton;
    Button cancelButton;

    private Order2 order;

    private ContentStateController stateManager;

    /**
     * The ContactSource returned here is typed as a FreeItemsListener; it is null when the
     * activity does not implement HasOrderComponent.
     */
    private FreeItemsListener getListener() {
        return getActivity() instanceof HasOrderComponent ? ((HasOrderComponent)getActivity()).getContactSource() : null;
    }

    public static OrderFreeItemsFragment newInstance(Order2 order) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_free_items);
        // Parsing this JSON back in onViewCreated gives the fragment its own copy of the order.
        args.putString("order", JsonUtils.getGson().toJson(order));
        OrderFreeItemsFragment instance = new OrderFreeItemsFragment();
        instance.setArguments(args);
        return instance;
    }

    public interface FreeItemsListener {
        rx.Single<List<FreeItemGroup>> fetchFreeItems(String branchId);

        /**
         * A null list means the user cancelled; a list, possibly empty, means the choice was
         * accepted.
         */
        void onFreeItemsChosen(List<FreeItem> freebies);
    }

    @Override
    protected void initViews(View view) {
        freeItemsList = view.findViewById(R.id.free_items_recycler_view);

        acceptButton = view.findViewById(R.id.accept_free_choose_button);
        acceptButton.setOnClickListener(v -> {
            FreeItemsListener listener = getListener();
            if (listener != null) {
                List<FreeItem> freebies = new ArrayList<>();
                // Visits every item holder together with its group; a null from FreeItem.create is
                // skipped.
                FreeItemGroup.forEachItem(freeItems, (fg, holder) -> {
                    FreeItem item = FreeItem.create(holder.item, fg);
                    if (item != null) {
                        freebies.add(item);
                    }
                });
                listener.onFreeItemsChosen(freebies);
            }
        });
        cancelButton = view.findViewById(R.id.cancel_free_choose_button);
        cancelButton.setOnClickListener(v -> {
            FreeItemsListener listener = getListener();
            if (listener != null) {
                // Null rather than an empty list tells the listener nothing was accepted.
                listener.onFreeItemsChosen(null);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String orderJson = bundle.getString("order");
            // With no arguments the order stays null and no fetch is started below.
            order = JsonUtils.getGson().fromJson(orderJson, Order2.class);
        }

        // Only loading and content views are set, so a failure is shown with showError over the
        // content view.
        stateManager = new ContentStateController.ContentStateBuilder().setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setInAnimation(R.anim.new_fade_in).setOutAnimation(R.anim.new_fade_out)
                .build();

        requireActivity().setTitle(getActivity().getResources().getString(R.string.select_gifts));

        FreeItemsListener listener = getListener();
        if (listener != null && order != null) {
            stateManager.showLoading();
            // Only delivery is moved to the main thread; where the fetch itself runs is left to
            // the returned Single.
            listener.fetchFreeItems(order.getBranchId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(items -> {
                        // Items that arrive once the view is gone are not shown.
                        if (!isViewAttached()) {
                            return;
                        }
                        stateManager.showContent();
                        // The order's selectedFreeItems are passed in so earlier choices come back
                        // preselected.
                        showFreeItems(items, order.selectedFreeItems);
                        updateAcceptButton();
                    }, e -> {
                        AppLog.logException(e);
                        // The error is always logged, but the UI is updated only while the view is
                        // attached.
                        if (isViewAttached()) {
                            stateManager.showContent();
                            showError(ErrorMessages.fromThrowable(e, this));
                        }
                    });
        }
    }

    private void showFreeItems(List<FreeItemGroup> freeItemGroups, List<FreeItem> selectedItems) {
        if (!isViewAttached()) {
            return;
        }
        freeItems = freeItemGroups;
        if (selectedItems != null && selectedItems.size() > 0) {
            // For each item, findSelected looks up the matching earlier choice by item and group
            // id, and the holder stores it for that group.
            FreeItemGroup.forEachItem(freeItems, (fg, holder) -> {
                String groupId = fg.id;
                holder.setSelection(groupId, FreeItem.findSelected(selectedItems, holder.item, groupId));
            });
        }

        freeItemsAdapter = new FreeItemsAdapter(freeItems, getContext());
        freeItemsAdapter.choiceListener = this;

        // A span count of 1 in vertical orientation lays the groups out as a single column.
        GridLayoutManager manager = new GridLayoutManager(Application.getInstance().getContext().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        freeItemsList.setLayoutManager(manager);
        freeItemsList.setAdapter(freeItemsAdapter);
    }

    @Override
    public void updateAcceptButton() {
        boolean anyChosen = false;
        // Stops at the first group with a positive chosenCount; counts of 0 and 2 enable the
        // button, and an empty group list leaves it disabled.
        for (FreeItemGroup group : freeItems) {
            if (group.chosenCount > 0) {
                anyChosen = true;
                break;
            }
        }
        acceptButton.setEnabled(anyChosen);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
