/*
 * Reuses the home screen's stores list for the drawer's browse entry, changing only the title
 * resource and the name reported for the screen.
 */
package app.browse;

import com.mirotra.customer.R;
import com.mirotra.customer.core.common.home.HomeFragment;

/**
 * The drawer's browse screen: the stores list under its own title.
 */
public class BrowseFragment extends HomeFragment {
    /**
     * Doubles as the screen name returned by getScreenName.
     */
    private static final String TAG = "BrowseFragment";

    public static BrowseFragment newInstance() {
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(layoutArgs());
        return fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.navDrawer_browse;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }
}
