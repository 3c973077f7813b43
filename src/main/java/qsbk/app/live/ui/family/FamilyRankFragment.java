/*
 * Shows a paged weekly ranking of families in a RecyclerView with pull-to-refresh at both ends,
 * plus a pinned row for the signed-in user's own family. The pinned row appears only after the
 * list has been scrolled past a threshold. Page requests go through load(), whose success handler
 * merges results into mData, the list handed to the adapter; its finish handler clears the loading
 * flag that gates further paging. initView must run before initData, because initData uses the
 * views that initView looks up and then starts the first refresh and the own-family request.
 */
package qsbk.app.live.ui.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.OriginType;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyRankData;
import qsbk.app.live.widget.family.FamilyLevelView;

public class FamilyRankFragment extends BaseFragment implements View.OnClickListener {

    private static final String FAMILY_HELP_URL = "https://static.app.example/html/family.html";

    private ImageView mCreateIv;
    private ImageView mAboutIv;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    private FamilyRankAdapter mAdapter;
    private EmptyPlaceholderView mEmpty;

    private FamilyRankData mMyFamilyData;
    private FrameLayout mMyRankFl;

    /**
     * Passed to the adapter in initData; onRankListLoaded clears it or appends to it and then
     * calls notifyDataSetChanged.
     */
    protected List<FamilyRankData> mData = new ArrayList<>();
    /**
     * Next page number to request; it is reset to 1 on refresh and incremented after each
     * successful response, so it reads 2 after the first page arrives.
     */
    private int mIndex = 0;
    /**
     * Set in load and cleared in onLoadFinished; while true, both scroll paging and bottom pulls
     * skip loadMore.
     */
    private boolean mLoading = false;
    /**
     * Cleared by an empty page or any failure; the scroll listener then stops paging until a later
     * non-empty page sets it again.
     */
    private boolean mHasMore = true;

    /**
     * Running sum of vertical scroll deltas in pixels, which drives setHeadAlpha; scrolling back
     * up subtracts from it.
     */
    public int mTotalDy = 0;


    public static final int REQUEST_CODE_LOGIN = 1001;

