/*
 * Drawer-based screen that opens with a ReviewFragment; finishWithResult lets callers close it and
 * report RESULT_OK to the activity that started it.
 */
package com.mirotra.customer.core.store.activities;

import androidx.fragment.app.Fragment;

import app.base.activity.DrawerActivity;
import app.menu.items.ReviewFragment;

public class ReviewActivity extends DrawerActivity {
    
    private static final String TAG = "ReviewActivity";

    @Override
    protected Fragment createInitialFragment() {
        return ReviewFragment.newInstance();
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    public void finishWithResult() {
        // The result is set before finish so the starting activity receives RESULT_OK rather than
        // the default canceled result.
        setResult(RESULT_OK);
        finish();
    }
}
