/*
 * Builds AlertDialogs for info, action lists, confirmation, warnings and acknowledgement. All but
 * showOkDialog build and show in one builder chain and return the shown dialog.
 */
package app.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.buildconfig.BuildConfig;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.misc.MenuAction;

import java.util.List;

/**
 * The app's plain dialogs. Each one is shown as it is created.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The app's name and the version it was built as.
     */
    public static Dialog createInfoDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.info_dialog_message, BuildConfig.VERSION_NAME))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static Dialog createInfoDialog(Fragment fragment, String title, String message) {
        // requireContext throws when the fragment is not attached.
        return new AlertDialog.Builder(fragment.requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * One row for each action; choosing a row runs its handler with the dialog.
     */
    public static Dialog createActionsDialog(List<MenuAction> actions, Context context) {
        // Titles are copied in list order, so the clicked index which points back to the same
        // action.
        CharSequence[] titles = new CharSequence[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            titles[i] = actions.get(i).getTitle();
        }
        return new AlertDialog.Builder(context)
                .setItems(titles, (dialog, which) -> actions.get(which).getHandler().handle(dialog))
                .show();
    }

    /**
     * Yes runs the listener; no only closes the dialog.
     */
    public static Dialog showConfirm(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes, onConfirm)
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }

    public static Dialog showWarning(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The listener runs however the dialog goes away.
     */
    public static Dialog showOkDialog(Context context, String title, String message, DialogInterface.OnDismissListener onDismiss) {
        // The dialog is created but not shown, so the dismiss listener is in place before show.
        // The listener fires on OK, on back and on a touch outside.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
