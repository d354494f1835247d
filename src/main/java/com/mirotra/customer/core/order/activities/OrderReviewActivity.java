/*
 * Drawer screen for an order review. It sets up the activity-scoped ReviewViewModel from the
 * intent, shows a ReviewFragment, and can close itself with RESULT_OK.
 */
package com.mirotra.customer.core.order.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.base.activity.DrawerActivity;
import app.order.details.ReviewFragment;
import app.order.review.ReviewViewModel;

public class OrderReviewActivity extends DrawerActivity {
    private static final String TAG = OrderReviewActivity.class.getSimpleName();

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    /**
     * The review's order and whether it may still be written come with the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the ViewModel is initialized before the base class does
        // its own setup. A missing editable extra counts as true.
        new ViewModelProvider(this).get(ReviewViewModel.class)
                .init(getIntent().getStringExtra("order_id"), getIntent().getBooleanExtra("editable", true));
        super.onCreate(savedInstanceState);
    }

    /**
     * Always true, reporting to the drawer base that Back on this screen is handled.
     */
    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    protected Fragment createInitialFragment() {
        return ReviewFragment.newInstance();
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
