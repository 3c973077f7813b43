/*
 * Binds each Diamond entry to a list row showing its count, price and extra text, plus an optional
 * tag image. Tapping the row's pay area opens a ChoosePayWayDialog for that entry on the stored
 * activity, unless the entry is display-only or the tap follows too closely on a previous one.
 */
package qsbk.app.pay.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.Diamond;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.ChoosePayWayDialog;

public class DiamondAdapter extends BaseQuickAdapter<Diamond, BaseViewHolder> {
    
    private final Activity mActivity;
    public DiamondAdapter(Activity activity, ArrayList<Diamond> data) {
        this(activity, R.layout.pay_diamond_item, data);
    }

    /**
     * Lets callers supply their own row layout. The other constructor uses pay_diamond_item. The
     * layout must contain tv_num, tv_money, tv_addition, ll_pay and iv_tag, because convert looks
     * up each of them.
     */
    public DiamondAdapter(Activity activity, int laytoutId, ArrayList<Diamond> data) {
        super(laytoutId,data);
        mActivity = activity;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, final Diamond diamond) {
        helper.setText(R.id.tv_num, Long.toString(diamond.count));
        helper.setText(R.id.tv_money, String.format("¥%s", diamond.getPrice()));
        // Removes every "$" from countTemplate, so "+$10" is shown as "+10".
        helper.setText(R.id.tv_addition, diamond.countTemplate.replace("$", ""));
        helper.getView(R.id.ll_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Display-only entries show a contact-service toast and never open the dialog.
                // This check comes before the double-click guard.
                if (diamond.isOnlyDisplay()) {
                    ToastUtils.Short(R.string.please_contact_customer_service);
                    return;
                }
                if (AppHelper.isFastDoubleClick()) {  //防止重复点击
                    return;
                }
                new ChoosePayWayDialog(mActivity, diamond).show();
            }
        });
        int iv_tag = R.id.iv_tag;
        // The tag is visible only when both leftImageTemplate and leftImageUrl are non-empty. The
        // load below runs in either case.
        helper.setVisible(iv_tag, !TextUtils.isEmpty(diamond.leftImageTemplate) && !TextUtils.isEmpty(diamond.leftImageUrl));
        AppHelper.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView)helper.getView(iv_tag), TemplateUtils.templateReplace(diamond.leftImageTemplate, diamond.leftImageUrl));
    }
}
