/*
 * Lets the user type an amount for a weightable cart item and adds or updates it in the cart
 * through the presenter. newInstance packs the item, currency, initial amount and layout id into
 * arguments; onViewCreated restores them, fills the input and wires the listeners. Every text
 * change reruns updateDoneButton, which enables the button and shows the line total only for a
 * positive amount. Both the done button and the keyboard's Done action lead to submitMeasure.
 * Search is hidden on resume and the keyboard on pause.
 */
package app.menu.items;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.ui.BaseLayoutFragment;
import app.core.util.StoreFormatter;
import app.core.model.Currency2;
import app.core.analytics.Analytics;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;
import app.store.cart.CartItem;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.R;

import java.math.BigDecimal;

public class MenuItemMeasureFragment extends BaseLayoutFragment {

    private static final String TAG = "MenuItemMeasureFragment";

    /**
     * Restored from JSON in onViewCreated; its unit and priceWithPromo drive the title and the
     * total label.
     */
    private CartItem menuItem;
    private Currency2 currency;

    TextView titleText;
    EditText amountInput;
    Button doneButton;

    private StoreMenuPresenter getPresenter() {
        return ((StoreMenuComponentProvider) getActivity()).getPresenter();
    }

    public MenuItemMeasureFragment() {
    }

    /**
     * A null amount is stored as "0", so the input starts at 0 with the done button disabled but
     * still showing a total.
     */
    public static MenuItemMeasureFragment newInstance(@NonNull CartItem menuItem, @Nullable BigDecimal measureAmount,
                                                      @NonNull Currency2 currency) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.store_f_menu_measure);
        args.putString("menuItem", JsonUtils.getGson().toJson(menuItem));
        args.putString("currency", JsonUtils.getGson().toJson(currency));
        args.putString("measure_amount", measureAmount != null ? measureAmount.toPlainString() : BigDecimal.ZERO.toPlainString());

        MenuItemMeasureFragment fragment = new MenuItemMeasureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void initViews(View v) {
        titleText = (TextView) findView(R.id.measureTitle);
        amountInput = (EditText) findView(R.id.measureAmount);
        doneButton = (Button) findView(R.id.measureDone);
        // Clicks on the done button submit the current input.
        setClickListener(R.id.measureDone, view -> submitMeasure());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the presenter's search while this screen is in front.
        getPresenter().setSearchVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Analytics.trackScreen("shopapp.customer.menuItem.measure");

        getActivity().setTitle(R.string.measurement_product);

        Bundle args = getArguments();
        if (args != null) {
            String menuItemJson = args.getString("menuItem");
            menuItem = JsonUtils.getGson().fromJson(menuItemJson, CartItem.class);
            String currencyJson = args.getString("currency");
            currency = JsonUtils.getGson().fromJson(currencyJson, Currency2.class);

            String amount = args.getString("measure_amount");
            // Sets the button from the initial amount before the input is filled; the watcher is
            // added only after setText, so this call is what sets the first state.
            updateDoneButton(amount);

            // Done on the keyboard submits only a non-empty, non-"." positive amount; otherwise
            // returning false leaves the action to default handling.
            amountInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String typedAmount = amountInput.getText().toString();
                    boolean valid = !TextUtils.isEmpty(typedAmount) && !typedAmount.equals(".");
                    if (valid && (new BigDecimal(typedAmount).compareTo(BigDecimal.ZERO) > 0)) {
                        submitMeasure();
                        return true;
                    }
                }
                return false;
            });

            if (!TextUtils.isEmpty(amount)) {
                // The prefilled amount is selected on focus and the cursor put at its end.
                amountInput.setSelectAllOnFocus(true);
                amountInput.setText(amount);
                amountInput.setSelection(amount.length());
                showKeyboard(amountInput);
            }
            // Without a unit of measure the title uses a single space for both title and unit.
            String title = menuItem.uom != null ? getString(menuItem.uom.measurmentRes) : " ";
            String unit = menuItem.uom != null ? getString(menuItem.uom.abbreviationRes) : " ";
            titleText.setText(getString(R.string.measurement_title_holder, title, unit));
            amountInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String amountString = s.toString();
                    updateDoneButton(amountString);
                }

            });
        }

    }

    /**
     * Empty text and a lone "." are rejected before parsing because new BigDecimal throws on them.
     * Example: "1.5" with priceWithPromo 4 enables the button with a total of 6.0; "0" parses but
     * disables it.
     */
    private void updateDoneButton(String amountString) {
        boolean valid = !TextUtils.isEmpty(amountString) && !amountString.equals(".");
        if (valid) {
            BigDecimal amount = new BigDecimal(amountString);
            doneButton.setEnabled(amount.compareTo(BigDecimal.ZERO) > 0);
            doneButton.setText(getString(R.string.measurement_done_label,
                    StoreFormatter.formatCurrencyFor(amount.multiply(menuItem.priceWithPromo), currency)));
        } else {
            doneButton.setEnabled(false);
            doneButton.setText(R.string.measurement_invalid_label);
        }
    }

    /**
     * Parses the input twice without checking it, relying on the callers: the button is enabled
     * and the Done action passes only for a positive number.
     */
    private void submitMeasure() {
        Intent data = new Intent();
        String result = amountInput.getText().toString();
        data.putExtra("extra_weight", result);

        hideKeyboard();

        // Sends the parsed amount and a formatted quantity-with-unit label to the presenter.
        getPresenter().addOrUpdateItem(menuItem, new BigDecimal(result),
                StoreFormatter.formatQuantityWithUnit(getContext(), new BigDecimal(result), menuItem.uom));
    }

}
