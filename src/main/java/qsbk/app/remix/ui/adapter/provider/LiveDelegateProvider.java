/*
 * Renders view type 1 rows by forwarding to a NewestLiveProvider from the live module. It passes
 * that provider the item's live entry instead of the whole adapter item, and takes the layout id
 * from it as well.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.live.ui.list.NewestLiveProvider;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class LiveDelegateProvider extends NewestBaseProvider {

    private NewestLiveProvider mDelegate;

    /**
     * Created lazily on the first layout or convert call and then reused, so both calls go to the
     * same instance.
     */
    private NewestLiveProvider getDelegate() {
        if (mDelegate == null) {
            mDelegate = new NewestLiveProvider();
        }
        return mDelegate;
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return getDelegate().layout();
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        getDelegate().convert(helper, data.getLive(), position);
    }
}
