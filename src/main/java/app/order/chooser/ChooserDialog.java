/*
 * Shows a list dialog of ChooserItem titles; choosing a row runs that item's onChosen and then
 * closes the dialog.
 */
package app.order.chooser;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mirotra.customer.core.common.misc.ChooserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices; picking one runs it and closes the dialog.
 */
public class ChooserDialog extends DialogFragment {

    /**
     * Filled by newInstance with a copy of the given list; it stays empty when null is passed.
     */
    private List<ChooserItem> choices = new ArrayList<>();

    public static ChooserDialog newInstance(List<ChooserItem> choices) {
        ChooserDialog dialog = new ChooserDialog();
        if (choices != null) {
            dialog.choices = new ArrayList<>(choices);
        }
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] titles = new CharSequence[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            titles[i] = choices.get(i).title;
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(titles, (dialog, which) -> {
                    // which is the index into titles, and it matches choices because titles was
                    // built in the same order.
                    choices.get(which).onChosen();
                    dismiss();
                })
                .create();
    }
}
