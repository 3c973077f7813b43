/*
 * Looks up the nine views of the right-hand chat item by id under one root view and keeps them in
 * final public fields, typed with the Right* content widgets. inflate attaches the layout's views
 * to a parent the caller supplies and then binds that parent, so the parent is the root that
 * getRoot returns. bind checks each id in a fixed order and throws a NullPointerException that
 * names the first id it cannot find. Its lookups match those of the left-hand binding, but use the
 * right-side ids and widget types.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import qsbk.app.message.R;
import qsbk.app.message.widget.MessageStatesView;
import qsbk.app.message.widget.RightGiftContentView;
import qsbk.app.message.widget.RightOvoInviteContentView;
import qsbk.app.message.widget.RightSayHiContentView;

/**
 * 右侧类型Binding
 */
public final class ChatUserRightLayoutBinding implements ViewBinding {

    /**
     * Holds the view passed to bind, which is the caller's parent when the binding comes from
     * inflate, not a view created here.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final SimpleDraweeView chatAvatarRight;
    @NonNull
    public final RightGiftContentView chatContentGiftRight;
    @NonNull
    public final SimpleDraweeView chatContentImgRight;
    @NonNull
    public final RightOvoInviteContentView chatContentOvoInviteRight;
    @NonNull
    public final RightSayHiContentView chatContentSayHiRight;
    @NonNull
    public final TextView chatLabelRight;
    @NonNull
    public final AppCompatTextView chatTextRight;
    @NonNull
    public final FrameLayout contentFrameLayoutRight;
    @NonNull
    public final MessageStatesView contentSendStatesRight;

    /**
     * Private, and called only from bind after every lookup has succeeded, so no field can be null
     * once an instance exists.
     */
    private ChatUserRightLayoutBinding(
            @NonNull final View rootView,
            @NonNull final SimpleDraweeView chatAvatarRight,
            @NonNull final RightGiftContentView chatContentGiftRight,
            @NonNull final SimpleDraweeView chatContentImgRight,
            @NonNull final RightOvoInviteContentView chatContentOvoInviteRight,
            @NonNull final RightSayHiContentView chatContentSayHiRight,
            @NonNull final TextView chatLabelRight,
            @NonNull final AppCompatTextView chatTextRight,
            @NonNull final FrameLayout contentFrameLayoutRight,
            @NonNull final MessageStatesView contentSendStatesRight
    ) {
        this.rootView = rootView;
        this.chatAvatarRight = chatAvatarRight;
        this.chatContentGiftRight = chatContentGiftRight;
        this.chatContentImgRight = chatContentImgRight;
        this.chatContentOvoInviteRight = chatContentOvoInviteRight;
        this.chatContentSayHiRight = chatContentSayHiRight;
        this.chatLabelRight = chatLabelRight;
        this.chatTextRight = chatTextRight;
        this.contentFrameLayoutRight = contentFrameLayoutRight;
        this.contentSendStatesRight = contentSendStatesRight;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Runs findViewById on view for each id in the order below; findViewById also matches view
     * itself and its descendants. The first null result breaks out of the labelled block and skips
     * the return, leaving id set to the id that failed. For example, if only
     * content_send_states_right is missing, the eight earlier lookups succeed and the exception
     * names that id.
     */
    @NonNull
    public static ChatUserRightLayoutBinding bind(@NonNull final View view) {
        int id;
        missingId:
        {
            id = R.id.chat_avatar_right;
            SimpleDraweeView chatAvatarRight = view.findViewById(id);
            if (chatAvatarRight == null) {
                break missingId;
            }

            id = R.id.chat_content_gift_right;
            RightGiftContentView chatContentGiftRight = view.findViewById(id);
            if (chatContentGiftRight == null) {
                break missingId;
            }

            id = R.id.chat_content_img_right;
            SimpleDraweeView chatContentImgRight = view.findViewById(id);
            if (chatContentImgRight == null) {
                break missingId;
            }

            id = R.id.chat_content_ovo_invite_right;
            RightOvoInviteContentView chatContentOvoInviteRight = view.findViewById(id);
            if (chatContentOvoInviteRight == null) {
                break missingId;
            }

            id = R.id.chat_content_say_hi_right;
            RightSayHiContentView chatContentSayHiRight = view.findViewById(id);
            if (chatContentSayHiRight == null) {
                break missingId;
            }

            id = R.id.chat_label_right;
            TextView chatLabelRight = view.findViewById(id);
            if (chatLabelRight == null) {
                break missingId;
            }

            id = R.id.chat_text_right;
            AppCompatTextView chatTextRight = view.findViewById(id);
            if (chatTextRight == null) {
                break missingId;
            }

            id = R.id.content_frameLayout_right;
            FrameLayout contentFrameLayoutRight = view.findViewById(id);
            if (contentFrameLayoutRight == null) {
                break missingId;
            }

            id = R.id.content_send_states_right;
            MessageStatesView contentSendStatesRight = view.findViewById(id);
            if (contentSendStatesRight == null) {
                break missingId;
            }

            return new ChatUserRightLayoutBinding(view,
                    chatAvatarRight,
                    chatContentGiftRight,
                    chatContentImgRight,
                    chatContentOvoInviteRight,
                    chatContentSayHiRight,
                    chatLabelRight,
                    chatTextRight,
                    contentFrameLayoutRight,
                    contentSendStatesRight);
        }
        // Only a break reaches this point, so id is always the id that failed. Its resource name
        // is appended to the fixed message text.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * The two-argument inflate attaches the new views to parent because parent is non-null, so
     * parent is bound directly. bind searches all of parent, so views with the same ids that
     * parent already holds may be found instead.
     */
    @NonNull
    public static ChatUserRightLayoutBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
        // Rejects a null parent with a message that names it, before inflating.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.chat_user_right_layout, parent);
        return bind(parent);
    }
}
