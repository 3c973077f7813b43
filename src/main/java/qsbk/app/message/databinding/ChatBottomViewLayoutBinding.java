/*
 * Binds the chat bottom bar layout. Its LinearLayout root holds an action-button row, the input
 * view, emoji and gift panels, and a container for more functions. inflate produces the layout
 * root and hands it to bind. bind looks up every required child in declaration order and fails
 * fast with a NullPointerException naming the first missing id.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.message.R;
import qsbk.app.message.emoji.EmojiBox;
import qsbk.app.message.widget.ChatInputView;

public final class ChatBottomViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bottomOriginBoxId;

  @NonNull
  public final ChatInputView bottomOriginContainerInputId;

  @NonNull
  public final ImageView chatSelectImg;

  @NonNull
  public final ImageView chatSendGift;

  @NonNull
  public final ImageView chatTakeCall;

  @NonNull
  public final ImageView chatTakeEmoji;

  /**
   * Refers to the same object as the root returned by getRoot, not to a separate child view.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final EmojiBox emojiContainer;

  @NonNull
  public final GiftBox giftContainer;

  @NonNull
  public final LinearLayout moreFuncContainer;

  private ChatBottomViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bottomOriginBoxId,
      @NonNull ChatInputView bottomOriginContainerInputId, @NonNull ImageView chatSelectImg,
      @NonNull ImageView chatSendGift, @NonNull ImageView chatTakeCall,
      @NonNull ImageView chatTakeEmoji, @NonNull LinearLayout content,
      @NonNull EmojiBox emojiContainer, @NonNull GiftBox giftContainer,
      @NonNull LinearLayout moreFuncContainer) {
    this.rootView = rootView;
    this.bottomOriginBoxId = bottomOriginBoxId;
    this.bottomOriginContainerInputId = bottomOriginContainerInputId;
    this.chatSelectImg = chatSelectImg;
    this.chatSendGift = chatSendGift;
    this.chatTakeCall = chatTakeCall;
    this.chatTakeEmoji = chatTakeEmoji;
    this.content = content;
    this.emojiContainer = emojiContainer;
    this.giftContainer = giftContainer;
    this.moreFuncContainer = moreFuncContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBottomViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBottomViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding manually keeps root pointing at the inflated layout
    // itself. Passing attachToParent=true with a null parent throws a NullPointerException here.
    View root = inflater.inflate(R.layout.chat_bottom_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBottomViewLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order below, so when several views are missing, only the first one
    // checked is reported.
    missingId: {
      id = R.id.bottom_origin_box_id;
      ImageView bottomOriginBoxId = rootView.findViewById(id);
      if (bottomOriginBoxId == null) {
        break missingId;
      }

      id = R.id.bottom_origin_container_input_id;
      ChatInputView bottomOriginContainerInputId = rootView.findViewById(id);
      if (bottomOriginContainerInputId == null) {
        break missingId;
      }

      id = R.id.chat_select_img;
      ImageView chatSelectImg = rootView.findViewById(id);
      if (chatSelectImg == null) {
        break missingId;
      }

      id = R.id.chat_send_gift;
      ImageView chatSendGift = rootView.findViewById(id);
      if (chatSendGift == null) {
        break missingId;
      }

      id = R.id.chat_take_call;
      ImageView chatTakeCall = rootView.findViewById(id);
      if (chatTakeCall == null) {
        break missingId;
      }

      id = R.id.chat_take_emoji;
      ImageView chatTakeEmoji = rootView.findViewById(id);
      if (chatTakeEmoji == null) {
        break missingId;
      }

      // content is taken from the root itself, not looked up by id, so it has no missing-view
      // check. The cast fails if the root is not a LinearLayout.
      LinearLayout content = (LinearLayout) rootView;

      id = R.id.emoji_container;
      EmojiBox emojiContainer = rootView.findViewById(id);
      if (emojiContainer == null) {
        break missingId;
      }

      id = R.id.gift_container;
      GiftBox giftContainer = rootView.findViewById(id);
      if (giftContainer == null) {
        break missingId;
      }

      id = R.id.more_func_container;
      LinearLayout moreFuncContainer = rootView.findViewById(id);
      if (moreFuncContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout a second time here; content and rootView end up as the
      // same instance.
      return new ChatBottomViewLayoutBinding((LinearLayout) rootView, bottomOriginBoxId,
          bottomOriginContainerInputId, chatSelectImg, chatSendGift, chatTakeCall, chatTakeEmoji,
          content, emojiContainer, giftContainer, moreFuncContainer);
    }
    // id still holds the value assigned just before the failed lookup, so the message names
    // exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
