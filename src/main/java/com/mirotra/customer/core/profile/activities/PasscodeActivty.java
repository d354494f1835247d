/*
 * Hosts the passcode configuration fragment and a keypad that setPasscodeEnabled and
 * openChangePasscode place into the passcode container. A verified or newly entered code updates
 * AppState.passcode and saves settings. The keypad is then cleared and a fresh configuration
 * fragment replaces the old one. AppState is the shared holder of both the stored code and the
 * lock flag, which onBackPressed also reads.
 */
package com.mirotra.customer.core.profile.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.core.util.AppState;
import app.shop.mobile.client.passcode.view.PasscodeView;

import com.mirotra.customer.R;

import profile.ui.PasscodeConfigureFragment;

/**
 * Passcode settings. Setting a passcode asks for the new code; changing or switching it off first
 * asks for the current one, and a wrong code changes nothing.
 */
public class PasscodeActivty extends BaseActivity {

    private static final String TAG = "PasscodeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
    }

    @Override
    protected Fragment createInitialFragment() {
        return PasscodeConfigureFragment.newInstance();
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void onConfigureScreenShown() {
        setTitle(R.string.configure_passcode);
    }

    /**
     * Either way the settings screen is rebuilt afterwards, so its switch shows whether a passcode
     * is stored, also when the keypad was left without a code.
     */
    public void setPasscodeEnabled(boolean enabled) {
        // An empty stored string means no passcode is set. Switching on when a code is already
        // stored, or off when none is stored, leaves everything unchanged.
        boolean hasPasscode = AppState.passcode.length() > 0;
        if (enabled && !hasPasscode) {
            askNewPasscode();
        } else if (!enabled && hasPasscode) {
            askCurrentPasscode(() -> {
                AppState.passcode = "";
                AppState.saveSettings();
                finishPasscodeChange();
            });
        }
    }

    public void openChangePasscode() {
        // The current code must be accepted first, and only then does the setup keypad open for
        // the new one.
        askCurrentPasscode(this::askNewPasscode);
    }

    /**
     * removeAllViews runs first, so the container never holds more than one keypad. setupMode is
     * true only when a new code is being entered.
     */
    private PasscodeView showKeypad(boolean setupMode) {
        PasscodeView keypad = new PasscodeView(this, setupMode);
        passcodeContainer.removeAllViews();
        passcodeContainer.addView(keypad);
        return keypad;
    }

    private void askCurrentPasscode(Runnable onAccepted) {
        // The listener's return value tells the keypad whether the code was taken. On a mismatch
        // it returns false, and onAccepted never runs, so AppState stays as it was.
        showKeypad(false).setOnCodeEnteredListener(code -> {
            if (AppState.checkPasscode(code)) {
                onAccepted.run();
                return true;
            }
            return false;
        });
    }

    private void askNewPasscode() {
        showKeypad(true).setOnCodeEnteredListener(code -> {
            // Any entered code is accepted and stored as text. It is saved to settings before the
            // screen is refreshed.
            AppState.passcode = String.valueOf(code);
            AppState.saveSettings();
            finishPasscodeChange();
            return true;
        });
    }

    private void finishPasscodeChange() {
        clearPasscodeContainer();
        Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
        refreshConfigureScreen();
    }

    private void refreshConfigureScreen() {
        // A new fragment instance replaces the old one so the screen is built again.
        // commitAllowingStateLoss lets this run from keypad callbacks even after the activity's
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, PasscodeConfigureFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * Back leaves an open keypad without changing anything, unless it is the app's lock.
     */
    @Override
    public void onBackPressed() {
        // passcodeContainer is null-checked before its children are counted. While passcodeLocked
        // is set, back always goes to the default handling.
        if (!AppState.passcodeLocked && passcodeContainer != null && passcodeContainer.getChildCount() > 0) {
            clearPasscodeContainer();
            refreshConfigureScreen();
        } else {
            super.onBackPressed();
        }
    }
}
