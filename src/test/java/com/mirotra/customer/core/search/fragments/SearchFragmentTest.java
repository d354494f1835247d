package com.mirotra.customer.core.search.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.common.home.HomeFragment;
import com.mirotra.customer.core.common.home.HomeFragmentTest;
import com.mirotra.customer.core.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Search from the stores list: the typed name comes back to the list as its filter, and the
 * filter's line under the toolbar takes it away again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
        // The filter is set through a static call and can outlive a test, so clearing it makes the
        // list open with all five stores.
        FilterNavigator.setStoreFilter(null);
    }

    @Test
    public void searchedNameFiltersTheListUntilCleared() {
        MainActivity activity = HomeFragmentTest.start();

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Runs the pending fragment transaction, so the current fragment is the search screen
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
        ((EditText) activity.findViewById(R.id.search_input)).setText(" leaf ");
        activity.findViewById(R.id.search_button).performClick();
        TestApp.waitForScreen();

        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // The typed "leaf" matches "Bean and Leaf" despite the capital L, so name matching ignores
        // case.
        assertEquals(List.of("Bean and Leaf"), HomeFragmentTest.names(activity));
        TextView filterInfo = activity.findViewById(R.id.stores_filterInfo);
        assertEquals(View.VISIBLE, filterInfo.getVisibility());
        // The message argument shows the actual text on failure, and startsWith allows more text
        // after the name.
        assertTrue(filterInfo.getText().toString(), filterInfo.getText().toString().startsWith("Name: leaf"));

        // Tapping the filter line removes the filter: the list returns to all five stores and the
        // line is gone.
        filterInfo.performClick();
        TestApp.waitForScreen();
        assertEquals(5, HomeFragmentTest.names(activity).size());
        assertEquals(View.GONE, filterInfo.getVisibility());
    }
}
