/*
 * Looks up the nine views of the left-hand chat item by id under one root view and keeps them in
 * final public fields, so callers can reach them without their own findViewById calls. inflate
 * adds the layout's views into a parent the caller supplies and then hands that parent to bind, so
 * the parent itself becomes the root. bind checks the ids one at a time in a fixed order and stops
 * at the first one it cannot find. It reports that id by resource name in a NullPointerException.
 * Instances are created only by bind, through the private constructor.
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
import qsbk.app.message.widget.LeftGiftContentView;
import qsbk.app.message.widget.LeftOvoInviteContentView;
import qsbk.app.message.widget.LeftSayHiContentView;
import qsbk.app.message.widget.MessageStatesView;

/**
 * 左侧类型Binding
 */
public final class ChatUserLeftLayoutBinding implements ViewBinding {

    /**
     * Holds the view given to bind. When the binding is built through inflate, this is the
     * caller's parent, so getRoot returns that parent rather than a newly inflated view.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final SimpleDraweeView chatAvatarLeft;
    @NonNull
    public final LeftGiftContentView chatContentGiftLeft;
    @NonNull
    public final SimpleDraweeView chatContentImgLeft;
    @NonNull
    public final LeftOvoInviteContentView chatContentOvoInviteLeft;
    @NonNull
    public final LeftSayHiContentView chatContentSayHiLeft;
    @NonNull
    public final TextView chatLabelLeft;
    @NonNull
    public final AppCompatTextView chatTextLeft;
    @NonNull
    public final FrameLayout contentFrameLayoutLeft;
    @NonNull
    public final MessageStatesView contentSendStatesLeft;

    private ChatUserLeftLayoutBinding(
            @NonNull final View rootView,
            @NonNull final SimpleDraweeView chatAvatarLeft,
            @NonNull final LeftGiftContentView chatContentGiftLeft,
            @NonNull final SimpleDraweeView chatContentImgLeft,
            @NonNull final LeftOvoInviteContentView chatContentOvoInviteLeft,
            @NonNull final LeftSayHiContentView chatContentSayHiLeft,
            @NonNull final TextView chatLabelLeft,
            @NonNull final AppCompatTextView chatTextLeft,
            @NonNull final FrameLayout contentFrameLayoutLeft,
            @NonNull final MessageStatesView contentSendStatesLeft
    ) {
        this.rootView = rootView;
        this.chatAvatarLeft = chatAvatarLeft;
        this.chatContentGiftLeft = chatContentGiftLeft;
        this.chatContentImgLeft = chatContentImgLeft;
        this.chatContentOvoInviteLeft = chatContentOvoInviteLeft;
        this.chatContentSayHiLeft = chatContentSayHiLeft;
        this.chatLabelLeft = chatLabelLeft;
        this.chatTextLeft = chatTextLeft;
        this.contentFrameLayoutLeft = contentFrameLayoutLeft;
        this.contentSendStatesLeft = contentSendStatesLeft;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Searches view and its descendants for each required id, in the order written below. The
     * labelled block lets any failed lookup jump straight past the return while id still holds the
     * id that failed. For example, if the avatar is found but the gift view is not, id equals
     * R.id.chat_content_gift_left and the later ids are never searched.
     */
    @NonNull
    public static ChatUserLeftLayoutBinding bind(@NonNull final View view) {
        int id;
        missingId:
        {
            id = R.id.chat_avatar_left;
            SimpleDraweeView chatAvatarLeft = view.findViewById(id);
            if (chatAvatarLeft == null) {
                break missingId;
            }

            id = R.id.chat_content_gift_left;
            LeftGiftContentView chatContentGiftLeft = view.findViewById(id);
            if (chatContentGiftLeft == null) {
                break missingId;
            }

            id = R.id.chat_content_img_left;
            SimpleDraweeView chatContentImgLeft = view.findViewById(id);
            if (chatContentImgLeft == null) {
                break missingId;
            }

            id = R.id.chat_content_ovo_invite_left;
            LeftOvoInviteContentView chatContentOvoInviteLeft = view.findViewById(id);
            if (chatContentOvoInviteLeft == null) {
                break missingId;
            }

            id = R.id.chat_content_say_hi_left;
            LeftSayHiContentView chatContentSayHiLeft = view.findViewById(id);
            if (chatContentSayHiLeft == null) {
                break missingId;
            }

            id = R.id.chat_label_left;
            TextView chatLabelLeft = view.findViewById(id);
            if (chatLabelLeft == null) {
                break missingId;
            }

            id = R.id.chat_text_left;
            AppCompatTextView chatTextLeft = view.findViewById(id);
            if (chatTextLeft == null) {
                break missingId;
            }

            id = R.id.content_frameLayout_left;
            FrameLayout contentFrameLayoutLeft = view.findViewById(id);
            if (contentFrameLayoutLeft == null) {
                break missingId;
            }

            id = R.id.content_send_states_left;
            MessageStatesView contentSendStatesLeft = view.findViewById(id);
            if (contentSendStatesLeft == null) {
                break missingId;
            }

            return new ChatUserLeftLayoutBinding(view,
                    chatAvatarLeft,
                    chatContentGiftLeft,
                    chatContentImgLeft,
                    chatContentOvoInviteLeft,
                    chatContentSayHiLeft,
                    chatLabelLeft,
                    chatTextLeft,
                    contentFrameLayoutLeft,
                    contentSendStatesLeft);
        }
        // Reached only through a break, so id names the first missing view; getResourceName turns
        // it into its full resource name for the exception message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Because parent is non-null, the two-argument inflate attaches the new views to it, so its
     * return value is ignored and bind runs on parent. bind searches the whole parent, so if
     * parent already holds other views with these ids, bind may find those instead of the ones
     * just added.
     */
    @NonNull
    public static ChatUserLeftLayoutBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
        // Fails at once with a message naming parent, before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.chat_user_left_layout, parent);
        return bind(parent);
    }
}
