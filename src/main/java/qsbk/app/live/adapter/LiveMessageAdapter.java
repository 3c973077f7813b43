/*
 * Binds each LiveMessage of the caller's list into one chat row. onBindViewHolder picks between a
 * notice style and a name-plus-content style and asks getText for the words. It then applies the
 * adapter-wide font scale and alpha and wires the "+1" button and the row's taps to the
 * LiveMessageListener. The list is stored by reference, so the caller notifies the adapter after
 * changing it. setFontSizeRate and setAlpha redraw every row, but setShowCommentAddOneMsgId does
 * not, so the caller has to notify the affected rows itself.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.helper.LevelTextHelper;

/**
 * The chat list of a live room: each message as the sender's level, name and its kind's text on
 * the message's own background; connect and system notices as plain text. A comment repeating the one
 * before gets a "+1" button (not for the anchor) that sends the same text again.
 */
public class LiveMessageAdapter extends RecyclerView.Adapter<LiveMessageAdapter.ViewHolder> {

    /**
     * Receives row taps and "+1" sends; the adapter calls it only while one is set, which is not
     * the case before setLiveMessageListener or after release.
     */
    public interface LiveMessageListener {
        /**
         * position is the holder's adapter position at tap time, so it can be
         * RecyclerView.NO_POSITION while the row is being removed; isLongClick tells a long press
         * from a plain tap.
         */
        void onItemClick(View view, int position, boolean isLongClick);

        /**
         * text is the row's resolved content from getText, without the sender's name.
         */
        void onSendComment(String text);
    }

    private final Activity mActivity;
    private final List<LiveMessage> mItems;
    private final boolean mIsAnchor;
    /**
     * Null until set and again after release; every callback site checks it.
     */
    private LiveMessageListener mListener;
    /**
     * Compared with each message's client id on bind; only an exact match can show "+1".
     */
    private long mShowCommentAddOneMsgId = -1024;
    /**
     * Running product of every setFontSizeRate rate; rates 1.2 then 1.5 give a scale of 1.8.
     */
    private float mFontSizeScale = 1.0f;
    private float mAlpha = 1.0f;

