/*
 * Presenter for an order known only by its id: it passes null as the base constructor's third
 * argument and shows the details view at once. fetchOrder fills the inherited order field, and
 * currentOrder returns that field.
 */
package app.order.presenter;

import app.order.model.OrderDetails;
import app.order.ui.OrderView;

import com.mirotra.customer.core.order.network.model.Order2;

import rx.Single;

/**
 * Shows one placed order, known by its id only: its details, paying and reviewing it.
 */
public class SimpleContactSource extends OrderActivityPresenter {

    public SimpleContactSource(OrderView view, String orderId) {
        super(view, orderId, null);
    }

    @Override
    public void loadInitialData() {
        view.showOrderDetails();
    }

    /**
     * The server's copy of the order is the one shown; it is kept for paying it.
     */
    @Override
    public Single<Object> fetchOrder() {
        // The download is stored in order before the details request starts, so currentOrder
        // returns it once this Single succeeds; if the download fails, fetchOrderDetails never
        // runs and order keeps its previous value.
        return orderService.downloadOrderForPayment(orderId, true)
                .doOnSuccess(downloaded -> order = downloaded)
                .flatMap(downloaded -> orderService.fetchOrderDetails(orderId))
                .map(response -> (Object) new OrderDetails(response));
    }

    @Override
    protected Order2 currentOrder() {
        return order;
    }
}
