/*
 * Binds the "more" dialog layout of the chat detail screen. It holds a LinearLayout root with a
 * divider view and five text options for follow, blacklist, clearing the chat record, report and
 * cancel. inflate builds the layout root and delegates to bind. bind looks up each option in order
 * and raises a NullPointerException naming the first id not found.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;

public final class ChatDetailMoreDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain View, so any view type with this id is accepted.
   */
  @NonNull
  public final View lineFollow;

  @NonNull
  public final TextView tvBlacklist;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvClearChatRecord;

  @NonNull
  public final TextView tvFollow;

  @NonNull
  public final TextView tvReport;

  private ChatDetailMoreDialogBinding(@NonNull LinearLayout rootView, @NonNull View lineFollow,
      @NonNull TextView tvBlacklist, @NonNull TextView tvCancel,
      @NonNull TextView tvClearChatRecord, @NonNull TextView tvFollow, @NonNull TextView tvReport) {
    this.rootView = rootView;
    this.lineFollow = lineFollow;
    this.tvBlacklist = tvBlacklist;
    this.tvCancel = tvCancel;
    this.tvClearChatRecord = tvClearChatRecord;
    this.tvFollow = tvFollow;
    this.tvReport = tvReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatDetailMoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatDetailMoreDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that root is the layout's own top view. If
    // attachToParent is true, parent must be non-null for the manual addView.
    View root = inflater.inflate(R.layout.chat_detail_more_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatDetailMoreDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Views are checked in the order declared. If, say, both tv_cancel and tv_report are missing,
    // only tv_cancel is reported.
    missingId: {
      id = R.id.line_follow;
      View lineFollow = rootView.findViewById(id);
      if (lineFollow == null) {
        break missingId;
      }

      id = R.id.tv_blacklist;
      TextView tvBlacklist = rootView.findViewById(id);
      if (tvBlacklist == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_clear_chat_record;
      TextView tvClearChatRecord = rootView.findViewById(id);
      if (tvClearChatRecord == null) {
        break missingId;
      }

      id = R.id.tv_follow;
      TextView tvFollow = rootView.findViewById(id);
      if (tvFollow == null) {
        break missingId;
      }

      id = R.id.tv_report;
      TextView tvReport = rootView.findViewById(id);
      if (tvReport == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ChatDetailMoreDialogBinding((LinearLayout) rootView, lineFollow, tvBlacklist,
          tvCancel, tvClearChatRecord, tvFollow, tvReport);
    }
    // This point is reached only through a break, with id naming the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
