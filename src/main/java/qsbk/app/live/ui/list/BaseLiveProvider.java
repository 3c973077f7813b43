/*
 * Abstract item delegate for live lists that holds a hide-recommend-icon flag and a refresh view,
 * both set from outside for subclasses to use.
 */
package qsbk.app.live.ui.list;

import android.view.View;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.delegate.ItemViewDelegate;

public abstract class BaseLiveProvider<T> extends ItemViewDelegate<T, BaseViewHolder> {
    protected boolean mHideRecommendIcon;
    protected View mRefreshView;

    public void bindRefreshView(View refresher) {
        mRefreshView = refresher;
    }

    public void setHideRecommendIcon(boolean mHideRecommendIcon) {
        this.mHideRecommendIcon = mHideRecommendIcon;
    }
}
