/*
 * Binds chat rows for a one-on-one live session, using one row layout for every kind of message. A
 * user-info message becomes a single multi-coloured text in the content view: name and state, then
 * up to three coloured tag values from category 2 extras, then the intro in its own colour. Any
 * other message fills the name view and a plain content view, whose colour depends on whether it
 * is a system, gift or ordinary message. Binding enters through convert, which wraps
 * convertDirectly so that an exception thrown while binding is caught there.
 */
package qsbk.app.live.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOvoGameRequestMessage;
import qsbk.app.live.model.LiveOvoGameResponseMessage;
import qsbk.app.live.model.LiveOvoUserInfoMessage;

/**
 * Items are LiveMessage instances, and the runtime subclass decides which of the two binding paths
 * runs.
 */
public class OvoMessageAdapter extends BaseQuickAdapter<LiveMessage, BaseViewHolder> {
    private static final String TAG = "OvoMessageAdapter";
    /**
     * ARGB colour ints passed straight to ForegroundColorSpan and setTextColor, so the alpha byte
     * must be present for the text to be visible.
     */
    private static final int TEXT_COLOR_MESSAGE = 0xFFFFFFFF;
    private static final int TEXT_COLOR_GIFT = 0xFFFFF13E;
    private static final int TEXT_COLOR_SYSTEM = 0xFF74FEF8;

    public OvoMessageAdapter(@Nullable List<LiveMessage> data) {
        // Every row inflates item_ovo_message. The message type is checked at bind time, not
        // through view types.
        super(R.layout.item_ovo_message, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LiveMessage item) {
        try {
            // Delegating here means any exception from binding is caught instead of reaching the
            // RecyclerView, for example Color.parseColor rejecting a tag's bgColor or a message
            // without a user.
            convertDirectly(helper, item);
        } catch (Exception e) {
        }
    }

    private void convertDirectly(@NonNull BaseViewHolder helper, LiveMessage item) {
        if (item instanceof LiveOvoUserInfoMessage) {
            User user = ((LiveOvoUserInfoMessage) item).user;
            SpannableStringBuilder content = new SpannableStringBuilder();
            content.append(user.getName()).append(" ").append(user.getState());
            // This span covers only the name, the space and the state, because it is set before
            // any tag or intro text is appended.
            content.setSpan(new ForegroundColorSpan(TEXT_COLOR_MESSAGE), 0, content.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            List<UserExtra> extras = user.userExtras;
            if (null != extras && !extras.isEmpty()) {
                // tagCount caps tags at three across all extras. The outer condition skips later
                // category 2 extras once three are shown, and the break at three only leaves the
                // inner item loop.
                int tagCount = 0;
                for (UserExtra extra : user.userExtras) {
                    // only extras of category 2 are shown as colored tags
                    if (extra.category == 2 && tagCount < 3) {
                        List<UserExtraItem> items = extra.items;
                        if (null != items && !items.isEmpty()) {
                            for (UserExtraItem userExtraItem : items) {
                                List<UserExtraValue> values = userExtraItem.values;
                                if (null != values && !values.isEmpty()) {
                                    ++tagCount;
                                    // The newline goes only before the first tag, so a user
                                    // without tags gets no extra line between the state and the
                                    // intro.
                                    if (tagCount == 1) {
                                        content.append("\n");
                                    }
                                    // Only the first value of each item is shown, coloured by that
                                    // item's bgColor. Two items with values give two words, each
                                    // followed by a space and each in its own colour.
                                    UserExtraValue value = userExtraItem.values.get(0);
                                    int start = content.length();
                                    content.append(value.value).append(" ");
                                    content.setSpan(new ForegroundColorSpan(
                                                    Color.parseColor(userExtraItem.bgColor)),
                                            start, content.length(),
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    if (tagCount >= 3) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The intro span starts at the newline, so the newline and the intro share one colour
            // whether or not tags were appended.
            int start = content.length();
            content.append("\n").append(user.getIntroOrDefault());
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#D1D1D1")), start,
                    content.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // All the combined text goes into the content view. The name view's visibility is only
            // adjusted through setGone.
            helper.setGone(R.id.ovo_msg_item_tv_name, false).
                    setText(R.id.ovo_msg_item_tv_content, content);
        } else {
            TextView chatName = helper.getView(R.id.ovo_msg_item_tv_name);
            // Rows are recycled, so the name view's visibility is set in both branches.
            if (item.isSystemMessage()) {
                chatName.setVisibility(View.GONE);
            } else {
                chatName.setVisibility(View.VISIBLE);
                chatName.setText(String.format("%s ", item.getUserName()));
                // A zero resource id from getNameDrawable clears any left drawable a recycled row
                // may still carry.
                chatName.setCompoundDrawablesWithIntrinsicBounds(getNameDrawable(item), 0, 0, 0);
            }
            helper.setText(R.id.ovo_msg_item_tv_content, item.getContent())
                    .setTextColor(R.id.ovo_msg_item_tv_content, getContentTextColor(item));
        }
    }

    /**
     * System is checked before gift, so a message that reports both gets the system colour.
     */
    private int getContentTextColor(LiveMessage item) {
        if (item.isSystemMessage()) {
            return TEXT_COLOR_SYSTEM;
        } else if (item.isGiftMessage()) {
            return TEXT_COLOR_GIFT;
        }
        return TEXT_COLOR_MESSAGE;
    }

    /**
     * Only game response messages of the two known game types get an icon. Every other message
     * returns 0, which means no drawable.
     */
    private int getNameDrawable(LiveMessage item) {
        if (item instanceof LiveOvoGameResponseMessage) {
            LiveOvoGameResponseMessage game = (LiveOvoGameResponseMessage) item;
            int gameType = game.getGameType();
            if (gameType == LiveOvoGameRequestMessage.TRUE_WORDS) {
                return R.drawable.live_true_words_btn_small;
            } else if (gameType == LiveOvoGameRequestMessage.OVO) {
                return R.drawable.live_ovo_btn_small;
            }
        }
        return 0;
    }
}
