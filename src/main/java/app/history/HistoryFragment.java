/*
 * Shows the order history in a paged RecyclerView. onViewCreated resets the list and loads page 1,
 * and a RecyclerScrollListener asks for the next page through loadPage while it reports neither
 * loading nor end reached. Pages come from the order model, are observed on the main thread and
 * are appended to one list that the adapter reads directly, so the adapter is notified only after
 * that list has changed. Tapping a row hands the order's id, store id and number to the host
 * activity, which must implement Navigation.Navigator.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.fragment.BaseFragment2;
import app.core.error.ErrorMessages;
import app.core.list.RecyclerScrollListener;
import app.core.util.AppLog;
import app.core.util.StoreFormatter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.search.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The customer's orders, newest first, a page at a time as the list is scrolled; one opens its
 * details through the host's openOrder.
 */
public class HistoryFragment extends BaseFragment2 {

    private static final String TAG = "HistoryFragment";
    /**
     * Also the end test: a page with fewer than 20 orders, or no page at all, is taken as the last
     * one.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView list;
    private TextView emptyLabel;
    private View loadingView;
    /**
     * Owned by the fragment and shared with HistoryAdapter by reference; the adapter holds no copy
     * of its own.
     */
    private final List<Order2> orders = new ArrayList<>();
    /**
     * Number of the last page that arrived. loadMore asks for pagesLoaded + 1, so after pages 1
     * and 2 have arrived it asks for page 3.
     */
    private int pagesLoaded;
    /**
     * Set while a request is in flight, so the scroll listener does not ask for the same page
     * twice.
     */
    private boolean loading;
    private boolean endReached;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.history_f);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        list = view.findViewById(R.id.history_list);
        emptyLabel = view.findViewById(R.id.empty_ui);
        loadingView = view.findViewById(R.id.loading_ui);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(new HistoryAdapter(orders));
        list.addOnScrollListener(new RecyclerScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isEndReached() {
                return endReached;
            }

            @Override
            public void loadMore() {
                loadPage(pagesLoaded + 1);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(R.string.navDrawer_history);
        // The fragment instance and its fields outlive a destroyed view. Without this reset,
        // coming back to the screen would append page 1 again below the old rows.
        orders.clear();
        pagesLoaded = 0;
        endReached = false;
        // The loading view covers only the first page; later pages load without it.
        loadingView.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        loadPage(1);
    }

    private void loadPage(int pageNumber) {
        loading = true;
        addSubscription(Application.getComponent().getOrderModel().getOrdersPage(pageNumber, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    loading = false;
                    // Recorded only on success, so after a failed page the next scroll asks for
                    // that same page again.
                    pagesLoaded = pageNumber;
                    // With PAGE_SIZE 20, a page of 20 keeps paging open, while a page of 7 or a
                    // null page ends it.
                    endReached = page == null || page.size() < PAGE_SIZE;
                    if (page != null) {
                        orders.addAll(page);
                    }
                    showOrders();
                }, error -> {
                    loading = false;
                    AppLog.logException(error);
                    // The answer can arrive after the view is gone, in which case the views are
                    // not touched.
                    if (isViewAttached()) {
                        loadingView.setVisibility(View.GONE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        // The empty label doubles as the error display and shows the failure text
                        // instead of the empty text.
                        emptyLabel.setText(ErrorMessages.fromThrowable(error, getContext()).getMessage());
                    }
                }));
    }

    private void showOrders() {
        if (!isViewAttached()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        emptyLabel.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        // The empty text is set on every success because an earlier failure may have left an error
        // message in the same label.
        emptyLabel.setText(R.string.history_empty);
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.OrderHolder> {
        private final List<Order2> orders;

        HistoryAdapter(List<Order2> orders) {
            this.orders = orders;
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_li_item, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, int position) {
            Order2 order = orders.get(position);
            String store = order.store != null && order.store.name != null ? order.store.name : "";
            // A missing number shows as 0 and a missing store name as an empty string.
            holder.name.setText(getString(R.string.history_order_title, order.number != null ? order.number : 0L, store));
            holder.description.setText((order.updatedAt != null ? StoreFormatter.formatDateTime(order.updatedAt, false) + " · " : "")
                    + (order.status != null ? order.status.name() : ""));
            // The server's totalAmount is used when present; otherwise getTotalPrice() supplies
            // the total.
            holder.price.setText(StoreFormatter.formatCurrency(order.totalAmount != null ? order.totalAmount : order.getTotalPrice()));
            // The cast runs when the row is tapped, so a host that is not a Navigation.Navigator
            // fails at that moment.
            holder.itemView.setOnClickListener(v -> ((Navigation.Navigator) requireActivity()).openOrder(order.id, order.getStoreId(), order.number));
        }

        class OrderHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView description;
            final TextView price;

            OrderHolder(View view) {
                super(view);
                name = view.findViewById(R.id.order_line_name);
                description = view.findViewById(R.id.order_line_description);
                price = view.findViewById(R.id.order_line_price);
            }
        }
    }
}
