/*
 * Drives the store menu's modifiers screen in Robolectric, using the shared helpers of
 * MenuHolderFragmentTest to open the store, tap rows by their text and read row texts. Each test
 * starts from an empty order model and a fresh main activity with its menu holder. It then either
 * walks into an item through the category lists, or swaps the holder's child for a
 * ModifiersFragment built from the item's JSON and an OrderItem whose choices it restores. Checks
 * read the list rows, whether the Next and Done buttons show, and the draft line that Done writes:
 * its price, its modifier or option selections and its note.
 */
package app.menu.items;

import static app.menu.items.MenuHolderFragmentTest.click;
import static app.menu.items.MenuHolderFragmentTest.draft;
import static app.menu.items.MenuHolderFragmentTest.holder;
import static app.menu.items.MenuHolderFragmentTest.open;
import static app.menu.items.MenuHolderFragmentTest.rows;
import static app.menu.items.MenuHolderFragmentTest.text;
import static app.menu.items.MenuHolderFragmentTest.texts;
import static app.menu.items.MenuHolderFragmentTest.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.model.Currency2;
import app.core.util.AppLog;
import app.menu.api.MenuApi;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.model.ModifierSelection;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The modifiers screen of the store menu, run as a user runs it: its sections one after another,
 * single and plural choices with their limits, what the chosen item costs and says in the cart,
 * and a cart item's choices brought back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifiersFragmentTest {

    private MainActivity activity;
    private MenuHolderFragment holder;

    @Before
    public void setUp() {
        TestApp.startServer();
        // Orders are cleared first so that no draft from an earlier test adds to the cart, which
        // keeps the toolbar quantity checked later at 1.
        Application.getComponent().getOrderModel().clearOrders();
        // MenuApi is reached through getInstance and lives across tests, so the store's order date
        // is reset to null on it before the screen opens.
        MenuApi.getInstance().setOrderDate("store-olive", null);
        activity = open("store-olive");
        holder = holder(activity);
    }

    private RecyclerView list() {
        // Looked up on every call rather than kept in a field, so it follows whichever
        // ModifiersFragment the holder shows now, including one put there by showWithOrder or
        // showItem.
        return activity.findViewById(R.id.modifiersGroupsList);
    }

    /** The rows of what is chosen so far, at the top of the list. */
    private List<String> chosen() {
        // Rows of the summary carry modifierName while offered choices carry modifier_label, so
        // this reads only what has been chosen and not what is on offer.
        return texts(list(), R.id.modifierName);
    }

    private void choose(String modifier) {
        // Finds the row whose label is the given text and taps its selected indicator, the same
        // toggle a user presses.
        click(list(), R.id.modifier_label, modifier, R.id.modifier_selectedIndicator);
    }

    /** The view with this id in the row of the modifier or option. */
    private View inRow(String modifier, int id) {
        // Climbs from the matching label to the direct child of the list, which is the whole row,
        // so findViewById searches that one row and can't return the same id from a neighbouring
        // row.
        for (TextView label : rows(list(), R.id.modifier_label)) {
            if (modifier.contentEquals(label.getText())) {
                View row = label;
                while (row.getParent() != list()) {
                    row = (View) row.getParent();
                }
                return row.findViewById(id);
            }
        }
        // No row carries the label, so the test fails with the missing name as its message.
        throw new AssertionError(modifier);
    }

    private View indicator(String modifier) {
        return inRow(modifier, R.id.modifier_selectedIndicator);
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        // The click's effects may be posted to the main thread, so the screen is allowed to settle
        // before the next check.
        TestApp.waitForScreen();
    }

    private void openItem(String category, String subcategory, String item) {
        // The category and the subcategory are both tapped in the same categories list, the second
        // after the first has opened it.
        click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, category, 0);
        if (subcategory != null) {
            click(activity.findViewById(R.id.menu_categoriesList), R.id.category_Label, subcategory, 0);
        }
        click(activity.findViewById(R.id.restaurant_menu_items_and_categories_list), R.id.item_label, item, R.id.item_addToCartButton);
        // Tapping the add button of an item that has modifiers switches the holder to the
        // modifiers screen, and this fails straight away for an item that goes directly to the
        // cart.
        assertTrue(holder.getCurrentChildFragment() instanceof ModifiersFragment);
    }

    private static Set<String> set(String... values) {
        // Selections and note lines are compared as sets, so the check holds whatever order the
        // screen writes them in.
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void relatedModifiersAreChosenSectionBySectionAndPriced() {
        openItem("Mains", "Grill", "Ribeye steak");
        // The first section is the required single choice, and Cooking is its only row until it is
        // opened.
        assertEquals(List.of("Choose one"), texts(list(), R.id.modifiersTitle));
        assertEquals(List.of("Cooking"), texts(list(), R.id.modifier_label));
        // A section that must be answered offers no Next.
        assertFalse(shown(R.id.nextModifiersChoiceButton));

        choose("Cooking");
        // Choosing the section row expands it into its options.
        assertEquals(List.of("Rare", "Medium", "Well done"), texts(list(), R.id.modifier_label));
        choose("Rare");
        assertEquals(List.of("Cooking", "Rare"), chosen());
        // Once Rare is chosen the required section is answered, the sauce section with its limit
        // of two follows, and Next appears because that section may be skipped.
        assertEquals(List.of("Choose up to 2"), texts(list(), R.id.modifiersTitle));
        assertTrue(shown(R.id.nextModifiersChoiceButton));

        // A chosen row opens its section again; there one choice replaces the other.
        click(list(), R.id.modifierName, "Rare", 0);
        choose("Medium");
        assertFalse(indicator("Rare").isSelected());
        assertTrue(indicator("Medium").isSelected());
        // Next closes the reopened cooking section with Medium in place of Rare.
        press(R.id.nextModifiersChoiceButton);
        assertEquals(List.of("Cooking", "Medium"), chosen());

        // Up to two sauces: with two chosen the third can't be added, a chosen one can be dropped.
        choose("Sauce");
        // The first Next after Sauce opens its options; the second one, after the two picks,
        // closes the section.
        press(R.id.nextModifiersChoiceButton);
        choose("Peppercorn");
        choose("Mushroom");
        assertFalse(indicator("Bearnaise").isEnabled());
        assertTrue(indicator("Peppercorn").isEnabled());
        press(R.id.nextModifiersChoiceButton);
        assertEquals(List.of("Cooking", "Medium", "Sauce", "Peppercorn", "Mushroom"), chosen());
        // With every section answered or skipped, Done is offered.
        assertTrue(shown(R.id.doneModifiersChoiceButton));

        press(R.id.doneModifiersChoiceButton);
        assertTrue(holder.getCurrentChildFragment() instanceof MenuItemsAndCategoriesFragment);
        OrderItem item = draft("store-olive").findItem("olive-ribeye");
        // compareTo ignores scale, so 27.5 and 27.50 match. The 27.50 is the ribeye's 24.00 plus
        // 2.00 for Peppercorn and 1.50 for Mushroom, and the other three choices cost 0.00, as the
        // note shows.
        assertEquals(0, new BigDecimal("27.50").compareTo(item.price));
        Set<String> ids = new HashSet<>();
        for (ModifierSelection selection : item.modifiers) {
            // Each selection becomes "id xN", so a quantity other than 1 would show up as a
            // mismatch.
            ids.add(selection.id + " x" + selection.quantity);
        }
        assertEquals(set("olive-cooking x1", "olive-medium x1", "olive-sauce x1", "olive-peppercorn x1", "olive-mushroom x1"), ids);
        assertEquals(set("Cooking (0.00)", "Medium (0.00)", "Sauce (0.00)", "Peppercorn (2.00)", "Mushroom (1.50)"),
                new HashSet<>(Arrays.asList(item.note.split("\n"))));
        assertEquals("1", text(toolbar(activity), R.id.toolbar_cartQuantity));

        // The cart's sync prices the line on the server, from the menu and the chosen modifiers.
        TestApp.login();
        // A one-element array lets the subscriber lambda store the result, since a captured local
        // must be effectively final.
        Order2[] synced = new Order2[1];
        Application.getComponent().getOrderModel().saveOrder(draft("store-olive"), false).subscribe(order -> synced[0] = order, AppLog::logException);
        // Waits up to ten rounds for the asynchronous save. If it never arrives, synced[0] stays
        // null and the next line fails with a NullPointerException.
        for (int i = 0; i < 10 && synced[0] == null; i++) {
            TestApp.waitForScreen();
        }
        // The server's price for the line matches the 27.50 worked out locally.
        assertEquals(0, new BigDecimal("27.50").compareTo(synced[0].findItem("olive-ribeye").price));
    }

    @Test
    public void optionGroupsCountUpToEachOptionsLimitAndArePriced() {
        openItem("Starters", null, "Bruschetta");
        // Bruschetta opens straight onto its option group, with no single-choice section before
        // it.
        assertEquals(List.of("Extra toppings"), texts(list(), R.id.modifiersTitle));
        View add = inRow("Mozzarella", R.id.commonModifierAdd);
        add.performClick();
        add.performClick();
        add.performClick();
        // Three taps on add leave the count at 2, so the third is ignored because Mozzarella's own
        // maximum is 2.
        assertEquals(List.of("2"), texts(list(), R.id.modifiersCount));
        choose("Anchovies");
        press(R.id.nextModifiersChoiceButton);
        assertTrue(shown(R.id.doneModifiersChoiceButton));

        press(R.id.doneModifiersChoiceButton);
        OrderItem item = draft("store-olive").findItem("olive-bruschetta");
        // 10.50 is the Bruschetta's 6.50, plus 2 x 1.50 for Mozzarella, plus 1.00 for Anchovies.
        assertEquals(0, new BigDecimal("10.50").compareTo(item.price));
        // Options are compared in list order, unlike the modifiers of the ribeye.
        assertEquals("[olive-mozzarella x2, olive-anchovies x1]", selections(item.options));
        // A quantity above 1 is written as "N x price", and a single choice as its price alone.
        assertEquals("Mozzarella (2 x 1.50)\nAnchovies (1.00)", item.note);
    }

    private static String selections(List<ModifierSelection> list) {
        List<String> out = new ArrayList<>();
        for (ModifierSelection selection : list) {
            out.add(selection.id + " x" + selection.quantity);
        }
        // List.toString gives "[a, b]" in list order, which the tests compare as one string.
        return out.toString();
    }

    private void showWithOrder(OrderItem orderItem) {
        // The menu item goes to the fragment as Gson JSON, the same form newInstanceWithOrder
        // reads in showItem.
        String ribeye = JsonUtils.getGson().toJson(MenuApi.getInstance().findMenuItem("store-olive", "olive-ribeye"));
        holder.getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentHolder, ModifiersFragment.newInstanceWithOrder(ribeye, Currency2.GBP, null, orderItem))
                .commitNow();
        TestApp.waitForScreen();
    }

    @Test
    public void anOrderItemsChoicesComeBackUnlessTheyLeaveARequiredSectionOpen() {
        OrderItem orderItem = new OrderItem();
        // Only the required section and its answer are given, and the optional sauce section is
        // not.
        orderItem.modifiers = List.of(new ModifierSelection("olive-cooking", 1), new ModifierSelection("olive-medium", 1));
        showWithOrder(orderItem);
        // The skippable sauce section comes back as a row with nothing chosen.
        assertEquals(List.of("Cooking", "Medium"), chosen());
        // The skipped sauce section is the single row with selectedLabel.
        assertEquals(1, rows(list(), R.id.selectedLabel).size());
        assertTrue(shown(R.id.doneModifiersChoiceButton));

        // An empty OrderItem leaves the required Cooking section unanswered, so it stays open and
        // Done is withheld.
        showWithOrder(new OrderItem());
        assertEquals(List.of(), chosen());
        assertEquals(List.of("Cooking"), texts(list(), R.id.modifier_label));
        assertFalse(shown(R.id.doneModifiersChoiceButton));
    }

    /** The modifiers screen of an item given as JSON, restoring the order item's choices. */
    private void showItem(String itemJson, OrderItem orderItem) {
        holder.getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentHolder, ModifiersFragment.newInstanceWithOrder(itemJson, Currency2.GBP, null, orderItem))
                .commitNow();
        TestApp.waitForScreen();
    }

    private static String itemJson(String menuItemId) {
        return JsonUtils.getGson().toJson(MenuApi.getInstance().findMenuItem("store-olive", menuItemId));
    }

    @Test
    public void sectionsWithoutAGroupMaximumTakeOneChoice() {
        // Rare may be taken twice, but its section, without a group maximum, takes one in all.
        showItem(itemJson("olive-ribeye").replaceAll("\"groupMaxQuantity\":\\d+,?", "")
                .replaceFirst("(olive-rare[^}]*\"maxQuantity\":)1", "$12"), new OrderItem());
        choose("Cooking");
        inRow("Rare", R.id.commonModifierAdd).performClick();
        // One Rare already uses up the section's single place, so Medium can't be chosen even
        // though Rare itself could be added again.
        assertFalse(indicator("Medium").isEnabled());
    }

    @Test
    public void savedOptionsComeBackInAnyCaseAndThoseNoLongerOfferedAreDropped() {
        OrderItem orderItem = new OrderItem();
        // The upper-case id still matches olive-mozzarella. olive-burrata is not on the
        // Bruschetta's menu, so it is left out when the choices are restored.
        orderItem.options = List.of(new ModifierSelection("OLIVE-MOZZARELLA", 2), new ModifierSelection("olive-burrata", 1));
        showItem(itemJson("olive-bruschetta"), orderItem);
        assertEquals(List.of("Extra toppings", "Mozzarella"), chosen());
        press(R.id.doneModifiersChoiceButton);
        assertEquals("[olive-mozzarella x2]", selections(draft("store-olive").findItem("olive-bruschetta").options));
    }
}
