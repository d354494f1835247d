/*
 * Opens the map from the home screen with the shared store filter limited to names containing
 * "forno", so only one store is on the map. The map fragment's view is measured and laid out at
 * 400 by 400 by hand, then a tap near its centre must add the marker's info window as a new child,
 * and a click on that window must start StoreInfoActivity for a result with the store's id. The
 * static filter is cleared before each test so conditions from other tests do not leak in.
 */
package app.stores.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.store.filter2.FilterSelector;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.home.FilterNavigator;
import com.mirotra.customer.core.common.home.HomeFragmentTest;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.activities.StoreInfoActivity;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.StringFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The stores of the list's filter on the map: a store's marker shows its window, and the window
 * opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListOnMapFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
        FilterNavigator.setStoreFilter(null);
    }

    private static void tap(View view, float x, float y) {
        // Down and up share one timestamp and one point, making a tap at (x, y) with no movement
        // between them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theFilteredStoreIsAMarkerWhoseWindowOpensIt() {
        // The condition is added before the activity starts, so the first store list is already
        // filtered.
        FilterNavigator.getStoreFilter().addCondition(new StringFilter("forno", FilterSelector.NAME.selectorValue,
                FilterCondition.Operator.CONTAINS, FilterCondition.Relation.AND));
        MainActivity activity = HomeFragmentTest.start();
        shadowOf(activity).clickMenuItem(R.id.action_map);
        TestApp.waitForScreen();

        StoreListOnMapFragment fragment = (StoreListOnMapFragment) activity.getCurrentFragment();
        assertTrue(fragment.isMapVisible());
        ViewGroup map = (ViewGroup) fragment.getChildFragmentManager().findFragmentById(R.id.mapContainer).getView();
        // EXACTLY 400 by 400 gives the map fixed bounds, which puts its centre at (200, 200) for
        // the tap below.
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 400);

        // One store: the camera centres on its marker, which stands above its point.
        int before = map.getChildCount();
        // With the camera centred on the single store, its marker is drawn above the centre point,
        // so the tap lands 10 pixels higher at y = 190.
        tap(map, 200, 190);
        // The window counts as shown only if the tap adds exactly one child, read as the last
        // child.
        assertEquals(before + 1, map.getChildCount());
        TextView window = (TextView) map.getChildAt(map.getChildCount() - 1);
        assertEquals("Forno Pizza", window.getText().toString());

        window.performClick();
        // The window starts the store screen for a result, so the intent is taken from the
        // for-result queue and the store id is read from its "extra_store_id" extra.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("store-forno", opened.intent.getStringExtra("extra_store_id"));
    }
}
