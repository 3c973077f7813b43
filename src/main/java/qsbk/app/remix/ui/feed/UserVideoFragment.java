/*
 * Pages through one user's videos. It starts from the shared temporary feed cache, then fetches
 * more from a per-user endpoint. newInstance packs user id, position and page into arguments;
 * loadData reads them, copies the cache into mItems, jumps to the position and may trigger a
 * load-more, or forces a refresh when there is no cache. The refresh and load-more hooks set mPage
 * and mLast, which getRequestParams sends, and onRequestSuccess either replaces or extends the
 * list.
 */
package qsbk.app.remix.ui.feed;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class UserVideoFragment extends BaseScrollableVideoFragment {
  public static final String VIDEO_SOURCE_USER = "personal_feed";
  private int mPage = 1;
  private long mLast = 0;
  private long mUserId;

  /**
   * Uses the id of the last item as the paging cursor, not a time; it gives 0 when the list is
   * empty, the last item is null or its id is not positive.
   */
  private long getLastArticleTimestamp() {
    long ret = 0;
    if (mItems != null && mItems.size() > 0) {
      Video article = mItems.get(mItems.size() - 1);
      if (article != null && article.id > 0) {
        ret = article.id;
      }
    }

    return ret;
  }

  public static UserVideoFragment newInstance(long userId, int pos, int page) {
    UserVideoFragment userVideoFragment = new UserVideoFragment();
    Bundle bundle = new Bundle();
    bundle.putLong("userId",userId);
    bundle.putInt("pos",pos);
    bundle.putInt("page",page);
    userVideoFragment.setArguments(bundle);
    return userVideoFragment;
  }

  @Override
  protected Map<String, String> getRequestParams() {
    Map<String, String> params = new HashMap<>();
    // mLast of 0 marks a first-page request, which onRequestSuccess treats as a refresh.
    params.put("last_id", "" + mLast);
    params.put("page", "" + mPage);
    return params ;
  }

  @Override
  protected String getRequestUrl() {
    // The user id fills %1$s, so user 42 gives .../v1/user/42/pic.
    return String.format("https://api.app.example/v1/user/%1$s/pic", mUserId);
  }


  @Override
  protected void loadData() {
    Bundle bundle = getArguments();
    if(bundle != null){
      mPosition = bundle.getInt("pos",0);
      // A missing page argument defaults to 1 here.
      mPage  =bundle.getInt("page",1);
      mUserId = bundle.getLong("userId",0);
    }

    ArrayList<Video> tempItems = AppController.getInstance().getTempCachedFeeds();

    if(tempItems != null){

      mItems.addAll(tempItems);
      notifyDataSetChanged();

      // The cursor is taken after the cached items are copied, so the next load-more continues
      // after the last cached video.
      mLast = getLastArticleTimestamp();

      if(mPosition >= 0){
        mViewPager.setCurrentItem(mPosition);
        checkLoadMore(mPosition);
      }
    }else{
      forceRefresh();
    }

  }

  @Override
  protected void onRequestSuccess(BaseResponse response) {


    // A zero cursor means a refresh, so the old items are dropped before the new page is added.
    if (mLast == 0) {
      mItems.clear();
      notifyDataSetChanged();
    }

    // The server's page value is kept and sent again with the next load-more.
    mPage = response.parent.optInt("page");


    List<Video> list = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<Video>>(){});
    // A missing or empty list ends paging.
    mHasMore = list != null && list.size() > 0;

    if (mHasMore) {
      // Drops videos already shown, as judged by Video's equals, so cached entries are not
      // duplicated.
      list.removeAll(mItems); // the caller's list (the follow feed's) may hold some of them
      mItems.addAll(list);
      notifyDataSetChanged();
    }

  }

  @Override
  protected void setLoadMoreRequestParams() {
    // Load-more keeps mPage from the last response and only moves the cursor to the current last
    // item.
    mLast = getLastArticleTimestamp();
  }

  @Override
  protected void setRefreshRequestParams() {
    // Resetting both fields makes the next success clear the list.
    mPage = 1;
    mLast = 0;
  }

  @Override
  public String getFrom() {
    return VIDEO_SOURCE_USER;
  }
}
