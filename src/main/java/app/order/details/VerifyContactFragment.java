/*
 * Dialog that confirms one of the user's profile contacts with a code. onViewCreated binds the
 * views and loads the profile, narrowing it with the contact arguments when they are given. Once a
 * contact to verify is found, the buttons appear, and either a code is requested at once or only
 * the resend countdown starts. The user submits the code with the keyboard's GO action or the
 * verify button, and success marks the dialog verified and dismisses it. Busy flags shared by the
 * request methods and updateButtons decide which buttons are enabled, and onDismiss stops the
 * countdown and reports the result to a listening parent fragment or activity.
 */
package app.order.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.shop.mobile.client.base.fragment.BaseDialogFragment;
import app.common.AppConstants;
import app.core.analytics.Analytics;
import app.core.error.ErrorMessages;
import app.core.util.AppLog;
import app.profile.models.ContactVerificationArgs;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.model.ContactProfileResponse;
import com.mirotra.customer.core.profile.network.model.ProfileContact;
import com.mirotra.customer.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class VerifyContactFragment extends BaseDialogFragment {

    /**
     * Called from onDismiss with confirmed true only after verifyContact has succeeded; any other
     * dismissal, such as the skip button, delivers false.
     */
    public interface VerifyContactListener {
        void onVerificationFinished(VerifyContactFragment fragment, boolean confirmed);
    }

    private static final String TAG = "VerifyContactFragment";

    /**
     * The contact to verify, a ContactVerificationArgs; without it the profile's first unverified
     * contact is verified.
     */
    public static final String ARG_CONTACT = "contact";
    /**
     * Read from ARG_CONTACT in onCreate; when present, requestProfile narrows the loaded profile
     * with forVerification before storing it.
     */
    private ContactVerificationArgs contactArgs;

    /**
     * Worked example: interval emits 0 to 16, and takeUntil also passes the 16 that ends it, so
     * the button reads "(15)" down to "(0)", then the plain title at x = 16 (remaining -1), about
     * 16 seconds in all.
     */
    private static final Long RESEND_DELAY_SECONDS = 15L;

    /**
     * Set by the profile load and never cleared; requestCode, submitCode and updateButtons all
     * take the contact to verify from it.
     */
    private ContactProfileResponse contactProfile;

    private EditText codeInput;
    private Button skipButton;
    private Button verifyButton;
    private Button requestPinButton;
    private TextView subtitleView;
    /**
     * Busy flags: each is set before its request and cleared in both its success and error
     * callbacks, and each request method checks its own flag to ignore repeat calls while
     * updateButtons reads them all.
     */
    private boolean profileLoading;
    private boolean codeRequesting;
    private boolean verifying;
    /**
     * Set only when verifyContact succeeds; onDismiss passes it to the listener.
     */
    private boolean verified;
    private boolean actionOnCreate; // if true then code is requested on create

    /**
     * Read in onCreate; it picks the title text and whether the skip button is shown once a
     * contact is found.
     */
    private boolean optional;

    /**
     * Shows/hides skip button
     */
    public static VerifyContactFragment newInstance(boolean optionalMode, boolean needCodeOnCreate) {
        // These keys must match the ones onCreate reads; needCodeOnCreate makes the first
        // successful profile load call requestCode once instead of only starting the countdown.
        Bundle args = new Bundle();
        args.putBoolean("is_optional", optionalMode);
        args.putBoolean("action_on_create", needCodeOnCreate);
        VerifyContactFragment fragment = new VerifyContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while a verification is in flight, when the code is null or empty, or when no
     * contact is known. Failure logs, shows the error, and re-enables the verify button through
     * updateButtons.
     */
    private void submitCode(ProfileContact sentRequest, @Nullable Editable code) {
        String codeString = code != null ? code.toString() : null;
        if (!verifying && !TextUtils.isEmpty(codeString) && sentRequest != null) {
            verifying = true;
            updateButtons(R.string.contactVerify_label_codeSending);
            Application.getComponent().getProfileApi().verifyContact(sentRequest.contactType, codeString, sentRequest.contactValue)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                        verifying = false;
                        verified = true;
                        updateButtons(R.string.contactVerify_label_codeSent);
                        // verified is set before dismiss because dismiss leads to onDismiss, which
                        // hands that flag to the listener.
                        dismiss();
                    }, exc -> {
                        verifying = false;
                        AppLog.logException(exc);
                        updateButtons(R.string.contactVerify_label_codeSendingFailed);
                        showError(ErrorMessages.fromThrowable(exc, getContext()).getMessage());
                    });
        }
    }

    /**
     * Kept so a new countdown or onDismiss can cancel the running timer; countdownRunning keeps
     * the resend button disabled while it ticks.
     */
    private Subscription countdownSubscription;
    private boolean countdownRunning;

    private void requestProfile() {
        if (profileLoading) {
            return;
        }

        // The buttons stay hidden until a contact to verify is found, so nothing can be tapped
        // while loading or after a failed load.
        requestPinButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);

        profileLoading = true;
        updateButtons(R.string.contactVerify_label_profileRequested);
        // contactProfile is stored even when it has no contact, so updateButtons checks getContactToVerify
        // separately.
        Application.getComponent().getProfileApi().loadProfile(false)
                .doOnSuccess(r -> contactProfile = contactArgs != null && r != null ? r.forVerification(contactArgs) : r)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    profileLoading = false;
                    // This checks the response as loaded, while updateButtons and the submit path
                    // use contactProfile, which doOnSuccess may have narrowed with contactArgs.
                    if (resp != null && resp.getContactToVerify() != null) {
                        skipButton.setVisibility(optional ? View.VISIBLE : View.GONE);

                        verifyButton.setVisibility(View.VISIBLE);
                        requestPinButton.setVisibility(View.VISIBLE);

                        // The flag is cleared first so a later call does not request another code;
                        // otherwise no request is made and only the resend countdown starts.
                        if (actionOnCreate) {
                            actionOnCreate = false;
                            requestCode();
                        }else{
                            startCountdown();
                            updateButtons(R.string.contactVerify_label_codeRequested);
                        }

                        showKeyboardDelayed(codeInput, getContext());
                    } else {
                        // No contact found: the buttons stay hidden and only the subtitle changes.
                        updateButtons(R.string.default_contact_not_found);
                    }
                }, exc -> {
                    profileLoading = false;
                    AppLog.logException(exc);
                    updateButtons(R.string.all_error_title_canGetProfile);
                    showError(ErrorMessages.fromThrowable(exc, getContext()).getMessage());
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("mirotra.customer.profile.contact.confirm");
        Bundle args = getArguments();
        // Defaults apply when there are no arguments; contactArgs then stays null and
        // requestProfile stores the loaded response unchanged.
        optional = false;
        actionOnCreate = false;
        if (args != null) {
            optional = args.getBoolean("is_optional", false);
            actionOnCreate = args.getBoolean("action_on_create", false);
            contactArgs = (ContactVerificationArgs) args.getSerializable(ARG_CONTACT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A window feature must be requested before the dialog's content is set, so it is done
            // right after the dialog is created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_f_contact_verify, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Stopping the timer keeps its completion callback from touching the buttons after the
        // dialog is gone.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }

        Fragment parentFragment = getParentFragment();
        FragmentActivity activity = getActivity();
        VerifyContactListener listener = null;

        // The parent fragment takes precedence over the activity; if neither implements the
        // listener, the result is only logged as an exception.
        if (parentFragment instanceof VerifyContactListener) {
            listener = (VerifyContactListener) parentFragment;
        } else if (activity instanceof VerifyContactListener) {
            listener = (VerifyContactListener) activity;
        }

        if (listener != null) {
            listener.onVerificationFinished(this, verified);
        } else {
            AppLog.logException(new IllegalArgumentException("No listener found"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Change background for dialog window
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transparent);

                // The window fills the screen with no dimming behind it, and the transparent
                // background leaves only the inflated layout visible.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.confirm_title);
        int titleText = optional ? R.string.contactVerify_label_verifySkippable : R.string.contactVerify_label_verifyMandatory;
        title.setText(titleText);

        subtitleView = view.findViewById(R.id.confirm_subtitle);

        codeInput = view.findViewById(R.id.confirm_confirmation);
        codeInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the GO action submits; returning false for other actions leaves them to the
            // default handling.
            if (EditorInfo.IME_ACTION_GO == actionId) {
                submitCode(contactProfile != null ? contactProfile.getContactToVerify() : null, codeInput.getText());
                return true;
            } else {
                return false;
            }
        });

        skipButton = view.findViewById(R.id.confirm_skip);
        skipButton.setOnClickListener(v -> dismiss());

        requestPinButton = view.findViewById(R.id.confirm_requestPINButton);
        requestPinButton.setOnClickListener(v -> {
            // Disabled at once so a double tap cannot start two requests; after
            // BUTTON_LOCK_MILLIS, updateButtons(0) recomputes its state from the busy flags
            // without changing the subtitle, so it stays off while a request or countdown is still
            // running.
            requestPinButton.setEnabled(false);
            hideKeyboard();
            requestCode();
            requestPinButton.postDelayed(() ->
                    updateButtons(0), AppConstants.BUTTON_LOCK_MILLIS);
        });

        verifyButton = view.findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(v -> {
            hideKeyboard();
            submitCode(contactProfile != null ? contactProfile.getContactToVerify() : null, codeInput.getText());
        });

        // Called last because its callbacks and updateButtons use the views bound above.
        requestProfile();
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The dialog's focused view is used when a dialog exists, because the keyboard then
        // belongs to the dialog's window, not the activity's.
        View view = getDialog() != null ? getDialog().getCurrentFocus() : activity.getCurrentFocus();
        if (view != null && imm != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Ignored while a request is in flight or before the profile has loaded. Success starts the
     * resend countdown; failure re-enables the resend button unless an earlier countdown is still
     * running.
     */
    private void requestCode() {
        if (!codeRequesting && contactProfile != null) {
            codeRequesting = true;
            updateButtons(R.string.contactVerify_label_codeRequesting);
            Application.getComponent().getProfileApi().requestVerificationCode(contactProfile.getContactToVerify())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                        codeRequesting = false;
                        startCountdown();
                        updateButtons(R.string.contactVerify_label_codeRequested);
                    }, exc -> {
                        codeRequesting = false;
                        AppLog.logException(exc);
                        updateButtons(R.string.contactVerify_label_codeRequestingFailed);
                        showError(ErrorMessages.fromThrowable(exc, getContext()).getMessage());
                    });
        }
    }

    private static void showKeyboardDelayed(EditText view, Context context) {
        view.requestFocus();
        // Focus is taken at once, but the keyboard is shown 200 ms later through the view's
        // message queue.
        view.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }, 200);
    }

    private void startCountdown() {
        // Cancelling a running timer first keeps a single countdown writing the button text.
        if (countdownSubscription != null) countdownSubscription.unsubscribe();

        countdownRunning = true;

        final String titleResend = getString(R.string.contactVerify_button_requestNewPIN);

        countdownSubscription = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .takeUntil(x -> x > RESEND_DELAY_SECONDS)
                .map(x -> {
                    Long remaining = RESEND_DELAY_SECONDS - x;
                    if (remaining < 0) {
                        return titleResend;
                    }

                    return titleResend + " (" + remaining + ")";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(() -> {
                    countdownRunning = false;
                    countdownSubscription = null;
                    requestPinButton.setText(R.string.contactVerify_button_requestNewPIN);
                    updateButtons(0);
                })
                .subscribe(s -> requestPinButton.setText(s),
                        AppLog::logException);
    }

    private void updateButtons(int label) {
        // Returns once the view is gone, so late network callbacks do not touch the views.
        if (getView() == null)
            return;

        boolean hasProfile = contactProfile != null && contactProfile.getContactToVerify() != null;

        // Example: after requestCode succeeds, codeRequesting is false but countdownRunning is
        // true, so resend stays disabled while verify is enabled.
        requestPinButton.setEnabled(hasProfile &&
                !codeRequesting &&
                !profileLoading &&
                !countdownRunning);
        verifyButton.setEnabled(hasProfile && !verifying && !profileLoading);

        // A label of 0 keeps the current subtitle and only refreshes the enabled states.
        if (label != 0) {
            subtitleView.setText(label);
        }
    }

    @Override
    protected String getScreenName() {
        return "VerifyContactFragment";
    }
}
