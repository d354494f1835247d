/*
 * Form checks that return a message from ResourceUtils for the first rule the input breaks, or
 * null when it passes. validatePassword and validateEmail run validateRequired first, so blank
 * input always gets the required message.
 */
package app.core.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.mirotra.customer.R;

/**
 * Checks of form input: each returns the message to show, or null when the input is valid.
 */
public final class InputValidator {

    public static final int MIN_PASSWORD_LENGTH = 6;

    private InputValidator() {
    }

    public static String validateRequired(String input) {
        // The input is trimmed first, so "   " counts as empty, just like null or "".
        return TextUtils.isEmpty(input == null ? null : input.trim()) ? ResourceUtils.getString(R.string.validation_required) : null;
    }

    public static String validatePassword(String password) {
        String required = validateRequired(password);
        if (required != null) {
            return required;
        }
        // The length is that of the untrimmed password, so "abc   " has 6 characters and passes.
        return password.length() < MIN_PASSWORD_LENGTH ? ResourceUtils.getString(R.string.validation_password_short) : null;
    }

    public static String validateEmail(String email) {
        String required = validateRequired(email);
        if (required != null) {
            return required;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() ? null : ResourceUtils.getString(R.string.validation_email_invalid);
    }
}
