/*
 * Offers each delivery mode that the draft's store supports as a choice, labels modes that are not
 * open at the order date as closed, and selects the mode named in the arguments. Tapping a mode
 * sets it on the presenter.
 */
package app.order.details;

import android.os.Bundle;

import app.order.model.DraftOrder;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.util.Date;

/**
 * How the order is served: the modes the store offers, those open at the order date first.
 */
public class PickupFragment extends OrderChoicesFragment {

    public static PickupFragment newInstance(String storeId, String deliveryMode, Date orderDate) {
        PickupFragment fragment = new PickupFragment();
        Bundle args = choicesArgs(R.string.delivery_mode_title, true);
        args.putString("store_id", storeId);
        args.putString("delivery_mode", deliveryMode);
        // A missing date is stored as -1.
        args.putLong("order_date", orderDate != null ? orderDate.getTime() : -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addChoices(ContactSource presenter) {
        DraftOrder draft = presenter.getDraftOrder();
        StoreDetails store = draft != null ? draft.order.store : null;
        String current = getArguments().getString("delivery_mode");
        long time = getArguments().getLong("order_date", -1);
        // -1 means there is no order date, so opening hours are checked against the current time.
        Date date = time == -1 ? new Date() : new Date(time);
        for (Order2.DeliveryMode mode : Order2.DeliveryMode.values()) {
            // Without a store, every mode is listed and none is labelled closed.
            if (store != null && !store.supportsServiceType(mode)) {
                continue;
            }
            String name = getString(mode.nameRes);
            if (store != null && !store.isOpenFor(date, mode)) {
                name = getString(R.string.delivery_mode_closed, name);
            }
            // Selection compares the enum constant's name with the string from the arguments, for
            // example "DELIVERY".
            addChoice(name, mode.name().equals(current), v -> presenter.setDeliveryMode(mode));
        }
    }
}
