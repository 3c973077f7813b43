/*
 * Binds the chat user card layout: a LinearLayout root wrapping a single UserCardView. inflate
 * creates the layout root and passes it to bind. bind throws a NullPointerException naming the
 * card's id if that view is absent.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;
import qsbk.app.message.widget.UserCardView;

public final class ChatUserCardLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UserCardView userCardContainer;

  private ChatUserCardLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull UserCardView userCardContainer) {
    this.rootView = rootView;
    this.userCardContainer = userCardContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatUserCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatUserCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned binding wraps the layout root. When attachToParent is
    // true, parent must be non-null for the manual addView.
    View root = inflater.inflate(R.layout.chat_user_card_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatUserCardLayoutBinding bind(@NonNull View rootView) {
    // With only one required view, a plain if replaces the labelled block used by bindings with
    // several views.
    int id = R.id.user_card_container;
    UserCardView userCardContainer = rootView.findViewById(id);
    if (userCardContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
    return new ChatUserCardLayoutBinding((LinearLayout) rootView, userCardContainer);
  }
}
