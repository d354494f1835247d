/*
 * Edits a note through the shared one-field screen, using the order-note label when no item id is
 * given and the item-note label otherwise.
 */
package app.order.details;

import android.os.Bundle;
import android.text.TextUtils;

import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * The note of the order, or of one of its items when an item id is given.
 */
public class EditNotesFragment extends OrderInputFragment {

    public static EditNotesFragment newInstance(String note, boolean isEditable, String orderItemId) {
        Bundle args = inputArgs(orderItemId == null ? R.string.order_notes : R.string.order_item_note, note, isEditable);
        args.putString("order_item_id", orderItemId);
        EditNotesFragment fragment = new EditNotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onSave(ContactSource presenter, String text) {
        // The stored item id picks the target, with null meaning the whole order. Because the text
        // was already trimmed, empty or whitespace-only input is sent as null.
        presenter.setNote(getArguments().getString("order_item_id"), TextUtils.isEmpty(text) ? null : text);
    }
}
