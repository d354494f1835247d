/*
 * Built through ContentStateBuilder with any subset of views and two optional animation resources.
 * Each show method goes through show, which hides the checkout view and makes a state view visible
 * only if it is the one requested. setVisible then animates and changes only the views whose
 * visibility actually flips.
 */
package app.core.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * Switches a screen between its loading, content, error and empty views: the view of the current
 * state is shown, the others are hidden, each change fading with the given animations. The
 * checkout view is shown over the content on request and hidden by every other state.
 */
public class ContentStateController {

    private final View loadingView;
    private final View contentView;
    private final View errorView;
    private final View emptyView;
    private final View checkoutView;
    private final int inAnimation;
    private final int outAnimation;

    private ContentStateController(ContentStateBuilder builder) {
        this.loadingView = builder.loadingView;
        this.contentView = builder.contentView;
        this.errorView = builder.errorView;
        this.emptyView = builder.emptyView;
        this.checkoutView = builder.checkoutView;
        this.inAnimation = builder.inAnimation;
        this.outAnimation = builder.outAnimation;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(contentView);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showCheckout() {
        // show hides the checkout view first. So a checkout view that is already visible gets
        // hidden and shown again, and plays both animations.
        show(contentView);
        setVisible(checkoutView, true);
    }

    private void show(View current) {
        setVisible(checkoutView, false);
        setVisible(loadingView, loadingView == current);
        setVisible(contentView, contentView == current);
        setVisible(errorView, errorView == current);
        setVisible(emptyView, emptyView == current);
    }

    private void setVisible(View view, boolean visible) {
        // Null views are ignored, and a view already in the wanted state is left alone, so
        // repeated calls do not replay animations.
        if (view == null || (view.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        int animationRes = visible ? inAnimation : outAnimation;
        // An animation id of 0, which is the builder's default, means the change happens without
        // animation.
        if (animationRes != 0) {
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), animationRes);
            view.startAnimation(animation);
        }
        // Visibility changes right after the animation starts. Hidden views use GONE, so they take
        // no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class ContentStateBuilder {
        private View loadingView;
        private View contentView;
        private View errorView;
        private View emptyView;
        private View checkoutView;
        private int inAnimation;
        private int outAnimation;

        public ContentStateBuilder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public ContentStateBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public ContentStateBuilder setErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        public ContentStateBuilder setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            return this;
        }

        /**
         * Sets the view that showCheckout reveals over the content.
         */
        public ContentStateBuilder setCheckoutLoadingView(View checkoutView) {
            this.checkoutView = checkoutView;
            return this;
        }

        public ContentStateBuilder setInAnimation(int animationRes) {
            this.inAnimation = animationRes;
            return this;
        }

        public ContentStateBuilder setOutAnimation(int animationRes) {
            this.outAnimation = animationRes;
            return this;
        }

        public ContentStateController build() {
            return new ContentStateController(this);
        }
    }
}
