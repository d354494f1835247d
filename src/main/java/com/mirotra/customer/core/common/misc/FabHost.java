/*
 * Lets tabs, identified by index, tell their host when to add, remove or hide the floating action
 * button.
 */
package com.mirotra.customer.core.common.misc;

/**
 * A screen whose tabs can show its floating action button; tabs tell it when they want it.
 */
public interface FabHost {

    void onFabTabAdded(int tabIndex);

    void onFabTabRemoved(int tabIndex);

    void onFabTabHidden(int tabIndex);
}
