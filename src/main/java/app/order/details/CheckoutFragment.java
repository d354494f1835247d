/*
 * Shows the draft order's settings as labelled rows and sends a tap on each row to the matching
 * open method of the ContactSource taken from the activity. Rows are wired once in initViews;
 * their texts come from setDraftOrder, which runs in onViewCreated and can be called again when
 * the draft changes. Each row reads "title: value", with the not-set text when the value is empty.
 * The address row starts a chooser through the activity, and the proceed button calls the
 * presenter's reload.
 */
package app.order.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.fragment.BaseFragment2;
import app.core.util.IntentUtils;
import app.core.util.StoreFormatter;
import app.order.di.HasOrderComponent;
import app.order.model.DraftOrder;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;
import com.mirotra.customer.core.order.network.model.Order2;

/**
 * The checkout of the draft: one row per choice of the order, each opening its own screen, and
 * the button that goes on to the order summary.
 */
public class CheckoutFragment extends BaseFragment2 {

    private static final String TAG = "CheckoutFragment";

    private TextView modeView;
    private TextView addressView;
    private TextView timeView;
    private TextView tableView;
    private TextView notesView;
    private TextView titleView;
    private TextView tipsView;
    private TextView promoView;
    private TextView giftsView;
    private TextView paymentView;
    private TextView totalView;

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        // The layout to inflate is passed in the arguments under layoutIdArg.
        args.putInt("layoutIdArg", R.layout.order_f_checkout);
        CheckoutFragment fragment = new CheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ContactSource getPresenter() {
        // Looked up on every tap rather than stored. It is null when the activity is absent or
        // lacks the order component, and taps then do nothing.
        return getActivity() instanceof HasOrderComponent ? ((HasOrderComponent) getActivity()).getContactSource() : null;
    }

    @Override
    protected void initViews(View view) {
        modeView = row(view, R.id.checkout_mode, p -> p.openDeliveryMode());
        addressView = view.findViewById(R.id.checkout_address);
        // started from the activity, which hands the result to its current fragment, the holder
        addressView.setOnClickListener(v -> IntentUtils.openAddressChooser(requireActivity()));
        timeView = row(view, R.id.checkout_time, p -> p.openPickupTime());
        tableView = row(view, R.id.checkout_table, p -> p.openTable());
        notesView = row(view, R.id.checkout_notes, p -> p.openNotes());
        titleView = row(view, R.id.checkout_title, p -> p.openTitle());
        tipsView = row(view, R.id.checkout_tips, p -> p.openTips());
        promoView = row(view, R.id.checkout_promo, p -> p.openPromoCodes());
        giftsView = row(view, R.id.checkout_gifts, p -> p.openFreeItems());
        paymentView = row(view, R.id.checkout_payment, p -> p.openPaymentMethods());
        totalView = view.findViewById(R.id.checkout_total);
        Button proceed = view.findViewById(R.id.checkout_proceed);
        proceed.setOnClickListener(v -> {
            ContactSource presenter = getPresenter();
            if (presenter != null) {
                presenter.reload();
            }
        });
    }

    /**
     * Finds the row, makes a tap run action with the current presenter, and returns the row so
     * setDraftOrder can set its text later.
     */
    private TextView row(View root, int id, rx.functions.Action1<ContactSource> action) {
        TextView row = root.findViewById(id);
        row.setOnClickListener(v -> {
            ContactSource presenter = getPresenter();
            if (presenter != null) {
                action.call(presenter);
            }
        });
        return row;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(R.string.checkout_title);
        // The rows are first filled here from the presenter's current draft; with no presenter
        // they keep the layout's texts.
        ContactSource presenter = getPresenter();
        if (presenter != null) {
            setDraftOrder(presenter.getDraftOrder());
        }
    }

    public void setDraftOrder(DraftOrder draft) {
        // Returns early when there is no draft or the views are not attached, because the row
        // fields are set only once initViews has run.
        if (draft == null || !isViewAttached()) {
            return;
        }
        Order2 order = draft.order;
        // The mode shows its name resource, or the not-set text when no mode is chosen.
        modeView.setText(label(R.string.delivery_mode_title, order.deliveryMode != null ? getString(order.deliveryMode.nameRes) : null));
        addressView.setText(label(R.string.checkout_address, order.address));
        // The address row is shown only for delivery, and the table row only for dine-in; the
        // other rows are always visible.
        addressView.setVisibility(order.deliveryMode == Order2.DeliveryMode.DELIVERY ? View.VISIBLE : View.GONE);
        // A missing pickup time reads as the ASAP text rather than the not-set text.
        timeView.setText(label(R.string.pickup_time_title, order.pickupTime != null ? StoreFormatter.formatTimeOnly(order.pickupTime) : getString(R.string.pickup_time_asap)));
        tableView.setText(label(R.string.order_table, order.tableId != null ? String.valueOf(order.tableId) : null));
        tableView.setVisibility(order.deliveryMode == Order2.DeliveryMode.DINE_IN ? View.VISIBLE : View.GONE);
        notesView.setText(label(R.string.order_notes, order.info));
        titleView.setText(label(R.string.order_title, order.title));
        tipsView.setText(label(R.string.tips_title, order.tipAmount != null ? StoreFormatter.formatCurrency(order.tipAmount) : null));
        promoView.setText(label(R.string.promo_codes_title, order.promoCodes != null && !order.promoCodes.isEmpty() ? TextUtils.join(", ", order.promoCodes) : null));
        // Shows how many free items are chosen; an empty list shows 0, and only a null list shows
        // the not-set text.
        giftsView.setText(label(R.string.select_gifts, order.selectedFreeItems != null ? String.valueOf(order.selectedFreeItems.size()) : null));
        paymentView.setText(label(R.string.payment_method_title, draft.paymentMethod != null ? getString(draft.paymentMethod.nameRes) : null));
        totalView.setText(getString(R.string.order_total_value, StoreFormatter.formatCurrency(order.getTotalPrice())));
    }

    private String label(int titleRes, String value) {
        // Null and empty values both count as not set; for example, label(R.string.order_title,
        // "") gives the order_title text, then ": ", then the checkout_not_set text.
        return getString(titleRes) + ": " + (TextUtils.isEmpty(value) ? getString(R.string.checkout_not_set) : value);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
