/*
 * Checks the legal information screen, opened the way the main screen's drawer opens it, against a
 * freshly started StubServer. openFromDrawer clicks the legal_information view, captures the
 * intent that click records, and builds LegalInformationActivity from that intent. The list test
 * counts and reads the document rows. The document test opens one document in a WebView, fetches
 * its URL, and goes back to the list.
 */
package com.mirotra.customer.core.legal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.legal.fragments.LegalDocumentFragment;
import com.mirotra.customer.core.legal.fragments.LegalListFragment;
import com.mirotra.customer.core.main.activities.MainActivity;

import com.mirotra.customer.stubs.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalInformationActivityTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    /** Opened from the drawer's legal information view. */
    private LegalInformationActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitForScreen();
        // Under Robolectric the click only records the started intent; the activity is then built
        // from that intent, so it sees the same extras.
        main.findViewById(R.id.legal_information).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LegalInformationActivity.class.getName(), intent.getComponent().getClassName());
        LegalInformationActivity activity = Robolectric.buildActivity(LegalInformationActivity.class, intent).setup().get();
        TestApp.waitForScreen();
        return activity;
    }

    private static ViewGroup rows(LegalInformationActivity activity) {
        return activity.findViewById(R.id.legal_list);
    }

    /** The app's country setup (RussiaUrls) links only the user licence and the privacy policy. */
    @Test
    public void listShowsOnlyTheDocumentsThatHaveALink() {
        ViewGroup rows = rows(openFromDrawer());
        assertEquals(2, rows.getChildCount());
        // Row 0 is the user licence and row 1 the privacy policy; the document test depends on
        // index 1 being the privacy policy.
        assertEquals("User licence agreement", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Privacy policy", ((TextView) rows.getChildAt(1)).getText().toString());
    }

    /** The document's address is its path on the server stand-in, which answers with its page. */
    @Test
    public void documentOpensInAWebViewAndBackReturnsToTheList() throws IOException {
        LegalInformationActivity activity = openFromDrawer();
        rows(activity).getChildAt(1).performClick();
        TestApp.waitForScreen();

        assertTrue(activity.getCurrentFragment() instanceof LegalDocumentFragment);
        WebView page = activity.findViewById(R.id.legal_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The expected address is the server's API URL with its "api/" segment replaced, so a base
        // ending in ".../api/" becomes ".../legal/privacy.html".
        assertEquals(StubServer.get().getApiUrl().replace("api/", "legal/privacy.html"), url);
        // Opening the URL over HTTP shows that StubServer really serves a page at that address,
        // not only that the WebView was handed the right string.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
        assertEquals("Privacy policy", activity.getTitle().toString());

        // Back pops the document fragment and returns to the list fragment; the row count shows
        // the list was rebuilt with both documents.
        activity.onBackPressed();
        TestApp.waitForScreen();
        assertTrue(activity.getCurrentFragment() instanceof LegalListFragment);
        assertEquals(2, rows(activity).getChildCount());
    }
}
