/*
 * Abstract paged container that adds a user-entry animation view above the tabs that subclasses
 * supply. While an animation runs, the optional "masked" view is shown, and it is hidden again
 * when the animation ends. showEnterAnim passes a message to the animation view only when that
 * view reports it is available and empty. Otherwise the message is dropped rather than queued.
 */
package qsbk.app.live.ui.bag;

import android.view.View;
import android.view.animation.Animation;

import com.app.hubert.guide.listener.AnimationListenerAdapter;

import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.widget.barrage.UserEnterAnimView;

/**
 * 带进场动画的分页容器
 */
public abstract class BaseEnterAnimContainerFragment extends BaseGridPagerFragment {

    private UserEnterAnimView mUserEnterAnimView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_enter_anim_container;
    }

    @Override
    protected void initView() {
        // The base setup runs first. mBgIv, checked below, is a base-class field that may be null.
        super.initView();
        View dynamicContainer = findViewById(R.id.dynamic_adjust_position_contain);
        dynamicContainer.setBackgroundColor(getResources().getColor(R.color.market_background_color));
        mUserEnterAnimView = findViewById(R.id.user_enter_anim_view);
        // Sets the bottom margin of the small animation to 0 within this container.
        mUserEnterAnimView.updateSmallAnimBottomMargin(0);
        mUserEnterAnimView.setOnAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The masked view is looked up on each callback. The null check handles layouts
                // that lack it.
                View maskedView = findViewById(R.id.masked);
                if (null != maskedView) maskedView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                View maskedView = findViewById(R.id.masked);
                if (null != maskedView) maskedView.setVisibility(View.VISIBLE);
            }
        });
        if (mBgIv != null) {
            mBgIv.setBackgroundColor(getResources().getColor(R.color.market_background_color));
        }
    }

    /**
     * Must be called after initView, which sets mUserEnterAnimView. A message sent while an
     * animation is still playing is discarded.
     */
    public void showEnterAnim(LiveEnterMessage enter) {
        if (mUserEnterAnimView.isAvailableAndEmpty()) {
            mUserEnterAnimView.addEnterMessage(enter);
        }
    }
}
