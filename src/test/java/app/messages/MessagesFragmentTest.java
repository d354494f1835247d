/*
 * Checks the messages screen for a logged-in customer: 52 extra messages for cust-1 are added to
 * the stub server's data before login, then MainActivity opens the messages screen and the
 * RecyclerView is read for order and paging. Each step that loads data is followed by
 * TestApp.waitForScreen, so the list holds the server's reply before anything is asserted.
 */
package app.messages;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.model.NavDrawerItem;

@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which fails
     * with a NullPointerException, so the list is scrolled to a far position before that row is
     * read.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Newest sent first, a page of 50 at a time; a message not sent yet comes last. */
    @Test
    public void customersMessagesAreListedNewestFirstAndPaged() {
        // cust-1 has 4 messages in the data; 52 older ones make two pages
        JsonArray messages = StubServer.get().getData().messages;
        for (int i = 0; i < 52; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("id", "msg-old-" + i);
            message.addProperty("customerId", "cust-1");
            message.addProperty("type", "6");
            message.addProperty("subject", "Old news " + i);
            message.addProperty("text", "Text " + i);
            // The day of month is 1 + i % 28, so i = 30 gives day 3, and %02d pads it to "03".
            message.addProperty("sent", String.format("2025-01-%02dT10:00:00Z", 1 + i % 28));
            messages.add(message);
        }
        TestApp.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        activity.openScreen(NavDrawerItem.MESSAGES, false);
        TestApp.waitForScreen();

        RecyclerView list = activity.findViewById(R.id.messages_list);
        // Only the first page is loaded: 50 of the 56 messages (4 seeded plus 52 added).
        assertEquals(50, list.getAdapter().getItemCount());
        assertEquals("New opening hours", text(list, 0, R.id.message_subject));
        assertEquals("Information", text(list, 0, R.id.message_type));
        assertEquals("Sixth coffee free", text(list, 1, R.id.message_subject));
        assertEquals("Promo", text(list, 1, R.id.message_type));

        // Scrolling to the last loaded row fetches the next page, adding the remaining 6 rows.
        list.scrollToPosition(49);
        TestApp.waitForScreen();
        assertEquals(56, list.getAdapter().getItemCount());
        list.scrollToPosition(55);
        TestApp.waitForScreen();
        assertEquals("Holiday hours", text(list, 55, R.id.message_subject));
    }
}
