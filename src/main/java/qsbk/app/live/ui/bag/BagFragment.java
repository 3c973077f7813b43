/*
 * Deprecated fragment that loads the backpack into a RefreshRecyclerView and shows it with
 * BagAdapter. Each response merges effect items, nobles, coupons and gifts into one list. It tags
 * each group with the type code that BagAdapter branches on and expands cover templates before
 * display. Adapter actions lead to payment, the main screen or the market. Refreshing happens on
 * start, after a successful equip through onRefresh, and when a REQUEST_MARKET result arrives.
 */
package qsbk.app.live.ui.bag;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBagDataRecord;
import qsbk.app.live.model.LiveBagDataRecordResponse;

@Deprecated
public class BagFragment extends BaseFragment {
    private RefreshRecyclerView<LiveBagDataRecord> refresher;
    public static final int REQUEST_MARKET = 1101;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bag;
    }

    @Override
    protected void initView() {
        refresher = findViewById(R.id.refresher);
    }

    @Override
    protected void initData() {
        // The simple class name is used as this list's refresh tag.
        refresher.setRefreshTag(BagFragment.class.getSimpleName());
        refresher.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<LiveBagDataRecord>() {

            @Override
            public String getRequestUrl() {
                return "https://api.example/user/backpack";
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("count", "10");
                return params;
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<LiveBagDataRecord> dataList) {
                BagAdapter adapter = new BagAdapter(getContext(), dataList);
                adapter.setClickItem(new BagAdapter.BagActionListener() {

                    @Override
                    public void toPay(View view) {
                        // Starts payment with a fixed source label and REQUEST_MARKET as the
                        // request code.
                        AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(), "商城", REQUEST_MARKET);
                    }

                    @Override
                    public void toMain(View view) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(getActivity(), "tab_live");
                    }

                    @Override
                    public void toMarket(View View) {
                        MarketActivity.launch(getActivity(), REQUEST_MARKET);
                    }

                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
                return adapter;
            }

            @Override
            public List<LiveBagDataRecord> onSuccess(BaseResponse response) {
                LiveBagDataRecordResponse resp = BaseResponseExKt.getResponse(response, new TypeToken<LiveBagDataRecordResponse>(){});
                // A response that cannot be parsed gives null instead of a list.
                if (null == resp) return null;
                List<LiveBagDataRecord> items = resp.items;
                // A missing items field is treated as empty, so the placeholder and merges below
                // still work.
                if (null == items) items = new ArrayList<>();
                if (refresher.getPage() == 1) {//首页无数据时加入占位项
                    if (items.isEmpty()) {
                        items.add(new LiveBagDataRecord());
                    }
                }
                // Nobles are inserted at index 1, right after the first record, or at index 0
                // when the list is empty. On page 1 the placeholder guarantees a first record. For
                // example, no effects, two nobles and one coupon give [placeholder, noble, noble,
                // coupon].
                if (null != resp.noble) {//贵族数据加入展示
                    for (LiveBagDataRecord note : resp.noble) {
                        note.type = 3;//设置为贵族类型
                    }
                    items.addAll(Math.min(1, items.size()), resp.noble);
                }
                if (null != resp.coupons) {//优惠券、礼物加入展示
                    for (LiveBagDataRecord coupons : resp.coupons) {
                        // Coupons and gifts are appended after the effects and nobles. The type
                        // codes set here drive BagAdapter's branches: 1 for payment and 2 for the
                        // main screen.
                        coupons.type = 1;
                    }
                    items.addAll(resp.coupons);
                }
                if (null != resp.gifts) {
                    for (LiveBagDataRecord gift : resp.gifts) {
                        gift.type = 2;
                    }
                    items.addAll(resp.gifts);
                }
                // Gifts show giftCover and everything else shows cover, as in BagAdapter. Only the
                // field that will be displayed is rewritten with the record's template.
                for (LiveBagDataRecord item : items) {//替换占位符
                    if (item.type == 2) {
                        item.giftCover = TemplateUtils.templateReplace(item.template, item.giftCover);
                    } else {
                        item.cover = TemplateUtils.templateReplace(item.template, item.cover);
                    }
                }
                return items;
            }
        });
        // The span lookup is only installed when the refresher uses a grid layout.
        if (refresher.getGridLayoutManager() != null) {
            refresher.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Data items take one span. The extra tail position from BagAdapter takes two.
                    return position >= refresher.dataSize() ? 2 : 1;
                }
            });
        }
        // Loads the first page as soon as the list is set up.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This override does not call super. Only REQUEST_MARKET results cause a reload.
        if (requestCode == REQUEST_MARKET) {
            refresh();
        }
    }

    /**
     * Forces a reload from the first page. The adapter's onRefresh callback calls it after an
     * equip succeeds.
     */
    public void refresh() {
        refresher.forceRefresh();
    }

}
