package app.shop.mobile.client.base.fragment;

/**
 * A screen whose content is a stack of child fragments; back pops that stack first.
 */
public abstract class ContainerFragment extends BaseFragment {
}
