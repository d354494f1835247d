/*
 * Drives the order history screen the way the app reaches it: a plain activity asks IntentUtils to
 * open history, the intent it starts is fed to a real MainActivity, and the test reads the rows of
 * the history list. It checks the rows' order and texts, that the empty view is hidden, and that
 * tapping the first row starts OrderActivity with that order's id, number and view type. setUp
 * runs first because the server and the logged-in session are what give the list its rows.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConstants;
import app.core.model.NavDrawerItem;
import app.core.util.IntentUtils;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.activities.OrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Before
    public void setUp() {
        TestApp.startServer();
        TestApp.login();
    }

    @Test
    public void listsTheCustomersOrdersNewestFirstAndOpensOne() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openHistory(from, NavDrawerItem.HISTORY);
        // The intent is read from the first activity's shadow, so MainActivity is built with
        // exactly the extras openHistory put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TestApp.waitForScreen();
        assertTrue(main.getCurrentFragment() instanceof HistoryFragment);

        RecyclerView list = main.findViewById(R.id.history_list);
        // Robolectric runs no layout pass by itself; measuring and laying out at 600 by 2000 makes
        // the RecyclerView create a child view per row, so getChildCount is not zero.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.order_line_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.order_line_price)).getText());
        }
        // Order 1002 comes before 1001, which is the newest-first order the test checks.
        assertEquals(List.of("Order 1002 · Forno Pizza | 22.00", "Order 1001 · Olive Tree Bistro | 19.50"), rows);
        assertEquals(View.GONE, main.findViewById(R.id.empty_ui).getVisibility());

        list.getChildAt(0).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("2b9e4a17-6c3d-4f8a-b2e5-7d4c1a0f9e33", order.getStringExtra(AppConstants.ORDER_ID));
        assertEquals(1002L, order.getExtras().getLong(AppConstants.ORDER_NUMBER));
        // The default of 1 means a missing extra fails this check instead of passing as 0.
        assertEquals(0, order.getIntExtra(AppConstants.ORDER_VIEW_TYPE, 1));
    }
}
