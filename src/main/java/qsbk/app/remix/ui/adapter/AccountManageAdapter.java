/*
 * Shows the saved login accounts as swipeable rows, marks the one that matches the signed-in user,
 * and lets the user switch to another account or delete one. A row matches when its user's origin
 * equals the current user's origin and its origin id equals the current user id. In normal mode,
 * tapping a row or its slide layout switches accounts, and sliding reveals a delete button. In
 * edit mode, each row shows an edit view that deletes on tap, and sliding is disabled. Deleting
 * updates the login store and the shared list; deleting the current account switches to the first
 * remaining one or logs out. The hosting context is cast to AccountManageActivity and to Activity,
 * so it must be that activity.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.login.AccountManageActivity;
import qsbk.app.remix.ui.widget.SlideItemLayout;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class AccountManageAdapter extends RecyclerView.Adapter<AccountManageAdapter.ViewHolder> {
    private Context mContext;
    /**
     * This list comes from the caller and is not copied; deleteLoginData removes entries from it
     * directly, so the caller's list shrinks too.
     */
    private List<LoginData> mLoginDataList;
    /**
     * setEditing only stores this flag, so rows change only when they are next bound; the caller
     * has to trigger a rebind after toggling it.
     */
    private boolean mEditing = false;

    public AccountManageAdapter(Context mContext, List<LoginData> list) {
        this.mContext = mContext;
        this.mLoginDataList = list;
    }

    /**
     * Removes the entry from LoginDataManager and from the list, then refreshes every row before
     * checking whether the removed entry was the active account.
     */
    private void deleteLoginData(LoginData loginData) {
        LoginDataManager.getInstance().deleteLoginData(loginData);
        mLoginDataList.remove(loginData);
        notifyDataSetChanged();
        // A removed entry counts as the active account only if a user is signed in and both its
        // origin and its origin id match, the same test onBindViewHolder uses to mark the current
        // row.
        if (AccountManager.getInstance().getUser() != null && loginData.user.getOrigin() == AccountManager.getInstance().getUser()
                .getOrigin() && loginData.user.getOriginId() == AccountManager.getInstance().getUserId()) {
            // Example: if three accounts were saved and the active one is deleted, the list now
            // holds two, and the first is switched to; with none left, the app logs out and opens
            // login with request code 1001.
            if (mLoginDataList.size() > 0) {
                ((AccountManageActivity) mContext).switchAccount(mLoginDataList.get(0), true);
            } else {
                AccountManager.getInstance().logout();
                AppRouter.toLogin(((Activity) mContext), 1001);
            }
        }
        // The toast is shown on every delete, after any switch or logout.
        ToastUtils.Long(R.string.comment_delete_success);
    }

    private User getUser() {
        return AccountManager.getInstance().getUser();
    }

    public boolean getEditing() {
        return mEditing;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mLoginDataList != null ? mLoginDataList.size() : 0;
    }

    public void setEditing(boolean editing) {
        this.mEditing = editing;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Positions outside the list leave the holder unchanged.
        if (position >= 0 && position < mLoginDataList.size()) {

            final LoginData loginData = mLoginDataList.get(position);
            holder.mNameTv.setText(loginData.user.name);
            holder.mAvatar.setImageURI(loginData.user.headUrl);

            // For every row except the active account, a tap switches to that account and the
            // current-account icon is hidden; the active row gets no tap action and shows the
            // icon.
            if (getUser() == null || loginData.user.getOrigin() != getUser().getOrigin() || loginData.user.getOriginId() != AccountManager.getInstance()
                    .getUserId()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        ((AccountManageActivity) mContext).switchAccount(mLoginDataList.get(position));
                    }
                });
                holder.mCurIv.setVisibility(View.GONE);
            } else {
                //当前登录账号
                holder.itemView.setOnClickListener(null);
                holder.mCurIv.setVisibility(View.VISIBLE);
            }
            // In edit mode the edit view is the only delete control, the slide delete is hidden,
            // and the slide listener is cleared so sliding does nothing.
            if (mEditing) {
                holder.mEditView.setVisibility(View.VISIBLE);
                holder.mDeleteTv.setVisibility(View.GONE);
                holder.mEditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        deleteLoginData(mLoginDataList.get(position));
                    }
                });
                holder.mSlideItemLayout.setOnSlideItemListener(null);
            } else {
                holder.mEditView.setVisibility(View.GONE);
                holder.mDeleteTv.setVisibility(View.GONE);
                // 当点击的当前登录账号时，无响应
                holder.mSlideItemLayout.setOnSlideItemListener(new SlideItemLayout.OnSlideItemListener() {
                    @Override
                    public void onClick() {
                        if (getUser() == null || getUser().getOriginId() != loginData.user
                                .getOriginId() || getUser().getOrigin() != loginData.user.getOrigin()) {
                            holder.mDeleteTv.setVisibility(View.GONE);
                            ((AccountManageActivity) mContext).switchAccount(loginData);
                        }

                    }

                    @Override
                    public void onSlide() {
                        // Sliding reveals delete and hides the current-account icon even on the
                        // active row, so the active account can also be deleted this way.
                        holder.mDeleteTv.setVisibility(View.VISIBLE);
                        holder.mCurIv.setVisibility(View.GONE);
                        holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tracker.onClick(view);
                                deleteLoginData(mLoginDataList.get(position));
                            }
                        });
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_account_manage, parent, false);
        return new ViewHolder(rootView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mAvatar;
        public TextView mNameTv;
        public SlideItemLayout mSlideItemLayout;
        public TextView mDeleteTv;
        public FrameLayout mEditView;
        public ImageView mCurIv;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar);
            mNameTv = itemView.findViewById(R.id.name);
            mSlideItemLayout = itemView.findViewById(R.id.slide_item_layout);
            mDeleteTv = itemView.findViewById(R.id.tv_delete);
            mEditView = itemView.findViewById(R.id.view_edit);
            mCurIv = itemView.findViewById(R.id.iv_cur);
        }
    }


}
