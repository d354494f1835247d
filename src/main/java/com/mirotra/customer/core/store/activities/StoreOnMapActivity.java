/*
 * Screen that shows one store on a map through StoreOnMapFragment. The store arrives as a JSON
 * string in the "store" intent extra, and the app bar's up arrow behaves like back.
 */
package com.mirotra.customer.core.store.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.menu.items.StoreOnMapFragment;

public class StoreOnMapActivity extends BaseActivity {

    private static final String TAG = "StoreOnMapActivity";

    @Override
    protected Fragment createInitialFragment() {
        String storeJson = getIntent().getStringExtra("store");
        // The raw string is passed through without parsing; a missing extra reaches newInstance as
        // null.
        return StoreOnMapFragment.newInstance(storeJson);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableHomeButton();
    }

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, but the item is still passed to super afterwards, and super's
            // return value is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enable Home button in app bar.
     */
    @Override protected void enableHomeButton() {
        // Without a support action bar this is null, and no up arrow is shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
