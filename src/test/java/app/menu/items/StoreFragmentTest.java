/*
 * Walks through the store screen in Robolectric, with native graphics so that drawing the map
 * gives real pixels. Each test starts the server, builds the main activity, taps a store in its
 * home list and builds a StoreInfoActivity from the intent the tap started. It then picks tabs
 * through that screen's ViewPager. Views are laid out at a fixed 480 by 2000 so lists bind their
 * rows. The tests read texts, visibility, started intents, drawables, dialogs and activity
 * results.
 */
package app.menu.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.views.PhotoViewer;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.store.activities.ReviewActivity;
import com.mirotra.customer.core.store.activities.StoreInfoActivity;
import com.mirotra.customer.core.store.activities.StoreOnMapActivity;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The store screen as a user reaches it: a tap on a store of the home list, then its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreFragmentTest {

    @Before
    public void startServer() {
        // No login happens here, so each test is logged out unless it calls TestApp.login itself.
        TestApp.startServer();
    }

    /** Taps the store named so in the home list and opens the screen the tap starts. */
    private static StoreInfoActivity openStore(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        RecyclerView list = main.findViewById(R.id.stores_list);
        // Rows exist only once the list is laid out, so the loop would find nothing without this.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.store_name)).getText().toString())) {
                // Every row with that name is tapped, not only the first, and the text is compared
                // exactly, so an empty name matches a store whose name is empty.
                row.performClick();
            }
        }
        // If no row matched, no activity was started, and getComponent fails with a
        // NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), intent.getComponent().getClassName());
        StoreInfoActivity activity = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup().get();
        TestApp.waitForScreen();
        return activity;
    }

    private static void layout(View view) {
        // Exact specs give the view a fixed 480 by 2000 size; only the rows that fit in it are
        // bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** The view of the tab at the index, the tab selected as a tap on it does. */
    private static View tab(StoreInfoActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Moving the pager doesn't go through a tap, so the screen is left to settle before its
        // fragments are read.
        pager.setCurrentItem(index);
        TestApp.waitForScreen();
        // The ViewPager keeps neighbouring tabs alive, so several children have views, and
        // tabIndex picks the one whose type matches the index.
        for (Fragment child : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (child.getView() != null && index == tabIndex(child)) {
                return child.getView();
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private static int tabIndex(Fragment tab) {
        // Maps each tab fragment type to its position, 0 to 3, and anything else to -1 so it never
        // matches.
        return tab instanceof StoreInfoFragment ? 0 : tab instanceof StoreOpenHoursFragment ? 1
                : tab instanceof StoreReviewsFragment ? 2 : tab instanceof StorePromoFragment ? 3 : -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> texts = new ArrayList<>();
        // Reads only the children laid out now, one text per bound row, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void infoTabShowsTheStoreAndDialsItsPhone() {
        StoreInfoActivity activity = openStore("Olive Tree Bistro");
        View info = tab(activity, 0);

        assertEquals("Olive Tree Bistro", text(info, R.id.store_name));
        assertEquals("+44 20 7946 0011", text(info, R.id.store_infoPhone));
        assertEquals("olive@harbour.example", text(info, R.id.store_infoEmail));
        assertEquals("https://olive.harbour.example", text(info, R.id.store_infoWebSite));
        assertEquals("12 Bankside, SE1 9JE London", text(info, R.id.store_infoAddress));
        // Votes 1.0, 0.8 and 0.6: four of five stars.
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.store_ratingBar)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, info.findViewById(R.id.content_ui).getVisibility());

        info.findViewById(R.id.store_infoPhoneClickable).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the phone number with its spaces removed, as a tel: URI.
        assertEquals("tel:+442079460011", dial.getDataString());
    }

    @Test
    public void tappingTheAddressShowsTheStoreOnTheMapWithItsDeliveryZones() {
        StoreInfoActivity store = openStore("Olive Tree Bistro");
        tab(store, 0).findViewById(R.id.store_infoAddressClickable).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreOnMapActivity.class.getName(), intent.getComponent().getClassName());
        StoreOnMapActivity activity = Robolectric.buildActivity(StoreOnMapActivity.class, intent).setup().get();
        TestApp.waitForScreen();
        ViewGroup map = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mapContainer)).getChildAt(0);
        assertEquals("Olive Tree Bistro", activity.getTitle().toString());

        // The camera fits both zones around the store, which sits in the middle: inside the inner
        // zone, which lies inside the outer one; plain ground beyond them.
        Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(picture));
        int x = map.getWidth() / 2;
        int y = map.getHeight() / 2;
        // y = 5 is near the top edge, outside both zones. The other two samples sit 24 px below
        // the centre, one straight down and one 60 px to the left.
        int ground = picture.getPixel(x, 5);
        int inner = picture.getPixel(x, y + 24);
        int outer = picture.getPixel(x - 60, y + 24);
        // Only asserts that the three colours differ, not what they are.
        assertTrue(ground != inner && ground != outer && inner != outer);

        // A tap on the marker shows the info window with the store's name and address.
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant and point, 16 px above the centre, make a tap on the
        // marker.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y - 16, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - 16, 0));
        assertEquals("Olive Tree Bistro", text(map, R.id.map_storeName));
        // The info window writes the address in a different order and with different separators
        // from the info tab.
        assertEquals("12 Bankside, London,  SE1 9JE", text(map, R.id.map_storeAddress));
    }

    private static String dayName(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, day);
        // The default locale is used, so the name matches the one the app prints in its headers.
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    @Test
    public void hoursTabListsTheWeekWithTheStoreOpenOrClosedNowOnItsClock() {
        TimeZone device = TimeZone.getDefault();
        // The device is in Kathmandu (UTC+05:45), the store in London (UTC).
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:45"));
        try {
            StoreInfoActivity activity = openStore("Olive Tree Bistro");
            ViewGroup days = tab(activity, 1).findViewById(R.id.content_ui);

            Calendar now = Calendar.getInstance();
            Calendar store = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Minute of the day on the store's UTC clock. Open means strictly inside 12:00 to
            // 22:00 on Sunday and 11:00 to 23:00 on other days.
            int minute = store.get(Calendar.HOUR_OF_DAY) * 60 + store.get(Calendar.MINUTE);
            boolean sunday = store.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            boolean openNow = sunday ? minute > 12 * 60 && minute < 22 * 60 : minute > 11 * 60 && minute < 23 * 60;
            // Each day from the locale's first: its header, the store's hours marked "Hours", then
            // each service's hours (delivery's own, the others the store's); the time-zone hint last.
            for (int i = 0; i < 7; i++) {
                // Turns i into a Calendar day constant from 1 to 7, starting at the locale's first
                // day. With Monday (2) first, i = 0 gives 2 and i = 6 gives (1 + 6) % 7 + 1 = 1,
                // Sunday.
                int day = (now.getFirstDayOfWeek() - 1 + i) % 7 + 1;
                // Each day takes five children: header, store hours, then three service rows with
                // delivery at offset 3. Seven days fill indices 0 to 34, which leaves the hint at
                // 35.
                View header = days.getChildAt(i * 5);
                assertEquals(dayName(day), text(header, android.R.id.title));
                // "Today" follows the device's clock in GMT+05:45, while the open status below
                // follows the store's UTC clock, so the two can fall on different days.
                assertEquals(day == now.get(Calendar.DAY_OF_WEEK) ? "Today" : "", text(header, R.id.subtitle));

                View hours = days.getChildAt(i * 5 + 1);
                assertEquals(day == Calendar.SUNDAY ? "12:00 PM - 10:00 PM" : "11:00 AM - 11:00 PM", text(hours, android.R.id.title));
                assertEquals("Hours", text(hours, R.id.service_type));
                // Only the store's current day can show open, and only when openNow holds.
                boolean open = openNow && day == store.get(Calendar.DAY_OF_WEEK);
                int status = shadowOf(((ImageView) hours.findViewById(R.id.open_status)).getDrawable()).getCreatedFromResId();
                assertEquals(open ? R.drawable.ic_status_open : R.drawable.ic_status_closed, status);

                View delivery = days.getChildAt(i * 5 + 3);
                assertEquals("12:00 PM - 09:30 PM", text(delivery, android.R.id.title));
                assertEquals("Delivery", text(delivery, R.id.service_type));
            }
            assertEquals("Hours are shown in the store's time zone.", ((TextView) days.getChildAt(35)).getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void aBarWithNightHoursAndNeitherVotesNorPromos() {
        StoreInfoActivity activity = openStore("The Anchor Bar");
        View info = tab(activity, 0);
        assertEquals("The Anchor Bar", text(info, R.id.store_name));
        assertEquals(0f, ((RatingBar) info.findViewById(R.id.store_ratingBar)).getRating(), 0.01f);

        // Tue-Thu 17:00-00:00, Fri-Sat 17:00-02:00: each day's header and its row, then on the
        // days it opens a row for dine in, the bar's only service.
        ViewGroup days = tab(activity, 1).findViewById(R.id.content_ui);
        java.util.Map<String, String> hours = new java.util.HashMap<>();
        String day = null;
        for (int i = 0; i < days.getChildCount(); i++) {
            View row = days.getChildAt(i);
            if (row.findViewById(R.id.service_type) == null) {
                day = text(row, android.R.id.title);
            } else {
                // putIfAbsent keeps the first row after the header, the store's own hours, and not
                // the dine-in row that follows.
                hours.putIfAbsent(day, text(row, android.R.id.title));
            }
        }
        // Saturday's hours past midnight carry into Sunday as 12:00 AM to 02:00 AM, and Friday's
        // carry into Saturday, which gets two ranges. A midnight close is shown as 11:59 PM.
        assertEquals("12:00 AM - 02:00 AM", hours.get("Sunday"));
        assertEquals("Closed", hours.get("Monday"));
        assertEquals("05:00 PM - 11:59 PM", hours.get("Tuesday"));
        assertEquals("05:00 PM - 11:59 PM", hours.get("Friday"));
        assertEquals("12:00 AM - 02:00 AM\n05:00 PM - 11:59 PM", hours.get("Saturday"));

        View promos = tab(activity, 3);
        assertEquals(View.VISIBLE, promos.findViewById(R.id.empty_ui).getVisibility());
        // The promos tab falls back to its empty view when the store has no promos.
        assertEquals("There are no promos yet", text(promos, R.id.empty_label));
    }

    @Test
    public void reviewsTabListsTheReviewsNewestFirstWithoutAddButtonWhenLoggedOut() {
        StoreInfoActivity activity = openStore("Olive Tree Bistro");
        RecyclerView reviews = tab(activity, 2).findViewById(R.id.store_reviewList);

        assertEquals(List.of("Nice terrace, pasta was only fine.", "Steak cooked as asked, a bit of a wait.",
                "The ragu was perfect and the staff were great."), texts(reviews, R.id.review_message));
        assertEquals(List.of("", "Good steak", "Lovely evening"), texts(reviews, R.id.review_title));
        // Logged out, the add button is INVISIBLE or GONE.
        assertTrue(activity.findViewById(R.id.addButton).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aReviewAddedAppearsWithItsTitleInTheReviewsTab() {
        // Logging in makes the add button visible on the reviews tab.
        TestApp.login();
        StoreInfoActivity activity = openStore("Forno Pizza");
        RecyclerView reviews = tab(activity, 2).findViewById(R.id.store_reviewList);
        assertEquals(1, texts(reviews, R.id.review_message).size());
        View add = activity.findViewById(R.id.addButton);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        TestApp.waitForScreen();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), intent.getComponent().getClassName());
        // The review screen gets the store's id through the extra_store_id extra.
        assertEquals("store-forno", intent.getStringExtra("extra_store_id"));
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        ((RatingBar) review.findViewById(R.id.review_ratingBar)).setRating(3);
        ((EditText) review.findViewById(android.R.id.title)).setText("Slow oven");
        ((EditText) review.findViewById(android.R.id.text1)).setText("Crust a bit burnt.");
        ViewGroup toolbarArea = review.findViewById(R.id.toolbarArea);
        // The first child of the toolbar area is tapped to send the review. The screen then
        // finishes with RESULT_OK.
        toolbarArea.getChildAt(0).performClick();
        TestApp.waitForScreen();

        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        // Robolectric doesn't hand a finished activity's result back to the one that started it,
        // so receiveResult delivers it by hand, which leads the tab to reload its list.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        TestApp.waitForScreen();
        assertEquals(List.of("Crust a bit burnt.", "Arrived hot in twenty minutes."), texts(reviews, R.id.review_message));
        assertEquals("Slow oven", texts(reviews, R.id.review_title).get(0));
        // The three stars set on the form come back as 0.6, which shows as 0.6 x 5 = 3 stars.
        assertEquals(0.6f * 5, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.review_rating)).getRating(), 0.01f);
    }

    @Test
    public void theAddButtonHidesAsTheReviewsScrollUpAndComesBackAsTheyScrollDown() {
        TestApp.login();
        StoreInfoActivity activity = openStore("Forno Pizza");
        RecyclerView reviews = tab(activity, 2).findViewById(R.id.store_reviewList);
        View add = activity.findViewById(R.id.addButton);
        assertEquals(View.VISIBLE, add.getVisibility());

        // Dragging by 40 px hides the button, and dragging back by -40 px shows it again.
        scroll(reviews, 40);
        assertTrue(add.getVisibility() != View.VISIBLE);
        scroll(reviews, -40);
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    /** A drag of the list by dy pixels, as it passes the scroll on to the screen's layout. */
    private static void scroll(RecyclerView list, int dy) {
        // Starting, dispatching and stopping a touch nested scroll passes dy on to the parent
        // layout, which reacts by hiding or showing the button.
        list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        list.dispatchNestedScroll(0, dy, 0, 0, null, ViewCompat.TYPE_TOUCH);
        list.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        // Runs the main looper forward 500 ms so the button's hide or show has settled before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aStoreWithoutANameStillShowsItsDetails() {
        // The store's name is emptied in the server's data before the home list loads, so
        // openStore("") finds its row.
        StubServer.get().getData().findStore("store-olive").addProperty("name", "");
        StoreInfoActivity activity = openStore("");
        View info = tab(activity, 0);

        assertEquals(View.VISIBLE, info.findViewById(R.id.content_ui).getVisibility());
        assertEquals("+44 20 7946 0011", text(info, R.id.store_infoPhone));
        // The backdrop still gets its image when the name is empty.
        assertNotNull(((ImageView) activity.findViewById(R.id.main_backdrop)).getDrawable());
    }

    @Test
    public void promoTabListsTheValidPromosAndOpensOne() {
        StoreInfoActivity activity = openStore("Olive Tree Bistro");
        RecyclerView promos = tab(activity, 3).findViewById(R.id.store_promoList);

        assertEquals(List.of("10% off weekday lunch", "Free tiramisu", "Points on every order"), texts(promos, R.id.promo_title));
        // Tapping the second promo opens its details in place of the tab screen.
        promos.getChildAt(1).performClick();
        TestApp.waitForScreen();
        // Compared by simple name, so the test doesn't depend on where PromoDetailsFragment lives.
        assertEquals("PromoDetailsFragment", activity.getCurrentFragment().getClass().getSimpleName());
        assertEquals("Free tiramisu", text(activity.getCurrentFragment().getView(), R.id.promo_title));
    }

    @Test
    public void tappingTheBackdropOpensTheStorePhotos() {
        StoreInfoActivity activity = openStore("Olive Tree Bistro");
        assertNotNull(((ImageView) activity.findViewById(R.id.main_backdrop)).getDrawable());

        // A tap on the toolbar over the backdrop opens the photo viewer dialog.
        activity.findViewById(R.id.main_toolbar).performClick();
        TestApp.waitForScreen();

        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(PhotoViewer.getInstance().isVisible());
        assertTrue(viewer.isShowing());
        // The pager is found by walking the dialog's decor view, since the viewer's layout ids are
        // not used here.
        ViewPager pages = findPager(viewer.getWindow().getDecorView());
        // The store's image, then its three other photos.
        assertEquals(4, pages.getAdapter().getCount());
    }

    private static ViewPager findPager(View view) {
        // Depth-first, in child order: it returns the first ViewPager found, or null when the tree
        // has none.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
