/*
 * Lets a user finish a password reset by entering a phone number, the confirmation code and a new
 * password twice, then sends them to the auth presenter. newInstanceWithPhone can prefill the
 * phone. The region comes from the country config, or, when country codes are enabled, from the
 * prefilled number itself. The host activity's action button calls submitReset, which validates
 * the form, converts the phone to E164 and calls resetPassword. The submitted flag blocks further
 * sends until onResetFailed clears it.
 */
package com.mirotra.customer.core.auth.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.common.CommonHelper;
import app.core.util.AppLog;
import app.core.util.InputValidator;
import app.core.util.Toasts;
import app.base.fragment.BaseFragment2;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mirotra.customer.core.auth.ui.AuthActivity;
import com.mirotra.customer.core.auth.ui.host.AuthHost;
import com.mirotra.customer.core.auth.ui.presenter.AuthPresenter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.mirotra.customer.R;

public class ResetPasswordFragment extends BaseFragment2 {

    private static final String TAG = "ResetPasswordFragment";

    /**
     * Becomes true just before resetPassword is called, and only onResetFailed sets it back to
     * false.
     */
    private boolean submitted;
    private PhoneNumberEditText phoneEdit;
    private EditText confirmationCodeEdit;
    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    CountryListPicker countryPicker;

    /**
     * Checks all three fields without stopping early, so every error appears at once. Each
     * password is validated on its own here; whether the two match is checked afterwards in
     * submitReset. The phone is not checked here, because parsing in submitReset covers it.
     */
    private boolean validateForm() {

        boolean success = true;

        String confirmationCode = confirmationCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String repeatedPassword = repeatPasswordEdit.getText().toString();

        String confirmationCodeValidationResult = InputValidator.validateRequired(confirmationCode);
        if (confirmationCodeValidationResult != null) {
            confirmationCodeEdit.setError(confirmationCodeValidationResult);
            success = false;
        }

        String passwordValidationResult = InputValidator.validatePassword(password);
        if (passwordValidationResult != null) {
            passwordEdit.setError(passwordValidationResult);
            success = false;
        }

        String passwordRepeatValidationResult = InputValidator.validatePassword(repeatedPassword);
        if (passwordRepeatValidationResult != null) {
            repeatPasswordEdit.setError(passwordRepeatValidationResult);
            success = false;
        }

        return success;
    }

    private AuthHost getAuthHost() {
        return ((AuthHost) getActivity());
    }

    private AuthPresenter getAuthPresenter() {
        return ((AuthActivity) getActivity()).getPresenter();
    }

    public static Fragment newInstance() {
        Fragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_reset_password);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the same arguments as newInstance plus the phone under "phone_number", which
     * onViewCreated uses to prefill the field.
     */
    public static Fragment newInstanceWithPhone(String phone) {
        Fragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_reset_password);
        args.putString("phone_number", phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void initViews(View view) {
        confirmationCodeEdit = findView(R.id.confirmation_code);
        passwordEdit = findView(R.id.password);
        repeatPasswordEdit = findView(R.id.repeat_password);
        phoneEdit = findView(R.id.auth_phoneNumber);
        countryPicker = findView(R.id.countryCode);
        countryPicker.setVisibility(CommonHelper.isCountryCodeEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both factory methods set arguments, so args is non-null for fragments built through
        // them. Without "phone_number" the phone field starts empty.
        Bundle args = getArguments();

        final String countryCode = Application.getComponent().getCountryConfig().getCountryCode();
        countryPicker.setCodeByCca2(countryCode);
        phoneEdit.setRegion(countryCode);
        countryPicker.setOnCodePickedListener(item -> phoneEdit.setRegion(item.regionCode));

        String phone = args.getString("phone_number");
        if (!TextUtils.isEmpty(phone)) {
            if (!CommonHelper.isCountryCodeEnabled()) {
                phoneEdit.setText(phone);
            } else {
                try {
                    // A null default region lets only a +-prefixed international number parse. Any
                    // other input is logged and leaves the field empty. On success, the number's
                    // region is applied to the picker and the field, and the text is shown in
                    // national format.
                    final PhoneNumber phoneNumber =
                            PhoneNumberUtil.getInstance().parse(phone, null);
                    final String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
                    if (!TextUtils.isEmpty(regionCode)) {
                        countryPicker.setCodeByCca2(regionCode);
                        phoneEdit.setRegion(regionCode);
                    }
                    phoneEdit.setText(PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                } catch (NumberParseException e) {
                    AppLog.logException(e);
                }
            }
        }

        getAuthHost().setActionButton(getString(R.string.reset), v -> submitReset());
        getAuthHost().hideProgress();
        getAuthHost().setActionButtonVisible(true);
    }

    /**
     * The sent request failed: the form can be sent again.
     */
    public void onResetFailed() {
        submitted = false;
    }

    private void submitReset() {
        // While a request is pending, further taps do nothing.
        if (submitted) {
            return;
        }

        String code = confirmationCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String repeatedPassword = repeatPasswordEdit.getText().toString();
        // The text is trimmed so surrounding spaces don't reach the parser. An empty phone fails
        // parsing and gets the invalid-phone error in the catch below.
        String phone = phoneEdit.getText().toString().trim();

        if (validateForm()) {
            try {
                // The phone is parsed before the match check, so a bad phone hides any password
                // mismatch until the phone is fixed. Every early exit leaves submitted false, so
                // the user can try again.
                String phoneStr = PhoneNumberUtil
                        .getInstance()
                        .format(PhoneNumberUtil.getInstance()
                                .parse(phone, countryPicker.getPickedCallingCode().regionCode), PhoneNumberUtil.PhoneNumberFormat.E164);
                if (!password.equals(repeatedPassword)) {
                    passwordEdit.setError(getString(R.string.passwords_dont_match));
                    repeatPasswordEdit.setError(getString(R.string.passwords_dont_match));
                    Toasts.showToast(this, R.string.passwords_dont_match);
                    return;
                }

                // Set before the request goes out, so taps made while it is pending return at the
                // top of this method.
                submitted = true;
                getAuthHost().showProgress();
                getAuthPresenter().resetPassword(phoneStr, code, password);
            } catch (NumberParseException ignore) {
                phoneEdit.setError(getString(R.string.phone_not_valid));
                getAuthHost().hideProgress();
            }
        }
    }
}
