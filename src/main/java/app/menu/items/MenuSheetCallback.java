package app.menu.items;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class MenuSheetCallback extends BottomSheetBehavior.BottomSheetCallback{

    final MenuItemFragment fragment;

    MenuSheetCallback(MenuItemFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {

    }

    /**
     * Any slide movement of the sheet dismisses the fragment. State changes are ignored.
     */
    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        fragment.dismiss();
    }
}
