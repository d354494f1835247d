/*
 * Picks the main activity's first screen: getStartFragment opens the drawer entry for a menu id
 * and otherwise falls back to getDefaultFragment, which reads the local store id from the store
 * settings.
 */
package com.mirotra.customer.core.main.presenters;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.core.model.NavDrawerItem;
import app.menu.items.MenuHolderFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.home.HomeFragment;

import rx.Single;

/**
 * Decides which screen the main activity shows: the menu of the locally chosen store, or the home
 * screen while no store has been chosen.
 */
public class MainPresenter {

    public Single<Fragment> getDefaultFragment() {
        // A null or empty store id gives HomeFragment; any other id opens its menu, e.g. "42"
        // gives MenuHolderFragment.newInstance("42").
        return Application.getComponent()
                .getStoreSettings()
                .getLocalStoreId()
                .map(storeId -> TextUtils.isEmpty(storeId)
                        ? (Fragment) HomeFragment.newInstance()
                        : MenuHolderFragment.newInstance(storeId));
    }

    /**
     * A drawer menu id (see NavDrawerItem.navDrawerId) opens that entry's screen; -1 or an unknown
     * id gives the default screen.
     */
    public Single<Fragment> getStartFragment(int menuId) {
        NavDrawerItem item = NavDrawerItem.getByMenuId(menuId);
        if (item != null) {
            // The factory runs only on subscription, not when this method is called.
            return Single.fromCallable(item.fragmentFactory::call);
        }
        return getDefaultFragment();
    }
}
