/*
 * Single-callback contract: onBack asks the view to return to its earlier content.
 */
package app.core.ui;

/**
 * A view driven by a presenter that can step back to its previous content.
 */
public interface BaseView {

    void onBack();
}
