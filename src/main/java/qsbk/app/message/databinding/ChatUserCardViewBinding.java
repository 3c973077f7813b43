/*
 * Binds the chat user card view. Its children are inflated straight into a caller-supplied parent
 * rather than under a root of their own, so the binding's root is that parent. inflate requires a
 * non-null parent, attaches the layout's children to it and then binds the parent. bind finds
 * seven required children in a fixed order and throws a NullPointerException naming the first one
 * missing.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import qsbk.app.message.R;

public final class ChatUserCardViewBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind, so after inflate it is the caller's parent rather than
   * a view created by this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView chatRealPersonTips;

  @NonNull
  public final SimpleDraweeView chatUserCardAvatar;

  @NonNull
  public final RecyclerView chatUserCardGallery;

  @NonNull
  public final TextView chatUserCardIntro;

  @NonNull
  public final TextView chatUserCardName;

  @NonNull
  public final TextView chatUserCardViewAll;

  @NonNull
  public final View divider;

  private ChatUserCardViewBinding(@NonNull View rootView, @NonNull TextView chatRealPersonTips,
      @NonNull SimpleDraweeView chatUserCardAvatar, @NonNull RecyclerView chatUserCardGallery,
      @NonNull TextView chatUserCardIntro, @NonNull TextView chatUserCardName,
      @NonNull TextView chatUserCardViewAll, @NonNull View divider) {
    this.rootView = rootView;
    this.chatRealPersonTips = chatRealPersonTips;
    this.chatUserCardAvatar = chatUserCardAvatar;
    this.chatUserCardGallery = chatUserCardGallery;
    this.chatUserCardIntro = chatUserCardIntro;
    this.chatUserCardName = chatUserCardName;
    this.chatUserCardViewAll = chatUserCardViewAll;
    this.divider = divider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatUserCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails immediately with a NullPointerException whose message is "parent",
    // because the layout has no standalone root to return.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to parent, whose non-null value was checked above. Its
    // return value is ignored; the children are found through parent instead.
    inflater.inflate(R.layout.chat_user_card_view, parent);
    // The parent is bound as the root, so lookups search every child it holds, including views not
    // added by this layout.
    return bind(parent);
  }

  @NonNull
  public static ChatUserCardViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup that fails breaks out with id set to that view; the block is only left normally
    // through the return.
    missingId: {
      id = R.id.chat_real_person_tips;
      TextView chatRealPersonTips = rootView.findViewById(id);
      if (chatRealPersonTips == null) {
        break missingId;
      }

      id = R.id.chat_user_card_avatar;
      SimpleDraweeView chatUserCardAvatar = rootView.findViewById(id);
      if (chatUserCardAvatar == null) {
        break missingId;
      }

      id = R.id.chat_user_card_gallery;
      RecyclerView chatUserCardGallery = rootView.findViewById(id);
      if (chatUserCardGallery == null) {
        break missingId;
      }

      id = R.id.chat_user_card_intro;
      TextView chatUserCardIntro = rootView.findViewById(id);
      if (chatUserCardIntro == null) {
        break missingId;
      }

      id = R.id.chat_user_card_name;
      TextView chatUserCardName = rootView.findViewById(id);
      if (chatUserCardName == null) {
        break missingId;
      }

      id = R.id.chat_user_card_view_all;
      TextView chatUserCardViewAll = rootView.findViewById(id);
      if (chatUserCardViewAll == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // No cast is applied, so any View that contains all seven children can be bound.
      return new ChatUserCardViewBinding(rootView, chatRealPersonTips, chatUserCardAvatar,
          chatUserCardGallery, chatUserCardIntro, chatUserCardName, chatUserCardViewAll, divider);
    }
    // id names the first view whose lookup returned null; the exception reports its resource entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
