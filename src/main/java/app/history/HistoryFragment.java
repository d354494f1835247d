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
import app.core.util.AppLog;
import app.core.util.IntentUtils;
import app.core.util.StoreFormatter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.Order2;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The customer's orders, newest first; one opens its details.
 */
public class HistoryFragment extends BaseFragment2 {

    private static final String TAG = "HistoryFragment";
    private static final int PAGE_SIZE = 50;

    private RecyclerView list;
    private TextView emptyLabel;
    private View loadingView;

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
        list.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(R.string.navDrawer_history);
        loadingView.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        addSubscription(Application.getComponent().getEventBus().getOrdersPage(1, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showOrders, error -> {
                    AppLog.logException(error);
                    if (isViewAttached()) {
                        loadingView.setVisibility(View.GONE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        emptyLabel.setText(ErrorMessages.fromThrowable(error, getContext()).getMessage());
                    }
                }));
    }

    private void showOrders(List<Order2> orders) {
        if (!isViewAttached()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        boolean empty = orders == null || orders.isEmpty();
        emptyLabel.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyLabel.setText(R.string.history_empty);
        list.setAdapter(new HistoryAdapter(empty ? new ArrayList<>() : orders));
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
            holder.name.setText(getString(R.string.history_order_title, order.number != null ? order.number : 0L, store));
            holder.description.setText((order.updatedAt != null ? StoreFormatter.formatDateTime(order.updatedAt, false) + " · " : "")
                    + (order.status != null ? order.status.name() : ""));
            holder.price.setText(StoreFormatter.formatCurrency(order.totalAmount != null ? order.totalAmount : order.getTotalPrice()));
            holder.itemView.setOnClickListener(v -> IntentUtils.openOrder(getActivity(), order.id, order.getStoreId(), order.number));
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
