/*
 * Wraps activity_auth_notice, whose root LinearLayout is exposed both through getRoot and as the
 * activityFqa field, together with one required TextView, tvAgree. inflate builds the tree and
 * hands it to bind. bind takes the root by cast and finds tv_agree by ID, throwing a
 * NullPointerException that names tv_agree when it is absent.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

public final class ActivityAuthNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityFqa;

  @NonNull
  public final TextView tvAgree;

  private ActivityAuthNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityFqa, @NonNull TextView tvAgree) {
    this.rootView = rootView;
    this.activityFqa = activityFqa;
    this.tvAgree = tvAgree;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_auth_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthNoticeBinding bind(@NonNull View rootView) {
    // The root is taken by cast rather than looked up, so it is never null-checked. A root of
    // another type throws ClassCastException here, before tv_agree is searched.
    LinearLayout activityFqa = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.tv_agree;
      TextView tvAgree = rootView.findViewById(id);
      if (tvAgree == null) {
        break missingId;
      }

      // activityFqa and rootView are the same object, so getRoot and activityFqa return one view.
      return new ActivityAuthNoticeBinding((LinearLayout) rootView, activityFqa, tvAgree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
