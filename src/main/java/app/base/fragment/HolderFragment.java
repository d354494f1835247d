/*
 * Hosts a screen's child screens in R.id.fragmentHolder and in other containers through the child
 * fragment manager. Each helper builds one transaction with sliding or fading animations, a
 * replace, add or hide, and usually a back stack entry named by the tag, so that back or
 * popFragmentByTag can undo it. Every commit allows state loss and is carried out later, so the
 * change is not yet in place when the helper returns. Only clearChildBackStack acts at once.
 */
package app.base.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirotra.customer.R;

import app.core.callbacks.FragmentCallbacks;
import app.shop.mobile.client.base.fragment.ContainerFragment;

import java.util.List;

/**
 * Base of the screens that hold their content as child fragments in R.id.fragmentHolder. Child
 * screens put on the back stack are named by their tag, so they can be popped back to by name.
 */
public abstract class HolderFragment extends ContainerFragment {

    /**
     * A current child that implements FragmentCallbacks gets the back press first.
     */
    @Override
    public boolean handleBackPressed() {
        Fragment current = getCurrentFragment();
        // Returns false when the holder is empty or its child does not implement
        // FragmentCallbacks, which leaves the back press to the caller.
        return current instanceof FragmentCallbacks && ((FragmentCallbacks) current).isBackHandled();
    }

    public Fragment getCurrentFragment() {
        // With several children in the holder, the fragment manager returns the one added last, so
        // after pushFragment this is the new child even though the hidden one is still added.
        return getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /**
     * The child on top of this screen: the latest one shown in any of its containers, so an
     * overlay comes before the child below it; null without one.
     */
    public Fragment getCurrentChildFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Walks the added fragments from newest to oldest; an id of 0 marks a fragment added
        // without a container view.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.getId() != 0 && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Replaces the current child, sliding in from the right; back brings the old one again.
     */
    protected void addFragmentWithTag(Fragment fragment, String tag) {
        FragmentTransaction ft = slidingTransaction();
        ft.replace(R.id.fragmentHolder, fragment, tag);
        ft.addToBackStack(tag);
        // Committing with state loss lets this run after the screen's state was saved, but such a
        // change can be lost if the screen is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Replaces the current child; back brings the old one again. The entry is named by the tag.
     */
    protected void replaceFragmentWithTag(Fragment fragment, String tag) {
        FragmentTransaction ft = slidingTransaction();
        ft.replace(R.id.fragmentHolder, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the child over the current one, which stays visible below it; back or
     * popFragmentByTag(tag) removes it.
     */
    protected void showFragmentWithTag(Fragment fragment, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.add(R.id.fragmentHolder, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds the child over the current one, which is hidden until back is pressed.
     */
    protected void addFragmentToBackStack(Fragment fragment, String tag) {
        FragmentTransaction ft = slidingTransaction();
        Fragment current = getCurrentFragment();
        if (current != null) {
            // Hiding keeps the old child's view and state, unlike replace, and popping the entry
            // shows it again.
            ft.hide(current);
        }
        ft.add(R.id.fragmentHolder, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Works like addFragmentToBackStack but with no tag, so the entry cannot be popped by name and
     * the child cannot be found with findFragmentByTag.
     */
    protected void pushFragment(Fragment fragment) {
        FragmentTransaction ft = slidingTransaction();
        Fragment current = getCurrentFragment();
        if (current != null) {
            ft.hide(current);
        }
        ft.add(R.id.fragmentHolder, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    protected void replaceFragmentWithBackStack(Fragment fragment) {
        FragmentTransaction ft = slidingTransaction();
        ft.replace(R.id.fragmentHolder, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Swaps the holder's child without a back stack entry, so back cannot return to the old one;
     * the tag still lets findFragmentByTag reach the new child.
     */
    protected void replaceFragmentNoBackStack(Fragment fragment, String tag, boolean animate) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        ft.replace(R.id.fragmentHolder, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment into another container of this screen, over what it shows.
     */
    protected void showInContainer(Fragment fragment, int containerId, int enterAnim, int exitAnim) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Only the enter and pop exit animations are set, because the screen below is never
        // touched and needs neither exit nor pop enter.
        ft.setCustomAnimations(enterAnim, 0, 0, exitAnim);
        ft.add(containerId, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment over the whole screen in R.id.dialogContainer, sliding up from the bottom.
     */
    protected void showOverlay(Fragment fragment) {
        showInContainer(fragment, R.id.dialogContainer, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    /**
     * Pops the child stack back to before the entry with this tag.
     */
    protected void popFragmentByTag(String tag) {
        // Pops the newest entry with this name and every entry above it; when no entry has the
        // name, nothing is popped.
        getChildFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops every child back stack entry at once, leaving the root child.
     */
    protected void clearChildBackStack() {
        FragmentManager fm = getChildFragmentManager();
        // An empty back stack has no first entry to pop to. Popping the first entry inclusively
        // removes every entry before this returns.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private FragmentTransaction slidingTransaction() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Slides the new child in from the right and the old one out to the left; back plays the
        // mirror slide.
        ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        return ft;
    }
}
