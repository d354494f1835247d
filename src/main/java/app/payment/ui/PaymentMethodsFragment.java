/*
 * Fills the shared choices screen with the payment methods the presenter offers and marks the
 * draft order's current method as selected. Tapping a row tells the presenter to set that method.
 */
package app.payment.ui;

import app.order.details.OrderChoicesFragment;
import app.order.model.DraftOrder;
import app.order.presenter.ContactSource;
import app.payment.model.PaymentMethod;

import com.mirotra.customer.R;

/**
 * The ways the order can be paid at its store.
 */
public class PaymentMethodsFragment extends OrderChoicesFragment {

    public static PaymentMethodsFragment newInstance() {
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();
        fragment.setArguments(choicesArgs(R.string.payment_method_title, true));
        return fragment;
    }

    @Override
    protected void addChoices(ContactSource presenter) {
        DraftOrder draft = presenter.getDraftOrder();
        // With no draft order, no row is marked, because no method equals null.
        PaymentMethod current = draft != null ? draft.paymentMethod : null;
        for (PaymentMethod method : presenter.getPaymentMethods()) {
            addChoice(getString(method.nameRes), method == current, v -> presenter.setPaymentMethod(method));
        }
    }
}
