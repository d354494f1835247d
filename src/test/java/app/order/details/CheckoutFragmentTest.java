/*
 * Drives the checkout steps of a cart through MainActivity and reads the order back from the stub
 * server to check what each choice stored. setUp builds a two-item take-out draft for store-olive,
 * stores it in OrderModel, opens the cart and taps its checkout button, so every test starts on
 * CheckoutFragment inside OrderHolderFragment. The helpers open a step row, click a choice by its
 * text prefix, or type into a step's input and save. Each helper waits for the screen after it
 * clicks, so the server holds the change before server() fetches it. Tests that place an order go
 * through placeWith, and tearDown turns off the gateway's shared accept flag.
 */
package app.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.core.model.AddressModel;
import app.core.model.NavDrawerItem;
import app.core.util.StoreFormatter;
import app.customer.android.lib.core.api.ApiClient;
import app.data.repository.OrderModel;
import app.payment.gateway.PaymentGateway;
import app.payment.ui.PaymentActivity;
import app.payment.ui.PaymentMethodsFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.profile.activities.ProfileEditActivity;
import com.mirotra.customer.stubs.server.Data;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Each checkout step as the cart's proceed button opens it: every choice changes the draft on the
 * server stand-in, and the order is placed there with its number.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFragmentTest {

    /**
     * Taken from the app component and cleared in setUp, so the cart holds only this test's draft.
     */
    private OrderModel orders;
    /**
     * The test's own order. server() fetches it by its id, and tests may change its store or
     * orderDate before they open a step.
     */
    private Order2 draft;
    private MainActivity activity;
    /**
     * The cart screen's fragment; every step is shown as its child in fragmentHolder, which
     * shown() reads.
     */
    private OrderHolderFragment holder;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login();
        orders = Application.getComponent().getOrderModel();
        orders.clearAll();
        draft = new Order2();
        // The store is fetched through the API so the draft carries the store details the server
        // sends, including its hours; execute() runs the call synchronously.
        draft.store = ApiClient.getStoresApi().getStore("store-olive", TestApp.CUSTOMER_TOKEN).execute().body().data;
        draft.deliveryMode = Order2.DeliveryMode.TAKE_OUT;
        draft.items = new ArrayList<>();
        draft.items.add(line("olive-ragu", 1));
        draft.items.add(line("olive-vongole", 1));
        orders.storeOrder(draft);
        orders.updateOrder(draft);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openScreen(NavDrawerItem.CART, false);
        TestApp.waitForScreen();
        holder = (OrderHolderFragment) activity.getCurrentFragment();
        // The checkout button replaces the holder's child with CheckoutFragment, which the next
        // line asserts.
        activity.findViewById(R.id.checkoutButton).performClick();
        TestApp.waitForScreen();
        assertTrue(shown() instanceof CheckoutFragment);
    }

    @After
    public void tearDown() {
        // PaymentGateway is a single shared instance; some tests turn payments on, and leaving the
        // flag on would let later charges succeed.
        PaymentGateway.getInstance().setPaymentsAccepted(false);
    }

    /**
     * Only the menu item id and quantity are set; the prices asserted later come from the server.
     */
    private static OrderItem line(String menuItemId, int quantity) {
        OrderItem item = new OrderItem();
        item.menuItemId = menuItemId;
        item.quantity = quantity;
        return item;
    }

    /**
     * Returns tomorrow at the given hour in UTC with minutes to milliseconds zeroed, so it equals
     * a time parsed back from the server exactly. For example, a run at 17:20 UTC gives
     * tomorrowAt(13) as 13:00:00.000 on the next day; Calendar rolls month ends over.
     */
    private static Date tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The stand-in's copy of the order, every field as it sends it. */
    private JsonObject server() throws Exception {
        // Sends the customer token in the Auth header; getInputStream throws IOException on an
        // error status, which fails the test.
        HttpURLConnection http = (HttpURLConnection) new URL(ApiClient.getApiUrl() + "Orders/Get?orderId=" + draft.id).openConnection();
        http.setRequestProperty("Auth", TestApp.CUSTOMER_TOKEN);
        try (InputStream in = http.getInputStream()) {
            // The body is read as UTF-8 and parsed, and only its "data" object is returned.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /**
     * Null if the holder shows no fragment.
     */
    private Fragment shown() {
        return holder.getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    private void open(int row) {
        activity.findViewById(row).performClick();
        TestApp.waitForScreen();
    }

    /** Clicks the choice of the step shown whose text starts with the given one. */
    private void choose(String text) {
        // Assumes every child of the container is a Button. The first child whose text starts with
        // the prefix wins, so choose("Delivery") also matches a button labelled "Delivery (closed
        // now)".
        ViewGroup choices = shown().getView().findViewById(R.id.order_choices_container);
        for (int i = 0; i < choices.getChildCount(); i++) {
            Button choice = (Button) choices.getChildAt(i);
            if (choice.getText().toString().startsWith(text)) {
                choice.performClick();
                TestApp.waitForScreen();
                return;
            }
        }
        // Fails the test when no button matches.
        throw new AssertionError("no choice " + text);
    }

    private void enter(String text) {
        ((EditText) shown().getView().findViewById(R.id.order_input_text)).setText(text);
        // Saving applies the typed text to the draft; the wait lets the step close and the server
        // update.
        shown().getView().findViewById(R.id.order_input_save).performClick();
        TestApp.waitForScreen();
    }

    private String checkoutText(int row) {
        // Asserts that the checkout step is shown again before its row text is read from the
        // activity.
        assertTrue(shown() instanceof CheckoutFragment);
        return ((TextView) activity.findViewById(row)).getText().toString();
    }

    @Test
    public void deliveryTakesTheFeeAndTheChosenAddress() throws Exception {
        open(R.id.checkout_mode);
        choose("Delivery");
        assertEquals("Service: Delivery", checkoutText(R.id.checkout_mode));
        JsonObject order = server();
        // Choosing delivery sets deliveryMode to "2" on the server and adds an extra priced 3.50.
        assertEquals("2", order.get("deliveryMode").getAsString());
        assertEquals("3.50", order.getAsJsonArray("extras").get(0).getAsJsonObject().get("price").getAsString());

        AddressModel address = new AddressModel("home");
        address.fullAddress = "12 Bankside, London";
        // Delivers the chosen address as the address chooser's result would, calling
        // holder.onActivityResult directly with REQUEST_CHOOSE_ADDRESS; the next test runs the
        // chooser itself.
        holder.onActivityResult(AppConstants.REQUEST_CHOOSE_ADDRESS, Activity.RESULT_OK, new Intent().putExtra("extra_profile_address", address));
        TestApp.waitForScreen();
        assertEquals("12 Bankside, London", server().get("address").getAsString());
        assertTrue(checkoutText(R.id.checkout_address).contains("12 Bankside"));
    }

    @Test
    public void theAddressRowChoosesOneOfTheProfilesAddresses() throws Exception {
        JsonObject home = new JsonObject();
        home.addProperty("id", "addr-home");
        home.addProperty("fullAddress", "40 Deansgate, Manchester");
        JsonArray addresses = new JsonArray();
        addresses.add(home);
        // The address is added to cust-1 in the server's data before the chooser loads the
        // profile.
        StubServer.get().getData().findCustomer("cust-1").add("addresses", addresses);
        open(R.id.checkout_mode);
        choose("Delivery");

        open(R.id.checkout_address);
        // Robolectric records the chooser started for result instead of running it, so the test
        // builds ProfileEditActivity from that intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ProfileEditActivity chooser = Robolectric.buildActivity(ProfileEditActivity.class, started.intent).setup().get();
        TestApp.waitForScreen();
        RecyclerView list = chooser.findViewById(R.id.addressList);
        // A fixed measure and layout make the RecyclerView create its rows; without them
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        list.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        // Passes the chooser's result code and intent back to the main activity, as the system
        // would after it finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestApp.waitForScreen();

        assertEquals("40 Deansgate, Manchester", server().get("address").getAsString());
    }

    @Test
    public void aPickupTimeMustFallInTheStoresHours() throws Exception {
        open(R.id.checkout_time);
        // Only the open slots of the order's day are offered, so the step's choice is made as its buttons make it.
        holder.getContactSource().setPickupTime(tomorrowAt(3));
        TestApp.waitForScreen();
        // 03:00 falls outside the store's hours, so the app shows a toast and stores no
        // pickupTime.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("closed at the chosen time"));
        assertFalse(server().has("pickupTime"));

        open(R.id.checkout_time);
        holder.getContactSource().setPickupTime(tomorrowAt(13));
        TestApp.waitForScreen();
        // 13:00 is inside the hours and is stored. The times compare equal because tomorrowAt
        // zeroes everything below the hour.
        assertEquals(tomorrowAt(13), com.mirotra.customer.stubs.server.Data.parseDate(server().get("pickupTime").getAsString()));
    }

    @Test
    public void dineInTakesATableOfTheFloorPlanNotesATitleAndATip() throws Exception {
        open(R.id.checkout_mode);
        choose("Dine in");
        open(R.id.checkout_table);
        // Choosing dine in makes the table row open the floor plan step.
        assertTrue(shown() instanceof FloorPlanFragment);
        choose("Main hall table 3");
        open(R.id.checkout_notes);
        enter("Window seat please");
        open(R.id.checkout_title);
        enter("Lunch with Sam");
        open(R.id.checkout_tips);
        choose("10% tip");

        JsonObject order = server();
        assertEquals(3, order.get("tableId").getAsInt());
        assertEquals("Window seat please", order.get("info").getAsString());
        assertEquals("Lunch with Sam", order.get("title").getAsString());
        // 13.50 + 15.00, plus 10%.
        assertEquals("2.85", order.get("tipAmount").getAsString());
        // 31.35 is 28.50 + 2.85: the tip is added to the total.
        assertEquals("31.35", order.get("totalAmount").getAsString());
        // Once the last step is done, the checkout row shows the chosen table.
        assertEquals("Table: 3", checkoutText(R.id.checkout_table));
    }

    @Test
    public void aPromoCodeTakesItsDiscountAndAnUnknownOneIsRefused() throws Exception {
        // Both codes go through the same steps: open the promo list, tap edit, enter the code,
        // then confirm from the list. The last toast therefore refers to NOPE, and the server
        // keeps only the first code, upper-cased.
        for (String code : new String[]{"lunch10", "NOPE"}) {
            open(R.id.checkout_promo);
            ((PromoCodesListFragment) shown()).editButton.performClick();
            TestApp.waitForScreen();
            enter(code);
            assertTrue(shown() instanceof PromoCodesListFragment);
            shown().getView().findViewById(R.id.promo_codes_confirm_button).performClick();
            TestApp.waitForScreen();
        }

        assertTrue(ShadowToast.getTextOfLatestToast().contains("NOPE is not valid"));
        JsonObject order = server();
        assertEquals("[\"LUNCH10\"]", order.get("promoCodes").toString());
        // 2.85 is 10% of 28.50, and 25.65 is 28.50 - 2.85.
        assertEquals("2.85", order.get("discountAmount").getAsString());
        assertEquals("25.65", order.get("totalAmount").getAsString());
    }

    @Test
    public void twoMainsEarnAFreeDessert() throws Exception {
        open(R.id.checkout_gifts);
        RecyclerView list = shown().getView().findViewById(R.id.free_items_recycler_view);
        list.measure(0, 0);
        // Laid out so the adapter's rows exist and findViewHolderForAdapterPosition can return
        // them.
        list.layout(0, 0, 1000, 2000);
        // The group's heading, then its two desserts.
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is the first dessert; plus adds one, and accept saves the selection to the server.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.free_item_plus).performClick();
        shown().getView().findViewById(R.id.accept_free_choose_button).performClick();
        TestApp.waitForScreen();

        JsonObject chosen = server().getAsJsonArray("selectedFreeItems").get(0).getAsJsonObject();
        assertEquals("olive-tiramisu", chosen.get("menuItemId").getAsString());
        assertEquals(1, chosen.get("quantity").getAsInt());
    }

    @Test
    public void freeItemsThatArriveAfterBackAreDropped() {
        // A failure on the main thread goes, as on a device, to the thread's handler.
        List<Throwable> crashes = new ArrayList<>();
        // Collects failures in place of the thread's default handler, so a crash fails the
        // assertion below instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        activity.findViewById(R.id.checkout_gifts).performClick();
        // Going back before the free items have loaded means they arrive after the step is gone.
        activity.onBackPressed();
        TestApp.waitForScreen();
        // The handler is reset before asserting, so later code on this thread is not collected.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        assertTrue(shown() instanceof CheckoutFragment);
    }

    /** Chooses how to pay and the order's time, then goes on to the summary and taps Pay. */
    private void placeWith(String payment, Runnable chooseTime) {
        open(R.id.checkout_payment);
        assertTrue(shown() instanceof PaymentMethodsFragment);
        choose(payment);
        open(R.id.checkout_time);
        chooseTime.run();
        TestApp.waitForScreen();
        activity.findViewById(R.id.checkout_proceed).performClick();
        TestApp.waitForScreen();
        activity.findViewById(R.id.payButton).performClick();
        TestApp.waitForScreen();
    }

    @Test
    public void anOrderForAnOfferedTimeIsPlacedWhileTheStoreIsClosed() throws Exception {
        // The Olive (on UTC) opens tomorrow only, 12:00 to 14:00, so it is closed now at any hour;
        // the order is dated tomorrow as the menu's date picker dates it. Hours are written in the
        // week of Sunday 1970-01-04.
        Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        tomorrow.setTime(tomorrowAt(0));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 3 maps Sunday to day 04
        // and Saturday to day 10 of that week. A Wednesday (4) gives "07".
        String day = String.format("\"1970-01-%02dT", tomorrow.get(Calendar.DAY_OF_WEEK) + 3);
        JsonObject olive = StubServer.get().getData().findStore("store-olive");
        // The per-service hours are removed, leaving the single openHours window added below.
        olive.remove("openHoursByServiceType");
        olive.add("openHours", JsonParser.parseString("[{\"start\": " + day + "12:00:00Z\", \"end\": " + day + "14:00:00Z\"}]"));
        // Fetched again so the draft carries the changed hours instead of those loaded in setUp.
        draft.store = ApiClient.getStoresApi().getStore("store-olive", TestApp.CUSTOMER_TOKEN).execute().body().data;
        Calendar picked = Calendar.getInstance();
        // clear() zeroes the time fields, so picked is midnight, in the default time zone, on
        // tomorrow's UTC date.
        picked.clear();
        picked.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        draft.orderDate = picked.getTime();

        // The seeded customer's contacts are verified: Pay places the order straight away.
        placeWith("Cash", () -> choose(StoreFormatter.formatTimeOnly(tomorrowAt(13))));

        JsonObject order = server();
        // Placed, the order has status "1", the number the server assigned, and channel "2" for
        // cash.
        assertEquals("1", order.get("status").getAsString());
        assertEquals(1003, order.get("number").getAsInt());
        assertEquals("2", order.get("paymentChannel").getAsString());
        assertEquals(tomorrowAt(13), com.mirotra.customer.stubs.server.Data.parseDate(order.get("pickupTime").getAsString()));
        // Once placed, the order is no longer in OrderModel's cache.
        assertNull(orders.getCachedOrder(draft.id));
    }

    /** The texts of the step's choices, in order. */
    private List<String> choices() {
        ViewGroup choices = shown().getView().findViewById(R.id.order_choices_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < choices.getChildCount(); i++) {
            texts.add(((Button) choices.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theServiceStepMarksClosedOnlyTheModesThatTheServerRefusesThen() {
        // 21:45 on the Olive's clock (UTC): open until 22:00 or later every day, delivery until 21:30.
        draft.orderDate = new Date(tomorrowAt(21).getTime() + 45 * 60000);
        JsonObject olive = StubServer.get().getData().findStore("store-olive");
        // The expected labels are checked against the server's own rule first: with services "1",
        // "2" and "3", only "2" is closed at this time.
        assertEquals(List.of(true, false, true), List.of(Data.isOpen(olive, draft.orderDate, "1"),
                Data.isOpen(olive, draft.orderDate, "2"), Data.isOpen(olive, draft.orderDate, "3")));

        open(R.id.checkout_mode);
        assertEquals(List.of("Take out", "Delivery (closed now)", "Dine in"), choices());
    }

    @Test
    public void aDeliveryOrderForTheLastOfferedTimeIsPlaced() throws Exception {
        Calendar picked = Calendar.getInstance();
        picked.setTime(tomorrowAt(12));
        // The order's date is tomorrow at hour 0 in the default time zone.
        picked.set(Calendar.HOUR_OF_DAY, 0);
        draft.orderDate = picked.getTime();
        open(R.id.checkout_mode);
        choose("Delivery");
        AddressModel address = new AddressModel("home");
        address.fullAddress = "12 Bankside, London";
        holder.onActivityResult(AppConstants.REQUEST_CHOOSE_ADDRESS, Activity.RESULT_OK, new Intent().putExtra("extra_profile_address", address));
        TestApp.waitForScreen();

        // Delivery ends at 21:30, before the store closes: its last slot is 21:15.
        Runnable last = () -> {
            List<String> offered = choices();
            // The last offered slot must read as 21:15, formatted with the same StoreFormatter the
            // step uses for its labels.
            assertEquals(StoreFormatter.formatTimeOnly(new Date(tomorrowAt(21).getTime() + 15 * 60000)), offered.get(offered.size() - 1));
            choose(offered.get(offered.size() - 1));
        };
        placeWith("Cash", last);

        assertEquals("1", server().get("status").getAsString());
    }

    @Test
    public void aContactToConfirmIsConfirmedBeforeTheOrderIsPlaced() throws Exception {
        JsonObject contact = new JsonObject();
        contact.addProperty("type", "email");
        contact.addProperty("value", "alex.work@example.com");
        contact.addProperty("verified", false);
        // An unverified contact is added to cust-1, so Pay stops before the order is placed, as
        // status "0" shows.
        StubServer.get().getData().findCustomer("cust-1").getAsJsonArray("contacts").add(contact);
        placeWith("Cash", () -> holder.getContactSource().setPickupTime(tomorrowAt(13)));
        assertEquals("0", server().get("status").getAsString());

        // The verification dialog is the first child fragment of the step shown.
        VerifyContactFragment dialog = (VerifyContactFragment) shown().getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getView().findViewById(R.id.confirm_confirmation)).setText(contact.get("sentCode").getAsString());
        dialog.getView().findViewById(R.id.verify_button).performClick();
        TestApp.waitForScreen();
        assertEquals("1", server().get("status").getAsString());
    }

    @Test
    public void theReceiptAfterPayingOnlineNamesTheStore() {
        // tearDown turns this off again.
        PaymentGateway.getInstance().setPaymentsAccepted(true);
        placeWith("Pay online", () -> holder.getContactSource().setPickupTime(tomorrowAt(13)));

        // Paying online starts PaymentActivity for result. The test runs it, then returns its
        // result code with no data intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        TestApp.waitForScreen();
        shadowOf(activity).receiveResult(request.intent, shadowOf(payment).getResultCode(), null);
        TestApp.waitForScreen();

        TextView receipt = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // 28.50 is the two items, with no tip or fee added.
        assertEquals("Olive Tree Bistro\nTotal: 28.50\nPaid", receipt.getText().toString());
    }
}
