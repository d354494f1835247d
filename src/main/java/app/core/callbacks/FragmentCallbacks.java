/*
 * Two calls a child screen answers: a back press, and removal of the item at a list position.
 */
package app.core.callbacks;

/**
 * Calls from a holder screen and from a list to the child screen they show.
 */
public interface FragmentCallbacks {

    /**
     * Returns true when the screen consumed the back press.
     */
    boolean isBackHandled();

    void onItemRemove(int position);
}
