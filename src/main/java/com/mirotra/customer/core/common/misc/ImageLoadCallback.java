/*
 * Shows or hides a placeholder view from Picasso's load callbacks: success hides it and failure
 * shows it. With a null placeholder both callbacks do nothing, and the exception passed on failure
 * is ignored.
 */
package com.mirotra.customer.core.common.misc;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Hides the placeholder once the image is loaded and shows it again when loading fails.
 */
public class ImageLoadCallback implements Callback {

    private final View placeholder;

    public ImageLoadCallback(View placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void onSuccess() {
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Exception e) {
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
    }
}
