/*
 * Maps any Throwable to a PosException with a short message and longer details, then presents it
 * as a dialog or a toast. fromThrowable checks cases in a fixed order. Wrapped originals are
 * unwrapped first and existing PosExceptions pass through. After that, server, network and HTTP
 * errors get texts from resources. The Fragment overloads use the fragment's context.
 */
package app.core.error;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.PosExceptionExposedToUser;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.R;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns any error into what the user is told: a PosException whose message is the short text and
 * whose details say more. Server errors keep the server's message.
 */
public class ErrorMessages {

    public static PosException fromThrowable(Throwable throwable, Fragment fragment) {
        return fromThrowable(throwable, fragment.getContext());
    }

    public static PosException fromThrowable(Throwable throwable, Context context) {
        // A detached fragment gives a null context; the application context still resolves the
        // strings.
        Context ctx = context != null ? context : Application.getContext();
        if (throwable instanceof PosExceptionExposedToUser && ((PosExceptionExposedToUser) throwable).originalError != null) {
            // Recurses on the original error, so nested wrappers unwrap until one has no original.
            return fromThrowable(((PosExceptionExposedToUser) throwable).originalError, ctx);
        } else if (throwable instanceof PosException) {
            return (PosException) throwable;
        } else if (throwable instanceof PosErrorContainer && throwable.getMessage() != null) {
            return new PosException(throwable.getMessage(), ctx.getString(R.string.error_server_details));
        } else if (throwable instanceof IOException) {
            return new PosException(ctx.getString(R.string.error_network_message), ctx.getString(R.string.error_network_details));
        } else if (throwable instanceof HttpException || throwable instanceof PosErrorContainer) {
            return new PosException(ctx.getString(R.string.error_server_message), ctx.getString(R.string.error_server_details));
        } else {
            return new PosException(ctx.getString(R.string.error_unknown_message), ctx.getString(R.string.error_unknown_details));
        }
    }

    public static Dialog createErrorDialog(Throwable throwable, Fragment fragment) {
        return createErrorDialog(throwable, fragment.getContext());
    }

    public static Dialog createErrorDialog(Throwable throwable, Context context) {
        PosException error = fromThrowable(throwable, context);
        // The title is the short message and the body is the details; OK only closes. The dialog
        // is returned unshown, so the caller must show it.
        return new AlertDialog.Builder(context)
                .setTitle(error.getMessage())
                .setMessage(error.getDetails())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Shows the error's message as a toast; call on the main thread.
     */
    public static void showError(Throwable throwable) {
        Context context = Application.getContext();
        Toast.makeText(context, fromThrowable(throwable, context).getMessage(), Toast.LENGTH_LONG).show();
    }
}
