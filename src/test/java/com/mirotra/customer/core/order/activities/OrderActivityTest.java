/*
 * Checks OrderActivity against StubServer's seeded orders, with a customer logged in before each
 * test. open starts the screen the way IntentUtils.openOrder does: a plain activity launches it,
 * and its recorded intent is then replayed. rows flattens any list into "name | second" strings,
 * so each screen can be compared as a list of strings. The tests cover details, cancelling through
 * to the history screen, review and paid state, and the Pay button that appears after a store
 * reload. A last test runs OrderDetails' canPay and canLeaveReview over every status and payment
 * pair.
 */
package com.mirotra.customer.core.order.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.core.util.IntentUtils;
import app.history.HistoryFragment;
import app.order.model.OrderDetails;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderResponse;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    /** Seeded in stubs/data/orders.json: closed and paid at the Olive, new and unpaid at the Forno. */
    static final String CLOSED_PAID = "8d1c7f52-3a64-4b0e-9a51-1f0e2c9d7a10";
    static final String NEW_UNPAID = "2b9e4a17-6c3d-4f8a-b2e5-7d4c1a0f9e33";

    @Before
    public void setUp() {
        TestApp.startServer();
        // Orders belong to a customer, so the login has to happen before any order is opened.
        TestApp.login();
    }

    /** OrderActivity opened as IntentUtils.openOrder opens it. */
    static OrderActivity open(String orderId, String storeId, Long number) {
        // The plain Activity exists only as the caller for openOrder; its shadow captures the
        // intent, so OrderActivity is built with exactly the extras the app would send.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openOrder(from, orderId, storeId, number);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TestApp.waitForScreen();
        return activity;
    }

    /** Each row of a list as "name | price" (or "name | description" with descriptions). */
    static List<String> rows(RecyclerView list, int secondId) {
        // Measuring and laying out the list is what creates its rows; 3000 pixels of height leaves
        // room for every line of these orders.
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // secondId picks the second column, order_line_price for order lines or
            // order_line_description for history rows.
            rows.add(((TextView) row.findViewById(R.id.order_line_name)).getText() + " | " + ((TextView) row.findViewById(secondId)).getText());
        }
        return rows;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void opensAPlacedOrderWithItsDetails() {
        OrderActivity activity = open(NEW_UNPAID, "store-forno", 1002L);

        assertEquals("Order 1002", activity.getTitle().toString());
        // The first row is the store with status and payment, then one row per line, then the
        // total; the test expects 20.00 for the line and 22.00 for the total.
        assertEquals(List.of("Forno Pizza | NEW · Not paid", "2 × Margherita | 20.00", "Total | 22.00"),
                rows(activity.findViewById(R.id.orderItemsList), R.id.order_line_price));
        // The Forno takes no online payment: nothing to pay here, but a new unpaid order can be cancelled.
        assertEquals(View.GONE, visibility(activity, R.id.payButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.cancelButton));
    }

    @Test
    public void aNewUnpaidOrderIsCancelledAndTheHistoryShowsIt() {
        OrderActivity activity = open(NEW_UNPAID, "store-forno", 1002L);

        activity.findViewById(R.id.cancelButton).performClick();
        // The confirmation is an androidx AlertDialog, so the latest dialog is cast to that type
        // to reach its positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitForScreen();

        // A confirmed cancel starts MainActivity; building it from that intent is expected to land
        // on HistoryFragment.
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), history.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, history).setup().get();
        TestApp.waitForScreen();
        assertTrue(main.getCurrentFragment() instanceof HistoryFragment);
        String newest = rows(main.findViewById(R.id.history_list), R.id.order_line_description).get(0);
        // The newest history row comes first; it is passed as the failure message, so a mismatch
        // prints the whole row.
        assertTrue(newest, newest.startsWith("Order 1002 · Forno Pizza") && newest.endsWith("CANCELLED"));

        // Reopening fetches the order again, so the CANCELLED status shown here comes from the
        // server and not from the old screen's state.
        OrderActivity reopened = open(NEW_UNPAID, "store-forno", 1002L);
        assertEquals("Forno Pizza | CANCELLED · Not paid", rows(reopened.findViewById(R.id.orderItemsList), R.id.order_line_price).get(0));
        assertEquals(View.GONE, visibility(reopened, R.id.cancelButton));
        assertEquals(View.GONE, visibility(reopened, R.id.payButton));
    }

    @Test
    public void aClosedPaidOrderOffersAReviewAndShowsItIsPaid() {
        OrderActivity activity = open(CLOSED_PAID, "store-olive", 1001L);

        // On a closed, paid order, payButton carries the review action instead of payment.
        Button review = activity.findViewById(R.id.payButton);
        assertEquals(View.VISIBLE, review.getVisibility());
        assertEquals("Review the order", review.getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.cancelButton));
        ViewGroup toolbarArea = activity.findViewById(R.id.toolbarArea);
        assertEquals("Paid", ((TextView) toolbarArea.getChildAt(0)).getText().toString());
    }

    @Test
    public void aReloadOffersPayOnceTheStoreTakesOnlinePayment() {
        OrderActivity activity = open(NEW_UNPAID, "store-forno", 1002L);
        assertEquals(View.GONE, visibility(activity, R.id.payButton));

        // Adding paymentProcessorHash to the seeded store, then reloading the contact source, is
        // what makes Pay appear on the same open screen without reopening it.
        StubServer.get().getData().findStore("store-forno").addProperty("paymentProcessorHash", "forno-test-gateway");
        activity.getContactSource().reload();
        TestApp.waitForScreen();
        assertEquals(View.VISIBLE, visibility(activity, R.id.payButton));
        assertEquals("Pay", ((Button) activity.findViewById(R.id.payButton)).getText().toString());
    }

    /** Paying needs an unpaid order that is under way; only a closed one is reviewed. */
    @Test
    public void whatAnOrderAllowsFollowsItsStatusAndPayment() {
        // Every enum pair is tried; for example READY with UNPAID must allow paying, while CLOSED
        // with UNPAID allows only a review.
        for (Order2.OrderStatus status : Order2.OrderStatus.values()) {
            for (Order2.PaymentStatus payment : Order2.PaymentStatus.values()) {
                OrderResponse response = new OrderResponse();
                response.status = status;
                response.paymentStatus = payment;
                OrderDetails details = new OrderDetails(response);
                boolean underWay = status == Order2.OrderStatus.NEW || status == Order2.OrderStatus.ACCEPTED || status == Order2.OrderStatus.READY;
                assertEquals(status + " " + payment, underWay && payment == Order2.PaymentStatus.UNPAID, details.canPay());
                assertEquals(status + " " + payment, status == Order2.OrderStatus.CLOSED, details.canLeaveReview());
            }
        }
        // An OrderResponse with no fields set yields payment details that are not enabled.
        assertFalse(new OrderDetails(new OrderResponse()).paymentDetails.isEnabled());
    }
}
