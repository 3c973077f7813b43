/*
 * Gives each Animation.AnimationListener callback an empty body, so subclasses override only the
 * events they handle.
 */
package qsbk.app.core.utils;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty methods.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
