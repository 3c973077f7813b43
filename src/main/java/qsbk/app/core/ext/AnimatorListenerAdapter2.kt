/*
 * Gives Animator.AnimatorListener with every callback empty, so a subclass overrides only the
 * events it needs.
 */
package qsbk.app.core.ext

import android.animation.Animator

open class AnimatorListenerAdapter2: Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
