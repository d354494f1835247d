/*
 * Drives the regions screen from the home screen: it reads every row of the regions ListView
 * through its adapter, picks one, and then checks both the filtered home list and the drawer row
 * that names the region. FilterNavigator's store filter is static state shared by all tests, so it
 * is cleared before each one.
 */
package app.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.DrawerActivity;
import app.core.model.NavDrawerItem;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The regions entry: one region per city of the stand-in's stores, and a picked region limits the
 * stores list to its city and names the drawer's regions row.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionsFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
        // Without this reset, a region or name condition set by an earlier test would still limit
        // the stores.
        FilterNavigator.setStoreFilter(null);
    }

    @Test
    public void pickedRegionLimitsTheStoresToItsCityAndTheDrawerNamesIt() {
        MainActivity activity = HomeFragmentTest.start();
        activity.openScreen(NavDrawerItem.REGIONS, true);
        // The main looper is advanced by DrawerActivity.DELAY_MS so the delayed screen change has
        // run before the wait for its data.
        ShadowLooper.idleMainLooper(DrawerActivity.DELAY_MS, TimeUnit.MILLISECONDS);
        TestApp.waitForScreen();

        ListView list = activity.findViewById(R.id.regions_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with no view to reuse, so every row is read
            // even if the ListView has not laid them out; text1 and text2 are joined by a space,
            // which is why the first row ends in one.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertEquals(List.of("All regions ", "London 2 stores", "Manchester 1 store", "Dublin 2 stores"), rows);

        // Position 3 is the fourth row, Dublin, after "All regions", London and Manchester.
        list.performItemClick(null, 3, 3);
        TestApp.waitForScreen();

        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertEquals(List.of("Bean and Leaf", "Crumb Bakery"), HomeFragmentTest.names(activity));
        RecyclerView drawer = activity.findViewById(R.id.left_drawer);
        // The drawer is measured and laid out by hand so its RecyclerView creates child views to
        // read; child 1 is the regions row.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 2000);
        assertEquals("Dublin", ((TextView) drawer.getChildAt(1).findViewById(R.id.drawer_itemLabel)).getText().toString());
    }
}
