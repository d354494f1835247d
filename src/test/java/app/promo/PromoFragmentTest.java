/*
 * Exercises the promo screens of MainActivity against the stub server: the common list loads in
 * pages, a tapped card opens the details fragment, and the personal list shows the signed-in
 * customer's progress or a login prompt. Each test starts the server with fresh data, may change
 * that data or sign in before startMain builds the activity, and then waits with
 * TestApp.waitForScreen before it reads any view. text() turns a row's TextView into a string only
 * when the view is visible, so a hidden field reads as null in the assertions.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.stubs.server.Data;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.model.NavDrawerItem;

@RunWith(RobolectricTestRunner.class)
public class PromoFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    private MainActivity startMain() {
        // setup() runs the activity through create, start and resume, and the wait afterwards lets
        // the first server answers reach the screen before a test opens another screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        return activity;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A view that is INVISIBLE or GONE gives null rather than its text, so an assertEquals
        // against a string also checks that the field is shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void commonListPagesThroughTheServersPromos() {
        // 4 common promos run in the data; 32 more make the list longer than its first load (30)
        JsonArray promos = StubServer.get().getData().promos;
        // The copies are added after the server has reset its data and before the activity exists,
        // so the first page request already sees 4 + 32 = 36 promos; deepCopy leaves the seed
        // untouched and only the id differs.
        JsonObject seed = Data.findById(promos, "id", "promo-forno-delivery");
        for (int i = 0; i < 32; i++) {
            JsonObject promo = seed.deepCopy();
            promo.addProperty("id", "promo-extra-" + i);
            promos.add(promo);
        }
        MainActivity activity = startMain();
        activity.openScreen(NavDrawerItem.PROMO, false);
        TestApp.waitForScreen();

        RecyclerView list = activity.findViewById(R.id.promo_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first load stops at 30 of the 36, and scrolling to the last loaded row (index 29)
        // makes the list ask for the next page, which brings the remaining 6.
        assertEquals(30, list.getAdapter().getItemCount());
        list.scrollToPosition(29);
        TestApp.waitForScreen();
        assertEquals(36, list.getAdapter().getItemCount());
    }

    @Test
    public void promoOpensFromTheListWithItsRewardAndConditions() {
        MainActivity activity = startMain();
        activity.openScreen(NavDrawerItem.PROMO, false);
        TestApp.waitForScreen();

        RecyclerView list = activity.findViewById(R.id.promo_list);
        assertEquals("10% off weekday lunch", text(list.getChildAt(0), R.id.promo_title));
        // The clicked row is the same row whose title was just checked, so the details screen must
        // show that promo.
        list.getChildAt(0).performClick();
        TestApp.waitForScreen();

        assertTrue(activity.getCurrentFragment() instanceof PromoDetailsFragment);
        View screen = activity.getCurrentFragment().requireView();
        assertEquals("10% off weekday lunch", text(screen, R.id.promo_title));
        assertEquals("Olive Tree Bistro", text(screen, R.id.promo_storeName));
        assertEquals("10% off", text(screen, R.id.promo_reward));
        assertEquals("Monday to Friday before 15:00.", text(screen, R.id.promo_details));
        String conditions = text(screen, R.id.promo_conditions);
        // For the order condition only the opening text and a "20" are checked, which leaves the
        // rest of its formatting free to change.
        assertTrue(conditions, conditions.startsWith("Applies to:\nAll items\nFor orders from "));
        assertTrue(conditions, conditions.contains("20"));
    }

    @Test
    public void personalListShowsTheCustomersProgress() {
        // The token is set before the activity is built, so the personal list's request is made as
        // the seeded customer.
        TestApp.login();
        MainActivity activity = startMain();
        // as the profile's bonuses row opens it
        activity.replaceFragment(PromoFragment.newInstance(true), NavDrawerItem.PROMO.tag, true);
        TestApp.waitForScreen();

        RecyclerView list = activity.findViewById(R.id.promo_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Sixth coffee free", text(card, R.id.promo_title));
        assertEquals("Bought 3 of 5", text(card, R.id.promo_gift_label));
        // Bought 3 of 5 leaves 5 - 3 = 2 to buy, the count shown in the conditions line.
        assertEquals("Still to buy:\n2 x Flat white or Espresso", text(card, R.id.promo_conditions));
        // no count to reach: the gift is there
        assertEquals("Your gift is available", text(list.getChildAt(1), R.id.promo_gift_label));
    }

    @Test
    public void personalListAsksALoggedOutCustomerToLogIn() {
        MainActivity activity = startMain();
        activity.replaceFragment(PromoFragment.newInstance(true), NavDrawerItem.PROMO.tag, true);
        TestApp.waitForScreen();

        // Without a login the list is hidden, and the empty view under the content root carries
        // the prompt instead.
        assertEquals(View.GONE, activity.findViewById(R.id.promo_list).getVisibility());
        assertEquals("Log in to see your bonuses", text(activity.findViewById(android.R.id.content), R.id.empty_ui));
    }
}
