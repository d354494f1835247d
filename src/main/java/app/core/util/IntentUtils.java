/*
 * Builds and starts intents for the app's own activities and for other apps, and shows its small
 * dialogs and toasts. Drawer destinations all go to MainActivity through createMainIntent, placed
 * orders go to OrderActivity through createOrderIntent, and every profile form goes to
 * ProfileEditActivity through createProfileEditIntent. Results of the forms, the store pick and
 * the review return to the caller's onActivityResult. Intents for other apps pass through
 * startExternal, which turns a missing handler into the generic error toast. Complex objects cross
 * as JSON strings from JsonUtils' Gson.
 */
package app.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.base.activity.BaseActivity;
import app.common.AppConstants;
import app.core.model.AddressModel;
import app.core.model.NavDrawerItem;
import app.menu.receipt.OrderReceipt;
import app.payment.model.PaymentMethod;
import app.promo.PromoDetailsFragment;
import app.payment.ui.PaymentActivity;
import app.profile.models.ContactVerificationArgs;
import profile.ui.AddressesFragment;

import com.mirotra.customer.R;
import com.mirotra.customer.core.auth.ui.AuthActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.legal.activity.LegalInformationActivity;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.mirotra.customer.core.profile.activities.ProfileEditActivity;
import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;
import com.mirotra.customer.core.store.activities.ReviewActivity;
import com.mirotra.customer.core.store.activities.StoreInfoActivity;
import com.mirotra.customer.core.store.activities.StoreOnMapActivity;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.StoreDetails;

/**
 * Opens the app's screens, and the system's, the way the rest of the code asks for them.
 */
public final class IntentUtils {

    /**
     * Log tag for startExternal's report of an intent that no app could handle.
     */
    private static final String TAG = "IntentUtils";

    /**
     * orderViewType of an order that has been placed; 1 is the cart.
     */
    private static final int VIEW_TYPE_PLACED_ORDER = 0;

    private IntentUtils() {
    }

    /**
     * Drawer screens live in MainActivity: it is brought to the front and told which drawer entry
     * to show.
     */
    public static void handleNavItem(Activity activity, NavDrawerItem item) {
        // Whatever entry is passed, MainActivity is the screen that starts; the entry only selects
        // what it shows.
        activity.startActivity(createMainIntent(activity, item));
    }

    public static void openHistory(Activity activity, NavDrawerItem item) {
        handleNavItem(activity, item);
    }

    /**
     * With nothing in the order, the customer goes back to the menu.
     */
    public static void openEmptyState(Activity activity) {
        // This is routed like any drawer tap, so a running MainActivity is reused rather than
        // stacked.
        handleNavItem(activity, NavDrawerItem.MENU);
    }

