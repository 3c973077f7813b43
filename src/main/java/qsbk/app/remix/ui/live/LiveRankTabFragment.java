/*
 * Reuses the base rank screen with its own layout and, after the base view setup, sets the pager's
 * bottom margin to zero while keeping its other margins.
 */
package qsbk.app.remix.ui.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import qsbk.app.live.ui.fragment.LiveRankFragment;
import qsbk.app.remix.R;

public class LiveRankTabFragment extends LiveRankFragment {

    @Override
    protected void initView() {
        super.initView();

        View pagerView = findViewById(R.id.pager);
        if (pagerView != null) {
            ViewGroup.LayoutParams layoutParams = pagerView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.LayoutParams) {
                // The cast requires the pager's parent in fragment_live_rank_tab to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) layoutParams;
                rlParams.setMargins(rlParams.leftMargin, rlParams.topMargin, rlParams.rightMargin, 0);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_rank_tab;
    }
}
