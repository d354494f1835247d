/*
 * Runs one payment attempt as soon as its view exists. It downloads the order, attaches its store,
 * shows the amount, then asks the store's processor to pay. A true result closes the host
 * PaymentActivity with RESULT_OK. A false result or any error hides the spinner and shows a
 * message in place, and this screen offers no retry.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.fragment.BaseFragment2;
import app.common.AppConstants;
import app.core.error.ErrorMessages;
import app.core.util.AppLog;
import app.core.util.StoreFormatter;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.model.Order2;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Charges a placed order's total through its store's payment processor. The order is downloaded
 * fresh and joined with its store, whose processor type and hash decide who is asked.
 */
public class PaymentFragment extends BaseFragment2 {

    private static final String TAG = "PaymentFragment";

    private TextView amountLabel;
    private TextView messageLabel;
    private View progress;

    public static Fragment newInstance(String orderId) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.payment_f);
        args.putString(AppConstants.ORDER_ID, orderId);
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        amountLabel = findView(R.id.payment_amount);
        messageLabel = findView(R.id.payment_message);
        progress = findView(R.id.loading_ui);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(R.string.payment_title);
        // Because pay starts here, every recreation of the view starts a new attempt for the same
        // order id.
        pay(requireArguments().getString(AppConstants.ORDER_ID));
    }

    private void pay(String orderId) {
        progress.setVisibility(View.VISIBLE);
        messageLabel.setVisibility(View.GONE);
        // The order is downloaded and its store fetched by id and written into order.store, since
        // showAmount and the processor lookup both read it. The first observeOn puts showAmount on
        // the main thread before pay runs. The second brings pay's result back there.
        addSubscription(Application.getComponent().getOrderModel().downloadOrderForPayment(orderId, true)
                .flatMap(order -> Application.getComponent().getStoreRepository().getStore(order.getStoreId())
                        .map(store -> {
                            order.store = store;
                            return order;
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::showAmount)
                .flatMap(order -> order.store.getPaymentProcessor2().pay(order))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paid -> {
                    // False comes back, for example, when the store does not take online payment
                    // through its processor type; the user stays here and sees the not-completed
                    // message.
                    if (paid) {
                        ((PaymentActivity) requireActivity()).finishPaid();
                    } else {
                        showMessage(getString(R.string.payment_not_completed));
                    }
                }, error -> {
                    // An error from any step (download, store lookup or charge) is logged and
                    // turned into a readable message.
                    AppLog.logException(error);
                    showMessage(ErrorMessages.fromThrowable(error, getContext()).getMessage());
                }));
    }

    private void showAmount(Order2 order) {
        // Shows the same amount the processor charges: totalAmount when it is set, otherwise
        // getTotalPrice().
        amountLabel.setText(getString(R.string.payment_amount, order.store.name,
                StoreFormatter.formatCurrency(order.totalAmount != null ? order.totalAmount : order.getTotalPrice())));
    }

    private void showMessage(String message) {
        // The result may arrive after the view is gone; without this check, the labels would be
        // touched after the view was destroyed.
        if (!isViewAttached()) {
            return;
        }
        progress.setVisibility(View.GONE);
        messageLabel.setVisibility(View.VISIBLE);
        messageLabel.setText(message);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
