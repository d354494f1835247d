/*
 * Checks that each InputValidator method returns the message of the first rule an input breaks, or
 * null when the input passes.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirotra.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    /**
     * Expected messages come from the app's resources, so the tests follow the strings rather than
     * copies of them.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void requiredRefusesBlankInput() {
        assertEquals(text(R.string.validation_required), InputValidator.validateRequired(null));
        assertEquals(text(R.string.validation_required), InputValidator.validateRequired("  "));
        // Whitespace around a value is allowed; only a null, empty or blank value is refused.
        assertNull(InputValidator.validateRequired(" a "));
    }

    @Test
    public void passwordNeedsSixCharacters() {
        // An empty password gets the required message and not the length message, because
        // emptiness is checked first.
        assertEquals(text(R.string.validation_required), InputValidator.validatePassword(""));
        assertEquals(text(R.string.validation_password_short), InputValidator.validatePassword("12345"));
        assertNull(InputValidator.validatePassword("123456"));
    }

    @Test
    public void emailMustLookLikeAnAddress() {
        assertEquals(text(R.string.validation_required), InputValidator.validateEmail(""));
        assertEquals(text(R.string.validation_email_invalid), InputValidator.validateEmail("kim@"));
        assertEquals(text(R.string.validation_email_invalid), InputValidator.validateEmail("kim example.com"));
        // Surrounding spaces pass, so the address is judged as if trimmed.
        assertNull(InputValidator.validateEmail(" kim@example.com "));
    }
}
