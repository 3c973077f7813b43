/*
 * Wraps dialog_pay_success: a RelativeLayout root with title, subtitle and confirm TextViews, a
 * Fresco SimpleDraweeView, an AspectRatioFrameLayout and a ShadowContainer from the app's core
 * widget package. The root is exposed twice, through getRoot and as rel. inflate builds the tree
 * and calls bind. bind resolves six children by ID in field order and fails with a
 * NullPointerException naming the first one missing.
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

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.AspectRatioFrameLayout;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.pay.R;

public final class DialogPaySuccessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final SimpleDraweeView content;

  @NonNull
  public final ShadowContainer dialogConfirm;

  @NonNull
  public final TextView dialogSubTitle;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final AspectRatioFrameLayout imageContainer;

  @NonNull
  public final RelativeLayout rel;

  private DialogPaySuccessBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnConfirm,
      @NonNull SimpleDraweeView content, @NonNull ShadowContainer dialogConfirm,
      @NonNull TextView dialogSubTitle, @NonNull TextView dialogTitle,
      @NonNull AspectRatioFrameLayout imageContainer, @NonNull RelativeLayout rel) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.content = content;
    this.dialogConfirm = dialogConfirm;
    this.dialogSubTitle = dialogSubTitle;
    this.dialogTitle = dialogTitle;
    this.imageContainer = imageContainer;
    this.rel = rel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPaySuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPaySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Because false is passed, the returned view is the
    // layout root that bind requires.
    View root = inflater.inflate(R.layout.dialog_pay_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPaySuccessBinding bind(@NonNull View rootView) {
    int id;
    // Each ID is stored before its lookup, so the error path below reports the exact view not
    // found.
    missingId: {
      id = R.id.btn_confirm;
      TextView btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      // R.id.content is the same ID constant that names a TextView in activity_auth_remind, since
      // IDs are shared across layouts. Here the view found must be a SimpleDraweeView, or the
      // assignment throws ClassCastException instead of NullPointerException.
      id = R.id.content;
      SimpleDraweeView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dialog_confirm;
      ShadowContainer dialogConfirm = rootView.findViewById(id);
      if (dialogConfirm == null) {
        break missingId;
      }

      id = R.id.dialog_sub_title;
      TextView dialogSubTitle = rootView.findViewById(id);
      if (dialogSubTitle == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.image_container;
      AspectRatioFrameLayout imageContainer = rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      // This cast comes after every lookup. With a root of the wrong type and a missing child, the
      // missing child is reported first, and ClassCastException appears only once all six children
      // exist.
      RelativeLayout rel = (RelativeLayout) rootView;

      return new DialogPaySuccessBinding((RelativeLayout) rootView, btnConfirm, content,
          dialogConfirm, dialogSubTitle, dialogTitle, imageContainer, rel);
    }
    // The message ends with the full resource name in package:type/entry form, e.g. the one for
    // image_container when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
