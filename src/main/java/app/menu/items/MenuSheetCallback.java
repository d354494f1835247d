package app.menu.items;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class MenuSheetCallback extends BottomSheetBehavior.BottomSheetCallback{

    final MenuItemFragment fragment;

    MenuSheetCallback(MenuItemFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The fragment is dismissed once the sheet is hidden.
     */
    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN)
            fragment.dismiss();
    }

    /**
     * Sliding alone, as the sheet opens or is dragged, does not dismiss it.
     */
    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
