/*
 * Wraps activity_auth_remind, a RelativeLayout-rooted layout holding title, content, cancel and
 * confirm TextViews and a nested RelativeLayout, dialogChooseRel. The root itself is exposed again
 * as costLin. inflate creates the tree and defers to bind. bind resolves the five children by ID
 * in field order and throws a NullPointerException naming the first one not found. costLin needs
 * no lookup.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

public final class ActivityAuthRemindBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final TextView content;

  @NonNull
  public final RelativeLayout costLin;

  @NonNull
  public final RelativeLayout dialogChooseRel;

  @NonNull
  public final TextView title;

  private ActivityAuthRemindBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancel,
      @NonNull TextView confirm, @NonNull TextView content, @NonNull RelativeLayout costLin,
      @NonNull RelativeLayout dialogChooseRel, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.content = content;
    this.costLin = costLin;
    this.dialogChooseRel = dialogChooseRel;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthRemindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView below attaches the root when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_auth_remind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthRemindBinding bind(@NonNull View rootView) {
    int id;
    // If both confirm and title are missing, the break happens at confirm, so only confirm appears
    // in the message.
    missingId: {
      id = R.id.cancel;
      TextView cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = rootView.findViewById(id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      // Reaching this line means cancel, confirm and content were found. A root that is not a
      // RelativeLayout throws ClassCastException here, before dialog_choose_rel is checked.
      RelativeLayout costLin = (RelativeLayout) rootView;

      id = R.id.dialog_choose_rel;
      RelativeLayout dialogChooseRel = rootView.findViewById(id);
      if (dialogChooseRel == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // costLin and the stored root are the same view, so getRoot and costLin return one object.
      return new ActivityAuthRemindBinding((RelativeLayout) rootView, cancel, confirm, content,
          costLin, dialogChooseRel, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
