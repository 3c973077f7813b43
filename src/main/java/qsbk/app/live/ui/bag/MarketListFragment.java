/*
 * Shows one page of mall or backpack goods loaded from the URL passed to newInstance, and turns
 * taps into buy, equip, take-off or redirect requests. The page type is derived from that URL in
 * getPageType, and onSuccess stamps it and the backpack flag onto every item so the click handlers
 * can branch on them. Each server action ends by calling forceRefresh on the list, so using-state
 * and prices come from a fresh reload. The list is never paged or pulled down; the reloads after
 * each action and the first forceRefresh in initData are its only refreshes.
 */
package qsbk.app.live.ui.bag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.arouter.InnerRedirectService;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.GiftResDownloadStore;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.GoodsInfo;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveEnterMessageContent;
import qsbk.app.live.model.LiveGoods;
import qsbk.app.live.model.LiveMarketResponse;
import qsbk.app.live.model.LiveRoomUser;

public class MarketListFragment extends BaseFragment {
    /**
     * Request URL for the list, read from arguments; getPageType and the medal action both depend
     * on it, so it must match one of the known endpoints to get a page type other than the
     * avatar-frame default.
     */
    private String url;
    private RefreshRecyclerView<LiveGoods> mRefreshRecyclerView;
    private boolean isBackpackPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            url = getArguments().getString("url");
            isBackpackPage = getArguments().getBoolean("is_backpack_page");
        }
        mRefreshRecyclerView.setRefreshTag(MarketListFragment.class.getSimpleName());
        // Pull-down and load-more are both off, so the list is one page that is only reloaded
        // through forceRefresh.
        mRefreshRecyclerView.setPullDownToRefresh(false);
        mRefreshRecyclerView.setForbiddenLoadMore(true);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<LiveGoods>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(final List<LiveGoods> items) {
                MarketAdapter marketAdapter = new MarketAdapter(getContext(), items);
                // Tapping the item itself only previews (enter effect or detail dialog); the
                // child-click listener below performs the actual purchase or equip action.
                marketAdapter.setMarketItemClickListener(info -> dispatchEffectClick(info));
                marketAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));

                return marketAdapter;
            }

            private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Items come back from the adapter as GoodsInfo; pageType and isBackpackPage were
                // set on them in onSuccess, which is what the branches below read.
                final GoodsInfo model = (GoodsInfo) adapter.getData().get(position);
                if (AppHelper.getInstance().getUserInfoProvider().isLogin() && getActivity() != null) {
                    // Backpack items are used or taken off; mall items are bought or redirected
                    // depending on their goods state.
                    if (model.isBackpackPage()) {
                        if (((TextUtils.equals(model.getPageType(),"chat_effect")))) {
                            enableBackpackGoods(model);
                        } else if ((TextUtils.equals(model.getPageType(), "avatar_frame"))) {
                            enableBackpackGoods(model);
                        } else if ((TextUtils.equals(model.getPageType(), "join_scene"))) {
                            // Enter effects toggle: an item in use is taken off, anything else is
                            // equipped.
                            if (model.isUsing()) {
                                takeOffAnim(model.getId());
                            } else {
                                equipAnim(model.getId());
                            }
                        } else if (TextUtils.equals(model.getPageType(), "props")) {
                            // Props of type noble are equipped directly; any other prop opens its
                            // jump target through the inner redirect service instead of calling
                            // the server.
                            if (TextUtils.equals(model.getType(), "noble")) {
                                equipNoble(model.getId());
                            } else {
                                InnerRedirectService axiomService = (InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation();
                                axiomService.innerRedirect(model.getJumpType(), model.getJumpParams());
                            }
                        } else if ((TextUtils.equals(model.getPageType(), "medal"))) {
                            takeOfOrEquipMedal(model);
                        } else {
                            // Page types not matched above reach enableBackpackGoods, which only
                            // sends a request for chat_effect and avatar_frame and returns
                            // silently for others.
                            enableBackpackGoods(model);
                        }
                    } else {
                        // State 1 asks for confirmation before buying, state 2 redirects using the
                        // item's jump data; any other state does nothing on tap.
                        if (model.getGoodsState() == 1) {
                            DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    buy(model.getId(), model.getPageType());
                                }
                            };
                            builder.title(getActivity().getString(R.string.buy))
                                    .message(String.format(getActivity().getString(R.string.spend_diamond_buying_the_good), "" + model.getPrice()))
                                    .positiveAction(getActivity().getString(R.string.setting_confirm))
                                    .negativeAction(getActivity().getString(R.string.setting_cancel));
                            // The tag market_pay is what buy uses to hide this confirmation dialog
                            // after a successful purchase, so both places must use the same
                            // string.
                            AppHelper.showDialogFragment(getActivity(), builder, "market_pay");
                        } else if (model.getGoodsState() == 2) {
                            InnerRedirectService liveToFeedService = (InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation();
                            liveToFeedService.innerRedirect(model.getJumpType(), model.getJumpParams());
                        }
                    }
                } else {
                    // Reached when the user is not logged in or the fragment has no activity; both
                    // cases send the user to login.
                    AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1000);
                }
            }

            private void dispatchEffectClick(GoodsInfo info) {
                // Only join_scene, props, avatar_frame and chat_effect have a preview; medal items
                // and unknown types ignore the item tap.
                if (TextUtils.equals(info.getPageType(), "join_scene")) {
                    showEnterEffect(info);
                } else if (TextUtils.equals(info.getPageType(), "props") ||
                        TextUtils.equals(info.getPageType(), "avatar_frame") ||
                        TextUtils.equals(info.getPageType(), "chat_effect")) {
                    showGoodsDetailInfo(info);
                }
            }

            @Override
            public String getRequestUrl() {
                return url;
            }

            @Override
            public Map<String, String> getRequestParams() {
                // No extra query parameters; the URL alone selects what is listed.
                return null;
            }

            @Override
            public List<LiveGoods> onSuccess(BaseResponse response) {
                // A missing or unparseable body gives a null list, which is returned as is.
                LiveMarketResponse goodsResponse = BaseResponseExKt.getResponse(response, new TypeToken<LiveMarketResponse>() {
                });
                List<LiveGoods> goodsList = goodsResponse != null ? goodsResponse.items : null;
                if (goodsList != null) {
                    for (LiveGoods goods : goodsList) {
                        goods.pageType = getPageType();
                        goods.isBackpackPage = isBackpackPage;
                    }
                }
                return goodsList;
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyContentView) {
                // The same empty text is shown for mall and backpack pages.
                emptyContentView.setTextOnly(R.string.desc_empty_backpack);

            }
        });
        mRefreshRecyclerView.forceRefresh();
    }

    private void takeOfOrEquipMedal(final GoodsInfo model) {
        // The medal request itself does not use url; an empty url means the fragment got no
        // arguments, and then no request is sent.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClient.getInstance().post("https://api.example/v2/backpack/enable/medal", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", model.getName());
                // Sends the opposite of the current state: an item in use sends false and the
                // toast reports stopping, an unused one sends true and reports use.
                params.put("enable", "" + !model.isUsing());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(!model.isUsing() ? R.string.live_bag_use_success : R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    private void takeOffAnim(final long id) {
        // Taking off an enter effect only needs the id; there is no enable flag as with medals.
        HttpClient.getInstance().post("https://api.example/v2/backpack/off/join/scene", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    private void equipAnim(final long id) {
        // Equipping enter effects and nobles uses GET with the id as the only parameter, unlike
        // the POST used for take-off and medals.
        HttpClient.getInstance().get("https://api.example/user/backpack/enable/effect", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.live_bag_use_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    private void equipNoble(final long id) {
        HttpClient.getInstance().get("https://api.example/user/backpack/enable/noble", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.live_bag_use_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    private void enableBackpackGoods(final GoodsInfo goodsInfo) {
        // Local url shadows the field; the list URL is left untouched.
        String url = "";
        if (TextUtils.equals(goodsInfo.getPageType(), "chat_effect")) {
            url = "https://api.example/v2/backpack/enable/chat/effect";
        } else if (TextUtils.equals(goodsInfo.getPageType(), "avatar_frame")) {
            url = "https://api.example/v2/backpack/enable/avatar/frame";
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpClient.getInstance().post(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(goodsInfo.getId()));
                // Same toggle rule as medals: the request asks for the negation of isUsing, and
                // the toast below picks its text from that same value.
                params.put("enable", String.valueOf(!goodsInfo.isUsing()));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(!goodsInfo.isUsing() ? R.string.live_bag_use_success : R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
                //更新余额
                long coin = response.getSimpleDataLong("coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(coin, -1);
            }
        });
    }


    private void refreshList() {
        mRefreshRecyclerView.forceRefresh();
    }

    /**
     * pageType is sent as the type parameter, so the server receives the same value getPageType
     * derived from the list URL.
     */
    private void buy(final long id, final String pageType) {
        HttpClient.getInstance().post("https://api.example/v2/mall/pay/goods", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                params.put("type", pageType);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Shows the success dialog, updates the balance from the response coin, then hides
                // the confirmation dialog by its market_pay tag; the list is not reloaded here.
                new MarketPaySuccessDialog(getActivity()).show();
                long coin = response.getSimpleDataLong("coin");
                //更新余额
                AppHelper.getInstance().getUserInfoProvider().setBalance(coin, -1);
                AppHelper.hideDialogFragment(getActivity(), "market_pay");
            }
        });
    }


    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresher);
    }

    /**
     * The argument keys must match the ones read in initData, or url stays null and isBackpackPage
     * false.
     */
    public static MarketListFragment newInstance(String url, boolean isBackpackPage) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("is_backpack_page", isBackpackPage);
        MarketListFragment fragment = new MarketListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示进场特效
     */
    private void showEnterEffect(GoodsInfo info) {
        // Enter-effect resources are keyed as enter_ plus the goods id, e.g. id 12 gives enter_12;
        // without a downloaded resource only a toast is shown.
        String resKey = "enter_" + info.getId();
        boolean downloaded = GiftResDownloadStore.instance().isGiftResDownloaded(resKey);
        if (!downloaded) {
            ToastUtils.Short("进场特效资源下载中，请稍候重试");
            return;
        }
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        EnterAnim enterAnim = TemplateUtils.instance().getEnterAnimById(info.getId());
        // Nothing is shown when there is no logged-in user or no template for this id.
        if (user == null || enterAnim == null) {
            return;
        }
        // Builds a preview entry for the current user with this effect's id, as if they were
        // joining a room.
        LiveRoomUser liveRoomUser = new LiveRoomUser();
        liveRoomUser.avatar = user.headUrl;
        liveRoomUser.name = user.name;
        liveRoomUser.level = user.level;
        liveRoomUser.newEnterAnim = info.getId();
        liveRoomUser.badge = getString(R.string.app_name);

        LiveEnterMessage message = new LiveEnterMessage();
        message.msgType = 4;
        LiveEnterMessageContent liveEnterMessageContent = new LiveEnterMessageContent();
        message.content = liveEnterMessageContent;
        liveEnterMessageContent.liveUser = liveRoomUser;
        // The message text is the template's word for this effect.
        liveEnterMessageContent.msg = enterAnim.word;
        // Playback is delegated to the parent fragment; if the parent is not a
        // BaseEnterAnimContainerFragment the preview is silently skipped.
        if (getParentFragment() instanceof BaseEnterAnimContainerFragment) {
            ((BaseEnterAnimContainerFragment) getParentFragment()).showEnterAnim(message);
        }
    }

    private void showGoodsDetailInfo(GoodsInfo info) {
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            // The dialog gets refreshList as its callback so changes made inside it reload this
            // list.
            new GoodsDetailInfoDialog(getActivity(), info, () -> refreshList()).show();
        } else {
            AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1000);
        }
    }

    private String getPageType() {
        // Maps the list URL to a page type; each type has a backpack and a mall URL except medal,
        // which is backpack only.
        if (TextUtils.equals("https://api.example/v2/backpack/avatar/frame", url) ||
                TextUtils.equals("https://api.example/v2/mall/avatar/frame", url)) {
            return "avatar_frame";
        } else if (TextUtils.equals("https://api.example/v2/backpack/chat/effect", url) ||
                TextUtils.equals("https://api.example/v2/mall/chat/effect", url)) {
            return "chat_effect";
        } else if (TextUtils.equals("https://api.example/v2/backpack/join/scene", url) ||
                TextUtils.equals("https://api.example/v2/mall/join/scene", url)) {
            return "join_scene";
        } else if (TextUtils.equals("https://api.example/v2/backpack/props", url) ||
        		TextUtils.equals("https://api.example/v2/mall/props", url)) {
        	return "props";
        } else if (TextUtils.equals("https://api.example/v2/backpack/medal", url)) {
            return "medal";
        }
        // Any unmatched URL, including null, falls back to avatar_frame.
        return "avatar_frame";
    }

}
