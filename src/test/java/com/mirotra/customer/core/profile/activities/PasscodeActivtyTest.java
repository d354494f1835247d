/*
 * Checks the app's passcode lock, which lives in static AppState fields and so is shared by every
 * activity and every test. noPasscode resets those fields before and after each test. The helpers
 * find whichever container holds the keypad, press digit buttons by their text, search views for
 * shown text, and simulate time away with pause, stop and looper advances. The tests set a code
 * from the profile screen, lock after the autolock interval and unlock with the right code. They
 * also start locked from saved settings, turn the code off with the current one, and lock an order
 * screen.
 */
package com.mirotra.customer.core.profile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.common.AppConstants;
import app.core.model.NavDrawerItem;
import app.core.util.AppState;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.activities.OrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivtyTest {

    @Before
    public void startServer() {
        TestApp.startServer();
        TestApp.login();
        // Resetting before the test as well clears any lock a failed earlier test left behind,
        // since @After may never have been reached.
        noPasscode();
    }

    /** The lock is process-wide: no other test may start behind it. */
    @After
    public void noPasscode() {
        AppState.passcode = "";
        // The fifteen-minute interval is what the first test relies on: 14 minutes away stays open
        // and 16 minutes away locks.
        AppState.autolockMs = AppState.AutolockInterval.FIFTEEN_MINUTES.msValue;
        AppState.passcodeLocked = false;
        AppState.closeOnBack = false;
    }

    /** Where the screen shows its lock: the main screen's pin_container, or the plain one's. */
    private static ViewGroup keypad(android.app.Activity activity) {
        ViewGroup pin = activity.findViewById(R.id.pin_container);
        // The main screen shows the keypad in pin_container; other screens fall back to
        // base_passcodeContainer.
        return pin != null ? pin : activity.findViewById(R.id.base_passcodeContainer);
    }

    private static boolean isLocked(android.app.Activity activity) {
        // A screen counts as locked whenever its keypad container holds any child view.
        return keypad(activity).getChildCount() > 0;
    }

    /**
     * Searches the whole view tree and clicks every Button whose text equals the key, so a digit
     * is pressed wherever the keypad puts it.
     */
    private static void press(View view, String key) {
        if (view instanceof Button && key.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                press(((ViewGroup) view).getChildAt(i), key);
            }
        }
    }

    private static void enter(android.app.Activity activity, String code) {
        for (char digit : code.toCharArray()) {
            press(keypad(activity), String.valueOf(digit));
        }
        // After the last digit, the main looper is advanced 300 ms so that any delayed work on the
        // code runs before the test asserts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first search for a TextView whose text exactly equals the given string; Buttons count
     * too, since they are TextViews.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pausing and stopping, then advancing the clock, mimics leaving the app for that many
     * minutes; the restart brings it back to the front.
     */
    private static void away(ActivityController<MainActivity> main, long minutes) {
        main.pause().stop();
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        main.restart().start().resume();
    }

    @Test
    public void aSetPasscodeLocksTheAppAfterTheIntervalAndOnlyTheRightCodeOpensIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitForScreen();
        main.get().openScreen(NavDrawerItem.PROFILE, false);
        TestApp.waitForScreen();
        // Each row of the profile screen is searched for the "Passcode" text, and the matching row
        // is clicked to open PasscodeActivty.
        ViewGroup rows = main.get().findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), "Passcode")) {
                rows.getChildAt(i).performClick();
            }
        }
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused while the settings screen takes the front, as it would be on a
        // device.
        main.pause();
        ActivityController<PasscodeActivty> settings = Robolectric.buildActivity(PasscodeActivty.class, started).setup();
        assertFalse(isLocked(settings.get()));

        // Tapping the lock row asks for a new code; entering 2580 stores it and checks the switch.
        settings.get().findViewById(R.id.passcode_lockRow).performClick();
        enter(settings.get(), "2580");
        assertEquals("2580", AppState.passcode);
        assertTrue(((SwitchCompat) settings.get().findViewById(R.id.passcode_lockSwitch)).isChecked());
        settings.pause().stop().destroy();

        main.resume();
        assertFalse(isLocked(main.get()));
        away(main, 14);
        assertFalse(isLocked(main.get()));
        away(main, 16);
        assertTrue(isLocked(main.get()));

        enter(main.get(), "1111");
        assertTrue(isLocked(main.get()));
        assertTrue(shows(keypad(main.get()), "Wrong passcode"));
        // While locked, back neither finishes the main screen nor removes the keypad.
        main.get().onBackPressed();
        assertFalse(main.get().isFinishing());
        assertTrue(isLocked(main.get()));
        // Coming back after no time at all still shows the lock, so only the right code clears it.
        away(main, 0);
        assertTrue(isLocked(main.get()));

        enter(main.get(), "2580");
        assertFalse(isLocked(main.get()));
    }

    @Test
    public void theAppStartsLockedAndTurningThePasscodeOffNeedsTheCurrentOne() {
        AppState.passcode = "2580";
        // Saving the settings makes the code take effect on the next launch, so PasscodeActivty
        // opens already locked.
        AppState.saveSettings();
        PasscodeActivty settings = Robolectric.buildActivity(PasscodeActivty.class).setup().get();
        assertTrue(isLocked(settings));
        enter(settings, "2580");
        assertFalse(isLocked(settings));

        settings.findViewById(R.id.passcode_lockRow).performClick();
        // Turning the code off asks for the current one; the wrong 1111 keeps 2580 and shows the
        // error.
        enter(settings, "1111");
        assertEquals("2580", AppState.passcode);
        assertTrue(shows(keypad(settings), "Wrong passcode"));

        enter(settings, "2580");
        assertEquals("", AppState.passcode);
        assertFalse(isLocked(settings));
        assertFalse(((SwitchCompat) settings.findViewById(R.id.passcode_lockSwitch)).isChecked());
    }

    @Test
    public void anOrdersScreenIsLockedToo() {
        AppState.passcode = "2580";
        // The order screen is opened directly, without the main screen, and still shows the lock
        // because it reads the same static passcode.
        Intent intent = new Intent(Application.getInstance(), OrderActivity.class);
        intent.putExtra(AppConstants.ORDER_ID, "8d1c7f52-3a64-4b0e-9a51-1f0e2c9d7a10");
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertTrue(isLocked(order));
    }
}
