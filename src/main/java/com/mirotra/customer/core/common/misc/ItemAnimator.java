/*
 * A DefaultItemAnimator that turns off change animations when it is constructed and keeps the
 * other animations.
 */
package com.mirotra.customer.core.common.misc;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Animates added, removed and moved rows; changed rows are rebound in place without a cross-fade.
 */
public class ItemAnimator extends DefaultItemAnimator {

    public ItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
