/*
 * Checks the first screen of MainActivity against a freshly started StubServer. It asserts that
 * HomeFragment is the current fragment, then lays the drawer RecyclerView out by hand and compares
 * its labels, header first, with the expected list.
 */
package com.mirotra.customer.core.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    @Test
    public void startsOnTheStoresWithTheDrawerEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();

        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

        RecyclerView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer has no child views until it is measured and laid out, so without these two
        // calls the loop would read no rows.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            // Row 0 uses the header layout and its title view; every later row uses the item label
            // view.
            TextView label = drawer.getChildAt(i).findViewById(i == 0 ? R.id.drawer_headerTitle : R.id.drawer_itemLabel);
            rows.add(label.getText().toString());
        }
        assertEquals(List.of("Customer", "Regions", "Restaurants", "Promotions", "Information"), rows);
    }
}
