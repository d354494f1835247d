/*
 * Shows the customer registration form inside the auth activity and passes the entered values to
 * the activity's presenter. When a CustomerInfo arrives through the arguments as JSON,
 * onViewCreated takes every input out of the container and adds back only the fields it lists, in
 * list order, marking the optional ones in their hints. validateInput then checks only those
 * listed fields. The host's action button calls submitRegistration, which reads only the inputs
 * that are still visible and attached, converts the phone to E164 and calls register. The birthday
 * can be set only through a date-picker dialog.
 */
package com.mirotra.customer.core.auth.screens;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.common.CommonHelper;
import app.core.util.AppLog;
import app.core.util.DrawableUtils;
import app.core.util.InputValidator;
import app.core.util.StoreFormatter;
import app.base.fragment.BaseFragment2;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mirotra.customer.core.auth.data.PhoneProfile;
import com.mirotra.customer.core.auth.network.model.CustomerField;
import com.mirotra.customer.core.auth.network.model.CustomerInfo;
import com.mirotra.customer.core.auth.ui.AuthActivity;
import com.mirotra.customer.core.auth.ui.host.AuthHost;
import com.mirotra.customer.core.auth.ui.presenter.AuthPresenter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.mirotra.customer.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RegisterFragment extends BaseFragment2 {

    private static final String TAG = "RegisterFragment";

    /**
     * Set in onCreate from the arguments. While it is null, the full inflated layout stays as it
     * is and validateInput performs no checks.
     */
    private CustomerInfo customerInfo;

    /**
     * Parent of all the input views. onViewCreated removes and re-adds children here, and readText
     * treats any view without a parent as absent.
     */
    ViewGroup container;

    EditText emailEdit;

    EditText passwordEdit;

    PhoneNumberEditText phoneEdit;

    EditText firstNameEdit;

    EditText lastNameEdit;

    EditText birthdayEdit;

    CountryListPicker countryPicker;

    /**
     * Returns early when isViewAttached() is false. The date-picker callback below reaches this method
     * after the dialog closes, so it must not touch the field once the fragment is detached.
     */
    private void setBirthday(@Nullable Date date) {
        if (!isViewAttached()) {
            return;
        }
        birthdayEdit.setText(StoreFormatter.formatDate(date, true));
    }

    @Override
    protected void initViews(final View view) {
        container = findView(R.id.editText_container);
        emailEdit = findView(R.id.email_edit);
        passwordEdit = findView(R.id.password_edit);
        phoneEdit = findView(R.id.homephone_edit);
        firstNameEdit = findView(R.id.firstName_edit);
        lastNameEdit = findView(R.id.lastName_edit);
        birthdayEdit = findView(R.id.birthday_edit);

        // The trailing arrow and the null key listener make the field act like a dropdown: nothing
        // can be typed, and its text comes only from setBirthday.
        Drawable dropdownIcon = DrawableUtils.getTintedDrawable(R.drawable.ic_arrow_spinner, R.color.line_normal);
        birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdownIcon, null);
        birthdayEdit.setKeyListener(null);
        // The first tap focuses the field, and the focus change opens the picker. Later taps don't
        // change focus, so a click listener that reopens the picker is installed while the field
        // is focused and removed on blur. The current text is parsed so that the dialog opens on
        // the date already chosen.
        birthdayEdit.setOnFocusChangeListener((field, focus) -> {
            if (focus) {
                showDatePicker(StoreFormatter.parseDate(readText(birthdayEdit), true));
                field.setOnClickListener(v -> showDatePicker(StoreFormatter.parseDate(readText(birthdayEdit), true)));
            } else {
                field.setOnClickListener(null);
            }
        });

        countryPicker = findView(R.id.countryCode);
        // When country codes are disabled the picker is only hidden (GONE), not removed, and
        // submitRegistration still takes the region from its picked calling code.
        countryPicker.setVisibility(CommonHelper.isCountryCodeEnabled() ? View.VISIBLE : View.GONE);
    }

    private AuthHost getAuthHost() {
        // The fragment must be attached to an activity that implements AuthHost; any other host
        // makes this cast throw ClassCastException.
        return (AuthHost) getActivity();
    }

    private AuthPresenter getAuthPresenter() {
        // Requires the host to be an AuthActivity. Its presenter supplies the phone profile and
        // performs register.
        return ((AuthActivity) getActivity()).getPresenter();
    }

    /**
     * Returns null for a missing view, a view that is not VISIBLE, or a view removed from the
     * container (no parent). Fields the CustomerInfo did not ask for therefore reach register as
     * null instead of as their leftover text.
     */
    private String readText(EditText view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return null;
        }
        return view.getText().toString();
    }

    /**
     * Stores the layout id under "layoutIdArg" and the CustomerInfo as Gson JSON, which onCreate
     * turns back into an object. A null customerInfo leaves the JSON key out.
     */
    public static Fragment newInstance(@Nullable CustomerInfo customerInfo) {
        Fragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_register);
        if (customerInfo != null) {
            args.putString("ex_customer_info", JsonUtils.getGson().toJson(customerInfo));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing or empty string leaves customerInfo null, which means the full default
            // form is shown.
            String jsonCustomerInfo = args.getString("ex_customer_info");
            if (!TextUtils.isEmpty(jsonCustomerInfo)) {
                customerInfo = JsonUtils.getGson().fromJson(jsonCustomerInfo, CustomerInfo.class);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity owns the submit button. It is relabelled and pointed at
        // submitRegistration, and progress is hidden so the button can be used.
        getAuthHost().setActionButton(getString(R.string.register_button), v -> submitRegistration());
        getAuthHost().hideProgress();
        getAuthHost().setActionButtonVisible(true);

        // The default region from the country config goes to both the picker and the phone field.
        // Picking another country later updates only the phone field's region, since the picker
        // already shows it.
        final String countryCode = Application.getComponent().getCountryConfig().getCountryCode();
        countryPicker.setCodeByCca2(countryCode);
        phoneEdit.setRegion(countryCode);
        countryPicker.setOnCodePickedListener(item -> phoneEdit.setRegion(item.regionCode));

        // Prefills the phone known to the presenter before the CustomerInfo layout is rebuilt.
        // Removing and re-adding a view keeps its text, which is why the PHONE case below sets no
        // value.
        final PhoneProfile phoneProfile = getAuthPresenter().getPhoneProfile();
        if (phoneProfile != null) {
            if (!CommonHelper.isCountryCodeEnabled()) {
                phoneEdit.setText(phoneProfile.getPhone());
            } else {
                try {
                    // With a null default region, libphonenumber accepts only international form
                    // with a leading +. Anything else throws, is only logged, and leaves the field
                    // empty. On success, the number's own region drives both the picker and the
                    // field, and the text is shown in national format while the picker carries the
                    // country part.
                    final PhoneNumber phone = PhoneNumberUtil.getInstance().parse(phoneProfile.getPhone(), null);
                    final String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phone);
                    if (!TextUtils.isEmpty(regionCode)) {
                        countryPicker.setCodeByCca2(regionCode);
                        phoneEdit.setRegion(regionCode);
                    }
                    phoneEdit.setText(PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                } catch (NumberParseException e) {
                    AppLog.logException(e);
                }
            }
        }

        // Removing every input first makes the re-adds in the loop follow the order of
        // customerInfo.fields. Views for types that aren't listed stay detached, so readText skips
        // them. Each type should appear at most once, since addView on a view that already has a
        // parent throws IllegalStateException.
        if (customerInfo != null) {
            container.removeView(emailEdit);
            container.removeView(passwordEdit);
            container.removeView(phoneEdit);
            container.removeView(firstNameEdit);
            container.removeView(lastNameEdit);
            container.removeView(countryPicker);
            container.removeView(birthdayEdit);

            if (customerInfo.fields != null && !customerInfo.fields.isEmpty()) {
                for (CustomerField field : customerInfo.fields) {
                    EditText optionalInput = null;
                    // Each case resets the default hint with setHint before any suffix is appended
                    // below, so running this again does not stack the optional marker.
                    // optionalInput ends up non-null only when the field has required set to
                    // false.
                    switch (field.type) {
                        case PHONE:
                            optionalInput = null;
                            container.addView(countryPicker);
                            container.addView(phoneEdit);
                            phoneEdit.setHint(R.string.homephone_hint);
                            if (!field.required) {
                                optionalInput = phoneEdit;
                            }
                            break;
                        case FIRST_NAME:
                            optionalInput = null;
                            container.addView(firstNameEdit);
                            firstNameEdit.setText(field.value);
                            firstNameEdit.setHint(R.string.first_name_hint);
                            if (!field.required) {
                                optionalInput = firstNameEdit;
                            }
                            break;
                        case LAST_NAME:
                            optionalInput = null;
                            container.addView(lastNameEdit);
                            lastNameEdit.setText(field.value);
                            lastNameEdit.setHint(R.string.last_name_hint);
                            if (!field.required) {
                                optionalInput = lastNameEdit;
                            }
                            break;
                        case EMAIL:
                            optionalInput = null;
                            container.addView(emailEdit);
                            emailEdit.setText(field.value);
                            emailEdit.setHint(R.string.email_hint);
                            if (!field.required) {
                                optionalInput = emailEdit;
                            }
                            break;
                        case PASSWORD:
                            optionalInput = null;
                            container.addView(passwordEdit);
                            passwordEdit.setHint(R.string.password_hint);
                            if (!field.required) {
                                optionalInput = passwordEdit;
                            }
                            break;
                        case BIRTHDAY:
                            optionalInput = null;
                            container.addView(birthdayEdit);
                            // An empty or unparsable ISO value leaves birthday null, and
                            // setBirthday then formats that null.
                            Date birthday = null;
                            if (!TextUtils.isEmpty(field.value)) {
                                try {
                                    birthday = StoreFormatter.parseIsoDate(field.value);
                                } catch (ParseException e) {
                                    // an unparsable birthday is left empty
                                }
                            }
                            setBirthday(birthday);
                            birthdayEdit.setHint(R.string.birthday_hint);
                            if (!field.required) {
                                optionalInput = birthdayEdit;
                            }
                            break;
                    }

                    if (optionalInput != null) {
                        // For example, a non-required last name shows its last-name hint, then a
                        // space, then the optional-marker string.
                        optionalInput.setHint(optionalInput.getHint().toString() + " " + getString(R.string.all_hint_bracedOptional));
                    }
                }
            }
        }
    }

    /**
     * Returns true with no checks unless a CustomerInfo lists fields. Otherwise every listed field
     * is checked without stopping at the first failure, so all errors appear at once, each set on
     * its own field. Required phone, name and birthday fields only need non-empty text; the
     * phone's format is checked later, when submitRegistration parses it.
     */
    private boolean validateInput() {

        boolean success = true;
        if (customerInfo != null && customerInfo.fields != null && !customerInfo.fields.isEmpty()) {
            for (CustomerField field : customerInfo.fields) {
                EditText input;
                switch (field.type) {
                    case PHONE:
                        input = field.required ? phoneEdit : null;
                        break;
                    case FIRST_NAME:
                        input = field.required ? firstNameEdit : null;
                        break;
                    case LAST_NAME:
                        input = field.required ? lastNameEdit : null;
                        break;
                    case PASSWORD:
                        input = null;
                        if (field.required) {
                            String password = passwordEdit.getText().toString();

                            // A required password is checked only by validatePassword, and a
                            // non-required password gets no check at all.
                            String passwordValidationResult = InputValidator.validatePassword(password);
                            if (passwordValidationResult != null) {
                                passwordEdit.setError(passwordValidationResult);
                                success = false;
                            }
                        }
                        break;
                    case EMAIL:
                        // A required email gets the empty check first and then the format check.
                        // An optional email is format-checked only when it has text, so an empty
                        // one passes.
                        String email = emailEdit.getText().toString();
                        String emailValidationResult = null;
                        if (field.required) {
                            emailValidationResult = InputValidator.validateRequired(email);
                            if (emailValidationResult == null) {
                                emailValidationResult = InputValidator.validateEmail(email);
                            }
                        } else if (!TextUtils.isEmpty(email)) {
                            emailValidationResult = InputValidator.validateEmail(email);
                        }
                        if (emailValidationResult != null) {
                            emailEdit.setError(emailValidationResult);
                            success = false;
                        }
                        input = null;
                        break;
                    case BIRTHDAY:
                        input = field.required ? birthdayEdit : null;
                        break;
                    default:
                        input = null;
                        break;
                }
                // Only the cases that set input reach this shared non-empty check.
                if (input != null) {
                    String requiredValidationResult = InputValidator.validateRequired(input.getText().toString());
                    if (requiredValidationResult != null) {
                        input.setError(requiredValidationResult);
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * The phone is sent in E164 form, parsed with the picker's region; without one, none is sent
     * (the form may have no phone field). On NumberParseException the
     * phone field shows the error and the progress is hidden again, so another attempt can be
     * made.
     */
    void submitRegistration() {
        if (validateInput()) {
            getAuthHost().showProgress();
            hideKeyboard();
            String email = readText(emailEdit);
            String password =readText(passwordEdit);
            String homePhone =readText(phoneEdit);
            String firstName =readText(firstNameEdit);
            String lastName =readText(lastNameEdit);
            // The birthday text is turned back into a Date with the same true flag that
            // setBirthday used to format it.
            Date birthday = StoreFormatter.parseDate(readText(birthdayEdit), true);
            try {
                // parse adds the country code of the picked region to a nationally typed number.
                // E164 output is then '+', the country code and the national digits, with no
                // spaces or separators.
                String phoneStr = TextUtils.isEmpty(homePhone) ? null : PhoneNumberUtil
                        .getInstance()
                        .format(PhoneNumberUtil.getInstance()
                                .parse(homePhone, countryPicker.getPickedCallingCode().regionCode), PhoneNumberUtil.PhoneNumberFormat.E164);

                getAuthPresenter().register(email, password, phoneStr,
                        firstName, lastName, birthday);
            } catch (NumberParseException ignore) {
                phoneEdit.setError(getString(R.string.phone_not_valid));
                getAuthHost().hideProgress();
            }
        }
    }

    /**
     * The calendar runs in UTC and starts at the current time, or at the given date. The listener
     * writes the year, month and day into that same calendar and keeps its time of day.
     * DatePicker's month is zero-based like Calendar.MONTH, so it passes straight through. The max
     * date is set to now so no future birthday can be picked.
     */
    private void showDatePicker(@Nullable Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (date != null) {
            calendar.setTime(date);
        }

        DatePickerDialog dialog = new DatePickerDialog(CommonHelper.themedContext(getContext()),
                (picker, year, month, dayOfMonth) -> {
                    calendar.set(year, month, dayOfMonth);
                    setBirthday(calendar.getTime());
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        showDialog(dialog);
        dialog.show();
    }
}
