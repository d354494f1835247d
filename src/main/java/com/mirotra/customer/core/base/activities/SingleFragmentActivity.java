/*
 * Adapts PasscodeActivity's hooks to three abstract methods: createInitialFragment, getScreenTag
 * and getLayoutResId each forward to createFragment, getScreenName and getLayoutId, with no logic
 * of their own.
 */
package com.mirotra.customer.core.base.activities;

import androidx.fragment.app.Fragment;

import app.customer.android.lib.base.activity.PasscodeActivity;

/**
 * A drawer screen that hosts one fragment, named in the subclass's own terms: createFragment,
 * getLayoutId and getScreenName. Its layout's pin_container holds the passcode lock.
 */
public abstract class SingleFragmentActivity extends PasscodeActivity {

    protected abstract Fragment createFragment();

    protected abstract String getScreenName();

    protected abstract int getLayoutId();

    @Override
    protected Fragment createInitialFragment() {
        return createFragment();
    }

    @Override
    protected String getScreenTag() {
        return getScreenName();
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }
}
