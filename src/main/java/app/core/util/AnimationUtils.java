/*
 * Plays an animation resource on a view and runs a callback when it ends. slideIn makes the view
 * visible first, so it is seen moving in. slideOut keeps the view visible during the animation. It
 * sets the view GONE only in the end callback, before running the caller's action.
 */
package app.core.util;

import android.view.View;
import android.view.animation.Animation;

import rx.functions.Action0;

/**
 * Shows and hides views with an animation resource, then runs the given action (may be null).
 */
public final class AnimationUtils {

    private AnimationUtils() {
    }

    public static void slideIn(View view, Action0 onEnd, int animationRes) {
        view.setVisibility(View.VISIBLE);
        animate(view, animationRes, onEnd);
    }

    public static void slideOut(View view, Action0 onEnd, int animationRes) {
        animate(view, animationRes, () -> {
            view.setVisibility(View.GONE);
            if (onEnd != null) {
                onEnd.call();
            }
        });
    }

    private static void animate(View view, int animationRes, Action0 onEnd) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), animationRes);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // A null action is allowed; the end of the animation is then ignored.
                if (onEnd != null) {
                    onEnd.call();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }
}
