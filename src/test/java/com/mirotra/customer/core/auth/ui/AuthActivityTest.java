/*
 * Tests sign-in, registration, password reset and the passcode lock's logout against the stub
 * server, checking results both on screen and in the server's data. Its public helpers are shared
 * with other auth tests: openSignIn starts AuthActivity from the intent IntentUtils.openAuth
 * builds, type fills a field, submit taps the action button and waits while the progress view
 * shows, and shownError reads the latest dialog's message. AppState.passcode is static, so it is
 * cleared before and after each test to keep a set passcode from locking the next one.
 */
package com.mirotra.customer.core.auth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.model.NavDrawerItem;
import app.core.util.AppState;
import app.core.util.IntentUtils;
import app.data.repository.OrderModel;

import com.google.gson.JsonObject;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.stubs.server.Data;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * The phone of the seeded customer cust-1, who signs in with "secret12" and whose token is
     * TestApp.CUSTOMER_TOKEN.
     */
    private static final String SEEDED_PHONE = "+447700900123";

    @Before
    public void setUp() {
        TestApp.startServer();
        AppState.passcode = "";
    }

    @After
    public void tearDown() {
        AppState.passcode = "";
    }

    /** The sign-in screen, opened as the cart's "sign in" opens it. */
    public static AuthActivity openSignIn() {
        // A bare Activity serves only as the context openAuth starts from, and the intent it
        // records is then used to build the real AuthActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openAuth(from);
        return Robolectric.buildActivity(AuthActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the text directly, with no key events, and the cast fails if the id is not an EditText.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the form's button and waits until the request it sent has been answered. */
    public static void submit(Activity activity) {
        activity.findViewById(R.id.auth_actionButton).performClick();
        // The loop stops as soon as the progress view is hidden, or after 20 waits of about a
        // second each, so a request that never finishes leaves the form as it is for the asserts.
        for (int i = 0; i < 20 && activity.findViewById(R.id.auth_progress).getVisibility() == View.VISIBLE; i++) {
            TestApp.waitForScreen();
        }
    }

    /** The message of the error dialog the screen shows last. */
    public static String shownError() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is dismissed, so a closed dialog is
        // not taken for a new error.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static Data server() {
        return StubServer.get().getData();
    }

    @Test
    public void newCustomerRegistersAndIsSignedIn() {
        AuthActivity activity = openSignIn();
        type(activity, R.id.email_edit, "sam@example.com");
        type(activity, R.id.password_edit, "pass1234");
        // None of these details are in the seeded data, and the submit ends with a new customer
        // stored under the token it returns.
        type(activity, R.id.homephone_edit, "+447700900456");
        type(activity, R.id.firstName_edit, "Sam");
        type(activity, R.id.lastName_edit, "Lee");
        submit(activity);

        assertTrue(activity.isFinishing());
        // RESULT_OK tells the screen that opened it that sign-in succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject customer = server().findCustomer(server().customerOf(AuthHelper.getAuthToken()));
        assertEquals("Sam", Data.string(customer, "firstName"));
        assertTrue(customer.get("contacts").toString().contains("+447700900456"));
        assertTrue(customer.get("contacts").toString().contains("sam@example.com"));
    }

    @Test
    public void registeredCustomerSignsInFromTheCartWithPhoneAndPassword() {
        // A one-item take-out draft is put into the order model, after clearing any earlier
        // orders, so the cart screen has an order to check out.
        OrderModel orders = Application.getComponent().getOrderModel();
        orders.clearAll();
        Order2 draft = new Order2();
        draft.storeId = "store-olive";
        draft.deliveryMode = Order2.DeliveryMode.TAKE_OUT;
        draft.items = new ArrayList<>();
        OrderItem item = new OrderItem();
        item.menuItemId = "olive-ribeye";
        item.name = "Ribeye steak";
        item.quantity = 1;
        item.price = BigDecimal.ONE;
        draft.items.add(item);
        orders.storeOrder(draft);
        orders.updateOrder(draft);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openScreen(NavDrawerItem.CART, false);
        TestApp.waitForScreen();
        Button signIn = main.findViewById(R.id.checkoutButton);
        // With no one signed in, the checkout button reads as the sign-in button.
        assertEquals(main.getString(R.string.sign_in_button), signIn.getText().toString());
        signIn.performClick();
        // The sign-in screen is built from the intent that the cart's button started.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        type(activity, R.id.homephone_edit, SEEDED_PHONE);
        type(activity, R.id.password_edit, "wrong-one");
        submit(activity);

        assertFalse(AuthHelper.isLoggedIn());
        assertFalse(activity.isFinishing());
        // A wrong password leaves no session, keeps the screen open and shows an error dialog,
        // while the button is enabled again for a retry.
        assertTrue(shownError().contains("another password"));
        assertTrue(activity.findViewById(R.id.auth_actionButton).isEnabled());

        type(activity, R.id.password_edit, "secret12");
        submit(activity);

        assertTrue(activity.isFinishing());
        assertEquals(TestApp.CUSTOMER_TOKEN, AuthHelper.getAuthToken());
    }

    @Test
    public void passwordResetTakesOnlyTheCodeTheServerSent() {
        AuthActivity signIn = openSignIn();
        shadowOf(signIn).clickMenuItem(R.id.auth_resetPassword);
        Intent resetIntent = shadowOf(signIn).getNextStartedActivity();
        // The reset menu item finishes the sign-in screen and starts another AuthActivity that
        // shows the reset form.
        assertTrue(signIn.isFinishing());
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, resetIntent).setup().get();

        type(activity, R.id.auth_phoneNumber, SEEDED_PHONE);
        type(activity, R.id.confirmation_code, "00000");
        type(activity, R.id.password, "newpass1");
        type(activity, R.id.repeat_password, "newpass1");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The code the server sends is printed to standard output, so System.out is captured here
        // and put back in finally even if submit throws.
        System.setOut(new PrintStream(printed, true));
        try {
            submit(activity);
        } finally {
            System.setOut(out);
        }

        assertFalse(AuthHelper.isLoggedIn());
        assertTrue(shownError().contains("not right"));
        // The refused code leaves the stored password unchanged.
        assertEquals("secret12", Data.string(server().findCustomer("cust-1"), "password"));
        // The phone's leading "+" is escaped so the pattern matches it literally, and group 1
        // holds the digits after the colon.
        Matcher code = Pattern.compile("code for \\" + SEEDED_PHONE + ": (\\d+)").matcher(printed.toString());
        assertTrue(printed.toString(), code.find());

        // The refused form can be sent again, with the code from the message.
        type(activity, R.id.confirmation_code, code.group(1));
        submit(activity);

        assertTrue(activity.isFinishing());
        assertEquals(TestApp.CUSTOMER_TOKEN, AuthHelper.getAuthToken());
        // A reset with the right code signs the customer in and stores the new password.
        assertEquals("newpass1", Data.string(server().findCustomer("cust-1"), "password"));
    }

    @Test
    public void logoutOnThePasscodeLockEndsTheSession() {
        TestApp.login();
        // The login comes first so there is a session to end, and a non-empty passcode makes
        // MainActivity show its pin lock on start.
        AppState.passcode = "1234";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();

        // The logout button is found by its label anywhere under pin_container.
        Button logout = findButton(activity.findViewById(R.id.pin_container), activity.getString(R.string.passcode_logout));
        logout.performClick();

        assertFalse(AuthHelper.isLoggedIn());
        assertEquals("", AppState.passcode);
        // The restart is read from the application rather than the activity, and it carries
        // logout=true.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("logout", false));
    }

    private static Button findButton(View view, String text) {
        // Depth-first search: the view itself is checked before its children, the first match in
        // child order wins, and null means no Button has exactly that text.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
