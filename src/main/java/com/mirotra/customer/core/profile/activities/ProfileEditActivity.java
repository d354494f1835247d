/*
 * Reads the request code from the starting intent twice: onCreate picks the title from it and
 * createInitialFragment picks the content, so both must handle the same codes. The edit codes show
 * a form fragment, choosing shows the address chooser, and verification shows
 * VerifyContactFragment as a dialog. That dialog ends the screen through onVerificationFinished.
 * finishWithResult sets RESULT_OK and closes the screen.
 */
package com.mirotra.customer.core.profile.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.common.AppConstants;
import app.order.details.VerifyContactFragment;

import com.mirotra.customer.R;

import profile.ui.AddressEditFragment;
import profile.ui.AddressesFragment;
import profile.ui.EditProfileFragment;

/**
 * The profile's forms, started for a result under the request code that AppConstants.REQUEST_CODE
 * names: the profile (REQUEST_EDIT_PROFILE), a new or a saved address (REQUEST_ADD_ADDRESS,
 * REQUEST_EDIT_ADDRESS), or a contact's verification (REQUEST_VERIFY_CONTACT, the contact in
 * EXTRA_CONTACT), or the addresses to choose the order's delivery address from (REQUEST_CHOOSE_ADDRESS, the
 * chosen one in EXTRA_PROFILE_ADDRESS). A change the server has taken ends the screen with RESULT_OK.
 */
public class ProfileEditActivity extends BaseActivity implements VerifyContactFragment.VerifyContactListener {

    private static final String TAG = "ProfileEditActivity";

    public static final String EXTRA_CONTACT = "contact";

    private int getRequestCode() {
        // Returns 0 when the intent carries no request code.
        return getIntent().getIntExtra(AppConstants.REQUEST_CODE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        // This is an if rather than a switch case, for the reason noted in createInitialFragment.
        if (getRequestCode() == AppConstants.REQUEST_CHOOSE_ADDRESS) {
            setTitle(R.string.my_addresses);
        }

        switch (getRequestCode()) {
            case AppConstants.REQUEST_EDIT_PROFILE:
                setTitle(R.string.editProfile_title);
                break;
            case AppConstants.REQUEST_ADD_ADDRESS:
                setTitle(R.string.add_address);
                break;
            case AppConstants.REQUEST_EDIT_ADDRESS:
                setTitle(R.string.edit_address);
                break;
            case AppConstants.REQUEST_VERIFY_CONTACT:
                // Runs only on a fresh start. After re-creation the fragment manager restores the
                // dialog itself, and adding it again would stack a second copy.
                if (savedInstanceState == null) {
                    VerifyContactFragment fragment = VerifyContactFragment.newInstance(false, true);
                    // The contact from EXTRA_CONTACT goes into the dialog's arguments.
                    // requireArguments throws unless newInstance has already set an arguments
                    // bundle.
                    fragment.requireArguments().putSerializable(VerifyContactFragment.ARG_CONTACT,
                            getIntent().getSerializableExtra(EXTRA_CONTACT));
                    fragment.show(getSupportFragmentManager(), "VerifyContactFragment");
                    // tracked, so that the passcode lock closes it
                    showDialogFragment(fragment);
                }
                break;
        }
    }

    @Override
    protected Fragment createInitialFragment() {
        // REQUEST_CHOOSE_ADDRESS is no constant, so it can't be a case below
        if (getRequestCode() == AppConstants.REQUEST_CHOOSE_ADDRESS) {
            return AddressesFragment.newChooserInstance();
        }
        // Verification and any unknown code fall to default and get no initial fragment from here.
        switch (getRequestCode()) {
            case AppConstants.REQUEST_EDIT_PROFILE:
                return EditProfileFragment.newInstance(getIntent().getStringExtra(AppConstants.EXTRA_PROFILE_INFO));
            case AppConstants.REQUEST_ADD_ADDRESS:
            case AppConstants.REQUEST_EDIT_ADDRESS:
                // Adding and editing share one form. When the intent has no EXTRA_PROFILE_ADDRESS,
                // null is passed.
                return AddressEditFragment.newInstance(getIntent().getParcelableExtra(AppConstants.EXTRA_PROFILE_ADDRESS));
            default:
                return null;
        }
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen without setting a result, so the caller sees RESULT_CANCELED unless
        // a result was set earlier.
        finish();
        return true;
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The dialog closed: verified or left.
     */
    @Override
    public void onVerificationFinished(VerifyContactFragment fragment, boolean confirmed) {
        // Without confirmation no result is set, so the caller receives RESULT_CANCELED, the
        // activity's default.
        if (confirmed) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
