/*
 * Binds the chat detail screen layout: a RelativeLayout root holding the bottom chat bar, a cover
 * FrameLayout, the message RecyclerView and its SwipeRefreshLayout. inflate creates the layout
 * root and passes it to bind. bind finds the four required children in a fixed order and throws a
 * NullPointerException naming the first one absent.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;
import qsbk.app.message.widget.ChatBottomView;
import qsbk.app.message.widget.IMRecyclerView;

public final class ChatDetailFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ChatBottomView chatView;

  @NonNull
  public final FrameLayout coverId;

  @NonNull
  public final IMRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ChatDetailFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ChatBottomView chatView, @NonNull FrameLayout coverId,
      @NonNull IMRecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.chatView = chatView;
    this.coverId = coverId;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatDetailFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatDetailFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so bind works on the layout root. When attachToParent is
    // true the root is then added to parent, which must not be null in that case.
    View root = inflater.inflate(R.layout.chat_detail_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatDetailFragmentLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each failed lookup breaks out with id set to that view. Reaching the end of the block is
    // impossible, because success returns from inside it.
    missingId: {
      id = R.id.chat_view;
      ChatBottomView chatView = rootView.findViewById(id);
      if (chatView == null) {
        break missingId;
      }

      id = R.id.cover_id;
      FrameLayout coverId = rootView.findViewById(id);
      if (coverId == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      IMRecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Construction requires the given root to be a RelativeLayout; any other type throws
      // ClassCastException before the binding exists.
      return new ChatDetailFragmentLayoutBinding((RelativeLayout) rootView, chatView, coverId,
          recyclerView, swipeRefreshLayout);
    }
    // The resource entry name, such as the one for swipe_refresh_layout, is resolved only on
    // failure, so successful binds never pay for the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
