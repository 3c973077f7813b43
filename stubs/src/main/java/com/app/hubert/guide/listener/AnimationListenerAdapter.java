// Stand-in for NewbieGuide's empty animation listener (com.app.hubert.guide.listener.AnimationListenerAdapter).
package com.app.hubert.guide.listener;

import android.view.animation.Animation;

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
