/*
 * Shows the order's table as a single read-only choice that only goes back when tapped.
 */
package app.order.details;

import android.os.Bundle;

import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * The table of an order that can no longer be changed.
 */
public class TableNameFragment extends OrderChoicesFragment {

    public static TableNameFragment newInstance(Integer tableNo, String tableName) {
        TableNameFragment fragment = new TableNameFragment();
        Bundle args = choicesArgs(R.string.order_table, false);
        // A null table number is stored as 0, so the fallback label below then shows 0.
        args.putInt("table_number", tableNo != null ? tableNo : 0);
        args.putString("table_name", tableName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addChoices(ContactSource presenter) {
        int number = getArguments().getInt("table_number");
        String name = getArguments().getString("table_name");
        // A stored name wins; otherwise the number is formatted into the table label with an empty
        // first argument.
        addChoice(name != null ? name : getString(R.string.floor_table_name, "", number), true, v -> presenter.goBack());
    }
}
