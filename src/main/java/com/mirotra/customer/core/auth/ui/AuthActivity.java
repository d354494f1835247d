/*
 * The auth screen. onCreate builds the AuthPresenter from the phone extra before BaseActivity's
 * onCreate asks createInitialFragment for the register or reset form. The forms drive the shared
 * action button and progress view through the AuthHost methods, and the presenter reports back
 * with onAuthorized or showError. Switching to password reset starts a new copy of this activity
 * with the reset extra and finishes this one, so back does not return to registration.
 */
package com.mirotra.customer.core.auth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.core.error.ErrorMessages;

import com.mirotra.customer.core.auth.data.PhoneProfile;
import com.mirotra.customer.core.auth.network.model.CustomerInfo;
import com.mirotra.customer.core.auth.screens.RegisterFragment;
import com.mirotra.customer.core.auth.screens.ResetPasswordFragment;
import com.mirotra.customer.core.auth.ui.host.AuthHost;
import com.mirotra.customer.core.auth.ui.presenter.AuthPresenter;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.R;

/**
 * Hosts the registration form, or the password reset form when EXTRA_RESET_PASSWORD is set.
 * Finishes with RESULT_OK once the customer is signed in.
 */
public class AuthActivity extends BaseActivity implements AuthHost {

    private static final String TAG = "AuthActivity";

    /**
     * Intent extras read in onCreate, createInitialFragment and onCreateOptionsMenu;
     * EXTRA_CUSTOMER_INFO holds a CustomerInfo as JSON.
     */
    public static final String EXTRA_PHONE = "phone_number";
    public static final String EXTRA_CUSTOMER_INFO = "customer_info";
    public static final String EXTRA_RESET_PASSWORD = "reset_password";

    private AuthPresenter presenter;
    private Button actionButton;
    private View progressView;

    public AuthPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing or empty phone gives a null PhoneProfile, which the forms must handle.
        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        // Made before super.onCreate, which creates the first form, and the form asks for it.
        presenter = new AuthPresenter(this, TextUtils.isEmpty(phone) ? null : new PhoneProfile(phone));
        super.onCreate(savedInstanceState);
        // These are looked up only after super.onCreate, so a form calling setActionButton during
        // super.onCreate would find them still null.
        actionButton = findViewById(R.id.auth_actionButton);
        progressView = findViewById(R.id.auth_progress);
        enableHomeButton();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.auth_a;
    }

    @Override
    protected Fragment createInitialFragment() {
        // The reset form gets the phone extra as it is, which may be null.
        if (getIntent().getBooleanExtra(EXTRA_RESET_PASSWORD, false)) {
            setTitle(R.string.reset);
            return ResetPasswordFragment.newInstanceWithPhone(getIntent().getStringExtra(EXTRA_PHONE));
        }
        setTitle(R.string.register_button);
        String json = getIntent().getStringExtra(EXTRA_CUSTOMER_INFO);
        // Missing or empty JSON passes null to RegisterFragment; malformed JSON makes Gson throw
        // here.
        CustomerInfo customerInfo = TextUtils.isEmpty(json) ? null : JsonUtils.getGson().fromJson(json, CustomerInfo.class);
        return RegisterFragment.newInstance(customerInfo);
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    /**
     * The registration form offers the password reset, for a registered customer who forgot the
     * password; the reset form takes this screen's place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reset form itself gets no reset menu item.
        if (!getIntent().getBooleanExtra(EXTRA_RESET_PASSWORD, false)) {
            getMenuInflater().inflate(R.menu.auth_register, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.auth_resetPassword) {
            // Only the phone is carried over to the reset screen; the customer info is not.
            startActivity(new Intent(this, AuthActivity.class)
                    .putExtra(EXTRA_RESET_PASSWORD, true)
                    .putExtra(EXTRA_PHONE, getIntent().getStringExtra(EXTRA_PHONE)));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes without setting a result, so the caller gets RESULT_CANCELED unless
        // onAuthorized ran first.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching first drops pending requests, so onAuthorized or showError cannot run on a
        // destroyed screen.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void setActionButton(String title, View.OnClickListener listener) {
        actionButton.setText(title);
        actionButton.setOnClickListener(listener);
    }

    @Override
    public void setActionButtonVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        // The button stays disabled while a request runs, so a second tap cannot send it again;
        // hideProgress turns it back on.
        actionButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        actionButton.setEnabled(true);
    }

    @Override
    public void onAuthorized() {
        hideProgress();
        // setResult must come before finish for the caller to receive RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showError(Throwable error) {
        hideProgress();
        // The reset form is told of the failure before the dialog is shown.
        if (getCurrentFragment() instanceof ResetPasswordFragment) {
            ((ResetPasswordFragment) getCurrentFragment()).onResetFailed();
        }
        // ErrorMessages turns the throwable into the text shown.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(ErrorMessages.fromThrowable(error, this).getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
        showDialog(dialog);
        dialog.show();
    }
}
