/*
 * Pairs an actions-dialog entry's title with a Handler that receives the dialog itself when the
 * entry is chosen, so the handler can dismiss it. Both values are fixed at construction.
 */
package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

/**
 * One entry of an actions dialog: its title and what choosing it does.
 */
public class MenuAction {

    private final String title;
    private final Handler handler;

    public interface Handler {
        void handle(DialogInterface dialog);
    }

    public MenuAction(String title, Handler handler) {
        this.title = title;
        this.handler = handler;
    }

    public String getTitle() {
        return title;
    }

    public Handler getHandler() {
        return handler;
    }
}
