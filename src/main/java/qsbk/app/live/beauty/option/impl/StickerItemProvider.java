/*
 * Supplies sticker items for a makeup option list, keyed by an integer type. getItems accepts only
 * types whose bits above the low byte equal 256, and getStickerItems then sends type 257 to a
 * lazily built 2D list. That list starts with one local "normal" entry and is extended by an
 * asynchronous bundle fetch. The fetch's callback appends to the same list object that was already
 * returned, then refreshes the RecyclerView's adapter.
 */
package qsbk.app.live.beauty.option.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.beauty.option.MakeupItemProvider;
import qsbk.app.live.byteDance.model.StickerItem;
import qsbk.app.live.model.LiveBundleData;
import qsbk.app.live.utils.BundleDataManager;

public class StickerItemProvider extends MakeupItemProvider {
    private List<StickerItem> mSticker2DItems;
    private RecyclerView mRecyclerView;

    public StickerItemProvider(RecyclerView recyclerView){
        mRecyclerView = recyclerView;
    }

    private List<StickerItem> getSticker2DItems(){
        // On later calls the cached list is returned, but the fetch is retried while only the
        // default entry is present.
        if(mSticker2DItems != null){
            getSticker2DItemsFromNetworkAsync();
            return mSticker2DItems;
        }
        mSticker2DItems = new ArrayList<>();
        mSticker2DItems.add(new StickerItem(AppHelper.getString(R.string.sticker_normal), UriUtil.getUriForResourceId(R.drawable.clear).toString(), null));
        getSticker2DItemsFromNetworkAsync();
        return mSticker2DItems;
    }

    private void getSticker2DItemsFromNetworkAsync(){
        // More than one entry means the network items have already arrived, so no further fetch is
        // started.
        if(mSticker2DItems.size() > 1){
            return;
        }
        BundleDataManager.getInstance().getStickerItems(
                new BundleDataManager.OnItemsLoadedListener() {
                    @Override
                    public void onGetItems(
                            List<LiveBundleData> bundles) {
                        // A null result leaves only the default entry, and the adapter is not
                        // notified.
                        if(bundles != null){
                            for(LiveBundleData bundle : bundles){
                                mSticker2DItems.add(
                                        new StickerItem(bundle.name, bundle.img, bundle.downloadUrl, bundle.md5, String.valueOf(bundle.stickId)));
                            }
                            RecyclerView.Adapter adapter =  mRecyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    // 257: 2D sticker type
    private List<StickerItem> getStickerItems(int type){
        switch (type){
            case 257:
                return getSticker2DItems();
        }
        return Collections.emptyList();
    }

    // Types in the sticker group have 256 in every bit above the low byte
    @Override
    public List<StickerItem> getItems(int type) {
        // For example, 257 masks to 256 and passes, while 513 masks to 512 and gets an empty list.
        if((type & ~0xff) == 256){
            return getStickerItems(type);
        }
        return Collections.emptyList();
    }
}
