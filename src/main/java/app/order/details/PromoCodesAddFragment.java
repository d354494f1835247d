/*
 * Asks for one promo code, rejects an empty entry, and passes the code to the promo code list that
 * sits beside it under the same parent fragment before going back.
 */
package app.order.details;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.order.presenter.ContactSource;

import com.mirotra.customer.R;

/**
 * Takes one promo code and hands it to the promo code list below it.
 */
public class PromoCodesAddFragment extends OrderInputFragment {

    public interface PromoCodesAddListener {
        void onPromoCodeAdded(String promoCode);
    }

    public static PromoCodesAddFragment newInstance() {
        PromoCodesAddFragment fragment = new PromoCodesAddFragment();
        fragment.setArguments(inputArgs(R.string.promo_code_add_title, null, true));
        return fragment;
    }

    @Override
    protected void onSave(ContactSource presenter, String text) {
        if (TextUtils.isEmpty(text)) {
            input.setError(getString(R.string.promo_code_empty));
            return;
        }
        Fragment parent = getParentFragment();
        // The list is found by its tag in the parent's child fragment manager. With no parent, or
        // a fragment that does not implement the listener, the code is dropped, but the screen
        // still goes back.
        Fragment list = parent != null ? parent.getChildFragmentManager().findFragmentByTag(PromoCodesListFragment.TAG) : null;
        if (list instanceof PromoCodesAddListener) {
            ((PromoCodesAddListener) list).onPromoCodeAdded(text);
        }
        presenter.goBack();
    }
}
