/*
 * Tests the registration form of AuthActivity, which builds its fields from the extra it is opened
 * with: a customer-info JSON listing the fields, or a phone number that fills and formats the
 * phone field. type and submit come from AuthActivityTest, and signedInCustomer reads back from
 * the stub server the customer whose token AuthHelper now holds. Each test therefore checks what
 * the server stored, not just the screen.
 */
package com.mirotra.customer.core.auth.screens;

import static com.mirotra.customer.core.auth.ui.AuthActivityTest.submit;
import static com.mirotra.customer.core.auth.ui.AuthActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.auth.ui.AuthActivity;
import com.mirotra.customer.stubs.server.Data;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    private static AuthActivity open(String extra, String value) {
        // The extra's name decides which form the activity builds, and each test sets only one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    private static JsonObject signedInCustomer() {
        Data data = StubServer.get().getData();
        // customerOf maps the stored token to a customer id and findCustomer looks up that record,
        // so this works only after a successful submit has saved a token.
        return data.findCustomer(data.customerOf(AuthHelper.getAuthToken()));
    }

    @Test
    public void formFromTheServersFieldsChecksThemAndNeedsNoPhone() {
        AuthActivity activity = open(AuthActivity.EXTRA_CUSTOMER_INFO, "{\"fields\": ["
                + "{\"type\": \"email\", \"required\": true}, {\"type\": \"password\", \"required\": true},"
                + "{\"type\": \"firstName\", \"required\": false, \"value\": \"Kim\"}]}");
        EditText firstName = activity.findViewById(R.id.firstName_edit);
        assertEquals("Kim", firstName.getText().toString());
        assertEquals("First name (optional)", firstName.getHint().toString());
        // The fields JSON lists no phone, so the form has no phone field at all.
        assertNull(activity.findViewById(R.id.homephone_edit));

        // With the email empty and the password "123", both fields get an error and the activity
        // stays open.
        type(activity, R.id.password_edit, "123");
        submit(activity);
        assertNotNull(((EditText) activity.findViewById(R.id.email_edit)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.password_edit)).getError());
        assertFalse(activity.isFinishing());

        type(activity, R.id.email_edit, "kim@example.com");
        type(activity, R.id.password_edit, "pass1234");
        submit(activity);

        assertTrue(activity.isFinishing());
        JsonObject customer = signedInCustomer();
        assertEquals("Kim", Data.string(customer, "firstName"));
        // Only the email becomes a contact, since no phone was asked for.
        assertEquals(1, customer.getAsJsonArray("contacts").size());
        assertTrue(customer.get("contacts").toString().contains("kim@example.com"));
    }

    @Test
    public void phoneIsShownNationallyAndSentInE164WithThePickedRegion() {
        AuthActivity activity = open(AuthActivity.EXTRA_PHONE, "+447400123456");
        // "+447400123456" is split into the +44 code with region GB for the picker and the
        // national form "07400 123456" for the field.
        assertEquals("+44 GB", ((TextView) activity.findViewById(R.id.countryCode)).getText().toString());
        EditText phone = activity.findViewById(R.id.homephone_edit);
        assertEquals("07400 123456", phone.getText().toString());

        type(activity, R.id.email_edit, "pat@example.com");
        type(activity, R.id.password_edit, "pass1234");
        type(activity, R.id.homephone_edit, "phone");
        submit(activity);
        // Letters in the phone give the phone_not_valid error, and the button stays enabled so the
        // form can be sent again.
        assertEquals(activity.getString(R.string.phone_not_valid), phone.getError().toString());
        assertTrue(activity.findViewById(R.id.auth_actionButton).isEnabled());
        assertFalse(activity.isFinishing());

        type(activity, R.id.homephone_edit, "07400 654321");
        submit(activity);

        assertTrue(activity.isFinishing());
        // The national number "07400 654321" with region GB is stored as "+447400654321": the
        // leading 0 is dropped and +44 is added.
        assertTrue(signedInCustomer().get("contacts").toString().contains("\"+447400654321\""));
    }
}
