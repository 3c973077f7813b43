/*
 * Shows the best-bet ranking in the crystal dialog frame and closes itself after a five-second
 * countdown. initData fills the list from the items passed to the constructor and starts an
 * animator whose ticks rewrite the countdown label. When the animator ends, the dialog dismisses
 * itself, and dismiss cancels the animator so no tick runs after closing.
 */
package qsbk.app.live.widget.game.crystal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalBestBetMessageContent;

public class CrystalBestBetDialog extends CrystalBaseDialog {

    private List<LiveGameCrystalBestBetMessageContent.LiveGameCrystalBestBetItem> mItems;
    private ValueAnimator mCountDownAnimator;
    private TextView tvContent;

    public CrystalBestBetDialog(Context context, List<LiveGameCrystalBestBetMessageContent.LiveGameCrystalBestBetItem> items) {
        super(context);
        mItems = items;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_game_crystal_best_bet_dialog;
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.live_game_crystal_best_bet_title;
    }

    @Override
    protected void initData() {
        super.initData();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CrystalBestBetAdapter(getBaseContext(), mItems));
        // Counts from 5 down to 0 over 5000 ms on a linear curve. Halfway, at 2500 ms, the int
        // value is 2, so the label reads "2s"; it starts at "5s" and ends at "0s".
        mCountDownAnimator = ValueAnimator.ofInt(5, 0).setDuration(5 * 1000);
        mCountDownAnimator.setInterpolator(new LinearInterpolator());
        mCountDownAnimator.addUpdateListener(animation -> updateCountdownText(animation));
        mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        mCountDownAnimator.start();
    }

    @Override
    protected void initView() {
        super.initView();
        showCloseBtn();
        tvContent = findViewById(R.id.tv_content);
    }

    /**
     * Relies on tvContent having been set in initView before the first animator tick arrives.
     */
    private void updateCountdownText(ValueAnimator animator) {
        tvContent.setText(String.format("%ss", animator.getAnimatedValue()));
    }

    @Override
    public void dismiss() {
        // The null check lets dismiss run more than once, and clearing the field makes later calls
        // skip the cancel.
        if (mCountDownAnimator != null) {
            mCountDownAnimator.cancel();
            mCountDownAnimator = null;
        }
        super.dismiss();
    }
}
