/*
 * Binds the activity_auth_audit2 layout, whose only required child is the tv_back TextView under a
 * LinearLayout root. The inflate overloads build the tree and defer to bind, which either returns
 * the binding or throws when tv_back is absent.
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
 * View binding for the activity_auth_audit2 layout.
 */
public final class ActivityAuthAudit2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBack;

  private ActivityAuthAudit2Binding(@NonNull LinearLayout rootView, @NonNull TextView tvBack) {
    this.rootView = rootView;
    this.tvBack = tvBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthAudit2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthAudit2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only supplies LayoutParams here; attaching happens in the next step and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_auth_audit2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthAudit2Binding bind(@NonNull View rootView) {
    int viewId = R.id.tv_back;
    TextView tvBack = rootView.findViewById(viewId);
    if (tvBack == null) {
      // With only one view there is no labelled block; the name comes out in the
      // package:id/tv_back form.
      String missingId = rootView.getResources().getResourceName(viewId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root passed in is not a LinearLayout.
    return new ActivityAuthAudit2Binding((LinearLayout) rootView, tvBack);
  }
}
