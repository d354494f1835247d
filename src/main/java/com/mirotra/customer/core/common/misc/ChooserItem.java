/*
 * Pairs the title that a chooser dialog shows with the action to run when it is picked. A null
 * action makes picking the item do nothing.
 */
package com.mirotra.customer.core.common.misc;

/**
 * One choice of a chooser dialog: the title shown for it and what choosing it does.
 */
public class ChooserItem {

    public final String title;
    private final Runnable action;

    public ChooserItem(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }

    public void onChosen() {
        if (action != null) {
            action.run();
        }
    }
}
