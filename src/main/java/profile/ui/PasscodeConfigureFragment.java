/*
 * Screen for turning the app passcode on or off, opening the passcode change flow and picking the
 * autolock interval. The switch state is read from AppState.passcode when the view is created.
 * Toggling it tells the host PasscodeActivty, then enables or disables the dependent rows through
 * updateAutolockEnabled, which also rebuilds the autolock popup. Chosen intervals are written to
 * AppState.autolockMs and saved straight away.
 */
package profile.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import app.base.fragment.BaseFragment2;
import app.core.util.AppState;

import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.mirotra.customer.R;

public class PasscodeConfigureFragment extends BaseFragment2
{

    private static final String TAG = "PasscodeConfigureFragment";

    private SwitchCompat lockSwitch;
    private View changeRow;
    private View autolockRow;
    private View autolockText;
    private TextView autolockValue;
    private PopupMenu autolockMenu;


    /**
     * The cast means this fragment only works when hosted by PasscodeActivty.
     */
    private PasscodeActivty getPasscodeActivity()
    {
        return (PasscodeActivty) getActivity();
    }


    @NonNull
    public static PasscodeConfigureFragment newInstance()
    {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.passcode_f_configure);

        PasscodeConfigureFragment fragment = new PasscodeConfigureFragment();
        fragment.setArguments(args);

        return fragment;
    }


    private void openPasscodeChange()
    {
        getPasscodeActivity().openChangePasscode();
    }

    private void onLockToggled(boolean isChecked)
    {
        getPasscodeActivity().setPasscodeEnabled(isChecked);
        updateAutolockEnabled(isChecked);
    }


    private void updateAutolockEnabled(boolean enabled)
    {
        // Disabled views do not deliver clicks, so the change and autolock rows stop reacting
        // while the passcode is off.
        changeRow.setEnabled(enabled);
        autolockRow.setEnabled(enabled);
        autolockText.setEnabled(enabled);

        if (enabled) {
            // update label
            AppState.AutolockInterval currentInterval = AppState.AutolockInterval.getByMsInterval(AppState.autolockMs);
            // A stored value that matches no listed interval is replaced by FIFTEEN_MINUTES and
            // saved, so the label and the setting agree.
            if (currentInterval != null) {
                autolockValue.setText(currentInterval.labelRes);
            }
            else {
                autolockValue.setText(AppState.AutolockInterval.FIFTEEN_MINUTES.labelRes);
                AppState.autolockMs = AppState.AutolockInterval.FIFTEEN_MINUTES.msValue;
                AppState.saveSettings();
            }

            // set click listener
            autolockRow.setOnClickListener(v -> {
                // The lambda reads the autolockMenu field at tap time, so it uses the menu built
                // just below rather than one from an earlier call.
                dismissPopup(autolockMenu);
                autolockMenu.show();
            });

            // setup dropdown menu
            autolockMenu = new PopupMenu(getActivity(), autolockValue, Gravity.RIGHT);

            // One menu item per interval, in the enum's declaration order; each item's listener
            // captures its own interval.
            for (final AppState.AutolockInterval interval : AppState.AutolockInterval.values()) {
                MenuItem menuItem = autolockMenu.getMenu().add(interval.labelRes);
                menuItem.setOnMenuItemClickListener(item -> {
                    autolockValue.setText(interval.labelRes);

                    // save value
                    AppState.autolockMs = interval.msValue;
                    AppState.saveSettings();

                    // Returning true marks the click as handled.
                    return true;
                });
            }

        }
        else {
            // With the menu and click listener dropped, a disabled row offers no choices, and the
            // label is cleared instead of showing an interval.
            autolockMenu = null;
            autolockValue.setText("");
            autolockRow.setOnClickListener(null);
        }
    }


    @Override
    protected void initViews(@NonNull View root)
    {
        lockSwitch = (SwitchCompat) findView(R.id.passcode_lockSwitch);
        changeRow = findView(R.id.passcode_changeRow);
        autolockRow = findView(R.id.passcode_autolockRow);
        autolockText = findView(R.id.passcode_autolockText);
        autolockValue = (TextView) findView(R.id.passcode_autolockValue);

        setClickListener(R.id.passcode_lockRow, v -> {
            // Flipping the switch fires its change listener, so a tap on the row goes through
            // onLockToggled just like a tap on the switch.
            lockSwitch.setChecked(!lockSwitch.isChecked());
        });
        setClickListener(R.id.passcode_changeRow, v -> openPasscodeChange());
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        // The host is notified before the base setup runs.
        getPasscodeActivity().onConfigureScreenShown();
        super.onViewCreated(root, savedInstanceState);
        initState();

        // prevent SwitchCompat from saving and restoring the state
        lockSwitch.setSaveEnabled(false);

        // The switch reflects the stored passcode: on when it is non-empty. AppState.passcode must
        // not be null here.
        boolean isChecked = AppState.passcode.length() > 0;
        lockSwitch.setChecked(isChecked);
        updateAutolockEnabled(isChecked);

        // The listener is attached after the initial setChecked, so setting the starting state
        // does not call setPasscodeEnabled on the activity.
        lockSwitch.setOnCheckedChangeListener((buttonView, isChecked1) -> onLockToggled(isChecked1));
    }


    @Override
    protected String getScreenName()
    {
        return TAG;
    }
}
