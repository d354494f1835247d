/*
 * Switches a detail screen's layout to its content state by hiding the loading, error and empty
 * views and showing the content view.
 */
package app.base.fragment;

import android.view.View;

import com.mirotra.customer.R;

import app.shop.mobile.client.base.fragment.BaseFragment;

/**
 * Base of the detail screens.
 */
public abstract class BaseFragment2 extends BaseFragment {

    /**
     * Puts a layout with the standard state views into its content state.
     */
    protected void initState() {
        setVisibility(R.id.loading_ui, View.GONE);
        setVisibility(R.id.error_ui, View.GONE);
        setVisibility(R.id.empty_ui, View.GONE);
        setVisibility(R.id.content_ui, View.VISIBLE);
    }

    private void setVisibility(int id, int visibility) {
        // A null result is skipped, so a layout may leave out any of the four state views.
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
