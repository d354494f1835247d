/*
 * Subclasses pass a layout id under ARG_LAYOUT_ID; onCreateView inflates it and onViewCreated
 * calls initViews with the new view, so findView works from initViews on. Subscriptions added
 * during a view's life go into one CompositeSubscription that onDestroyView ends together with the
 * tracked Dialog and DialogFragment, and a fresh composite is made for the next view. It also
 * hides or shows the soft keyboard, passes location permission answers to the LocationProvider,
 * and clears the ObserverRegistry in onDestroy.
 */
package app.shop.mobile.client.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.base.activity.DrawerActivity;
import app.common.AppConstants;
import app.core.error.ErrorMessages;
import app.core.util.AppLog;
import app.core.util.ObserverRegistry;
import app.location.LocationProvider;
import com.mirotra.customer.core.common.application.Application;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: inflates the layout passed as "layoutIdArg", lets subclasses look
 * up their views in initViews, and ends the subscriptions and dialogs of the view with it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Read with getInt, so a missing key reads as 0 and means no layout.
     */
    public static final String ARG_LAYOUT_ID = "layoutIdArg";

    private final ObserverRegistry lifecycleHelper = new ObserverRegistry();
    /**
     * Not final, because an unsubscribed composite is replaced when the view is created again.
     */
    private CompositeSubscription viewSubscriptions = new CompositeSubscription();
    private Dialog dialog;
    private DialogFragment dialogFragment;

    /**
     * Hides the soft keyboard of the activity before back is handled.
     */
    public static void beforeBackPressed(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Looks up the views of the freshly created layout.
     */
    protected void initViews(@NonNull View view) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(getScreenName(), "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args != null ? args.getInt(ARG_LAYOUT_ID) : 0;
        // With no layout id, view creation falls back to the framework's default.
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In RxJava 1 an unsubscribed CompositeSubscription at once unsubscribes anything added
        // later, so after onDestroyView a new one is needed for the recreated view.
        if (viewSubscriptions.isUnsubscribed()) {
            viewSubscriptions = new CompositeSubscription();
        }
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        // Subscriptions end before super so no callback reaches views that are being torn down.
        viewSubscriptions.unsubscribe();
        dismissDialogs();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AppLog.log(getScreenName(), "onDestroy");
        lifecycleHelper.clear();
        super.onDestroy();
    }

    /**
     * The answer to the location question goes on to the location request that asked it: a grant
     * of either permission starts the request again, a refusal ends it with its error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != AppConstants.LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }
        LocationProvider locationProvider = Application.getComponent().getLocationProvider();
        // Any granted result restarts the request; e.g. coarse granted but fine refused still
        // counts. An empty grantResults, as after an interrupted request, falls through to
        // onPermissionDenied.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                locationProvider.startLocationRequest(requireActivity());
                return;
            }
        }
        locationProvider.onPermissionDenied();
    }

    public ObserverRegistry getLifecycleHelper() {
        return lifecycleHelper;
    }

    /**
     * Keeps the subscription until the view is destroyed.
     */
    protected void addSubscription(Subscription subscription) {
        viewSubscriptions.add(subscription);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        View root = getView();
        // Null before the view is created and after it is destroyed; the unchecked cast makes a
        // wrong view type fail with a ClassCastException at the caller's assignment.
        return root == null ? null : (T) root.findViewById(id);
    }

    protected void setClickListener(int id, View.OnClickListener listener) {
        // A missing view, or no view at all, is skipped without error.
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * True while the fragment is added and its view exists.
     */
    public boolean isViewAttached() {
        return isAdded() && getView() != null;
    }

    /**
     * The host when it is a DrawerActivity; null when detached or hosted elsewhere.
     */
    public DrawerActivity getDrawerActivity() {
        return getActivity() instanceof DrawerActivity ? (DrawerActivity) getActivity() : null;
    }

    public BaseActivity getBaseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    /**
     * Lets the drawer toggle of the host follow this screen.
     */
    protected void setupToolbar() {
        DrawerActivity activity = getDrawerActivity();
        if (activity != null) {
            activity.updateDrawerIndicator();
        }
    }

    public void hideKeyboard() {
        if (getActivity() != null) {
            // Reuses beforeBackPressed, which hides the keyboard of the focused view.
            beforeBackPressed(getActivity());
        }
    }

    protected void showKeyboard(EditText input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void dismissPopup(PopupMenu popupMenu) {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    protected void dismissPopup(androidx.appcompat.widget.PopupMenu popupMenu) {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Shows the dialog in place of the one shown before, which is dismissed; null only dismisses.
     */
    public void showDialog(Dialog dialog) {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = dialog;
        if (dialog != null) {
            // Dismissing a replaced dialog fires its listener late; the identity check keeps it
            // from clearing the newer one, e.g. after showDialog(A) then showDialog(B), A's
            // listener sees B in the field and leaves it.
            dialog.setOnDismissListener(it -> {
                if (this.dialog == dialog) {
                    this.dialog = null;
                }
            });
            dialog.show();
        }
    }

    /**
     * Tells the user about the error in a dialog, while the fragment is attached.
     */
    public void showError(Throwable error) {
        if (getContext() != null) {
            // The dialog goes through showDialog, so it replaces any dialog already shown and is
            // dismissed with the view.
            showDialog(ErrorMessages.createErrorDialog(error, this));
        }
    }

    /**
     * Keeps the shown dialog fragment so that dismissDialogs closes it too.
     */
    public void showDialogFragment(DialogFragment dialogFragment) {
        // Only records the fragment; showing it is left to the caller. Passing the same fragment
        // again does not dismiss it.
        if (this.dialogFragment != null && this.dialogFragment != dialogFragment) {
            this.dialogFragment.dismissAllowingStateLoss();
        }
        this.dialogFragment = dialogFragment;
    }

    public void dismissDialogs() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialogFragment != null) {
            // dismissAllowingStateLoss is called only on a fragment still added, and the reference
            // is dropped either way.
            if (dialogFragment.isAdded()) {
                dialogFragment.dismissAllowingStateLoss();
            }
            dialogFragment = null;
        }
    }

    /**
     * Returns true when the fragment consumed the back press.
     */
    public boolean handleBackPressed() {
        // The default never consumes the press.
        return false;
    }

    public void onDrawerOpened() {
    }
}
