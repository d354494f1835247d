/*
 * Drives the cart screen against the test server. setUp logs in, stores a two-line take-out draft
 * for store-olive, and opens CART from the drawer. The draft's lines are a Bruschetta with two
 * mozzarella and two ribeyes, both priced locally at 1. Each test acts through the cart's rows and
 * buttons, then checks the server's copy of the draft fetched through the ApiClient sync call, the
 * shared draft object that the model updates, or the fragment the order holder shows.
 */
package app.menu.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.NavDrawerItem;
import app.data.repository.OrderModel;
import app.order.details.CheckoutFragment;
import app.order.details.EditNotesFragment;
import app.order.details.OrderHolderFragment;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.order.network.model.ModifierSelection;
import com.mirotra.customer.core.order.network.model.Order2;
import com.mirotra.customer.core.order.network.model.OrderDto;
import com.mirotra.customer.core.order.network.model.OrderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import app.customer.android.lib.core.api.ApiClient;

/**
 * The cart as the drawer's CART entry opens it, against the server stand-in: each action changes
 * the stand-in's copy of the draft.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

    private OrderModel orders;
    private Order2 draft;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startServer();
        TestApp.login();
        orders = Application.getComponent().getOrderModel();
        // clearAll runs before the draft is stored, so the cart sees only this draft.
        orders.clearAll();
        draft = new Order2();
        draft.storeId = "store-olive";
        draft.deliveryMode = Order2.DeliveryMode.TAKE_OUT;
        draft.items = new ArrayList<>();
        draft.items.add(line("olive-bruschetta", "Bruschetta", 1, new ModifierSelection("olive-mozzarella", 2)));
        draft.items.add(line("olive-ribeye", "Ribeye steak", 2, null));
        // The draft is handed to the order model before the activity is built, so the cart has it
        // on its first load.
        orders.storeOrder(draft);
        orders.updateOrder(draft);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openScreen(NavDrawerItem.CART, false);
        TestApp.waitForScreen();
    }

    static OrderItem line(String menuItemId, String name, int quantity, ModifierSelection option) {
        OrderItem item = new OrderItem();
        item.menuItemId = menuItemId;
        item.name = name;
        item.quantity = quantity;
        // Every line starts at 1, so any other price seen later must have come from the server.
        item.price = BigDecimal.ONE;
        // The option list is a mutable ArrayList rather than the fixed-size singleton, and null
        // stands for a line without options.
        item.options = option != null ? new ArrayList<>(Collections.singletonList(option)) : null;
        return item;
    }

    private OrderDto serverCopy() throws Exception {
        // execute runs the call synchronously, so the returned copy already reflects every action
        // awaited before it.
        return ApiClient.getService().getSyncResponse(draft.id, TestApp.CUSTOMER_TOKEN, draft.id).execute().body().data;
    }

    private Fragment shown() {
        // The cast assumes the order holder is the current fragment; any other screen throws
        // ClassCastException.
        OrderHolderFragment holder = (OrderHolderFragment) activity.getCurrentFragment();
        return holder.getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.orderItems);
        // RecyclerView binds rows only after measure and layout. A 1000 by 3000 box is big enough
        // here for both lines and the row after them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // findViewHolderForAdapterPosition is null for a position that is not bound, so asking for
        // a missing row fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheItemsWithTheServersPrices() {
        assertTrue(shown() instanceof ShoppingCartFragment);
        assertEquals("Bruschetta", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        // 6.50 + 2 x 1.50 mozzarella, and 2 x 24.00: priced by the stand-in, not the local 1.00.
        assertEquals(new BigDecimal("9.5"), draft.items.get(0).price.stripTrailingZeros());
        // Position 2 is the row after the two lines, which holds the total: 9.50 + 48.00 = 57.50.
        String total = ((TextView) row(2).findViewById(R.id.totalPrice)).getText().toString();
        assertTrue(total, total.contains("57.50"));
    }

    @Test
    public void withoutADraftTheCartIsEmpty() {
        orders.clearAll();
        // A new activity is needed because the one from setUp already loaded the draft before
        // clearAll ran.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.openScreen(NavDrawerItem.CART, false);
        TestApp.waitForScreen();

        assertEquals(View.VISIBLE, other.findViewById(R.id.empty_ui).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.buttonLayout).getVisibility());
    }

    @Test
    public void quantitiesAreSyncedAndALineAtZeroIsDropped() throws Exception {
        row(1).findViewById(R.id.menuItemAdd).performClick();
        TestApp.waitForScreen();
        // Add on the ribeye row raises its quantity from 2 to 3 on the server.
        assertEquals(Integer.valueOf(3), serverCopy().items.get(1).quantity);

        // Remove on the Bruschetta line, at quantity 1, takes the line out rather than leaving it
        // at 0.
        row(0).findViewById(R.id.menuItemRemove).performClick();
        TestApp.waitForScreen();
        assertEquals(1, serverCopy().items.size());
        assertEquals("olive-ribeye", serverCopy().items.get(0).menuItemId);
        // The ribeye, now at position 0, keeps its remove button enabled because its quantity is
        // above 1.
        assertTrue(row(0).findViewById(R.id.menuItemRemove).isEnabled());
    }

    @Test
    public void goingPastTheStockShowsWhatIsLeftAndKeepsTheServersQuantity() throws Exception {
        // The stand-in has 3 ribeyes.
        row(1).findViewById(R.id.menuItemAdd).performClick();
        TestApp.waitForScreen();
        // The first add reaches 3 and the second asks for 4, one past the stock, which brings up
        // the toast.
        row(1).findViewById(R.id.menuItemAdd).performClick();
        TestApp.waitForScreen();

        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.contains("Ribeye steak 3 of 4"));
        assertEquals(Integer.valueOf(3), serverCopy().items.get(1).quantity);
        // The shared draft is brought back to the server's 3, not left at the 4 that was asked
        // for.
        assertEquals(Integer.valueOf(3), draft.items.get(1).quantity);
    }

    @Test
    public void anItemIsEditedWithItsModifiersRestored() throws Exception {
        // The line's id is saved so the edited line can be found even if the server returns the
        // lines in another order.
        String lineId = draft.items.get(0).id;
        row(0).findViewById(R.id.itemClickableArea).performClick();
        TestApp.waitForScreen();
        assertTrue(shown() instanceof ModifiersFragment);
        // Done on the reopened modifiers screen writes the same choices back onto the existing
        // line.
        activity.findViewById(R.id.doneModifiersChoiceButton).performClick();
        TestApp.waitForScreen();

        assertTrue(shown() instanceof ShoppingCartFragment);
        OrderDto copy = serverCopy();
        // Still two lines: the edit replaced the line in place instead of adding another.
        assertEquals(2, copy.items.size());
        OrderItem edited = copy.items.get(0).id.equals(lineId) ? copy.items.get(0) : copy.items.get(1);
        assertEquals(lineId, edited.id);
        assertEquals(new ModifierSelection("olive-mozzarella", 2), edited.options.get(0));
        assertEquals(new BigDecimal("9.5"), edited.price.stripTrailingZeros());
    }

    @Test
    public void aNoteIsAddedToTheLine() throws Exception {
        // The note area opens the notes editor inside the order holder, and saving it brings the
        // cart back.
        row(0).findViewById(R.id.item_note).performClick();
        TestApp.waitForScreen();
        assertTrue(shown() instanceof EditNotesFragment);
        ((EditText) activity.findViewById(R.id.order_input_text)).setText("No garlic");
        activity.findViewById(R.id.order_input_save).performClick();
        TestApp.waitForScreen();

        assertTrue(shown() instanceof ShoppingCartFragment);
        assertEquals("No garlic", serverCopy().items.get(0).note);
        assertEquals("No garlic", ((TextView) row(0).findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void clearingEmptiesTheCartHereAndOnTheServer() throws Exception {
        activity.findViewById(R.id.cancelButton).performClick();
        TestApp.waitForScreen();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ui).getVisibility());
        // No checkout is offered for the cleared cart.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonLayout).getVisibility());
        assertTrue(serverCopy().items.isEmpty());
        // The model's cached copy of the draft is emptied as well as the server's.
        assertEquals(0, orders.getCachedOrder(draft.id).getItemsCount());
    }

    @Test
    public void proceedOpensTheCheckoutOfTheDraft() {
        activity.findViewById(R.id.checkoutButton).performClick();
        TestApp.waitForScreen();

        assertTrue(shown() instanceof CheckoutFragment);
        TextView total = activity.findViewById(R.id.checkout_total);
        // The checkout total matches the cart's 57.50.
        assertTrue(total.getText().toString(), total.getText().toString().contains("57.50"));
    }
}
