/*
 * A drawer screen that starts on the list of legal documents. showDocument pushes a fragment for
 * one document onto the back stack, so Back returns to the list.
 */
package com.mirotra.customer.core.legal.activity;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.auth.model.LegalDocumentArgs;
import app.base.activity.DrawerActivity;
import com.mirotra.customer.core.legal.fragments.LegalDocumentFragment;
import com.mirotra.customer.core.legal.fragments.LegalListFragment;

public class LegalInformationActivity extends DrawerActivity {
    private static final String TAG = LegalInformationActivity.class.getSimpleName();

    @Override
    protected String getScreenTag() {
        return TAG;
    }

    @Override
    protected Fragment createInitialFragment() {
        return LegalListFragment.newInstance();
    }

    /**
     * titleId is a string resource that is resolved to text here, while url is passed to the
     * document fragment unchanged.
     */
    public void showDocument(int titleId, String url) {
        LegalDocumentArgs args = new LegalDocumentArgs();
        args.title = getString(titleId);
        args.url = url;
        replaceFragmentWithBackStack(LegalDocumentFragment.newInstance(args));
    }
}
