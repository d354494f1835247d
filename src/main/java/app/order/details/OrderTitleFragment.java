/*
 * Edits the order's title through the one-field screen, which is always editable here.
 */
package app.order.details;

import android.text.TextUtils;

import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * The name the customer gives the order.
 */
public class OrderTitleFragment extends OrderInputFragment {

    public static OrderTitleFragment newInstance(String title) {
        OrderTitleFragment fragment = new OrderTitleFragment();
        fragment.setArguments(inputArgs(R.string.order_title, title, true));
        return fragment;
    }

    @Override
    protected void onSave(ContactSource presenter, String text) {
        // Empty text, including whitespace-only input already trimmed by the base class, is saved
        // as null to clear the title.
        presenter.setTitle(TextUtils.isEmpty(text) ? null : text);
    }
}
