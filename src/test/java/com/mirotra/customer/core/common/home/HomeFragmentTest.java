/*
 * Checks the stores list that MainActivity opens on, against a StubServer that the @Before method
 * starts afresh for each test. The helpers start, rows, names and row lay the stores RecyclerView
 * out by hand and read each row's store_name text. The tests then drive the drawer and the filter
 * dialog, the favourite icon and a row tap. They check the listed names, the server's favourites
 * set and the intent the tap starts. Each test builds its own activity, and the static store
 * filter is cleared before every test.
 */
package com.mirotra.customer.core.common.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.DrawerActivity;
import app.browse.BrowseFragment;
import app.common.AppConstants;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.activities.StoreInfoActivity;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The stores list as the main screen and the drawer's browse entry show it: the stand-in's stores,
 * narrowed by the filter menu, favourites, and a tapped store picked as the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
        // FilterNavigator keeps its filter in a static field, so it would outlive a test; clearing
        // it here stops the delivery filter chosen in the browse test from narrowing the list in
        // the tests that follow.
        FilterNavigator.setStoreFilter(null);
    }

    public static MainActivity start() {
        // setup() takes the activity through create, start and resume; waitForScreen then lets the
        // stores arrive before any caller reads rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        return activity;
    }

    /** The rows the stores list shows, laid out as on a screen. */
    static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.stores_list);
        // Robolectric lays nothing out by itself, so the RecyclerView has no children until it is
        // measured and laid out; the tall 4000-pixel area lets every store get a bound row, not
        // only those that would fit on a phone screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        // Only bound child views are collected, in the order they were laid out, so names and row
        // see exactly what the layout produced.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The names the stores list shows. */
    public static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.store_name)).getText().toString());
        }
        return names;
    }

    /**
     * Matches on the exact name text; the AssertionError lists the names that were shown, so a
     * failed lookup says what was on screen.
     */
    static View row(Activity activity, String name) {
        for (View row : rows(activity)) {
            if (name.equals(((TextView) row.findViewById(R.id.store_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + names(activity));
    }

    @Test
    public void browseShowsTheStoresAndTheFilterMenuNarrowsThem() {
        MainActivity activity = start();
        assertEquals(5, names(activity).size());

        RecyclerView drawer = activity.findViewById(R.id.left_drawer);
        // A spec of 0 is UNSPECIFIED with size 0; the following layout call into 400 by 2000
        // pixels is what makes the drawer create its rows.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 2000);
        // Child 0 is the drawer header, so child 2 is the third entry, in the same order
        // MainActivityTest checks.
        drawer.getChildAt(2).performClick(); // after regions: browse
        // The drawer switches screens only after DrawerActivity.DELAY_MS, so the main looper is
        // advanced by that much before waiting for the new fragment.
        ShadowLooper.idleMainLooper(DrawerActivity.DELAY_MS, TimeUnit.MILLISECONDS);
        TestApp.waitForScreen();
        assertTrue(activity.getCurrentFragment() instanceof BrowseFragment);

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) shadowOf(dialog).getView();
        int delivery = 5; // show, open now, service types, all, take out, delivery...
        // Passing a null view still toggles the row at that position, because a ListView item
        // click needs only the position and id.
        rows.performItemClick(null, delivery, delivery);
        // The choice takes effect only when the positive button is pressed; without this click the
        // list would stay at all stores.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitForScreen();

        assertEquals(List.of("Olive Tree Bistro", "Forno Pizza"), names(activity));
    }

    @Test
    public void favouriteIsToggledOnTheServer() {
        // Logging in first lets the favourite click reach the server under a customer; the
        // favourites are then read back for "cust-1".
        TestApp.login();
        MainActivity activity = start();

        row(activity, "The Anchor Bar").findViewById(R.id.store_favorite).performClick();
        TestApp.waitForScreen();

        // The same set object is asserted on again after the second click, without being fetched
        // from the server a second time.
        Set<String> favourites = StubServer.get().getData().favoritesOf("cust-1");
        assertEquals(Set.of("store-anchor"), favourites);
        // The row is found again after the wait instead of reusing the earlier view, and the icon
        // is checked by the drawable resource it was created from.
        ImageView icon = row(activity, "The Anchor Bar").findViewById(R.id.store_favorite);
        assertEquals(R.drawable.ic_favorite_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        row(activity, "The Anchor Bar").findViewById(R.id.store_favorite).performClick();
        TestApp.waitForScreen();
        assertTrue(favourites.isEmpty());
    }

    @Test
    public void aTappedStoreIsPickedAsTheLocalStoreOfTheMainScreen() {
        // The controller is kept so that the activity can be paused and resumed later, as it would
        // be on returning from the store screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestApp.waitForScreen();

        row(main, "Bean and Leaf").performClick();
        // The tap starts StoreInfoActivity for a result, with the store id as an extra and
        // ACTIVITY_REQUEST_STORE_PICK as the request code.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StoreInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("store-bean", opened.intent.getStringExtra(AppConstants.EXTRA_STORE_ID));
        assertEquals(AppConstants.ACTIVITY_REQUEST_STORE_PICK, opened.requestCode);

        // Back on the main screen, the drawer offers the picked store's menu.
        controller.pause().resume();
        TestApp.waitForScreen();
        RecyclerView drawer = main.findViewById(R.id.left_drawer);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 2000);
        // Drawer child 0 is the header, which now carries the picked store's name; child 3 must
        // read as the navDrawer_menu string.
        assertEquals("Bean and Leaf", ((TextView) drawer.getChildAt(0).findViewById(R.id.drawer_headerTitle)).getText().toString());
        assertEquals(main.getString(R.string.navDrawer_menu),
                ((TextView) drawer.getChildAt(3).findViewById(R.id.drawer_itemLabel)).getText().toString());
    }
}
