/*
 * Declares the order-scoped injection points: the order activity, the order holder fragment, and
 * direct access to a contact source.
 */
package app.order.di.component;

import app.order.details.OrderHolderFragment;
import app.order.di.scope.OrderScope;
import app.order.presenter.ContactSource;

import com.mirotra.customer.core.order.activities.OrderActivity;

@OrderScope
public interface OrderComponent {

    void injectActivity(OrderActivity orderActivity);

    void injectOrderTarget(OrderHolderFragment orderHolderFragment);

    ContactSource getContactSource();
}
