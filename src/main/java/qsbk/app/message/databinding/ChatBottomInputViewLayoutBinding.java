/*
 * Binds the chat input bar layout: a FrameLayout root holding a send TextView and an EditText.
 * Both inflate overloads inflate the layout and pass its root to bind. bind resolves each required
 * view in a fixed order and throws a NullPointerException naming the first id it cannot find.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;

public final class ChatBottomInputViewLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bottomInputSend;

  @NonNull
  public final EditText bottomOriginEditId;

  private ChatBottomInputViewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bottomInputSend, @NonNull EditText bottomOriginEditId) {
    this.rootView = rootView;
    this.bottomInputSend = bottomInputSend;
    this.bottomOriginEditId = bottomOriginEditId;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBottomInputViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBottomInputViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, then added by hand, so bind receives the layout
    // root rather than the parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.chat_bottom_input_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBottomInputViewLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The block only completes through the return below; each break leaves id holding the view
    // that was not found.
    missingId: {
      id = R.id.bottom_input_send;
      TextView bottomInputSend = rootView.findViewById(id);
      if (bottomInputSend == null) {
        break missingId;
      }

      id = R.id.bottom_origin_edit_id;
      EditText bottomOriginEditId = rootView.findViewById(id);
      if (bottomOriginEditId == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a FrameLayout.
      return new ChatBottomInputViewLayoutBinding((FrameLayout) rootView, bottomInputSend,
          bottomOriginEditId);
    }
    // getResourceName yields the full "package:type/entry" name, which makes the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
