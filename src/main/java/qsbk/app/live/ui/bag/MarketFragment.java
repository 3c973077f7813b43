/*
 * Deprecated store list that pages backpack mall records into MarketAdapter through
 * RefreshRecyclerView, asking for ten per request. Each record's cover URL is rebuilt from its
 * template by TemplateUtils. Tapping a purchasable or detail-state cover plays that item's enter
 * animation for the logged-in user in the overlay view. The list refreshes immediately and again
 * whenever the shared template config finishes updating. That callback is cleared on detach.
 */
package qsbk.app.live.ui.bag;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.GoodsInfo;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveEnterMessageContent;
import qsbk.app.live.model.LiveMarketDataRecord;
import qsbk.app.live.model.LiveMarketDataRecordResponse;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.widget.barrage.UserEnterAnimView;

@Deprecated
public class MarketFragment extends BaseFragment {

    private UserEnterAnimView mUserEnterAnimView;
    private RefreshRecyclerView<LiveMarketDataRecord> mRefreshRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initData() {

        // The simple class name serves as this list's refresh tag.
        mRefreshRecyclerView.setRefreshTag(MarketFragment.class.getSimpleName());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<LiveMarketDataRecord>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<LiveMarketDataRecord> datas) {
                // The adapter starts empty and is filled by RefreshRecyclerView with the records
                // returned from onSuccess.
                MarketAdapter marketAdapter = new MarketAdapter(getContext(), null);
                marketAdapter.setMarketItemClickListener(new MarketAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(GoodsInfo goodsInfo) {
                        //点击道具后，在页面上展示动画
                        if (goodsInfo.getGoodsState() == 1 || goodsInfo.getGoodsState() == 2) {
                            // Only states 1 and 2 preview the effect. A local enter message is
                            // built from the current user's avatar, name and the goods' enter
                            // effect id, and nothing plays when no user is logged in.
                            User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                            if (user != null) {
                                LiveRoomUser enterUser = new LiveRoomUser();
                                enterUser.avatar = user.headUrl;
                                enterUser.name = user.name;
                                enterUser.newEnterAnim = goodsInfo.getEnterEffectId();
                                LiveEnterMessage liveEnterMessage = new LiveEnterMessage();
                                liveEnterMessage.content = new LiveEnterMessageContent();
                                liveEnterMessage.content.liveUser = enterUser;
                                mUserEnterAnimView.addEnterMessage(liveEnterMessage);
                            }
                        }
                    }
                });
                return marketAdapter;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Page size sent with every request.
                params.put("count", "10");
                return params;
            }

            @Override
            public List<LiveMarketDataRecord> onSuccess(BaseResponse response) {
                // A null parsed response or a null item list both return null to the refresher.
                LiveMarketDataRecordResponse liveMarketDataRecordResponse = BaseResponseExKt.getResponse(response, new TypeToken<LiveMarketDataRecordResponse>() {
                });
                List<LiveMarketDataRecord> items = liveMarketDataRecordResponse == null ? null : liveMarketDataRecordResponse.items;
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        LiveMarketDataRecord data = items.get(i);
                        // Rewrites each cover in place by applying the record's template, before
                        // the adapter sees the records.
                        data.cover = TemplateUtils.templateReplace(data.template, data.cover);
                    }
                }
                return items;
            }

            @Override
            public String getRequestUrl() {
                return "https://api.example/user/backpack/mall";
            }
        });

        // The callback sits on the shared TemplateUtils instance, so registering a new one
        // replaces any earlier one. Each successful config update reloads the list.
        TemplateUtils.instance().setUpdateConfigCallback(new TemplateUtils.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                mRefreshRecyclerView.forceRefresh();
            }
        });

        TemplateUtils.instance().updateConfigInfo(true);

        // Loads right away instead of waiting for the config update, which triggers a second
        // refresh when it succeeds.
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresher);
        mUserEnterAnimView = findViewById(R.id.user_enter_anim_view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared callback so a later config update no longer refreshes this fragment's
        // list after detach.
        TemplateUtils.instance().setUpdateConfigCallback(null);
    }
}
