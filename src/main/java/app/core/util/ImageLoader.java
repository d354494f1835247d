/*
 * Creates one Picasso instance lazily and hands out load requests sized in dp.
 */
package app.core.util;

import android.content.Context;

import com.mirotra.customer.core.common.application.Application;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images through one Picasso instance built for the application context.
 */
public final class ImageLoader {

    private static Picasso picasso;

    private ImageLoader() {
    }

    /**
     * synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(Application.getContext()).build();
        }
        return picasso;
    }

    /**
     * A request for the image, resized to the given width in dp with its aspect ratio kept; with
     * onlyScaleDown a smaller image is not enlarged.
     */
    public static RequestCreator loadImage(String url, int widthDp, boolean onlyScaleDown) {
        Context context = Application.getContext();
        // The width is dp times density, rounded: 100 dp at density 2.75 gives 275 px.
        int widthPx = Math.round(widthDp * context.getResources().getDisplayMetrics().density);
        RequestCreator request = getPicasso().load(url);
        if (widthPx > 0) {
            // A height of 0 lets Picasso keep the aspect ratio. A width of 0 skips both resizing
            // and onlyScaleDown.
            request.resize(widthPx, 0);
            if (onlyScaleDown) {
                request.onlyScaleDown();
            }
        }
        return request;
    }
}
