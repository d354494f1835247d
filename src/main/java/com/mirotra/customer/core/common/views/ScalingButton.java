/*
 * Gives an image button press feedback and a disabled look: a change of the pressed state animates
 * the scale down to 85% and back over 100 ms, and each call to setEnabled sets the alpha to full
 * or to 40%.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that shrinks a little while pressed and fades while disabled.
 */
public class ScalingButton extends AppCompatImageButton {

    private static final float PRESSED_SCALE = 0.85f;
    private static final long SCALE_DURATION_MS = 100;
    private static final float DISABLED_ALPHA = 0.4f;

    public ScalingButton(Context context) {
        super(context);
    }

    public ScalingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Compared before the super call, which updates isPressed(); repeated calls with the same
        // state therefore start no new animation.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION_MS).start();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
