/*
 * Runs the whole app under Robolectric as a harness, not a check: nothing is asserted. It starts
 * StubServer, drives MainActivity through its lifecycle, and opens the start-side drawer. It then
 * prints every visible non-empty text and renders the decor view into a PNG. Each step that can
 * trigger loading is followed by waitForScreen, so network answers and posted UI work land before
 * the screen is read. The qualifiers fix a 360x640 dp screen at xhdpi, and native graphics mode
 * makes the bitmap carry real pixels.
 */
package com.mirotra.customer.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirotra.customer.R;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric is the Android host. Starts the restaurant server's stand-in,
 * launches MainActivity, the launcher, as Android would, opens its drawer, prints the texts the
 * screen shows and writes a picture of it to target/start.png. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the activity, so any request made during setup finds the server running.
        System.out.println("== server stand-in: " + StubServer.start());
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // when get() returns.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForScreen();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false skips the animation, so the drawer is already fully open when drawn.
        drawer.openDrawer(GravityCompat.START, false);
        waitForScreen();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);

        // At xhdpi (density 2), 360x640 dp gives a 720x1280 px bitmap. A zero-sized view would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. The target folder must already
        // exist, or FileOutputStream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /** Lets the app's network answers arrive and the main thread run what they posted. */
    private static void waitForScreen() throws InterruptedException {
        // Twenty rounds of 100 ms make about two seconds. The repeated idling also runs posts that
        // were queued by earlier posts.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so texts under closed panels never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
