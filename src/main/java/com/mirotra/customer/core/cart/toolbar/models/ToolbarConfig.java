package com.mirotra.customer.core.cart.toolbar.models;

/**
 * The toolbar configuration a ToolbarHost supplies.
 */
public class ToolbarConfig {
}
