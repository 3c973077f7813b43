/*
 * Builds the gift box's pager pages, one per category in liveGiftBox.mItems. Each page inflates a
 * layout holding a dot indicator and a RecyclerView that uses a grid-paging layout manager. The
 * layout manager's page callbacks drive the dots. Each page view is also the key of its unlock
 * helper, which is created in instantiateItem and unregistered and destroyed in destroyItem.
 * Because getItemPosition always answers POSITION_NONE, a data-set change rebuilds every page.
 * This lets new categories or a new gift type show up.
 */
package qsbk.app.live.widget.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.RecyclerViewUtils;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

class GiftBoxPagerAdapter extends PagerAdapter {
    private static final String TAG = "gift";
    private final LiveGiftBox liveGiftBox;
    /**
     * Handed to each GiftBoxAdapter when its page is built, so setGiftType reaches existing pages
     * only after they are recreated.
     */
    private int mGiftType;
    /**
     * The unlock helper of each live page, released when its page is destroyed.
     */
    private final Map<Object, GiftBoxUnlockAutoAnimHelper> mUnlockHelpers = new HashMap<>();

    public GiftBoxPagerAdapter(LiveGiftBox liveGiftBox, int giftType) {
        this.liveGiftBox = liveGiftBox;
        mGiftType = giftType;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        RemixLogger.d(TAG, "destroyItem "+position);
        // Mirrors the addView in instantiateItem; the object is the page view itself.
        container.removeView((View) object);
        // Removing the entry keeps the map from holding the helpers of destroyed pages.
        GiftBoxUnlockAutoAnimHelper helper = mUnlockHelpers.remove(object);
        if (helper != null) {
            // Unregistered before onDestroy so the lifecycle no longer calls back into a released
            // helper.
            liveGiftBox.getLifecycle().removeObserver(helper);
            helper.onDestroy(liveGiftBox);
        }
    }

    @Override
    public int getCount() {
        // One page per category entry.
        return liveGiftBox.mItems.size();
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions give an empty title; in-range entries are cast to GiftCategory,
        // so mItems must hold one at each index.
        return position >= 0 && position < liveGiftBox.mItems.size() ? ((GiftCategory) liveGiftBox.mItems.get(position)).name : "";
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RemixLogger.d(TAG, "instantiateItem position=" + position);
        // Inflated without a parent; the view is added to the container explicitly just before
        // returning.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.live_gift_box_item, null);
        itemView.setTag(position);
        final DotView dotView = itemView.findViewById(R.id.dot_view);
        dotView.setDotNormal(R.drawable.live_giftbox_dot_normal);
        dotView.setDotSelected(R.drawable.live_giftbox_dot_selected);

        final GridPagerLayoutManager gridPagerLayoutManager = new GridPagerLayoutManager(2, 4, 1);
        // Both callbacks post to the dot view, so the dot update runs after the current call
        // returns rather than inside it.
        gridPagerLayoutManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelect(final int pageIndex) {
                dotView.post(new Runnable() {
                    @Override
                    public void run() {
                        dotView.setSelectedDot(pageIndex);
                    }
                });
            }
            @Override
            public void onPageSizeChanged(final int pageSize) {
                dotView.post(new Runnable() {
                    @Override
                    public void run() {
                        dotView.setDotCount(pageSize);
                    }
                });
            }
        });

        // Gifts of the category at this pager position fill this page's grid.
        List<Object> giftList = liveGiftBox.getGiftList(position);
        GiftBoxAdapter giftBoxAdapter = new GiftBoxAdapter(container.getContext(), giftList);
        giftBoxAdapter.setOnGiftItemClickListener(liveGiftBox);
        giftBoxAdapter.setGiftType(mGiftType);

        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setTag(position);
        recyclerView.setLayoutManager(gridPagerLayoutManager);
        recyclerView.setAdapter(giftBoxAdapter);
        recyclerView.setHasFixedSize(true);
        giftBoxAdapter.attachRecyclerView(recyclerView);

        RecyclerViewUtils.weakenRecyclerViewAnimations(recyclerView);
        new GridPagerSnapHelper().attachToRecyclerView(recyclerView);
        // Keyed by itemView, the same object returned below and later passed to destroyItem to
        // find and release this helper.
        mUnlockHelpers.put(itemView, GiftBoxUnlockAutoAnimHelper.of(liveGiftBox, recyclerView, position));
        container.addView(itemView);
        return itemView;
    }

    public void setGiftType(int mGiftType) {
        this.mGiftType = mGiftType;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces notifyDataSetChanged to destroy and recreate every page instead of keeping old
        // ones.
        return POSITION_NONE;
    }
}
