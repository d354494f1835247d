package profile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.model.NavDrawerItem;
import app.order.details.VerifyContactFragment;
import app.promo.PromoFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.auth.AuthHelper;
import com.mirotra.customer.core.auth.ui.AuthActivity;
import com.mirotra.customer.core.auth.ui.AuthActivityTest;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.profile.activities.ProfileEditActivity;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private MainActivity activity;

    @Before
    public void openProfile() {
        TestApp.startServer();
        TestApp.login();
    }

    private void showProfile() {
        // A new MainActivity each time makes the profile load again, which the logout test relies
        // on when it calls this twice.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        activity.openScreen(NavDrawerItem.PROFILE, false);
        TestApp.waitForScreen();
    }

    private ViewGroup rows() {
        return activity.findViewById(R.id.container);
    }

    /** The row whose title reads text; null when there is none. */
    private View row(String text) {
        // Returns the first row whose title matches, so the tests use this null result to show
        // that a row is gone.
        for (int i = 0; i < rows().getChildCount(); i++) {
            TextView title = rows().getChildAt(i).findViewById(android.R.id.title);
            if (title != null && text.equals(title.getText().toString())) {
                return rows().getChildAt(i);
            }
        }
        return null;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++) {
            TextView title = rows().getChildAt(i).findViewById(android.R.id.title);
            // Only visible titles are collected, in row order, so indexOf can compare where rows
            // sit.
            if (title != null && title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static JsonObject customer() {
        return StubServer.get().getData().findCustomer("cust-1");
    }

    private static JsonObject contact(String value) {
        // Matches contacts on their value, returning the first equal one or null once it has been
        // removed.
        for (JsonElement e : customer().getAsJsonArray("contacts")) {
            if (value.equals(e.getAsJsonObject().get("value").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean isLoginMarked(String contact) {
        return row(contact).findViewById(R.id.defaultMarker).getVisibility() == View.VISIBLE;
    }

    /** Starts the form the profile asked for, as the system would, and returns it. */
    private ProfileEditActivity startForm(ShadowActivity.IntentForResult started) {
        // Ensures the profile started ProfileEditActivity before the form is built from that
        // intent.
        assertEquals(ProfileEditActivity.class.getName(), started.intent.getComponent().getClassName());
        ProfileEditActivity form = Robolectric.buildActivity(ProfileEditActivity.class, started.intent).setup().get();
        TestApp.waitForScreen();
        return form;
    }

    /** Hands the form's result back to the profile, as the system would once it has finished. */
    private void finishForm(ShadowActivity.IntentForResult started, ProfileEditActivity form) {
        // The result is handed back only after the form has closed itself.
        assertTrue(form.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        TestApp.waitForScreen();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheCardAsQrThePointsTheNameAndTheContacts() {
        showProfile();

        TextView card = rows().findViewById(R.id.profile_cardNumber);
        assertEquals("Card 1000000001", card.getText().toString());
        assertNotNull(((ImageView) rows().findViewById(R.id.profile_barcode)).getDrawable());
        assertTrue(titles().toString(), titles().containsAll(List.of("120 points", "Alex Morgan", "alex@example.com")));
        // The phone may be shown with formatting, so only its digits are compared.
        assertTrue(titles().toString(), titles().stream().anyMatch(title -> title.replaceAll("\\D", "").equals("447700900123")));
        // The points row comes before the name row.
        assertTrue(titles().indexOf("120 points") < titles().indexOf("Alex Morgan"));

        // the bonuses row (the one without a title) opens the customer's bonuses
        for (int i = 0; i < rows().getChildCount(); i++) {
            View row = rows().getChildAt(i);
            // The bonuses row is the one with text1 but no title.
            if (row.findViewById(android.R.id.text1) != null && row.findViewById(android.R.id.title) == null) {
                row.performClick();
            }
        }
        TestApp.waitForScreen();
        assertTrue(activity.getCurrentFragment() instanceof PromoFragment);
    }

    @Test
    public void afterLogoutTheNextCustomerSeesTheirOwnProfile() {
        showProfile();
        assertNotNull(titles().toString(), row("Alex Morgan"));
        AuthHelper.logout();

        AuthActivity signUp = AuthActivityTest.openSignIn();
        AuthActivityTest.type(signUp, R.id.homephone_edit, "07700 900888");
        AuthActivityTest.type(signUp, R.id.email_edit, "kim@example.com");
        AuthActivityTest.type(signUp, R.id.password_edit, "pass1234");
        AuthActivityTest.type(signUp, R.id.firstName_edit, "Kim");
        AuthActivityTest.type(signUp, R.id.lastName_edit, "Lane");
        // Submits the sign-up of a new customer, which the AuthActivityTest helpers fill in. The
        // form closing shows that it succeeded.
        AuthActivityTest.submit(signUp);
        assertTrue(signUp.isFinishing());

        showProfile();
        assertNotNull(titles().toString(), row("Kim Lane"));
        // None of the earlier customer's rows remain, so the profile loads the new customer's
        // data.
        assertNull(row("Alex Morgan"));
        assertNull(row("alex@example.com"));
    }

    @Test
    public void editsTheNameAndTheProfileShowsIt() {
        showProfile();
        ((ViewGroup) activity.findViewById(R.id.toolbarArea)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ProfileEditActivity form = startForm(started);

        EditText firstName = form.findViewById(R.id.editProfile_firstName);
        assertEquals("Alex", firstName.getText().toString());
        // the server refuses a profile without a first name: the form stays open
        firstName.setText("  ");
        form.findViewById(R.id.editProfile_save).performClick();
        TestApp.waitForScreen();
        assertFalse(form.isFinishing());
        assertEquals("Alex", customer().get("firstName").getAsString());

        firstName.setText("Sam");
        ((EditText) form.findViewById(R.id.editProfile_lastName)).setText("Reed");
        form.findViewById(R.id.editProfile_save).performClick();
        TestApp.waitForScreen();
        // A valid name makes the form finish with RESULT_OK, which finishForm hands to the
        // profile.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        finishForm(started, form);

        assertNotNull(titles().toString(), row("Sam Reed"));
        assertEquals("Reed", customer().get("lastName").getAsString());
    }

    @Test
    public void verifiesTheTappedContactWithTheSentCodeThenMakesItTheLogin() {
        // Adds an unverified phone and email to the server's data before the profile loads, so
        // both show as rows.
        for (String value : new String[]{"+447700900999", "alex.work@example.com"}) {
            JsonObject unverified = new JsonObject();
            unverified.addProperty("type", value.startsWith("+") ? "phone" : "email");
            unverified.addProperty("value", value);
            unverified.addProperty("verified", false);
            unverified.addProperty("isLogin", false);
            customer().getAsJsonArray("contacts").add(unverified);
        }
        showProfile();

        row("alex.work@example.com").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ProfileEditActivity form = startForm(started);
        // Tapping the unverified contact opens the form with its verification dialog already shown
        // under this tag.
        VerifyContactFragment dialog = (VerifyContactFragment) form.getSupportFragmentManager().findFragmentByTag("VerifyContactFragment");
        // The code is read from the server after the form opened, so the request that sends it has
        // already run.
        String sent = contact("alex.work@example.com").get("sentCode").getAsString();

        EditText code = dialog.getView().findViewById(R.id.confirm_confirmation);
        // Chooses a code that is sure to be wrong: "1111" when the sent code is "0000", otherwise
        // "0000".
        code.setText(sent.equals("0000") ? "1111" : "0000");
        dialog.getView().findViewById(R.id.verify_button).performClick();
        TestApp.waitForScreen();
        assertFalse(form.isFinishing());
        assertFalse(contact("alex.work@example.com").get("verified").getAsBoolean());

        code.setText(sent);
        dialog.getView().findViewById(R.id.verify_button).performClick();
        TestApp.waitForScreen();
        assertTrue(contact("alex.work@example.com").get("verified").getAsBoolean());
        // Only the tapped contact becomes verified.
        assertFalse(contact("+447700900999").get("verified").getAsBoolean());
        finishForm(started, form);

        // verified, it is offered as the login
        row("alex.work@example.com").performLongClick();
        // Once the contact is verified, its long-click menu offers making it the login as the
        // entry at index 1. Afterwards only the chosen contact carries the login marker.
        latestDialog().getListView().performItemClick(null, 1, 1);
        TestApp.waitForScreen();
        assertTrue(isLoginMarked("alex.work@example.com"));
        assertFalse(isLoginMarked("alex@example.com"));
        assertTrue(contact("alex.work@example.com").get("isLogin").getAsBoolean());
    }

    @Test
    public void backOnAFormWithNothingToShowClosesIt() {
        // Built without an intent, the form has nothing to show, and back closes it.
        ProfileEditActivity form = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }

    @Test
    public void removesAContactOnceConfirmedButNeverTheLogin() {
        showProfile();
        // Counts the dialogs shown so far, so the check below can show that the login's long click
        // adds none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        String phone = null;
        for (String title : titles()) {
            if (title.replaceAll("\\D", "").equals("447700900123")) {
                phone = title;
            }
        }
        assertTrue(isLoginMarked(phone));
        row(phone).performLongClick();
        // A long click on the login contact opens no dialog, so the login cannot be removed.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        row("alex@example.com").performLongClick();
        // A non-login contact's menu has two entries. The first leads to a confirmation whose
        // positive button removes the contact.
        assertEquals(2, latestDialog().getListView().getCount());
        latestDialog().getListView().performItemClick(null, 0, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitForScreen();

        assertNull(row("alex@example.com"));
        assertNull(contact("alex@example.com"));
        // Only the chosen contact is removed; the phone row stays.
        assertNotNull(row(phone));
    }
}
