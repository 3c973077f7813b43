/*
 * Deprecated grid adapter that renders backpack records plus one trailing tail row, so the item
 * count is always the data size plus one. updateData chooses the row layout from item.type: 0 is
 * an effect, 1 a coupon, 2 a gift and 3 a noble. An effect with id 0 acts as an empty-bag
 * placeholder. Button clicks are passed to the BagActionListener given through setClickItem.
 * Equipping an effect or a noble first asks for confirmation in a dialog, then sends a GET
 * request, and on success shows a toast and calls onRefresh so the host reloads the list.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.WrapContentDraweeView;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBagDataRecord;

@Deprecated
public class BagAdapter extends BaseRecyclerViewAdapter {

    /**
     * Is null until setClickItem is called. Every action path checks it, so rows are inert without
     * a listener.
     */
    private BagActionListener clickListener;

    public BagAdapter(Context context, List<LiveBagDataRecord> data) {
        super(context, data);
    }

    @Override
    protected int getViewType(int position) {
        // The one position past the data, index mData.size(), is the tail row. For example, with 3
        // records positions 0 to 2 get type 0 and position 3 gets type 1.
        if (position >= mData.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected int getLayoutId(int viewType) {
        if (viewType == 0) {
            return R.layout.item_bag;
        } else {
            return R.layout.item_bag_tail;
        }
    }

    @Override
    protected void updateData(int position, ViewHolder viewHolder, int viewType, Object data) {
        final LiveBagDataRecord item = (LiveBagDataRecord) data;
        // A missing record leaves the row exactly as inflated.
        if (null == item) return;

        if (item.type == 0) {
            // The early return skips the equip-state branch below, so this row keeps its "buy"
            // label and its market link.
            if (item.id == 0) {//空背包占位项，引导去商城
                ((WrapContentDraweeView) viewHolder.getView(R.id.iv_cover))
                        .setImageURI("res:///" + R.drawable.live_bag_new);
                viewHolder.setText(R.id.tv_name, R.string.live_bag_no_effect);
                viewHolder.setText(R.id.tv_days, "");
                viewHolder.setText(R.id.tv_desc, R.string.live_bag_to_market);
                viewHolder.setText(R.id.equip, R.string.buy);
                viewHolder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_not_equip);
                viewHolder.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (clickListener != null) {
                            clickListener.toMarket(v);
                        }
                    }
                });
                return;
            }
            // A buy value of 0 shows the record's own cover, name and remaining days. Any other
            // value shows the built-in default effect.
            if (item.buy == 0) {
                AppHelper.getInstance().getImageProvider().loadWebpImage(((WrapContentDraweeView) viewHolder.getView(R.id.iv_cover)),
                        item.cover);
                viewHolder.setText(R.id.tv_name, item.name);
                // A days value of -1 means the item never expires. Any other value is formatted as
                // the number of days left.
                if (item.days == -1) {
                    viewHolder.setText(R.id.tv_days, R.string.live_bag_forever);
                } else {
                    viewHolder.setText(R.id.tv_days, mContext.getString(R.string.live_bag_day_left, item.days));
                }
                viewHolder.setText(R.id.tv_desc, item.desc);
            } else {
                ((WrapContentDraweeView) viewHolder.getView(R.id.iv_cover))
                        .setImageURI("res:///" + R.drawable.live_bag_default);
                viewHolder.setText(R.id.tv_name, R.string.live_bag_default_effect);
                viewHolder.setText(R.id.tv_days, "");
                viewHolder.setText(R.id.tv_desc, R.string.live_bag_effect_desc);
            }
            if (item.isOn) {
                viewHolder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_not_equip);
                viewHolder.setText(R.id.equip, R.string.live_bag_equipped);
                // Only clickability is switched off, while the listener stays in place. A later
                // setOnClickListener on a recycled view turns clicking back on.
                viewHolder.getView(R.id.equip).setClickable(false);
            } else {
                viewHolder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_equip);
                viewHolder.setText(R.id.equip, R.string.live_bag_equip);
                // Equipping needs confirmation. Only the positive action calls equipAnim with this
                // record's id.
                viewHolder.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                super.onPositiveActionClicked(fragment);
                                equipAnim(item.id);
                            }
                        };
                        builder.message(mContext.getString(R.string.live_bag_equip_tips))
                                .positiveAction(mContext.getString(R.string.setting_confirm))
                                .negativeAction(mContext.getString(R.string.setting_cancel));
                        // The cast requires the adapter's context to be a FragmentActivity.
                        AppHelper.showDialogFragment((FragmentActivity) mContext, builder, "bag_equip_anim");
                    }
                });
            }
        } else if (item.type == 1 || item.type == 2 || item.type == 3) {
            // Gifts (type 2) take their image from giftCover. Coupons and nobles use cover.
            boolean isLargeGift = item.type == 2;
            AppHelper.getInstance().getImageProvider().loadWebpImage(((WrapContentDraweeView) viewHolder.getView(R.id.iv_cover)),
                    isLargeGift ? item.giftCover : item.cover);
            String name = isLargeGift ? (item.name + item.cover) : item.name;
            viewHolder.setText(R.id.tv_name, name);
            if (item.days == -1) {
                viewHolder.setText(R.id.tv_days, R.string.live_bag_forever);
            } else {
                viewHolder.setText(R.id.tv_days, mContext.getString(R.string.live_bag_day_left, item.days));
            }
            viewHolder.setText(R.id.tv_desc, item.desc);
            viewHolder.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_equip);
            viewHolder.setText(R.id.equip, R.string.live_bag_use_now);
            viewHolder.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Without a listener no action is taken for any type, including the noble
                    // confirmation dialog.
                    if (clickListener != null) {
                        // Coupons open payment and gifts open the main screen. Nobles ask for
                        // confirmation and then call equipNoble.
                        if (item.type == 1) {
                            clickListener.toPay(v);
                        } else if (item.type == 2) {
                            clickListener.toMain(v);
                        } else if (item.type == 3) {
                            DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    equipNoble(item.id);
                                }
                            };
                            builder.message(mContext.getString(R.string.live_bag_use_tips, item.name))
                                    .positiveAction(mContext.getString(R.string.setting_confirm))
                                    .negativeAction(mContext.getString(R.string.setting_cancel));
                            AppHelper.showDialogFragment((FragmentActivity) mContext, builder, "bag_use_anim");
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the effect id as the "id" query parameter. Success reloads the list through the
     * listener. No failure handling is defined here.
     */
    private void equipAnim(final long id) {
        HttpClient.getInstance().get("https://api.example/user/backpack/enable/effect", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + id);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Long(R.string.live_bag_equip_success);
                if (clickListener != null) {
                    clickListener.onRefresh();
                }
            }
        });
    }

    /**
     * Same flow as equipAnim, but sent to the noble endpoint.
     */
    private void equipNoble(final long id) {
        HttpClient.getInstance().get("https://api.example/user/backpack/enable/noble", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + id);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Long(R.string.live_bag_equip_success);
                if (clickListener != null) {
                    clickListener.onRefresh();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one position for the tail row that getViewType assigns to type 1.
        return mData.size() + 1;
    }

    public void setClickItem(BagActionListener listener) {
        clickListener = listener;
    }

    /**
     * Host callbacks. onRefresh reloads the list, and the other three methods open the main
     * screen, the market or payment from the clicked view.
     */
    public interface BagActionListener {
        void onRefresh();

        void toMain(View view);

        void toMarket(View view);

        void toPay(View view);
    }
}
