/*
 * Binds the LinearLayout root of activity_auth_fail_manual and its two required TextViews, tv_auth
 * and tv_remanual. Inflation always yields an unattached tree, which is added to the parent only
 * when asked. bind either returns both views or throws, naming the missing one.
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

/**
 * View binding for the activity_auth_fail_manual layout.
 */
public final class ActivityAuthFailManualBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAuth;

  @NonNull
  public final TextView tvRemanual;

  private ActivityAuthFailManualBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAuth,
      @NonNull TextView tvRemanual) {
    this.rootView = rootView;
    this.tvAuth = tvAuth;
    this.tvRemanual = tvRemanual;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthFailManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthFailManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, the root's layout attributes are resolved against that parent even
    // though the root is not attached yet.
    View root = inflater.inflate(R.layout.activity_auth_fail_manual, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthFailManualBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view, with its id left in "id".
    int id;
    missingId: {
      // tv_auth is checked first, so a layout missing both views reports tv_auth.
      id = R.id.tv_auth;
      TextView tvAuth = rootView.findViewById(id);
      if (tvAuth == null) {
        break missingId;
      }

      id = R.id.tv_remanual;
      TextView tvRemanual = rootView.findViewById(id);
      if (tvRemanual == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout.
      return new ActivityAuthFailManualBinding((LinearLayout) rootView, tvAuth, tvRemanual);
    }
    // getResourceName turns the id into its package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
