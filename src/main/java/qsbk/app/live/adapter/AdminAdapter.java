/*
 * Lists a live room's admins and lets the viewer remove one of them. Each row shows the admin's
 * avatar, name and level, and its cancel control opens a confirm dialog. Confirming posts a cancel
 * request for that admin in the room id given at construction. On success the admin is dropped
 * from the shared list, the owning dialog refreshes its title and empty view, and a hosting
 * LiveBaseActivity is told that this user is no longer an admin. The context must be a
 * BaseActivity, because both the request and the dialog cast it to show progress and the dialog
 * fragment.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.live.AdminListDialog;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.ViewHolder> {

    private Context mContext;
    private List<LiveAdmin> mItems;
    private long mLiveChatRoomId;
    /**
     * Hosting dialog, refreshed after each removal so that its title and empty state match mItems.
     */
    private AdminListDialog mAdminListDialog;

    public AdminAdapter(AdminListDialog adminListDialog, Activity context, List<LiveAdmin> items, long liveChatRoomId) {
        mAdminListDialog = adminListDialog;
        mContext = context;
        mItems = items;
        mLiveChatRoomId = liveChatRoomId;
    }

    /**
     * Sends only the cancel request. The room id, together with the admin's source id and source,
     * identifies whom to demote. A saving dialog is shown before sending and hidden in onFinished,
     * whatever the outcome. On failure the list is left unchanged.
     */
    private void requestAddOrCancelAdmin(final LiveAdmin user) {

        HttpClient.getInstance().post("https://api.example/user/manager/cancel", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rid", Long.toString(mLiveChatRoomId));
                params.put("cm_uid", Long.toString(user.sourceId));
                params.put("cm_source", Long.toString(user.source));

                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                ToastUtils.Short(mContext.getString(R.string.admin_cancel_tips, user.name));

                // Removes the same item that was bound in the tapped row. The whole list is then
                // redrawn, since that row's position is not tracked here.
                mItems.remove(user);
                notifyDataSetChanged();
                mAdminListDialog.refreshTitle();
                mAdminListDialog.refreshEmptyView();

                // Builds a minimal User holding only the origin fields and isAdmin false, so the
                // activity can update its own admin state. In any other kind of activity this step
                // is skipped.
                if(mContext instanceof LiveBaseActivity) {
                    User usr = new User();
                    usr.origin = user.source;
                    usr.originId = user.sourceId;
                    usr.isAdmin = false;
                    ((LiveBaseActivity)mContext).onAddOrCancelAdminSuccess(usr);
                }

            }

            @Override
            public void onFailed(int code, String msg) {
            }

            @Override
            public void onFinished() {
                ((BaseActivity) mContext).hideSavingDialog();
            }

            @Override
            public void onPreExecute() {
                ((BaseActivity) mContext).showSavingDialog(R.string.admin_canceling);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItems != null ? mItems.size() : 0;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_admin_list_item, parent, false);
        return new AdminAdapter.ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, final int position) {

        final LiveAdmin item = mItems.get(position);

        holder.ivAvatar.setImageURI(item.avatar);
        holder.tvName.setText(item.name);
        LevelTextHelper.setLevelText(holder.tvLv, item.userLevel);

        holder.tvCancelAdmin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                // Only the positive action sends the request; the negative action does nothing
                // beyond the base builder's handling.
                DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                    @Override public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }

                    @Override public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);

                        requestAddOrCancelAdmin(item);
                    }
                };
                builder.message(mContext.getString(R.string.admin_cancel_hint))
                       .positiveAction(mContext.getString(R.string.setting_confirm))
                       .negativeAction(mContext.getString(R.string.setting_cancel));

                AppHelper.showDialogFragment((BaseActivity)mContext, builder);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName, tvLv, tvCancelAdmin;

        public ViewHolder(View v) {
            super(v);
            ivAvatar = v.findViewById(R.id.avatar);
            tvName = v.findViewById(R.id.tv_name);
            tvLv = v.findViewById(R.id.tv_lv);
            tvCancelAdmin = v.findViewById(R.id.tv_cancel_admin);
        }
    }
}
