/*
 * Wraps one ImageView and builds a Picasso request for it from a URL and a set of options,
 * applying the fade choice made at construction.
 */
package com.mirotra.customer.core.common.views;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

import app.core.util.ImageLoader;

/**
 * Loads images into one image view.
 */
public class ImageReceiver {

    private final ImageView imageView;
    private final boolean fade;

    /**
     * With fade, a newly loaded image fades in over the old one.
     */
    public ImageReceiver(ImageView imageView, boolean fade) {
        this.imageView = imageView;
        this.fade = fade;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Loads the image at the given width in pixels (0 keeps its size). With keepCurrent the
     * current picture stays until the new one is there; with onlyScaleDown a smaller image is not
     * enlarged.
     */
    public void setImage(String url, boolean keepCurrent, int widthPx, boolean onlyScaleDown) {
        RequestCreator request = ImageLoader.getPicasso().load(url);
        if (widthPx > 0) {
            // A height of 0 lets Picasso keep the aspect ratio. onlyScaleDown is applied only here
            // because it depends on a resize.
            request.resize(widthPx, 0);
            if (onlyScaleDown) {
                request.onlyScaleDown();
            }
        }
        if (keepCurrent && imageView.getDrawable() != null) {
            // Using the current drawable as the placeholder avoids an empty view while the new
            // image loads. When there is no current picture, no placeholder is set.
            request.placeholder(imageView.getDrawable());
        }
        if (!fade) {
            request.noFade();
        }
        request.into(imageView);
    }
}
