/*
 * Checks the info dialog end to end. It starts the main screen, clicks the drawer's last row and
 * reads the dialog that comes up.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.R;
import com.mirotra.customer.TestApp;
import com.mirotra.customer.core.main.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.base.activity.DrawerActivity;
import app.buildconfig.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Before
    public void startServer() {
        TestApp.startServer();
    }

    /** The drawer's last row shows the app's name and the version it was built as. */
    @Test
    public void infoDialogShowsTheAppsNameAndVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the screen finish loading before the drawer is read.
        TestApp.waitForScreen();
        RecyclerView drawer = activity.findViewById(R.id.left_drawer);
        // A RecyclerView creates its rows only once it is measured and laid out. A height of 2000
        // pixels leaves room for all of them, so the last child is the last row.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 2000);
        drawer.getChildAt(drawer.getChildCount() - 1).performClick();
        // The click takes effect only after DrawerActivity.DELAY_MS, so the looper runs that far
        // ahead before the dialog is looked for.
        ShadowLooper.idleMainLooper(DrawerActivity.DELAY_MS, TimeUnit.MILLISECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Only the end of the message is fixed; on failure the assertion shows the whole text.
        assertTrue(message, message.endsWith("Version " + BuildConfig.VERSION_NAME));
    }
}
