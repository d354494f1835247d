/*
 * Implemented by AuthActivity. The forms set its one action button, and AuthPresenter reports the
 * outcome through onAuthorized or showError, both of which also hide the progress there.
 */
package com.mirotra.customer.core.auth.ui.host;

import android.view.View;

/**
 * The screen around the auth forms: one action button, a progress indicator and the outcome.
 */
public interface AuthHost {

    void setActionButton(String title, View.OnClickListener listener);

    void setActionButtonVisible(boolean visible);

    void showProgress();

    void hideProgress();

    /**
     * The customer is signed in; the auth screen closes.
     */
    void onAuthorized();

    void showError(Throwable error);
}
