/*
 * Passcode-protected screen that shows a StoreFragment on a layout without a toolbar and acts as
 * that screen's DataSource. The store id and name come from the launching intent's extras, and the
 * store itself is loaded through the application component's store repository. When a store is
 * chosen, setStore hands it to IntentUtils.openStore.
 */
package com.mirotra.customer.core.store.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.activity.DataSource;
import app.customer.android.lib.base.activity.PasscodeActivity;
import app.core.util.IntentUtils;
import app.menu.items.StoreFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.R;

import rx.Single;

public class StoreInfoActivity extends PasscodeActivity implements DataSource {
    
    private static final String TAG = "StoreInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // passcodeContainer is inherited; it is looked up only after super.onCreate has run.
        passcodeContainer = findViewById(R.id.pin_container);
    }

    @Override
    protected Fragment createInitialFragment() {
        return StoreFragment.newInstance();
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
    public void setStore(StoreDetails store) {
        IntentUtils.openStore(this, store);
    }

    @Override
    public Single<StoreDetails> getStoreObservable() {
        Intent intent = getIntent();
        // A missing extra gives null, which is passed to getStore unchanged.
        String storeId = intent.getStringExtra("extra_store_id");
        return Application.getComponent().getStoreRepository().getStore(storeId, true);
    }

    @Override
    public String getStoreName() {
        Intent intent = getIntent();
        // The name is read from the intent on each call and not cached, so it is null whenever the
        // extra is absent.
        return intent.getStringExtra("extra_store_name");
    }
}