    /**
     * Shows the spinner and reloads from page 1; forceRefresh posts this rather than calling it
     * directly.
     */
    private void startRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mIndex = 1;
        load();
    }

    /**
     * A top pull reloads page 1 and the own-family row; a bottom pull pages only when no request
     * is running, and loadMore may just stop the spinner.
     */
    private void onSwipeRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
            mIndex = 1;
            load();
            requestMyFamily();
        } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            if (!mLoading) {
                loadMore();
            }
        }

    }

    /**
     * Null data does nothing; the detail screen receives the id, crest, name and badge as extras.
     */
    private void openFamilyDetail(FamilyRankData data, View view) {
        if (data != null){
            Intent intent = new Intent(getActivity(), FamilyDetailActivity.class);
            intent.putExtra("familyId", data.familyId);
            intent.putExtra("familyAvatar", data.crestUrl);
            intent.putExtra("familyName", data.nickname);
            intent.putExtra("familyBadge", data.badge);
            getActivity().startActivity(intent);
        }
    }


    private void onRankListLoaded(BaseResponse response) {
        // Page 1 replaces the list instead of appending to it.
        if (mIndex == 1) {
            mData.clear();
        }
        // Rows are parsed from the "f" key of the response.
        List<FamilyRankData> entities = BaseResponseExKt.getListResponse(response, "f", new TypeToken<List<FamilyRankData>>() {
        });
        for (FamilyRankData data : entities) {
            // The crest URL is built by looking up a template under "t" by avatarTemplate and
            // replacing "$" with the stored crestUrl; for example, template "a/$.png" with
            // crestUrl "b" gives "a/b.png".
            data.crestUrl = response.parent.optJSONObject("t").optString(data.avatarTemplate).replace("$", data.crestUrl);
        }
        // An empty page ends scroll paging.
        mHasMore = (entities != null && entities.size() > 0);
        if (mHasMore) {
            //去重
            for (Iterator<FamilyRankData> it = entities.iterator(); it.hasNext(); ) {
                FamilyRankData entity = it.next();
                if (mData.contains(entity)) {
                    it.remove();
                }
            }
            mData.addAll(entities);
        } else {
            // The "no more" toast appears only when the user pulled from the bottom.
            if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                ToastUtils.Short(getString(R.string.no_more_content));
            }
        }
        // The index advances even after an empty page.
        mIndex++;
        mAdapter.notifyDataSetChanged();
        if (mData != null && !mData.isEmpty()) {
            mEmpty.hide();
        } else {
            mEmpty.setTextOnly(AppHelper.getString(R.string.empty));
        }
    }

    /**
     * With nothing loaded, the list is swapped for an error view whose retry calls forceRefresh;
     * otherwise the existing rows stay visible.
     */
    private void onLoadFailed(int code, String msg) {
        if (mData.isEmpty()) {
            mEmpty.showError(getActivity(), code, v -> onRetryClick(v));
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmpty.hide();
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        mHasMore = false;
    }

    @SuppressLint("SetTextI18n")
    private void initMyRank(FamilyRankData rank) {
        // The row may be absent from the layout, in which case nothing is filled.
        if (mMyRankFl == null) {
            return;
        }
        mMyRankFl.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        boolean isMyOnTop = false;
        ((TextView) mMyRankFl.findViewById(R.id.live_gift_username)).setText(rank.nickname);
        // Ranks 1 to 100 show the number and hide the change arrow; ranks above 100 and ranks of 0
        // or below show "999+". Only the last case also shifts the rank block to a 70dp left
        // margin with a 50dp minimum width.
        if (rank.rankIndex > 0 && rank.rankIndex <= 100) {
            isMyOnTop = true;
            ((TextView) mMyRankFl.findViewById(R.id.rank_num)).setText(String.valueOf(rank.rankIndex));
        } else if (rank.rankIndex > 100) {
            ((TextView) mMyRankFl.findViewById(R.id.rank_num)).setText("999+");
        } else {
            ((TextView) mMyRankFl.findViewById(R.id.rank_num)).setText("999+");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMyRankFl.findViewById(R.id.fl_rank).getLayoutParams();
            params.leftMargin = DisplayUtils.dp2Px(70);
            mMyRankFl.findViewById(R.id.fl_rank).setLayoutParams(params);
            mMyRankFl.findViewById(R.id.rank_lin).setMinimumWidth(DisplayUtils.dp2Px(50));
        }
        ((SimpleDraweeView) mMyRankFl.findViewById(R.id.avatar)).setImageURI(rank.crestUrl);
        ((TextView) mMyRankFl.findViewById(R.id.gift_num)).setText(getString(R.string.family_fame, Long.toString(rank.fame)));

        mMyRankFl.setOnClickListener(v -> openFamilyDetail(rank, v));
        TextView numTv = mMyRankFl.findViewById(R.id.rank_change_num);
        ImageView upDown = mMyRankFl.findViewById(R.id.rank_change_icon);
        numTv.setVisibility(View.GONE);
        // Outside the top 100, the arrow shows up for a positive change, down for a negative one,
        // and is hidden for no change.
        if (isMyOnTop) {
            upDown.setVisibility(View.GONE);
        } else {
            upDown.setVisibility(View.VISIBLE);
            if (rank.up == 0) {
                upDown.setImageResource(R.drawable.live_rank_equal);
                upDown.setVisibility(View.GONE);
            } else if (rank.up > 0) {
                upDown.setImageResource(R.drawable.live_rank_up);
            } else {
                upDown.setImageResource(R.drawable.live_rank_down);
            }
        }
        // INVISIBLE rather than GONE keeps the space of that marker in the row.
        mMyRankFl.findViewById(R.id.iv_me).setVisibility(View.INVISIBLE);


        FamilyLevelView levelView = mMyRankFl.findViewById(R.id.fl_level);
        levelView.setVisibility(View.VISIBLE);
        // The level view is shown only when a badge name is present.
        if (!TextUtils.isEmpty(rank.badge)) {
            levelView.setVisibility(View.VISIBLE);
            levelView.setLevelAndName(rank.level, rank.badge);
        } else {
            levelView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after success or failure, so paging is always unlocked and the spinner always stops.
     */
    private void onLoadFinished() {
        mLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Requests page mIndex with 10 rows per page, tied to the fragment's lifecycle.
     */
    private void load() {
        mLoading = true;
        RequestBuilder.url("https://live.app.example/family/week/rank")
                .method(Request.Method.GET)
                .lifecycle(this)
                .params("page", "" + mIndex)
                .params("count", "10")
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onRankListLoaded(response))
                .onFailed((code, msg) -> onLoadFailed(code, msg))
                .onFinished(() -> onLoadFinished())
                .request();
    }

    /**
     * Uses the first visible position plus the visible child count as the end of the view. It
     * loads when this is within 4 of the item count; for example, first 3, 6 children and 10 items
     * gives 9 >= 6, so it loads.
     */
    private void loadMore() {
        int lastVisibleItemPosition;
        int childCount = mLinearLayoutManager.getChildCount();
        int itemCount = mLinearLayoutManager.getItemCount();
        lastVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (lastVisibleItemPosition + childCount >= itemCount - 4) {
            // An index still at 1 is moved to 2 first, so this path never requests page 1.
            if (mIndex == 1) {
                mIndex++;
            }
            load();
        } else {
            // Far from the end, it only ends a bottom-pull spinner.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onRetryClick(View v) {
        mEmpty.hide();
        forceRefresh();
    }

    /**
     * Parses the own family from "m" and builds its crest the same way as the list rows; with no
     * data, the pinned row is left as it was.
     */
    private void onMyFamilyLoaded(BaseResponse response) {
        mMyFamilyData = BaseResponseExKt.getResponse(response, "m", new TypeToken<FamilyRankData>() {
        });
        if (mMyFamilyData != null) {
            mMyFamilyData.crestUrl = response.parent.optJSONObject("t").optString(mMyFamilyData.avatarTemplate).replace("$", mMyFamilyData.crestUrl);
            initMyRank(mMyFamilyData);
        }

    }

    /**
     * Does nothing before the views are bound; it scrolls to the top, clears the empty state, and
     * queues startRefresh on the refresh layout.
     */
    public void forceRefresh() {
        if (mSwipeRefreshLayout == null || mEmpty == null || mRecyclerView == null) return;
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.smoothScrollToPosition(0);
        mEmpty.hide();
        mSwipeRefreshLayout.post(() -> startRefresh());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_family_rank;
    }

    /**
     * INVISIBLE keeps the row's layout space.
     */
    public void hideMyFamily() {
        if (mMyRankFl != null) {
            mMyRankFl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new FamilyRankAdapter(getActivity(), mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pages only on downward content scroll while idle with more pages expected.
                if (!mLoading && mHasMore) {
                    //向上滑动
                    if (dy > 0) {
                        loadMore();
                    }
                }
                mTotalDy += dy;
                setHeadAlpha();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        // When this flag is 1, the create and about icons are hidden and the refresh layout's
        // padding is removed.
        if (OriginType.APP_FLAG == 1) {
            mAboutIv.setVisibility(View.GONE);
            mCreateIv.setVisibility(View.GONE);
            mSwipeRefreshLayout.setPadding(0, 0, 0, 0);
        }
        // Starts the first page load and the own-family request together.
        forceRefresh();
        requestMyFamily();
    }

    @Override
    protected void initView() {
        mCreateIv = findViewById(R.id.iv_create);
        mAboutIv = findViewById(R.id.iv_about);
        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmpty = findViewById(R.id.empty);
        mMyRankFl = findViewById(R.id.live_gift_rank_me);

        mCreateIv.setOnClickListener(this);
        mAboutIv.setOnClickListener(this);

        // Under the same flag, the pinned row loses its bottom margin.
        if (OriginType.APP_FLAG == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMyRankFl.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mMyRankFl.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracking library before handling it.
        Tracker.onClick(v);
        if (v.getId() == R.id.iv_create) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(activity, FamilyBlankActivity.class));
            }
        } else if (v.getId() == R.id.iv_about) {
            WebActivity.launch(getActivity(), FAMILY_HELP_URL, getString(R.string.family_help));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user never sees the pinned row, even if earlier data is still held.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mMyRankFl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A silent, tagged request; with no failure handler, an error leaves the previous row
     * unchanged.
     */
    public void requestMyFamily() {
        RequestBuilder.url("https://live.app.example/family/myfamily/rank")
                .method(Request.Method.GET)
                .lifecycle(this)
                .tag("my_family")
                .isSilent(true)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onMyFamilyLoaded(response))
                .request();
    }


    /**
     * alpha = (mTotalDy - 110dp) / 64dp, so the row shows from 174dp of scroll and hides at 110dp
     * or less. In between, it keeps its state; at density 1, 200px gives 1.4 and shows it, while
     * 150px gives 0.625 and changes nothing.
     */
    protected void setHeadAlpha() {
        if (mTotalDy > 0) {
            int changeDistance = DisplayUtils.dp2Px(110);
            float alpha = (float) (mTotalDy - changeDistance) / DisplayUtils.dp2Px(64);
            if (alpha >= 1) {
                showMyFamily();
            } else if (alpha <= 0) {
                hideMyFamily();
            }
        } else {
            hideMyFamily();
        }
    }

    /**
     * The row is shown only when it exists, own-family data has loaded, and the user is logged in.
     */
    public void showMyFamily() {
        if (mMyRankFl != null && mMyFamilyData != null && AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mMyRankFl.setVisibility(View.VISIBLE);
        }
    }
}
