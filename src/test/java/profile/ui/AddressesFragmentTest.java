package profile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.location.LocationProviderTest;
import app.core.model.NavDrawerItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.common.home.HomeFragmentTest;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddressesFragmentTest {

    private MainActivity activity;

    @Before
    public void startServer() {
        TestApp.startServer();
        // Logs in before each test, because the address helpers read and write cust-1's record on
        // the server.
        TestApp.login();
        // The store filter is set statically and holds a location that the first test checks, so
        // it starts empty.
        FilterNavigator.setStoreFilter(null);
    }

    /**
     * Creates the addresses array on first use and returns the live array, so seeding and checks
     * act on the server's own data.
     */
    private static JsonArray addresses() {
        JsonObject customer = StubServer.get().getData().findCustomer("cust-1");
        if (!customer.has("addresses")) {
            customer.add("addresses", new JsonArray());
        }
        return customer.getAsJsonArray("addresses");
    }

    private static void seedAddress() {
        JsonObject address = new JsonObject();
        address.addProperty("id", "addr-home");
        address.addProperty("fullAddress", "12 Bankside, London");
        // The comment field holds the apartment: it appears on screen as "Apt. 4".
        address.addProperty("comment", "4");
        address.addProperty("latitude", 51.5079);
        address.addProperty("longitude", -0.0990);
        addresses().add(address);
    }

    /** The profile's "My addresses" row, as the user opens it from the main screen. */
    private void showAddresses() {
        activity.openScreen(NavDrawerItem.PROFILE, false);
        TestApp.waitForScreen();
        ViewGroup rows = activity.findViewById(R.id.container);
        // Clicks every row titled "My addresses". If none matches, the assertion below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && "My addresses".equals(title.getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        TestApp.waitForScreen();
        assertTrue(activity.getCurrentFragment() instanceof AddressesFragment);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.addressList);
        // Measuring and laying out at 400 × 2000 creates the RecyclerView's child views, without
        // which getChildAt returns null. The layout runs on each call so that adapter changes show
        // up.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        return list;
    }

    private String shown(int position, int id) {
        // The position is a child index, which matches the adapter position only while every row
        // fits the laid-out height.
        return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
    }

    private ProfileEditActivity startForm(ShadowActivity.IntentForResult started) {
        // The form is built by hand from the intent the screen started for result.
        ProfileEditActivity form = Robolectric.buildActivity(ProfileEditActivity.class, started.intent).setup().get();
        TestApp.waitForScreen();
        return form;
    }

    private void save(ShadowActivity.IntentForResult started, ProfileEditActivity form) {
        form.findViewById(R.id.addressEdit_save).performClick();
        TestApp.waitForScreen();
        assertTrue(form.isFinishing());
        // Only the result code goes back, with no data, so the list reloads on the code alone.
        shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        TestApp.waitForScreen();
    }

    /** The user's answer to the location question that the screen has just asked. */
    private static void answerLocationQuestion(Activity asking, int answer) {
        ShadowActivity.PermissionsRequest question = shadowOf(asking).getLastRequestedPermission();
        // Ensures that the last permission request came from the location prompt and not from some
        // other request.
        assertEquals(AppConstants.LOCATION_PERMISSION_REQUEST_CODE, question.requestCode);
        int[] answers = new int[question.requestedPermissions.length];
        // Gives the same answer to every permission in the request.
        Arrays.fill(answers, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // On a grant, the permissions are also granted in the shadow application, so later
            // permission checks pass; a denial leaves them ungranted.
            shadowOf(Application.getInstance()).grantPermissions(question.requestedPermissions);
        }
        asking.onRequestPermissionsResult(question.requestCode, question.requestedPermissions, answers);
        TestApp.waitForScreen();
    }

    /** "Use my location" on a new address form, and the user's answer to the question it asks. */
    private ProfileEditActivity locateOnANewAddressForm(int answer) {
        // A store picked earlier: the main screen opens its menu, and the form is the one to ask.
        Application.getComponent().getStoreSettings().setLocalStoreId("store-bean");
        // The main screen opens with that store's menu, so the only location request comes from
        // the form.
        activity = HomeFragmentTest.start();
        showAddresses();
        activity.findViewById(R.id.addButton).performClick();
        ProfileEditActivity form = startForm(shadowOf(activity).getNextStartedActivityForResult());
        form.findViewById(R.id.addressEdit_locate).performClick();
        // The form asks the question, so the answer is delivered to the form.
        answerLocationQuestion(form, answer);
        return form;
    }

    @Test
    public void addsAnAddressFromTheLocationGrantedWhenTheStoresAskedForIt() {
        // Sets the device location that the main screen and the form will read.
        LocationProviderTest.fix(51.5082, -0.0980);
        activity = HomeFragmentTest.start();
        // The main screen asks for location when it lists stores. Granting it puts the resolved
        // address into the store filter's location.
        answerLocationQuestion(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("12 Bankside, London SE1 9JE, United Kingdom", FilterNavigator.getStoreFilter().getLocation().address);
        showAddresses();
        // The customer has no addresses yet, so the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ui).getVisibility());

        activity.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ProfileEditActivity form = startForm(started);
        form.findViewById(R.id.addressEdit_locate).performClick();
        EditText fullAddress = form.findViewById(R.id.addressEdit_full);
        // The address arrives asynchronously, so the loop waits up to ten rounds for the field to
        // fill.
        for (int i = 0; i < 10 && fullAddress.getText().length() == 0; i++) {
            TestApp.waitForScreen();
        }
        assertEquals("12 Bankside, London SE1 9JE, United Kingdom", fullAddress.getText().toString());
        ((EditText) form.findViewById(R.id.addressEdit_apartment)).setText("7");
        save(started, form);

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("12 Bankside, London SE1 9JE, United Kingdom", shown(0, R.id.address_title));
        assertEquals("Apt. 7", shown(0, R.id.address_subtitle));
        // The stored position is the device's own latitude, 51.5082, saved along with the text.
        assertEquals(51.5082, addresses().get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aRefusedLocationShowsTheFormsError() {
        ProfileEditActivity form = locateOnANewAddressForm(PackageManager.PERMISSION_DENIED);

        Dialog error = ShadowDialog.getLatestDialog();
        // A denial shows the error dialog and leaves the address field empty.
        assertEquals("No location permission", ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(0, ((EditText) form.findViewById(R.id.addressEdit_full)).getText().length());
    }

    @Test
    public void farFromEveryPlaceUseMyLocationFillsInThePosition() {
        // Sets a position for which the form shows no address line.
        LocationProviderTest.fix(10.0, 20.0);
        ProfileEditActivity form = locateOnANewAddressForm(PackageManager.PERMISSION_GRANTED);

        EditText fullAddress = form.findViewById(R.id.addressEdit_full);
        for (int i = 0; i < 10 && fullAddress.getText().length() == 0; i++) {
            TestApp.waitForScreen();
        }
        // The form falls back to degrees, minutes and seconds with hemisphere letters, so 10.0,
        // 20.0 becomes 10°0'0"N 20°0'0"E.
        assertEquals("10\u00B00'0\"N 20\u00B00'0\"E", fullAddress.getText().toString());
    }

    @Test
    public void editingTheAddressTextDropsThePositionItCameWith() {
        seedAddress();
        activity = HomeFragmentTest.start();
        showAddresses();
        list().getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ProfileEditActivity form = startForm(started);

        EditText fullAddress = form.findViewById(R.id.addressEdit_full);
        assertEquals("12 Bankside, London", fullAddress.getText().toString());
        // Replacing the text with a new address drops the latitude the seeded address came with.
        fullAddress.setText("40 Deansgate, Manchester");
        ((EditText) form.findViewById(R.id.addressEdit_instructions)).setText("Ring twice");
        save(started, form);

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("40 Deansgate, Manchester", shown(0, R.id.address_title));
        // The subtitle joins the seeded apartment and the new instructions: "Apt. 4, Ring twice".
        assertEquals("Apt. 4, Ring twice", shown(0, R.id.address_subtitle));
        JsonObject stored = addresses().get(0).getAsJsonObject();
        // The id is kept, so the edit updated the existing address instead of adding one.
        assertEquals("addr-home", stored.get("id").getAsString());
        assertFalse(stored.has("latitude"));
    }

    @Test
    public void removesAnAddressOnlyOnceConfirmed() {
        seedAddress();
        activity = HomeFragmentTest.start();
        showAddresses();

        // The row's menu opens a list whose first entry asks for confirmation. The negative button
        // leaves both the server record and the list unchanged.
        list().getChildAt(0).findViewById(R.id.address_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitForScreen();
        assertEquals(1, addresses().size());
        assertEquals(1, list().getAdapter().getItemCount());

        // The same steps with the positive button delete the address on the server and bring back
        // the empty view.
        list().getChildAt(0).findViewById(R.id.address_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitForScreen();
        assertEquals(0, addresses().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ui).getVisibility());
    }
}
