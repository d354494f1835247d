/*
 * Builds its title, dot row, error line and a four-row keypad in code, with sizes in dp. Digit
 * keys append to a buffer shown as filled dots; the fourth digit hands the buffer, as an Integer,
 * to OnCodeEnteredListener, and the buffer is cleared whatever the answer. The bottom-left key
 * calls OnLogoutPressedListener and the bottom-right removes the last digit.
 */
package app.shop.mobile.client.passcode.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.customer.R;

/**
 * A full-screen keypad for a four-digit passcode. Once four digits are in, the code goes to the
 * listener; a refused code is cleared and the keypad stays. In setup mode (a new code is being
 * chosen) there is no logout button.
 */
public class PasscodeView extends FrameLayout {

    public static final int CODE_LENGTH = 4;

    public interface OnCodeEnteredListener {
        /**
         * Returns true when the code is accepted.
         */
        boolean onCodeEntered(Integer code);
    }

    public interface OnLogoutPressedListener {
        void onLogoutPressed();
    }

    /**
     * Never holds more than CODE_LENGTH digits: addDigit refuses more and empties it on the
     * fourth.
     */
    private final StringBuilder digits = new StringBuilder();
    private final TextView titleView;
    private final TextView dotsView;
    private final TextView errorView;
    private OnCodeEnteredListener onCodeEnteredListener;
    private OnLogoutPressedListener onLogoutPressedListener;

    public PasscodeView(Context context, boolean setupMode) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.passcode_background));
        // Touches never reach the screen under the keypad.
        setClickable(true);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleView = createText(context, 20);
        titleView.setText(setupMode ? R.string.passcode_title_new : R.string.passcode_title_enter);
        column.addView(titleView);

        dotsView = createText(context, 28);
        dotsView.setTypeface(Typeface.MONOSPACE);
        column.addView(dotsView);

        errorView = createText(context, 14);
        errorView.setTextColor(getResources().getColor(R.color.passcode_error));
        column.addView(errorView);

        // A null cell becomes the logout key and "<" the delete key; every other label is a digit.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {null, "0", "<"}};
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            column.addView(rowLayout);
            for (final String key : row) {
                Button button = new Button(context);
                if (key == null) {
                    button.setText(R.string.passcode_logout);
                    button.setOnClickListener(v -> {
                        if (onLogoutPressedListener != null) {
                            onLogoutPressedListener.onLogoutPressed();
                        }
                    });
                    // INVISIBLE rather than GONE keeps the button's space, so the 0 and delete
                    // keys stay in their columns in setup mode.
                    button.setVisibility(setupMode ? View.INVISIBLE : View.VISIBLE);
                } else if (key.equals("<")) {
                    button.setText(R.string.passcode_delete);
                    button.setOnClickListener(v -> removeDigit());
                } else {
                    button.setText(key);
                    button.setOnClickListener(v -> addDigit(key));
                }
                // Every key is 88 by 64 dp.
                rowLayout.addView(button, new LinearLayout.LayoutParams(dp(88), dp(64)));
            }
        }
        updateDots();
    }

    private TextView createText(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.passcode_text));
        view.setPadding(0, dp(8), 0, dp(8));
        return view;
    }

    private int dp(int value) {
        // Scales by screen density and rounds; e.g. at density 2.0, dp(88) gives 176 pixels.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setOnCodeEnteredListener(OnCodeEnteredListener listener) {
        this.onCodeEnteredListener = listener;
    }

    public void setOnLogoutPressedListener(OnLogoutPressedListener listener) {
        this.onLogoutPressedListener = listener;
    }

    private void addDigit(String digit) {
        // Taps past the fourth digit are ignored.
        if (digits.length() >= CODE_LENGTH) {
            return;
        }
        // Typing again clears the error from a refused code.
        errorView.setText("");
        digits.append(digit);
        updateDots();
        if (digits.length() == CODE_LENGTH) {
            // Integer.valueOf drops leading zeros, so 0042 reaches the listener as 42.
            Integer code = Integer.valueOf(digits.toString());
            // Without a listener no code is accepted, so the error shows on every fourth digit.
            boolean accepted = onCodeEnteredListener != null && onCodeEnteredListener.onCodeEntered(code);
            if (!accepted) {
                errorView.setText(R.string.passcode_wrong);
            }
            // The buffer is emptied even after an accepted code, ready for the next entry.
            digits.setLength(0);
            updateDots();
        }
    }

    private void removeDigit() {
        if (digits.length() > 0) {
            digits.setLength(digits.length() - 1);
            updateDots();
        }
    }

    private void updateDots() {
        StringBuilder dots = new StringBuilder();
        // Draws one symbol per position, the filled one for each entered digit; e.g. two digits
        // give two filled then two hollow.
        for (int i = 0; i < CODE_LENGTH; i++) {
            dots.append(i < digits.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }

    /**
     * Takes the keypad off the screen.
     */
    public void hide() {
        // Hidden first, then taken out of its parent when that is a ViewGroup.
        setVisibility(View.GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