    public LiveMessageAdapter(Activity activity, List<LiveMessage> items, boolean isAnchor) {
        mActivity = activity;
        mItems = items;
        mIsAnchor = isAnchor;
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    /**
     * @param clientMessageId the message showing "+1", or any id no message has to show none
     */
    public void setShowCommentAddOneMsgId(long clientMessageId) {
        mShowCommentAddOneMsgId = clientMessageId;
    }

    public void release() {
        mListener = null;
    }

    /**
     * Scales the message text by rate on top of the scale already set (rate 1/r undoes r).
     */
    public void setFontSizeRate(float rate) {
        mFontSizeScale *= rate;
        notifyDataSetChanged();
    }

    /**
     * The opacity of every message row (1 opaque).
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.live_message_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveMessage message = mItems.get(position);
        // A row is a notice when the message is a connect or system message or has no sender name;
        // it then shows no level and no name.
        boolean notice = message.isConnectMessage() || message.isSystemMessage() || TextUtils.isEmpty(message.getUserName());

        // Resolved once, so the row text and the text a later "+1" tap sends are the same string.
        String content = getText(message);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (notice) {
            holder.tvLevel.setVisibility(View.GONE);
            text.append(content);
            // The notice color covers the whole text.
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.live_message_notice)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            LevelTextHelper.setLevelText(holder.tvLevel, message.getUserLevel());
            // The name ends with a full-width colon and alone gets the name color; the content
            // after it keeps the TextView's own color.
            String name = message.getUserName() + "：";
            text.append(name);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.live_message_name)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(content);
        }
        holder.tvContent.setText(text);
        // Scales from the size captured at inflation, not from the current size, so recycled rows
        // never compound the scale: a 30px view at scale 1.2 shows 36px on every bind.
        holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize * mFontSizeScale);
        holder.itemView.setAlpha(mAlpha);
        int background = message.getContentBackgroundResource();
        // 0 means the message has no background of its own.
        holder.llContent.setBackgroundResource(background != 0 ? background : R.drawable.live_message_bg);

        // Shown only to viewers, only on the row whose client id matches, and only when there is
        // text to resend.
        boolean addOne = !mIsAnchor && message.getClientMessageId() == mShowCommentAddOneMsgId && !TextUtils.isEmpty(content);
        holder.btnAddOne.setVisibility(addOne ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because holders are recycled; this lambda captures this
        // message's content.
        holder.btnAddOne.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSendComment(content);
            }
            // Hidden after one tap so the row cannot resend twice; a later rebind shows it again
            // while the id still matches.
            holder.btnAddOne.setVisibility(View.GONE);
        });
        holder.llContent.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, holder.getAdapterPosition(), false);
            }
        });
        holder.llContent.setOnLongClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, holder.getAdapterPosition(), true);
            }
            // Returning true consumes the long press, so a plain click is not also delivered.
            return true;
        });
    }

    /**
     * What the row says after the sender's name: a gift's own words or the message's text, else
     * what its kind tells (coming in, a like, a gift and its count, the anchor's pause and return,
     * the room's close).
     */
    private String getText(LiveMessage message) {
        // A gift message's own wording wins over its general content; whichever is non-empty first
        // is returned as it is.
        String text = message instanceof LiveGiftMessage ? ((LiveGiftMessage) message).getGiftContent() : null;
        if (TextUtils.isEmpty(text)) {
            text = message.getContent();
        }
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        // Only messages without text reach here; an unknown type gives an empty string, which also
        // hides "+1".
        switch (message.getMessageType()) {
            case LiveMessage.TYPE_ENTER:
            case 144:
                return mActivity.getString(R.string.live_message_enter);
            case LiveMessage.TYPE_LOVE:
                return mActivity.getString(R.string.live_message_love);
            case LiveMessage.TYPE_FOLLOW:
                return mActivity.getString(R.string.live_message_follow);
            case LiveMessage.TYPE_SHARE:
                return mActivity.getString(R.string.live_message_share);
            case LiveMessage.TYPE_GIFT:
            case LiveMessage.TYPE_GIFT_SEND_ALL:
                // The cast relies on every gift-type message being a LiveGiftMessage.
                LiveGiftMessage gift = (LiveGiftMessage) message;
                GiftData data = TemplateUtils.instance().getGiftDataById(gift.getGiftId());
                // An unknown gift id gives an empty gift name; a count below 1 shows as 1, so a
                // count of 0 shows a combo of 1.
                return mActivity.getString(R.string.live_gift_send_to, data != null ? data.getName() : "") + " "
                        + mActivity.getString(R.string.live_gift_combo_count, Math.max(gift.getGiftCount(), 1));
            case LiveMessage.TYPE_ANCHOR_SUSPEND:
                return mActivity.getString(R.string.live_anchor_suspend);
            case LiveMessage.TYPE_ANCHOR_CONTINUE:
                return mActivity.getString(R.string.live_message_continue);
            case LiveMessage.TYPE_CLOSE:
                return mActivity.getString(R.string.live_end_title);
            default:
                return "";
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View llContent;
        final TextView tvLevel;
        final TextView tvContent;
        final View btnAddOne;
        final float textSize;

        ViewHolder(View itemView) {
            super(itemView);
            llContent = itemView.findViewById(R.id.ll_content);
            tvLevel = itemView.findViewById(R.id.tv_level);
            tvContent = itemView.findViewById(R.id.tv_content);
            btnAddOne = itemView.findViewById(R.id.btn_add_one);
            // The layout's text size in pixels, kept as the fixed base for mFontSizeScale.
            textSize = tvContent.getTextSize();
        }
    }
}