    /**
     * The promo's screen takes the place of the current one, on the back stack.
     */
    public static void openPromo(Activity activity, String promoId, String promoName) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, PromoDetailsFragment.newInstance(promoId, promoName))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The drawer id goes under EXTRA_SHOW_PROFILE for every entry, not only the profile. CLEAR_TOP
     * with SINGLE_TOP finishes the activities above a running MainActivity and delivers this
     * intent to it through onNewIntent, instead of creating a second instance.
     */
    private static Intent createMainIntent(Activity activity, NavDrawerItem item) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(AppConstants.EXTRA_SHOW_PROFILE, item.navDrawerId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * A store whose details are at hand (its address tapped on its info): it is shown on the map
     * with its delivery zones.
     */
    public static void openStore(Activity activity, StoreDetails store) {
        Intent intent = new Intent(activity, StoreOnMapActivity.class);
        // The details travel as a JSON string from JsonUtils' Gson, so the map screen has to parse
        // them back with a compatible Gson.
        intent.putExtra(AppConstants.EXTRA_STORE, JsonUtils.getGson().toJson(store));
        activity.startActivity(intent);
    }

    /**
     * A store of a list, which has no details yet: tapping it picks it as the local store
     * (StoreSettings), whose menu, cart and details the drawer then offers, and its screen loads
     * the details.
     */
    public static void openStore(Activity activity, Store store) {
        // The pick is written to StoreSettings before StoreInfoActivity starts. That screen gets
        // only the id and name, and whatever it returns arrives under ACTIVITY_REQUEST_STORE_PICK
        // in the calling activity's onActivityResult.
        Application.getComponent().getStoreSettings().setLocalStoreId(store.storeId);
        Intent intent = new Intent(activity, StoreInfoActivity.class);
        intent.putExtra(AppConstants.EXTRA_STORE_ID, store.storeId);
        intent.putExtra(AppConstants.EXTRA_STORE_NAME, store.name);
        activity.startActivityForResult(intent, AppConstants.ACTIVITY_REQUEST_STORE_PICK);
    }

    public static void openOrder(Activity activity, String orderId, String storeId, Long orderNumber) {
        Intent intent = createOrderIntent(activity, orderId, storeId);
        // A boxed Long matches putExtra's Serializable overload, so a null order number is stored
        // as null instead of failing on unboxing.
        intent.putExtra(AppConstants.ORDER_NUMBER, orderNumber);
        activity.startActivity(intent);
    }

    /**
     * Shows the status of a placed order; with returnToUIResult the screen that asked for it
     * closes, so back leads past it.
     */
    public static void openStatus(Activity activity, String orderId, boolean returnToUIResult) {
        // The store id goes in as null and no order number is sent, so the order screen has only
        // the order id to go on.
        activity.startActivity(createOrderIntent(activity, orderId, null));
        if (returnToUIResult) {
            // finish() comes after startActivity, so the order screen has already been requested
            // by the time this one leaves the back stack.
            activity.finish();
        }
    }

    /**
     * The payment screen of a placed order, which pays it with the chosen method.
     */
    public static Intent createPaymentIntent(Activity activity, String orderId, PaymentMethod paymentMethod) {
        // This only builds the intent; the caller decides how to start it.
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(AppConstants.ORDER_ID, orderId);
        // The method crosses as the String returned by name(), so the reader has to map it back by
        // that name.
        intent.putExtra(AppConstants.EXTRA_PAYMENT_INSTRUMENT, paymentMethod.name());
        return intent;
    }

    private static Intent createOrderIntent(Activity activity, String orderId, String storeId) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra(AppConstants.ORDER_ID, orderId);
        intent.putExtra(AppConstants.STORE_ID, storeId);
        // Every order opened here uses the placed-order view type 0, never the cart's 1. A null
        // storeId is written as an explicit null extra.
        intent.putExtra(AppConstants.ORDER_VIEW_TYPE, VIEW_TYPE_PLACED_ORDER);
        return intent;
    }

    public static void openOrderReceipt(BaseActivity activity, OrderReceipt receipt) {
        // The title prefers the order number and falls back to the id. For example, number 1042
        // shows "1042", and a null number shows the orderId as it is.
        String number = receipt.orderNumber != null ? String.valueOf(receipt.orderNumber) : receipt.orderId;
        // A null store name or total becomes an empty string, so the message never reads "null".
        // toPlainString keeps a total of 1E+3 as 1000 rather than in exponent form.
        String message = activity.getString(R.string.receipt_message,
                receipt.storeName != null ? receipt.storeName : "",
                receipt.total != null ? receipt.total.toPlainString() : "",
                activity.getString(receipt.paid ? R.string.receipt_paid : R.string.receipt_not_paid));
        // The builder's show() creates and displays the dialog before showDialog receives it. The
        // OK button has no listener, so it only dismisses.
        activity.showDialog(new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.receipt_title, number))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    public static void openAlert(Activity activity, String title, String text) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showError(Context context) {
        Toast.makeText(context, R.string.error_generic, Toast.LENGTH_SHORT).show();
    }

    public static void dismissKeyboard(Activity activity) {
        // The window token comes from the focused view, so with nothing focused there is no token
        // and nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * The result comes back with RESULT_OK once the review is sent.
     */
    public static void openAddReview(Activity activity, String storeId) {
        Intent intent = new Intent(activity, ReviewActivity.class);
        intent.putExtra(AppConstants.EXTRA_STORE_ID, storeId);
        // Only the store id is passed; the outcome comes back under REQUEST_ADD_REVIEW to the
        // calling activity.
        activity.startActivityForResult(intent, AppConstants.REQUEST_ADD_REVIEW);
    }

    /**
     * The sign-in screen: the registration form, where a registered customer signs in with the
     * phone and password.
     */
    public static void openAuth(Activity activity) {
        // Started without a request code, so the caller gets no result when sign-in finishes.
        activity.startActivity(new Intent(activity, AuthActivity.class));
    }

    public static void openLegalInformation(Activity activity) {
        activity.startActivity(new Intent(activity, LegalInformationActivity.class));
    }

    public static void openPasscodeSettings(Activity activity) {
        activity.startActivity(new Intent(activity, PasscodeActivty.class));
    }

    /**
     * The addresses list takes the place of the current screen.
     */
    public static void openAddresses(Activity activity) {
        ((BaseActivity) activity).replaceFragment(AddressesFragment.newInstance(), "addresses", true);
    }

    /**
     * The profile's forms report RESULT_OK under their request code once a change is saved.
     */
    private static Intent createProfileEditIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileEditActivity.class);
        // The request code also travels as an extra, so the single ProfileEditActivity receives
        // which form it was opened for; callers pass the same code to startActivityForResult.
        intent.putExtra(AppConstants.REQUEST_CODE, requestCode);
        return intent;
    }

    public static void openAddAddress(BaseActivity activity) {
        activity.startActivityForResult(createProfileEditIntent(activity, AppConstants.REQUEST_ADD_ADDRESS), AppConstants.REQUEST_ADD_ADDRESS);
    }

    public static void openEditAddress(BaseActivity activity, AddressModel address) {
        Intent intent = createProfileEditIntent(activity, AppConstants.REQUEST_EDIT_ADDRESS);
        // The address is put as an object, so AddressModel must be Parcelable or Serializable for
        // this putExtra to compile.
        intent.putExtra(AppConstants.EXTRA_PROFILE_ADDRESS, address);
        activity.startActivityForResult(intent, AppConstants.REQUEST_EDIT_ADDRESS);
    }

    /**
     * The profile's addresses to choose the order's delivery address from: the chosen one comes
     * back with RESULT_OK in EXTRA_PROFILE_ADDRESS under REQUEST_CHOOSE_ADDRESS, which the activity
     * hands to its current fragment.
     */
    public static void openAddressChooser(Activity activity) {
        activity.startActivityForResult(createProfileEditIntent(activity, AppConstants.REQUEST_CHOOSE_ADDRESS), AppConstants.REQUEST_CHOOSE_ADDRESS);
    }

    public static void openEditProfile(Activity activity, ContactProfileResponse profile) {
        Intent intent = createProfileEditIntent(activity, AppConstants.REQUEST_EDIT_PROFILE);
        intent.putExtra(AppConstants.EXTRA_PROFILE_INFO, JsonUtils.getGson().toJson(profile));
        activity.startActivityForResult(intent, AppConstants.REQUEST_EDIT_PROFILE);
    }

    /**
     * The verification dialog asks for a code for the contact and checks it.
     */
    public static void openContactVerification(FragmentActivity activity, ContactVerificationArgs args) {
        Intent intent = createProfileEditIntent(activity, AppConstants.REQUEST_VERIFY_CONTACT);
        // The arguments go under ProfileEditActivity's own EXTRA_CONTACT key, not an AppConstants
        // one.
        intent.putExtra(ProfileEditActivity.EXTRA_CONTACT, args);
        activity.startActivityForResult(intent, AppConstants.REQUEST_VERIFY_CONTACT);
    }

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL only fills the dialer with the number, appended to "tel:" as given. No call
        // is placed and no call permission is needed.
        startExternal(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * The title is for screens that show the page themselves; the page opens in the browser.
     */
    public static void openLink(Activity activity, String title, String url) {
        // Uri.parse does not validate the url; one that no installed app can open ends in
        // startExternal's error toast.
        startExternal(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareText(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show its picker every time, titled with the subject,
        // instead of using a remembered default app.
        startExternal(activity, Intent.createChooser(intent, subject));
    }

    private static void startExternal(Activity activity, Intent intent) {
        // When no app can take the intent, startActivity throws ActivityNotFoundException. It is
        // caught, logged with the intent, and shown as the generic error toast instead of ending
        // the app.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.log(TAG, "no activity for " + intent);
            showError(activity);
        }
    }
}
