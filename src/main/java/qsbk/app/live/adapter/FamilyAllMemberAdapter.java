/*
 * Lists family members and lets a viewer whose identity is 1 expel other members. The first row is
 * inflated from a head layout and the rest from the member layout, but both are bound through the
 * same holder and view ids. On another member's row, the more icon opens a popup menu. Its quit
 * entry asks for confirmation and then posts an expel request naming the member, the family id and
 * the current user's source and id. A reply with err 0 removes the member from the shared list.
 * setIdentity must be called before binding for the more icon to appear.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import app.core.user.UserInfoHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyMemberData;
import qsbk.app.live.ui.helper.LevelTextHelper;

public class FamilyAllMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<FamilyMemberData> mData;
    protected long mFamilyId;

    private AdapterView.OnItemClickListener mListener;
    /**
     * The viewer's identity in this family. Only the value 1 enables the more menu on other
     * members' rows; any other value, including the default 0, hides it.
     */
    protected int mIdentity;

    public FamilyAllMemberAdapter(Context context, List<FamilyMemberData> data, long familyId) {
        this.mContext = context;
        this.mData = data;
        this.mFamilyId = familyId;
    }

    /**
     * Opens the member menu as a drop-down below the row's more icon.
     */
    private void onMoreClick(ItemViewHolder holder, FamilyMemberData item, View view) {
        showMenuView(holder.ivMore, item);
    }

    /**
     * Builds a User holding only origin, ids and name. The context must be an Activity.
     */
    private void openUserPage(FamilyMemberData item, View v) {
        User user = new User();
        user.origin = item.source;
        user.originId = item.sourceId;
        user.id = item.platformId;
        user.name = item.name;
        AppHelper.getInstance().getUserInfoProvider().toUserPage((Activity)mContext, user);
    }

    /**
     * Dismisses the menu before the confirm dialog opens, so the two are never shown together.
     */
    private void onQuitClick(PopupWindow popupWindow, FamilyMemberData user, View v) {
        popupWindow.dismiss();

        showQuitConfirmDialog(user);
    }

    /**
     * The member is identified by user_source and user_id, and the acting user by source and
     * source_id.
     */
    private void quitMember(FamilyMemberData user) {

        HttpClient.getInstance().post("https://api.example/v1/family/expel", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_source", "" + user.source);
                params.put("user_id", "" + user.sourceId);
                params.put("family_id", "" + mFamilyId);

                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject json) {
                // optInt returns 0 when err is missing, so a reply without that field counts as
                // success.
                int err = json.optInt("err");
                if (err == 0) {
                    ToastUtils.Long(R.string.family_expel_success);
                    // Removes the member object and redraws the whole list, because the row's
                    // position is not kept.
                    mData.remove(user);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.Long(R.string.family_expel_fail);
                }
            }
        });

    }

    private void showMenuView(View anchor, FamilyMemberData user) {
        View contentView = View.inflate(mContext, R.layout.popup_window_family_detail, null);

        // Passing true makes the popup focusable, so its content view receives the key events that
        // the listener below handles.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is what lets outside touches dismiss the popup on older Android
        // versions, where a popup without one ignores them.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // The menu key closes the popup
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first down event of a press matches, so a held key does not trigger
                // repeatedly. The matching event is consumed and all other key events pass on.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        TextView tvQuit = contentView.findViewById(R.id.tv_quit);
        tvQuit.setOnClickListener(v -> onQuitClick(popupWindow, user, v));

        showPopupWindow(popupWindow, anchor);
    }

    private void showPopupWindow(PopupWindow popupWindow, View view) {
        // Guards this popup instance against being shown twice. Each tap on the more icon builds a
        // new popup.
        if (null != popupWindow && !popupWindow.isShowing() ) {
            popupWindow.showAsDropDown(view, 0, 0);
        }
    }

    private void showQuitConfirmDialog(FamilyMemberData user) {
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The request is sent before the base handling of the positive action runs.
                quitMember(user);
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.message(mContext.getString(R.string.family_expel_confirm))
                .positiveAction(mContext.getString(R.string.setting_confirm))
                .negativeAction(mContext.getString(R.string.setting_cancel));

        AppHelper.showDialogFragment((FragmentActivity) mContext, builder);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Out-of-range positions leave the row unbound.
        if (position < 0 || position >= mData.size()) return;

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final FamilyMemberData item = mData.get(position);
        // A null item only requests a layout of the name view and binds nothing else, so the row
        // keeps whatever was last shown in it.
        if (item == null) {
            itemViewHolder.tvUserName.requestLayout();
            return;
        }
        itemViewHolder.ivAvatar.setImageURI(item.avatar);
        LevelTextHelper.setLevelText(itemViewHolder.tvLevel, item.level);
        itemViewHolder.tvUserName.setText(item.name);
        itemViewHolder.tvContribute.setText(String.valueOf(item.fame));

        // The current user's own row is matched on both source id and origin. It shows the "me"
        // icon with no click handler; clearing the listener stops a recycled row from opening a
        // menu set by an earlier binding.
        if (item.sourceId == UserInfoHelper.getUserId() && item.source == UserInfoHelper.getUserOrigin()) {
            itemViewHolder.ivMore.setVisibility(View.VISIBLE);
            itemViewHolder.ivMore.setImageResource(R.drawable.live_gift_rank_me);
            itemViewHolder.ivMore.setOnClickListener(null);
        } else {
            // For example, with identity 1 another member's row gets the more icon and its menu,
            // while with identity 2 the icon is hidden.
            if (mIdentity == 1) {
                itemViewHolder.ivMore.setVisibility(View.VISIBLE);
                itemViewHolder.ivMore.setImageResource(R.drawable.ic_family_member_more);
                itemViewHolder.ivMore.setOnClickListener(v -> onMoreClick(itemViewHolder, item, v));
            } else {
                itemViewHolder.ivMore.setVisibility(View.GONE);
            }
        }


        itemViewHolder.ivAvatar.setOnClickListener(v -> openUserPage(item, v));

        itemViewHolder.tvUserName.requestLayout();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 0 occurs only at position 0 and selects the head layout.
        int layoutResId = viewType == 0 ? R.layout.item_family_head : R.layout.item_family_member;
        View view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        return new ItemViewHolder(view);
    }

    public void setIdentity(int identity) {
        this.mIdentity = identity;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Position 0 is type 0 and every later position is type 1, even when position 0 holds an
     * ordinary member.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) return 0;
        return 1;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvUserName;
        public TextView tvContribute;
        public TextView tvLevel;
        public ImageView ivMore;

        public ItemViewHolder(View v) {
            super(v);
            ivAvatar = v.findViewById(R.id.avatar);
            tvUserName = v.findViewById(R.id.tv_username);
            tvContribute = v.findViewById(R.id.tv_contribute);
            tvLevel = v.findViewById(R.id.tv_user_lv);
            ivMore = v.findViewById(R.id.iv_more);
        }
    }
}
