package app.order.di.module;

import app.order.ui.OrderView;
import app.order.presenter.OrderActivityPresenter;
import app.order.presenter.ContactSource;
import app.order.presenter.SimpleContactSource;

public class OrderModule {

    private OrderView contactClient;
    private final String contactValue;
    private final String contactType;
    private final boolean useSimpleSource;

    public OrderModule(OrderView client, String contactValue, String contactType, boolean useSimpleSource) {
        contactClient = client;
        this.contactValue = contactValue;
        this.contactType = contactType;
        this.useSimpleSource = useSimpleSource;
    }

    /**
     * useSimpleSource picks SimpleContactSource, which gets no contactType. Otherwise the
     * presenter gets all three values. Both branches return a new object and never null.
     */
    public ContactSource createContactSource() {
        if (useSimpleSource) {
            return new SimpleContactSource(contactClient, contactValue);
        }else {
            return new OrderActivityPresenter(contactClient, contactValue, contactType);
        }
    }


}
