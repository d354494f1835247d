package com.mirotra.customer.core.order.activities;

import androidx.fragment.app.Fragment;

import app.base.activity.DrawerActivity;
import app.order.details.ReviewFragment;

public class OrderReviewActivity extends DrawerActivity {
    private static final String TAG = OrderReviewActivity.class.getSimpleName();

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    protected Fragment createInitialFragment() {
        return ReviewFragment.newInstance();
    }

    /**
     * The result must be set before finish so the caller receives RESULT_OK.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
