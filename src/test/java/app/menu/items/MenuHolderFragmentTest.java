/*
 * Runs the store menu through MainActivity's drawer under Robolectric, against the server TestApp
 * starts. open picks a store and taps Menu; holder and toolbar reach the MenuHolderFragment and
 * its toolbar; rows, texts and click lay a RecyclerView out and find or tap rows by a view's text.
 * The tests walk through categories, search, the item sheet, the cart badge, a store that takes no
 * orders, weighed items, a failing load and a future date. Each one checks what the views show and
 * what the draft order holds.
 */
package app.menu.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base.activity.DrawerActivity;
import app.common.AppConstants;
import app.core.model.NavDrawerItem;
import app.core.util.ImageLoader;
import app.menu.api.MenuApi;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The store menu as a user runs it from the drawer: categories and their items, search, an
 * item's sheet, adding to the cart and its badge, weighed items and the menu of a future date.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuHolderFragmentTest {

    @Before
    public void setUp() {
        TestApp.startServer();
        // Clearing the orders and the order date gives each test no draft and today's menu for
        // store-olive. Without this, items and dates set by one test would carry into the next.
        Application.getComponent().getOrderModel().clearOrders();
        MenuApi.getInstance().setOrderDate("store-olive", null);
    }

    /** The store is picked, then the drawer's Menu entry of the main screen opens its menu. */
    static MainActivity open(String storeId) {
        // The store id is set before the activity is built, so the main screen is created with
        // that store chosen.
        Application.getComponent().getStoreSettings().setLocalStoreId(storeId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        // A clickedId of 0 clicks the whole drawer row, not a view inside it.
        click(activity.findViewById(R.id.left_drawer), R.id.drawer_itemLabel, "Menu", 0);
        // The main looper is advanced by DrawerActivity.DELAY_MS, so work the drawer posts with
        // that delay runs before the caller reads the current fragment.
        waitFor(DrawerActivity.DELAY_MS);
        return activity;
    }

    static MenuHolderFragment holder(MainActivity activity) {
        return (MenuHolderFragment) activity.getCurrentFragment();
    }

    /** The menu's own toolbar, with its cart badge. */
    static View toolbar(MainActivity activity) {
        return holder(activity).requireView().findViewById(R.id.app_toolbar);
    }

    /** Lays the list out tall enough for every row and gives its shown views with this id. */
    static List<TextView> rows(RecyclerView list, int id) {
        // Exact specs of 1080 by 6000 let the list lay out many rows at once. Rows below the
        // laid-out height would have no child view, and rows and click would miss them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(id);
            // Hidden views and children at NO_POSITION, which are not bound to an adapter row, are
            // skipped, so only shown rows count.
            if (row != null && row.getVisibility() == View.VISIBLE
                    && list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) {
                views.add((TextView) row);
            }
        }
        return views;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : rows(list, id)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Clicks the row of the list whose view with this id shows the text. */
    static void click(RecyclerView list, int id, String text, int clickedId) {
        for (TextView view : rows(list, id)) {
            if (text.contentEquals(view.getText())) {
                // The matched view may be nested. Walking up until the list is the direct parent
                // gives the row view that clickedId is looked up in, or that is clicked when
                // clickedId is 0.
                View row = (View) view.getParent();
                while (row.getParent() != list) {
                    row = (View) row.getParent();
                }
                (clickedId == 0 ? row : row.findViewById(clickedId)).performClick();
                TestApp.waitForScreen();
                return;
            }
        }
        // Listing the texts that were found makes a failed lookup show what the list actually
        // held.
        throw new AssertionError(text + " not in " + texts(list, id));
    }

    /** The items screen's category chips and the one checked. */
    private static String chips(MainActivity activity) {
        ChipGroup group = activity.findViewById(R.id.menu_categories_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((Chip) group.getChildAt(i)).getText().toString());
        }
        // Gives the chip names as a List's toString followed by the checked chip's text, e.g.
        // "[Pasta, Grill] Grill".
        return names + " " + ((Chip) group.findViewById(group.getCheckedChipId())).getText();
    }

    @Test
    public void browsesCategoriesSubcategoriesAndTheirItems() {
        MainActivity activity = open("store-olive");
        MenuHolderFragment holder = holder(activity);
        assertTrue(holder.getCurrentFragment() instanceof CategoriesFragment);

        RecyclerView grid = activity.findViewById(R.id.menu_categoriesList);
        assertEquals(List.of("Starters", "Mains", "Desserts", "Drinks"), texts(grid, R.id.category_Label));

        // A top-level category lists the whole menu, its own chip checked past the skipped Mains.
        click(grid, R.id.category_Label, "Desserts", 0);
        assertTrue(holder.getCurrentFragment() instanceof MenuItemsAndCategoriesFragment);
        assertEquals("[Starters, Desserts, Drinks] Desserts", chips(activity));
        RecyclerView items = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        // The items of every chip category are listed in chip order, not only the tapped Desserts.
        assertEquals(List.of("Bruschetta", "Soup of the day", "Tiramisu", "Panna cotta", "Lemonade", "House red"),
                texts(items, R.id.item_label));

        // Back leaves the items screen for the categories grid inside the same holder, so grid
        // still finds the rows.
        activity.onBackPressed();
        TestApp.waitForScreen();
        assertTrue(holder.getCurrentFragment() instanceof CategoriesFragment);

        // A parent category shows its subcategories; one of them lists its parent's subcategories.
        click(grid, R.id.category_Label, "Mains", 0);
        assertEquals(List.of("Pasta", "Grill"), texts(grid, R.id.category_Label));
        click(grid, R.id.category_Label, "Grill", 0);
        assertEquals("[Pasta, Grill] Grill", chips(activity));
        // The list is looked up again after the second navigation rather than reusing the earlier
        // reference.
        items = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        assertEquals(List.of("Tagliatelle ragu", "Spaghetti vongole", "Ribeye steak", "Lamb chops"),
                texts(items, R.id.item_label));
    }

    static Order2 draft(String storeId) {
        return Application.getComponent().getOrderModel().findRecentDraft(storeId, true);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void waitFor(long millis) {
        // Moves the main looper's clock forward by millis, which runs messages posted with delays
        // up to that time, then lets the screen settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TestApp.waitForScreen();
    }

    @Test
    public void searchesTheMenuAndPricesInTheStoreCurrency() {
        MainActivity activity = open("store-olive");
        MenuHolderFragment holder = holder(activity);
        SearchView search = activity.findViewById(R.id.searchView);
        // Opening the search view switches the holder to MenuItemsFragment before any query is
        // typed.
        search.setIconified(false);
        TestApp.waitForScreen();
        assertTrue(holder.getCurrentFragment() instanceof MenuItemsFragment);

        search.setQuery("r", false);
        waitFor(700);
        // The one-letter query leaves the empty view showing, while the longer query below gives a
        // result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ui).getVisibility());

        search.setQuery("ragu", false);
        waitFor(700);
        RecyclerView results = activity.findViewById(R.id.restaurantMenuItemsList);
        assertEquals(List.of("Tagliatelle ragu"), texts(results, R.id.item_label));
        // The price carries the pound sign, the store's currency.
        assertEquals(List.of("\u00a313.50"), texts(results, R.id.item_price));
    }

    @Test
    public void itemSheetShowsItsPricesAndCountsWhatIsAdded() {
        MainActivity activity = open("store-olive");
        MenuHolderFragment holder = holder(activity);
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, "Desserts", 0);
        click(activity.findViewById(R.id.restaurant_menu_items_and_categories_list), R.id.item_label, "Tiramisu", R.id.item_selectionView);

        View sheet = holder.getChildFragmentManager().findFragmentByTag("MenuItemFragment").getView();
        assertEquals("Tiramisu", text(sheet, R.id.itemName));
        TextView price = sheet.findViewById(R.id.item_price);
        assertEquals("\u00a36.00", price.getText().toString());
        // The full price is drawn struck through, and the promo price is shown beside it.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("\u00a35.00", text(sheet, R.id.item_priceWithPromo));

        sheet.findViewById(R.id.add_button).performClick();
        waitFor(700);
        // After the first add, the add button gives way to the count controls, starting at 1; the
        // add and remove taps then take the count to 2 and back to 1.
        assertEquals(View.GONE, sheet.findViewById(R.id.add_button).getVisibility());
        assertEquals("1", text(sheet, R.id.menuItemCount));
        sheet.findViewById(R.id.menuItemAdd).performClick();
        TestApp.waitForScreen();
        assertEquals("2", text(sheet, R.id.menuItemCount));
        sheet.findViewById(R.id.menuItemRemove).performClick();
        TestApp.waitForScreen();
        assertEquals("1", text(sheet, R.id.menuItemCount));
        // The draft for store-olive ends with one tiramisu, the sheet's last count.
        assertEquals(1, (int) draft("store-olive").findItem("olive-tiramisu").quantity);
    }

    @Test
    public void itemSheetStaysOpenWhileItMovesAndClosesAtOnce() {
        MainActivity activity = open("store-olive");
        MenuHolderFragment holder = holder(activity);
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, "Desserts", 0);
        RecyclerView items = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        click(items, R.id.item_label, "Tiramisu", R.id.item_selectionView);

        // Lowered, then drawn up to its full height, the sheet moves and stays.
        MenuItemFragment sheet = (MenuItemFragment) holder.getChildFragmentManager().findFragmentByTag("MenuItemFragment");
        // The behavior is read from the dialog's design_bottom_sheet view, the container in which
        // the Material bottom-sheet dialog places its content.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet.requireDialog().findViewById(R.id.design_bottom_sheet));
        behavior.setPeekHeight(200);
        waitFor(100);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        waitFor(300);
        // A lower peek height followed by expanding moves the sheet; isAdded still being true
        // shows that moving it did not dismiss it.
        assertTrue(sheet.isAdded());

        // Closed before it has asked for the item's count.
        sheet.requireDialog().cancel();
        waitFor(700);
        // After the cancel and 700 ms of looper time, the sheet fragment is no longer attached.
        assertFalse(sheet.isAdded());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRowReboundToAnItemWithoutAPictureGetsNoneLater() {
        MainActivity activity = open("store-olive");
        RecyclerView grid = activity.findViewById(R.id.menu_categoriesList);
        click(grid, R.id.category_Label, "Mains", 0);
        click(grid, R.id.category_Label, "Grill", 0);

        // A fast scroll binds a row to the ragu, whose picture is still loading, then to the vongole.
        ImageLoader.getPicasso().invalidate(MenuApi.getInstance().findMenuItem("store-olive", "olive-ragu").image.url);
        RecyclerView list = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holders are created and bound by hand, outside layout, as recycling would: other
        // keeps position 1, while row is bound to 1 and then straight away to 2.
        RecyclerView.ViewHolder other = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(other, 1);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 2);
        // Once the row still showing the ragu has its picture, the other row has none.
        ImageView shown = other.itemView.findViewById(R.id.item_image);
        // Polls at most 20 times with 300 ms idles, six seconds of looper time, until the picture
        // shows as a BitmapDrawable.
        for (int i = 0; i < 20 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            waitFor(300);
        }
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // row stays empty, so the ragu load that finished never reached a row now bound to
        // position 2.
        assertEquals(null, ((ImageView) row.itemView.findViewById(R.id.item_image)).getDrawable());
    }

    @Test
    public void aTouchStopsThePromosAutoScrollAfterTheGridIsReloaded() {
        MainActivity activity = open("store-olive");
        RecyclerView grid = activity.findViewById(R.id.menu_categoriesList);
        click(grid, R.id.category_Label, "Mains", 0);
        // Called only for its layout pass of the grid; the returned list is not used.
        rows(grid, R.id.category_Label);
        ViewPager pager = activity.findViewById(R.id.promo_pager);
        int page = pager.getCurrentItem();

        long now = SystemClock.uptimeMillis();
        // The down event goes straight to the pager's touch listener. Then 4000 ms of looper time
        // pass with no page change, which shows the auto-scroll was stopped.
        shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(4000);
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void aMenuThatFailsToLoadShowsTheErrorAndRetry() {
        MainActivity activity = open("store-olive");
        // The menu of another date is asked for, and the server no longer knows the store.
        MenuApi.getInstance().setOrderDate("store-olive", new java.util.Date());
        // A date is set and the store is taken out of the server's data, so tapping Desserts makes
        // a menu request that fails.
        StubServer.get().getData().stores.remove(StubServer.get().getData().findStore("store-olive"));
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, "Desserts", 0);

        // On failure the items list is hidden and the error view shows a message that is not
        // empty.
        assertEquals(View.GONE, activity.findViewById(R.id.restaurant_menu_items_and_categories_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_ui).getVisibility());
        assertFalse(text(activity.findViewById(R.id.error_ui), R.id.error_label).isEmpty());
    }

    @Test
    public void addedItemsCountOnTheCartBadge() {
        MainActivity activity = open("store-olive");
        // An empty badge means nothing has been added, not "0".
        assertEquals("", text(toolbar(activity), R.id.toolbar_cartQuantity));
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, "Drinks", 0);
        RecyclerView items = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        click(items, R.id.item_label, "Lemonade", R.id.item_addToCartButton);
        click(items, R.id.item_label, "Lemonade", R.id.item_addToCartButton);
        click(items, R.id.item_label, "House red", R.id.item_addToCartButton);

        // Two Lemonades and one House red give a badge and cart button of 3, counting quantities,
        // while the draft holds 2 distinct lines.
        assertEquals("3", text(toolbar(activity), R.id.toolbar_cartQuantity));
        assertEquals("Cart (3)", text(activity.findViewById(android.R.id.content), R.id.menu_cartButton));
        Order2 order = draft("store-olive");
        assertEquals(2, order.getItemsCount());
        assertEquals(2, (int) order.findItem("olive-lemonade").quantity);
        // compareTo is used because BigDecimal's equals also compares scale, so 6.5 and 6.50 would
        // differ under it.
        assertEquals(0, new BigDecimal("6.50").compareTo(order.findItem("olive-redwine").price));

        // The badge's button opens the cart.
        toolbar(activity).findViewById(R.id.toolbar_cartButton).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        // The cart is reached by an intent whose EXTRA_SHOW_PROFILE holds the cart's drawer id;
        // the default of -1 makes a missing extra fail.
        assertEquals(NavDrawerItem.CART.navDrawerId, cart.getIntExtra(AppConstants.EXTRA_SHOW_PROFILE, -1));
    }

    @Test
    public void storeThatTakesNoOrdersShowsNoAddButtons() {
        MainActivity activity = open("store-anchor");
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, "Beer", 0);
        RecyclerView items = activity.findViewById(R.id.restaurant_menu_items_and_categories_list);
        rows(items, R.id.item_label);
        View row = items.getChildAt(1);
        // In a store that takes no orders, both the row's add button and the toolbar's cart button
        // are gone.
        assertEquals(View.GONE, row.findViewById(R.id.item_addToCartButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_cartButton).getVisibility());
    }

    @Test
    public void weighedItemIsAddedByTheEnteredAmount() {
        MainActivity activity = open("store-bean");
        MenuHolderFragment holder = holder(activity);
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, "Coffee beans", 0);
        click(activity.findViewById(R.id.restaurant_menu_items_and_categories_list), R.id.item_label,
                "House espresso blend (per kg)", R.id.item_addToCartButton);

        View measure = activity.findViewById(R.id.dialogContainer);
        assertEquals("Weight, kg", text(measure, R.id.measureTitle));
        Button done = measure.findViewById(R.id.measureDone);
        // Done stays disabled until an amount is entered. With 0.5 it is enabled, and its label
        // shows the price of that amount, 16.00 euros.
        assertFalse(done.isEnabled());
        ((EditText) measure.findViewById(R.id.measureAmount)).setText("0.5");
        assertTrue(done.isEnabled());
        assertEquals("Done \u00b7 \u20ac16.00", done.getText().toString());
        done.performClick();
        TestApp.waitForScreen();

        // After Done the measure fragment has been closed, and the draft line's name includes the
        // entered amount in kg.
        assertFalse(holder.getCurrentChildFragment() instanceof MenuItemMeasureFragment);
        OrderItem item = draft("store-bean").findItem("bean-houseblend");
        assertEquals("House espresso blend 0.5 kg", item.name);
        assertEquals(0, new BigDecimal("16.00").compareTo(item.price));
        assertEquals(0, new BigDecimal("0.5").compareTo(item.weight));
        // The badge counts the weighed item as one line, not as its weight.
        assertEquals("1", text(toolbar(activity), R.id.toolbar_cartQuantity));
    }

    @Test
    public void futureDateShowsThatDaysMenuAndDatesTheOrder() {
        MainActivity activity = open("store-olive");
        Toolbar toolbar = (Toolbar) toolbar(activity);
        assertEquals("Tap to choose the menu date", toolbar.getSubtitle().toString());
        toolbar.performClick();
        TestApp.waitForScreen();

        Calendar saturday = Calendar.getInstance();
        // Finds the Saturday one to two weeks ahead: (SATURDAY - today + 7) % 7 is the number of
        // days to the next Saturday, and 7 more is added. On a Wednesday (4): (7 - 4 + 7) % 7 = 3,
        // plus 7 gives 10 days. On a Saturday it gives 0 + 7 = 7 days.
        saturday.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 7);
        DatePicker picker = activity.findViewById(R.id.dateDialog_picker);
        picker.updateDate(saturday.get(Calendar.YEAR), saturday.get(Calendar.MONTH), saturday.get(Calendar.DAY_OF_MONTH));
        activity.findViewById(R.id.dateDialog_ok).performClick();
        TestApp.waitForScreen();

        RecyclerView grid = activity.findViewById(R.id.menu_categoriesList);
        // The grid now lists that day's categories in place of today's four.
        assertEquals(List.of("Weekend brunch", "Drinks"), texts(grid, R.id.category_Label));
        click(grid, R.id.category_Label, "Drinks", 0);
        click(activity.findViewById(R.id.restaurant_menu_items_and_categories_list), R.id.item_label, "Mimosa", R.id.item_addToCartButton);
        Calendar ordered = Calendar.getInstance();
        ordered.setTime(draft("store-olive").orderDate);
        // Only the day of the year is compared, so the year of the order date is not checked.
        assertEquals(saturday.get(Calendar.DAY_OF_YEAR), ordered.get(Calendar.DAY_OF_YEAR));
    }
}
