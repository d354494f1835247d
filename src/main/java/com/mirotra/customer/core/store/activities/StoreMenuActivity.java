/*
 * Passcode-protected screen that hosts a MenuHolderFragment for the store id from the launching
 * intent and forwards StoreMenuComponentProvider requests to that fragment.
 */
package com.mirotra.customer.core.store.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.customer.android.lib.base.activity.PasscodeActivity;
import app.menu.items.MenuHolderFragment;
import app.store.menu.StoreMenuComponentProvider;
import app.store.menu.controller.StoreMenuPresenter;

import com.mirotra.customer.R;

public class StoreMenuActivity extends PasscodeActivity implements StoreMenuComponentProvider {

    private static final String TAG = "StoreMenuActivity";

    @Override
    protected Fragment createInitialFragment() {
        Bundle args = getIntent().getExtras();
        // Null extras and a missing key both yield a null store id, which is passed to newInstance
        // as it is.
        String storeId = args != null ? args.getString("extra_store_id", null) : null;
        return MenuHolderFragment.newInstance(storeId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a_without_toolbar;
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    public StoreMenuPresenter getPresenter() {
        // The current fragment must implement StoreMenuComponentProvider; if it doesn't, this cast
        // throws ClassCastException.
        return ((StoreMenuComponentProvider) getCurrentFragment()).getPresenter();
    }
}
