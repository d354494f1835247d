/*
 * Edits the order's table number in a numeric text field: empty input clears the table, and any
 * other input is parsed and handed to the presenter.
 */
package app.order.details;

import android.text.InputType;
import android.text.TextUtils;

import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * The number of the table the customer sits at, typed in.
 */
public class TableFragment extends OrderInputFragment {

    public static TableFragment newInstance(Integer tableNo) {
        TableFragment fragment = new TableFragment();
        fragment.setArguments(inputArgs(R.string.order_table, tableNo != null ? String.valueOf(tableNo) : null, true));
        return fragment;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected void onSave(ContactSource presenter, String text) {
        // Empty input clears the table rather than showing an error; setTableNumber itself goes
        // back.
        if (TextUtils.isEmpty(text)) {
            presenter.setTableNumber(null);
            return;
        }
        try {
            presenter.setTableNumber(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            input.setError(getString(R.string.order_table_invalid));
        }
    }
}
