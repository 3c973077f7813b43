/*
 * Pages through a list of videos, building a FeedFragment for each position from the video, its
 * index and the from value.
 */
package qsbk.app.remix.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.FeedFragment;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {

    protected List<Video> mItems;
    public String mFrom;

    public VideoPagerAdapter(@NonNull FragmentManager fm, List<Video> items,String from) {
        super(fm);
        mItems = items;
        mFrom = from;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            // An IllegalStateException thrown while the parent class removes a page is printed and
            // swallowed, so paging continues.
            super.destroyItem(container, position, object);
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }

    }
    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged discard and rebuild all current pages.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list gets a Video.fake() placeholder instead of throwing.
        Video item = position < mItems.size() ? mItems.get(position) : null;
        return FeedFragment.newInstance(item==null ? Video.fake() : item, position,mFrom);
    }

}
