/*
 * Logs onCreate under getScreenName and, after the framework's own dismiss handling, passes each
 * dismissal on to the one listener set, if any; messages are shown as long toasts.
 */
package app.shop.mobile.client.base.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.core.util.AppLog;

/**
 * Base of the app's dialog screens; tells a listener when the dialog is dismissed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Defaults to the simple class name; subclasses may override it to change the log tag.
     */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Tells the user the message, while the dialog is attached.
     */
    public void showError(String message) {
        // getContext is null once the dialog is detached, so the message is then dropped.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces any earlier listener; null stops the forwarding.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(getScreenName(), "onCreate");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
