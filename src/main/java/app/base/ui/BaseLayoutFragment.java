package app.base.ui;

import app.shop.mobile.client.base.fragment.BaseFragment;

/**
 * Base of the screens shown over another screen's layout.
 */
public abstract class BaseLayoutFragment extends BaseFragment {
}
