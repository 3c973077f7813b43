/*
 * A centered, half-dimmed dialog that shows one goods item's title, cover, and either its price or
 * its description, plus one action button whose label and tap behaviour depend on the item's state
 * and jump type. Tapping the button dismisses the dialog first, then does one of four things:
 * posts a purchase, asks the server to equip a noble item, routes to another page through the
 * inner redirect service, or shows a toast. A successful purchase writes the returned coin balance
 * into the user info provider. A successful equip calls the EnableSuccessListener. initData fills
 * the views that initView looks up.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.InnerRedirectService;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.GoodsInfo;

public class GoodsDetailInfoDialog extends BaseDialog {
    private GoodsInfo mViewModel;
    private EnableSuccessListener mListener;

    private TextView tvName;
    private TextView tvPrice;
    private TextView tvPriceDesc;
    private TextView tvBuy;
    private SimpleDraweeView ivCover;
    private View infoContainer;

    public GoodsDetailInfoDialog(Context context, GoodsInfo viewModel, EnableSuccessListener listener) {
        super(context);
        this.mViewModel = viewModel;
        this.mListener = listener;
    }

    /**
     * Posts the goods id and type to the pay endpoint. On success it shows a toast and stores the
     * response's "coin" value as the new balance. No failure handling is added here.
     */
    private void buy(final long animId, final String goodsType) {
        HttpClient.getInstance().post("https://api.example/v2/mall/pay/goods", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", animId + "");
                params.put("type", goodsType);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.market_pay_success);
                long coin = response.getSimpleDataLong("coin");
                AppHelper.getInstance().getUserInfoProvider().setBalance(coin, -1);
            }
        });
    }

    /**
     * Sends the item id to the noble enable endpoint with a GET. On success it shows a long toast
     * and then calls the listener, which may be null and is skipped in that case.
     */
    private void equipNoble(final long id) {
        HttpClient.getInstance()
                .get(
                        "https://api.example/user/backpack/enable/noble",
                        new RequestCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("id", id + "");
                                return params;
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                ToastUtils.Long(R.string.live_bag_use_success);
                                if (mListener != null) {
                                    mListener.onEnableSuccess();
                                }
                            }
                        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_goods_detail_info;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        tvName = findViewById(R.id.tv_name);
        tvPrice = findViewById(R.id.tv_price);
        tvPriceDesc = findViewById(R.id.tv_price_desc);
        tvBuy = findViewById(R.id.tv_buy);
        ivCover = findViewById(R.id.iv_cover);
        infoContainer = findViewById(R.id.info_container);
    }

    @Override
    protected void initData() {
        // With a null model nothing is filled in and the button gets no click listener.
        if (mViewModel != null) {
            tvName.setText(mViewModel.getTitle());
            // The cover is hidden when the display URL is empty. Otherwise it is made visible and
            // loaded from the valid URL.
            if (TextUtils.isEmpty(mViewModel.getPopupDisplayUrl())) {
                ivCover.setVisibility(View.GONE);
            } else {
                ivCover.setVisibility(View.VISIBLE);
                AppHelper.getInstance().getImageProvider().loadWebpImage(ivCover, mViewModel.getPopupValidUrl());
            }
            tvPrice.setText(String.valueOf(mViewModel.getPrice()));
            tvPriceDesc.setText(mViewModel.getPopupDesc());
            // Label choice: state 1 is "buy", 11 is "use", and -1 is "not open". Any other state,
            // such as 2, keeps the "detail info" default.
            String buyText = getContext().getString(R.string.detail_info);
            if (mViewModel.getGoodsState() == 1) {
                buyText = getContext().getString(R.string.buy);
            } else if (mViewModel.getGoodsState() == 11) {
                buyText = getContext().getString(R.string.action_use);
            } else if (mViewModel.getGoodsState() == -1) {
                buyText = getContext().getString(R.string.not_open);
            }
            tvBuy.setText(buyText);
            // Price and description always take opposite visibility. The container is shown for
            // state 1 or when there is a description, so state 11 with an empty description hides
            // it.
            tvPrice.setVisibility(mViewModel.getGoodsState() == 1 ? View.VISIBLE : View.GONE);
            tvPriceDesc.setVisibility(mViewModel.getGoodsState() != 1 ? View.VISIBLE : View.GONE);
            infoContainer.setVisibility((mViewModel.getGoodsState() == 1 || !TextUtils.isEmpty(mViewModel.getPopupDesc())) ? View.VISIBLE : View.GONE);

            tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.bytedance.applog.tracker.Tracker.onClick(v);
                    // The dialog closes before any request is sent. The request callbacks still
                    // run after it is gone.
                    dismiss();
                    // Jump type 16 is checked first, so it buys even an item in state 11. The page
                    // type is sent as the request's "type".
                    if (mViewModel.getJumpType() == 16) {
                        buy(mViewModel.getId(), mViewModel.getPageType());
                    } else if (mViewModel.getGoodsState() == 11
                            && TextUtils.equals(mViewModel.getType(), "noble")) {
                        equipNoble(mViewModel.getId());
                    } else if (mViewModel.getJumpType() > 0) {
                        //跳转至相应的页面
                        InnerRedirectService innerRedirectService = (InnerRedirectService) ARouter.getInstance()
                                .build("/lremix/service/inner/redirect").navigation();
                        innerRedirectService.innerRedirect(mViewModel.getJumpType(), mViewModel.getJumpParams());
                    } else {
                        // Reached when the jump type is 0 or below and the item is not a usable
                        // noble.
                        ToastUtils.Short(R.string.bag_expect);
                    }
                }
            });
        }
    }

    public interface EnableSuccessListener {
        void onEnableSuccess();
    }
}
