/*
 * Binds the audio room's emcee list rows: avatar, name, anchor level, and a cancel button. The
 * cancel button opens a confirm dialog. On confirm, the row is removed from the list, which is the
 * same list object the owning dialog passes in, so the dialog's title count and empty view reflect
 * the removal. If the context is an AudioRoomActivity, the change is also sent to it as a User
 * with isEmcee set to 0.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;
import qsbk.app.live.ui.helper.LevelTextHelper;

public class AudioEmceeListAdapter extends RecyclerView.Adapter<AudioEmceeListAdapter.ViewHolder> {
    private AudioEmceeListDialog mAudioEmceeListDialog;
    private List<LiveAdmin> mItems;
    private Context mContext;

    public AudioEmceeListAdapter(AudioEmceeListDialog dialog, Activity context, List<LiveAdmin> items) {
        mAudioEmceeListDialog = dialog;
        // The context is later cast to BaseActivity to show the dialog, and may also be cast to
        // AudioRoomActivity, so it must be an activity of those types.
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below acts on the item bound to this row at bind time.
        final LiveAdmin item = mItems.get(position);

        holder.ivAvatar.setImageURI(item.avatar);
        holder.tvName.setText(item.name);
        LevelTextHelper.setAnchorLevelText(holder.tvLv, item.anchorLevel);
        holder.tvCancelAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        // Only the positive action removes the emcee. The negative action just
                        // runs the builder's default behaviour.
                        super.onPositiveActionClicked(fragment);
                        requestAddOrCancelAdmin(item);
                    }
                };
                builder.message(mContext.getString(R.string.emcee_cancel_hint))
                        .positiveAction(mContext.getString(R.string.setting_confirm))
                        .negativeAction(mContext.getString(R.string.setting_cancel));
                // Throws a ClassCastException if the adapter was built with an activity that is
                // not a BaseActivity.
                AppHelper.showDialogFragment(((BaseActivity) mContext), builder);
            }
        });
    }

    /**
     * Removes by object rather than position, so it still finds the right entry if rows have
     * shifted since binding. notifyDataSetChanged then rebinds every row.
     */
    private void requestAddOrCancelAdmin(LiveAdmin admin) {
        ToastUtils.Short(mContext.getString(R.string.audio_room_emcee_canceled, admin.name));
        // The removal must come before the two dialog refresh calls, because they read the size of
        // this shared list.
        mItems.remove(admin);
        notifyDataSetChanged();

        mAudioEmceeListDialog.refreshTitle();
        mAudioEmceeListDialog.refreshEmptyView();

        // The User built here carries only the source, the source id and isEmcee = 0. The other
        // fields stay at their defaults.
        if (mContext instanceof AudioRoomActivity) {
            User user = new User();
            user.origin = admin.source;
            user.originId = admin.sourceId;
            user.isEmcee = 0;
            ((AudioRoomActivity) mContext).onRequestEmceeMic(user);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.audio_emcee_list_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvLv;
        public TextView tvCancelAdmin;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLv = itemView.findViewById(R.id.tv_lv);
            tvCancelAdmin = itemView.findViewById(R.id.tv_cancel_admin);
        }
    }
}
