/*
 * Places a real take-out order through OrderModel.checkout and opens it in OrderActivity from the
 * intent IntentUtils builds. It then taps Pay, runs the PaymentActivity that Pay starts, and hands
 * its result back. The gateway's shared accept flag decides the outcome; it is off after setUp and
 * tearDown, and on only where a test sets it. A refused payment leaves the payment screen open,
 * and backing out leaves the order unpaid and cancellable. An accepted payment finishes at once,
 * and the order screen then shows it paid with a receipt.
 */
package app.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.core.util.IntentUtils;
import app.data.repository.OrderModel;
import app.payment.gateway.PaymentGateway;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import rx.Single;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Before
    public void setUp() {
        TestApp.startServer();
        TestApp.login();
        PaymentGateway.getInstance().setPaymentsAccepted(false);
    }

    @After
    public void tearDown() {
        PaymentGateway.getInstance().setPaymentsAccepted(false);
    }

    /**
     * Subscribes, then runs the main looper up to 10 times until a value or an error arrives. An
     * error is rethrown as an AssertionError; no value after ten rounds fails assertNotNull.
     */
    private static <T> T await(Single<T> single) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        single.subscribe(result::set, error::set);
        for (int i = 0; i < 10 && result.get() == null && error.get() == null; i++) {
            TestApp.waitForScreen();
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        assertNotNull(result.get());
        return result.get();
    }

    /** A take-out order for tomorrow at the Olive (test processor), placed through OrderModel. */
    private static Order2 placeOrder() {
        Order2 draft = new Order2();
        draft.storeId = "store-olive";
        draft.deliveryMode = Order2.DeliveryMode.TAKE_OUT;
        Calendar pickup = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        pickup.add(Calendar.DAY_OF_MONTH, 1);
        pickup.set(Calendar.HOUR_OF_DAY, 13);
        draft.pickupTime = pickup.getTime();
        OrderItem ragu = new OrderItem();
        ragu.menuItemId = "olive-ragu";
        ragu.name = "Tagliatelle ragu";
        ragu.quantity = 2;
        draft.items = new ArrayList<>();
        draft.items.add(ragu);
        OrderModel orders = Application.getComponent().getOrderModel();
        // checkout is given only the id, so the draft is cached before it is called.
        orders.cacheOrder(draft);
        return await(orders.checkout(draft.id));
    }

    private static OrderActivity openOrder(Order2 order) {
        // A plain Activity stands as the caller, so the intent IntentUtils starts is the one
        // OrderActivity is built from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openOrder(from, order.id, order.getStoreId(), order.number);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TestApp.waitForScreen();
        return activity;
    }

    /** The status line of the order screen: its store, then status and payment status. */
    private static String statusLine(OrderActivity activity) {
        RecyclerView list = activity.findViewById(R.id.orderItemsList);
        // Measured and laid out so row 0 exists; it shows the store, then the status and payment
        // status.
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.order_line_price)).getText().toString();
    }

    /** Taps Pay and runs the payment screen it starts; returns the request it was started with. */
    private static ShadowActivity.IntentForResult pay(OrderActivity orderActivity) {
        Button pay = orderActivity.findViewById(R.id.payButton);
        assertEquals("Pay", pay.getText().toString());
        pay.performClick();
        ShadowActivity.IntentForResult request = shadowOf(orderActivity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request code is checked because the order screen's result handling is keyed on
        // REQUEST_PAYMENT.
        assertEquals(AppConstants.REQUEST_PAYMENT, request.requestCode);
        return request;
    }

    @Test
    public void aPaymentTheGatewayRefusesLeavesTheOrderUnpaidAndCancellable() {
        Order2 order = placeOrder();
        OrderActivity orderActivity = openOrder(order);

        ShadowActivity.IntentForResult request = pay(orderActivity);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        TestApp.waitForScreen();
        // 27.00 is the two ragu of placeOrder.
        assertEquals("Olive Tree Bistro: 27.00", ((TextView) payment.findViewById(R.id.payment_amount)).getText().toString());
        assertEquals("The payment was not completed.", ((TextView) payment.findViewById(R.id.payment_message)).getText().toString());
        // Refused, the payment screen stays open; back then finishes it with RESULT_CANCELED.
        assertFalse(payment.isFinishing());
        payment.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        shadowOf(orderActivity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        TestApp.waitForScreen();

        // The server's copy, opened again: still unpaid, and still offered for cancelling.
        OrderActivity reopened = openOrder(order);
        assertEquals("NEW · Not paid", statusLine(reopened));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.cancelButton).getVisibility());
        assertEquals("Pay", ((Button) reopened.findViewById(R.id.payButton)).getText().toString());
    }

    @Test
    public void aPaymentTheGatewayTakesShowsTheOrderPaid() {
        PaymentGateway.getInstance().setPaymentsAccepted(true);
        Order2 order = placeOrder();
        OrderActivity orderActivity = openOrder(order);

        ShadowActivity.IntentForResult request = pay(orderActivity);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        TestApp.waitForScreen();
        // Accepted, the payment screen finishes at once with RESULT_OK.
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        shadowOf(orderActivity).receiveResult(request.intent, Activity.RESULT_OK, null);
        TestApp.waitForScreen();

        assertEquals("NEW · Paid", statusLine(orderActivity));
        ViewGroup toolbarArea = orderActivity.findViewById(R.id.toolbarArea);
        assertEquals("Paid", ((TextView) toolbarArea.getChildAt(0)).getText().toString());
        // Once the order is paid, both Pay and Cancel are hidden, and the receipt dialog is the
        // latest one shown.
        assertEquals(View.GONE, orderActivity.findViewById(R.id.payButton).getVisibility());
        assertEquals(View.GONE, orderActivity.findViewById(R.id.cancelButton).getVisibility());
        TextView receipt = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Olive Tree Bistro\nTotal: 27.00\nPaid", receipt.getText().toString());
    }
}
