/*
 * Shows a countdown digit image that scales down and fades in each time a new value arrives, and
 * hides itself once the value 0 has finished animating. setCurrentTime is the only entry point. It
 * looks up a drawable by a name built from the value, swaps the image, runs a one-second animation
 * and makes the view visible.
 */
package qsbk.app.live.widget.pk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import qsbk.app.live.R;

public class PkCountDownView extends FrameLayout {
    /**
     * Last value shown. It starts at 0, so a first call with 0 does nothing.
     */
    private long mCurrentTime =0;
    private ImageView mPkCountDownIv;
    public PkCountDownView(Context context) {
        this(context,null);
    }

    public PkCountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.pk_count_down_view,this);
        mPkCountDownIv = findViewById(R.id.iv_pk_count_down);
    }

    public void setCurrentTime(long time){
        // A repeated value is skipped, so repeated calls with the same second don't restart the
        // animation.
        if (mCurrentTime != time){
            mCurrentTime = time;
            // The drawable is resolved by name at runtime: time 3 gives "live_pk_count_down_3".
            // getIdentifier returns 0 when no drawable has that name.
            int resourcedId = getResources().getIdentifier("live_pk_count_down_"+mCurrentTime,"drawable",getContext().getPackageName());
            mPkCountDownIv.setImageResource(resourcedId);
            // Both axes shrink from 1.2 to 0.7 while alpha rises from 0 to 1, all over 1000 ms, so
            // each digit gets one second.
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(mPkCountDownIv,View.SCALE_X, 1.2f, 0.7f);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(mPkCountDownIv,View.SCALE_Y, 1.2f, 0.7f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mPkCountDownIv,View.ALPHA,0.f,1.0f);
            AnimatorSet mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(xAnimator,yAnimator,alphaAnimator);
            mAnimatorSet.setDuration(1000);
            // Only the final value 0 hides the view when its animation ends. Other values leave it
            // visible for the next digit.
            if (mCurrentTime == 0){
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PkCountDownView.this.setVisibility(View.GONE);
                    }
                });
            }
            mAnimatorSet.start();
            // Set visible after starting, so a view hidden by an earlier 0 appears again when a
            // new countdown begins.
            PkCountDownView.this.setVisibility(View.VISIBLE);
        }
    }

}
