package app.order.di.module;

import app.order.ui.OrderView;
import app.order.presenter.OrderActivityPresenter;
import app.order.presenter.ContactSource;
import app.order.presenter.SimpleContactSource;

public class OrderModule {

    private OrderView view;
    private final String orderId;
    private final String storeId;
    private final boolean useSimpleSource;

    public OrderModule(OrderView view, String orderId, String storeId, boolean useSimpleSource) {
        this.view = view;
        this.orderId = orderId;
        this.storeId = storeId;
        this.useSimpleSource = useSimpleSource;
    }

    /**
     * useSimpleSource picks SimpleContactSource, which gets no storeId. Otherwise the
     * presenter gets all three values. Both branches return a new object and never null.
     */
    public ContactSource createContactSource() {
        if (useSimpleSource) {
            return new SimpleContactSource(view, orderId);
        }else {
            return new OrderActivityPresenter(view, orderId, storeId);
        }
    }


}
