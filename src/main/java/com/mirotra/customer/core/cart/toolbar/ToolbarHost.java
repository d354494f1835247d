/*
 * Declares the one method a screen implements so the toolbar can read its ToolbarConfig.
 */
package com.mirotra.customer.core.cart.toolbar;

import com.mirotra.customer.core.cart.toolbar.models.ToolbarConfig;

/**
 * A screen that supplies the configuration of the toolbar shown over it.
 */
public interface ToolbarHost {
    ToolbarConfig getToolbarConfig();
}
