/*
 * Builds one gift ranking page from arguments that newInstance packs and onCreate reads back.
 * initData attaches RankAdapter over mItems, fills the pinned anchor row when the page ranks
 * receivers and an anchor place was given, then calls loadData. loadData requests the url that
 * getUrl derives from the type and date, adds the anchor's id and source when a user was given,
 * and replaces mItems with the answer. bindRow fills both the list rows and the pinned row, so the
 * two look alike and open the same kind of user page.
 */
package qsbk.app.live.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.helper.LevelTextHelper;

/**
 * A gift ranking: who sent the most ({@link #TYPE_SEND}) or which anchors received the most
 * ({@link #TYPE_RECEIVE}) over a day, a week or all time, site-wide or within one anchor's room.
 * The receive page can pin the current anchor's own place under the list. Tapping a row opens
 * that user's page.
 */
public class GiftRankFragment extends BaseFragment {

    public static final int TYPE_SEND = 1;
    public static final int TYPE_RECEIVE = 2;

    public static final int DATE_DAY = 1;
    public static final int DATE_WEEK = 2;
    public static final int DATE_TOTAL = 3;

    /**
     * Stays 0 if the fragment has no arguments; getUrl then treats 0 as send and a date type of 0
     * as week.
     */
    private int mType;
    private User mUser;
    private boolean mIsAnchor;
    private int mDateType;
    private GiftRankData mAnchorRank;

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private View mAnchorRankView;
    /**
     * Final and refilled in place, so the adapter, which reads it directly, never needs a new
     * reference.
     */
    private final List<GiftRankData> mItems = new ArrayList<>();
    private RankAdapter mAdapter;

    /**
     * @param type       {@link #TYPE_SEND} or {@link #TYPE_RECEIVE}
     * @param user       the anchor whose room is ranked, or null for the whole site
     * @param isAnchor   whether the viewer is that anchor
     * @param dateType   {@link #DATE_DAY}, {@link #DATE_WEEK} or {@link #DATE_TOTAL}
     * @param anchorRank the current anchor's own place, pinned under the list, or null
     */
    public static GiftRankFragment newInstance(int type, User user, boolean isAnchor, int dateType, GiftRankData anchorRank) {
        GiftRankFragment fragment = new GiftRankFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("user", user);
        args.putBoolean("isAnchor", isAnchor);
        args.putInt("dateType", dateType);
        args.putSerializable("anchorRank", anchorRank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The defaults apply only to missing keys; arguments built by newInstance hold all
            // five keys.
            mType = args.getInt("type", TYPE_SEND);
            mUser = (User) args.getSerializable("user");
            mIsAnchor = args.getBoolean("isAnchor");
            mDateType = args.getInt("dateType", DATE_WEEK);
            mAnchorRank = (GiftRankData) args.getSerializable("anchorRank");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_rank_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.empty_view);
        mAnchorRankView = findViewById(R.id.ll_anchor_rank);
    }

    @Override
    protected void initData() {
        mAdapter = new RankAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // The pinned row shows only on the receive page and only when a place was passed; it is
        // bound once here, and loadData does not refresh it.
        if (mType == TYPE_RECEIVE && mAnchorRank != null) {
            mAnchorRankView.setVisibility(View.VISIBLE);
            // The pinned layout is wrapped in a RowHolder so that bindRow can fill it like a list
            // row.
            bindRow(new RowHolder(mAnchorRankView), mAnchorRank);
        } else {
            mAnchorRankView.setVisibility(View.GONE);
        }
        loadData();
    }

    private String getUrl() {
        // Any date type other than day or total maps to week, and any type other than receive maps
        // to send: TYPE_RECEIVE with DATE_DAY gives a path ending in receive/rank/day.
        String date = mDateType == DATE_DAY ? "day" : mDateType == DATE_TOTAL ? "total" : "week";
        return "https://live.example/coupon/" + (mType == TYPE_RECEIVE ? "receive" : "send") + "/rank/" + date;
    }

    private void loadData() {
        HttpClient.getInstance().get(getUrl(), new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The anchor's origin id and origin go as strings; a null user sends an empty
                // parameter map.
                if (mUser != null) {
                    params.put("anchor_id", mUser.getOriginIdStr());
                    params.put("anchor_source", mUser.getOriginStr());
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<GiftRankData> list = BaseResponseExKt.getListResponse(response, "list", new TypeToken<List<GiftRankData>>() {
                });
                // The answer replaces the list rather than adding to it, so a reload never
                // duplicates rows; a null list leaves it empty and shows the empty view.
                mItems.clear();
                if (list != null) {
                    mItems.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed load keeps any rows already shown; the empty view appears only if there
                // were none.
                mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void bindRow(RowHolder holder, GiftRankData data) {
        // A rank of 0 or less shows "-" instead of a number.
        holder.tvRank.setText(data.rank > 0 ? String.valueOf(data.rank) : "-");
        holder.ivAvatar.setImageURI(data.getAvatarUrl());
        holder.tvName.setText(data.nickname);
        // Receivers show their anchor level and senders their user level; the count uses the
        // matching receive or send string, filled with couponCount.
        if (mType == TYPE_RECEIVE) {
            LevelTextHelper.setAnchorLevelText(holder.tvLevel, data.anchorLevel);
        } else {
            LevelTextHelper.setLevelText(holder.tvLevel, data.level);
        }
        holder.tvCount.setText(getString(mType == TYPE_RECEIVE ? R.string.live_gift_rank_receive_count : R.string.live_gift_rank_send_count, data.couponCount));
        holder.itemView.setOnClickListener(v -> {
            Activity activity = getActivity();
            // The activity check covers a tap after the fragment has been detached; rows with a
            // non-zero notJump open nothing.
            if (activity != null && data.notJump == 0) {
                // The user page gets origin, origin id, the platform id as id, and the nickname as
                // name.
                User user = new User();
                user.origin = data.source;
                user.originId = data.originId;
                user.id = data.platformId;
                user.name = data.nickname;
                AppHelper.getInstance().getUserInfoProvider().toUserPage(activity, user);
            }
        });
    }

    /**
     * Static, and shared by the adapter and the pinned anchor row, which is why bindRow takes a
     * holder rather than a position.
     */
    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView tvRank;
        final SimpleDraweeView ivAvatar;
        final TextView tvName;
        final TextView tvLevel;
        final TextView tvCount;

        RowHolder(View itemView) {
            super(itemView);
            tvRank = itemView.findViewById(R.id.tv_rank);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLevel = itemView.findViewById(R.id.tv_level);
            tvCount = itemView.findViewById(R.id.tv_count);
        }
    }

    private class RankAdapter extends RecyclerView.Adapter<RowHolder> {
        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_gift_rank_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            // Rows bind straight from mItems, so notifyDataSetChanged after a refill is enough.
            bindRow(holder, mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
