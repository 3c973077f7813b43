/*
 * Provider for view type 10 that reports a layout id of 0 and binds nothing, so its rows take no
 * data from the adapter item.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class EmptySpaceProvider extends NewestBaseProvider {

    @Override
    public int viewType() {
        return 10;
    }

    @Override
    public int layout() {
        return 0;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {

    }
}
