/*
 * Binds comments into a single row layout, showing author avatar, name, levels, text and relative
 * time. Author names and reply targets are colored by role: the owner id given at construction
 * first, then the signed-in user, then the theme text color. Reward comments use a different text
 * color, and replies get a colored name prefix before the text. Row taps and long presses go to an
 * optional listener that receives the row's current position.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Comment;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class CommentAdapter extends BaseRecyclerViewAdapter
{
    /**
     * Id of the content owner, passed in by the caller; names with this id get the owner color.
     */
    private long mOwnerId = 0;
    private OnItemClickListener mOnItemClickLitener;

    public CommentAdapter(Context context, long ownerId, ArrayList<Comment> data) {
        super(context, data);
        this.mOwnerId = ownerId;
    }


    /**
     * The owner check runs first, so if the signed-in user is also the owner their name gets the
     * owner color, not the self color.
     */
    private int getColor(long id) {
        if (mOwnerId == id) return Color.parseColor("#fcbc0e");
        else if (isSelf(id)) return Color.parseColor("#569aff");
        else return ContextCompat.getColor(mContext, R.color.text_color_content);
    }

    private boolean isSelf(long id) {
        return AccountManager.getInstance().getUserId() == id;
    }

    @Override
    protected void updateData(final int viewType, final BaseRecyclerViewAdapter.ViewHolder holder, int position, Object item) {
        final Context context = mContext;
        final Comment comment = (Comment) item;
        // Rows with id 0, createdAt 0 and empty content have their views and listeners cleared and
        // return here.
        if (comment.id == 0 && comment.createdAt == 0 && TextUtils.isEmpty(comment.content)) {
            ((SimpleDraweeView) holder.getView(R.id.avatar)).setImageURI((String) null);
            // Holders are recycled, so a blank comment must clear everything the previous comment
            // set, or its avatar, text and click actions would remain.
            holder.getView(R.id.avatar).setOnClickListener(null);
            ((TextView) holder.getView(R.id.live_name)).setText("");
            ((TextView) holder.getView(R.id.comment)).setText("");
            ((TextView) holder.getView(R.id.time)).setText("");
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }

        SimpleDraweeView avatarView = holder.getView(R.id.avatar);
        TextView usernameView = holder.getView(R.id.live_name);
        TextView contentView = holder.getView(R.id.comment);
        TextView timeView = holder.getView(R.id.time);

        avatarView.setImageURI(comment.author.headUrl);
        usernameView.setText(comment.author.name);
        usernameView.setTextColor(getColor(comment.author.id));

        LevelTextHelper.setLevelText(holder.getView(R.id.tv_user_lv), comment.author.level);
        LevelTextHelper.setAnchorLevelText(holder.getView(R.id.tv_anchor_lv), comment.author.levelAnchor);

        // Only a type equal to "reward" gets the highlight color; any other type, or null, gets
        // the normal content color.
        if ("reward".equals(comment.type)) {
            contentView.setTextColor(context.getResources().getColor(R.color.color_FFC400));
        } else {
            contentView.setTextColor(context.getResources().getColor(R.color.remix_color_1));
        }
        // Cleared first because the reply branch builds the text with append, which would
        // otherwise add to the text left by a recycled row.
        contentView.setText("");
        if (comment.replyTo != null && !TextUtils.isEmpty(comment.replyTo.name)) {// reply
            String replyStr = AppController.getAppContext().getString(R.string.comment_reply_to);
            SpannableString ss = new SpannableString(replyStr + comment.replyTo.name + ": ");
            // Only the reply target's name is colored. Example: with a 4-character reply prefix
            // and the name "Tom", the span covers characters 4 to 7, leaving the prefix and the
            // trailing ": " uncolored.
            ss.setSpan(new ForegroundColorSpan(getColor(comment.replyTo.id)), replyStr.length(), comment.replyTo.name.length() + replyStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.append(ss);
            contentView.append(comment.content);
        } else {
            contentView.setText(comment.content);
        }
        timeView.setText(TimeUtils.getTimePostStr(comment.createdAt));

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                AppRouter.toUserPage((Activity) context, comment.author);
            }
        });

        // Row taps and long presses are set only when a listener is registered, so it must be set
        // before rows are bound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The position is read at click time rather than captured at bind time, so it
                    // is still correct after items above are inserted or removed.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so no tap follows it.
                    return true;
                }
            });
        }
    }

    @Override
    protected int getViewType(int position) {
        // Every row uses the same view type and layout, item_comment.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they stay tied to a row slot rather than to a comment.
        return position;
    }

    @Override
    protected int getLayoutId(int pos) {
        return R.layout.item_comment;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
