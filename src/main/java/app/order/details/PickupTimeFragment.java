/*
 * Builds an ASAP choice followed by quarter-hour time choices up to the end of one day, keeping
 * only slots when the store is open. Each choice sets the pickup time on the presenter, and ASAP
 * sends null.
 */
package app.order.details;

import android.os.Bundle;

import app.core.util.StoreFormatter;
import app.order.model.DraftOrder;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.util.Calendar;
import java.util.Date;

/**
 * When the order is wanted: as soon as possible, or a quarter-hour slot of the order's day in
 * which the store is open for the order's mode; that day is the date the menu set, else today
 * from now on.
 */
public class PickupTimeFragment extends OrderChoicesFragment {

    private static final int SLOT_MINUTES = 15;

    public static PickupTimeFragment newInstance(Date pickupTime, String storeId, boolean isEditable) {
        PickupTimeFragment fragment = new PickupTimeFragment();
        Bundle args = choicesArgs(R.string.pickup_time_title, isEditable);
        args.putLong("pickup_time", pickupTime != null ? pickupTime.getTime() : -1);
        args.putString("store_id", storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addChoices(ContactSource presenter) {
        long current = getArguments().getLong("pickup_time", -1);
        // -1 in the arguments means no pickup time, so ASAP is the selected choice.
        addChoice(getString(R.string.pickup_time_asap), current == -1, v -> presenter.setPickupTime(null));

        DraftOrder draft = presenter.getDraftOrder();
        StoreDetails store = draft != null ? draft.order.store : null;
        // Stores that take only ASAP orders get no time slots.
        if (store != null && store.isOnlyAsapOrderTime()) {
            return;
        }
        Calendar slot = Calendar.getInstance();
        Date orderDate = draft != null ? draft.order.orderDate : null;
        // A past or missing order date falls back to the current time.
        if (orderDate != null && orderDate.after(slot.getTime())) {
            slot.setTime(orderDate);
        }
        Order2.DeliveryMode mode = draft != null ? draft.order.deliveryMode : null;
        int day = slot.get(Calendar.DAY_OF_YEAR);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        // Rounds up to the next quarter hour and always moves forward: at 10:07 it adds 8 minutes
        // to reach 10:15, and at 10:15 it adds 15 to reach 10:30.
        slot.add(Calendar.MINUTE, SLOT_MINUTES - slot.get(Calendar.MINUTE) % SLOT_MINUTES);
        // Stops once DAY_OF_YEAR changes at midnight; starting at 23:50, the first slot is 00:00
        // on the next day, so only ASAP is offered.
        while (slot.get(Calendar.DAY_OF_YEAR) == day) {
            Date time = slot.getTime();
            // With a mode, opening hours are checked for that mode; without one, general opening
            // is checked; without a store, every slot is listed.
            if (store == null || (mode != null ? store.isOpenFor(time, mode) : store.isOpenNow(time))) {
                // Selected only when the slot's milliseconds equal the stored time exactly, so a
                // time off the quarter-hour grid selects no slot.
                addChoice(StoreFormatter.formatTimeOnly(time), time.getTime() == current, v -> presenter.setPickupTime(time));
            }
            slot.add(Calendar.MINUTE, SLOT_MINUTES);
        }
    }
}
