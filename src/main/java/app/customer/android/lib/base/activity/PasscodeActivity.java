/*
 * Binds the inherited passcodeContainer after super.onCreate. findViewById finds pin_container
 * only if the layout is set by then; otherwise the field stays null.
 */
package app.customer.android.lib.base.activity;

import android.os.Bundle;

import app.base.activity.DrawerActivity;

import com.mirotra.customer.R;

/**
 * A drawer screen whose passcode lock goes into the layout's pin_container.
 */
public abstract class PasscodeActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passcodeContainer = findViewById(R.id.pin_container);
    }
}
