/*
 * Lists users from a search, one item_search_user row per User, showing avatar, name, video and
 * fan counts, level, a live indicator and a family badge. UserViewHolder finds the row's views
 * once, and onBindViewHolder fills them. Tapping a row logs the click with Tracker and routes to
 * that user's page through AppRouter.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AppRouter;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<User> mData;
    private Activity mActivity;

    /**
     * The list reference is kept as given, not copied, so callers that change it must notify the
     * adapter themselves.
     */
    public SearchUserAdapter(Activity activity, List<User> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list are not bound, and the row keeps whatever it showed
        // before.
        if (position < mData.size()) {
            User user = mData.get(position);
            UserViewHolder derivedHolder = (UserViewHolder) holder;

            // A new listener is set on each bind, so a recycled row opens the user it now shows.
            derivedHolder.userRootLl.setOnClickListener(v -> openUserPage(user, v));
            derivedHolder.avatarSdv.setImageURI(user.avatar);
            derivedHolder.usernameTv.setText(user.name);
            // Counts go through String.valueOf because setText with an int would be read as a
            // string resource id.
            derivedHolder.videoCountTv.setText(String.valueOf(user.picCount));
            derivedHolder.fansCountTv.setText(String.valueOf(user.followedCount));
            LevelTextHelper.setLevelText(derivedHolder.levelTv, user.level);

            // Both views are set in either branch, so a recycled row that showed a live user does
            // not keep the indicator.
            if (user.isLiving) {
                derivedHolder.livingIv.setVisibility(View.VISIBLE);
                derivedHolder.livingTv.setVisibility(View.VISIBLE);
            } else {
                derivedHolder.livingIv.setVisibility(View.GONE);
                derivedHolder.livingTv.setVisibility(View.GONE);
            }

            // 判断徽章是否显示
            if (!TextUtils.isEmpty(user.badge)) {
                // familyLevel is applied together with the badge name. Without a badge, the family
                // level is not shown at all.
                derivedHolder.levelFl.setVisibility(View.VISIBLE);
                derivedHolder.levelFl.setLevelAndName(user.familyLevel, user.badge);
            } else {
                derivedHolder.levelFl.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the row gets the parent's layout params
        // and RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_user, parent, false);
        return new UserViewHolder(view);
    }

    private void openUserPage(User user, View view) {
        Tracker.onClick(view);
        AppRouter.toUserPage(mActivity, user);
    }

    /**
     * Holds the row's child views, looked up by id once when the row is created, so binds do not
     * search the view tree again.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout userRootLl;
        public SimpleDraweeView avatarSdv;
        public TextView usernameTv;
        public TextView videoCountTv;
        public TextView fansCountTv;
        public TextView levelTv;
        public ImageView livingIv;
        public TextView livingTv;
        public FamilyLevelView levelFl;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            userRootLl = itemView.findViewById(R.id.ll_user);
            avatarSdv = itemView.findViewById(R.id.sd_user);
            usernameTv = itemView.findViewById(R.id.tv_search_user_name);
            videoCountTv = itemView.findViewById(R.id.tv_search_user_video_count);
            fansCountTv = itemView.findViewById(R.id.tv_search_fans_count);
            levelTv = itemView.findViewById(R.id.tv_live_search_user_lv);
            livingIv = itemView.findViewById(R.id.iv_living);
            livingTv = itemView.findViewById(R.id.tv_user_living);
            levelFl = itemView.findViewById(R.id.fl_level);
        }
    }
}
