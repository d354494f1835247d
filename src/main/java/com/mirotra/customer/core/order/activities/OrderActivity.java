/*
 * Single-screen host for an order's details. It builds the order holder fragment from intent
 * extras and answers contact-source requests by delegating to the current fragment.
 */
package com.mirotra.customer.core.order.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.activities.SingleFragmentActivity;
import app.order.di.HasOrderComponent;
import app.order.details.OrderHolderFragment;
import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

public class OrderActivity extends SingleFragmentActivity implements HasOrderComponent {

    private static final String TAG = OrderActivity.class.getSimpleName();

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected Fragment createFragment() {
        String orderId = null;
        String storeId = null;
        // Defaults used when the intent has no extras: null ids and view type 1. orderViewType
        // also falls back to 1 when that key alone is missing.
        int viewType = 1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("order_id");
            storeId = extras.getString("store_id");
            viewType = extras.getInt("orderViewType", 1);
        }

        return OrderHolderFragment.newInstance(orderId, storeId, viewType);
    }

    @Override
    public ContactSource getContactSource() {
        // Requires the current fragment to implement HasOrderComponent; any other fragment makes
        // this cast throw ClassCastException.
        return ((HasOrderComponent) getCurrentFragment()).getContactSource();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_a_without_toolbar;
    }
}
