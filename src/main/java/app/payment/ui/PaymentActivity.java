/*
 * Hosts PaymentFragment for the order id carried in the intent's ORDER_ID extra; the fragment
 * calls finishPaid when the charge succeeds.
 */
package app.payment.ui;

import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.common.AppConstants;

/**
 * The payment screen that IntentUtils.createPaymentIntent opens for a placed order. It finishes
 * with RESULT_OK once the order is paid; leaving it otherwise gives RESULT_CANCELED.
 */
public class PaymentActivity extends BaseActivity {

    private static final String TAG = PaymentActivity.class.getSimpleName();

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    protected Fragment createInitialFragment() {
        // A missing ORDER_ID extra passes null on to PaymentFragment.newInstance.
        return PaymentFragment.newInstance(getIntent().getStringExtra(AppConstants.ORDER_ID));
    }

    /**
     * The order is paid: the caller is told with RESULT_OK.
     */
    public void finishPaid() {
        // setResult comes before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
