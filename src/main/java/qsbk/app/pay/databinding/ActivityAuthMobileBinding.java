/*
 * Wraps the activity_auth_mobile layout, whose root is a LinearLayout, and exposes its nine
 * required child views as final fields. A caller gets an instance either from inflate, which
 * builds the view tree and passes its root to bind, or by calling bind on a tree it already has.
 * bind looks up every child once, so the fields never need null checks afterwards. A child absent
 * from the tree stops binding with a NullPointerException that names the first absent ID, in
 * lookup order.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

public final class ActivityAuthMobileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout containerStep;

  @NonNull
  public final View dotView;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvFail;

  @NonNull
  public final TextView tvManual;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvVerifyCode;

  /**
   * Private, so instances come only from bind, which passes a view only after it has been found.
   */
  private ActivityAuthMobileBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout containerStep, @NonNull View dotView, @NonNull EditText etCode,
      @NonNull EditText etPhone, @NonNull ProgressBar progressBar, @NonNull TextView tvFail,
      @NonNull TextView tvManual, @NonNull TextView tvNext, @NonNull TextView tvVerifyCode) {
    this.rootView = rootView;
    this.containerStep = containerStep;
    this.dotView = dotView;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.progressBar = progressBar;
    this.tvFail = tvFail;
    this.tvManual = tvManual;
    this.tvNext = tvNext;
    this.tvVerifyCode = tvVerifyCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout params from a parent and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attachment
    // happens below, and only when asked. With false, the inflater returns the layout's own root
    // rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_auth_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthMobileBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block, so after a break it still holds the ID whose lookup
    // failed.
    int id;
    // Each step writes its ID into id before searching, and a break skips the return to reach the
    // error path. Example: if container_step and dot_view are found but et_code is not, id equals
    // R.id.et_code at the break, and the message names et_code.
    missingId: {
      id = R.id.container_step;
      ConstraintLayout containerStep = rootView.findViewById(id);
      if (containerStep == null) {
        break missingId;
      }

      id = R.id.dot_view;
      View dotView = rootView.findViewById(id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = rootView.findViewById(id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_fail;
      TextView tvFail = rootView.findViewById(id);
      if (tvFail == null) {
        break missingId;
      }

      id = R.id.tv_manual;
      TextView tvManual = rootView.findViewById(id);
      if (tvManual == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_verify_code;
      TextView tvVerifyCode = rootView.findViewById(id);
      if (tvVerifyCode == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException even though
      // every child was found.
      return new ActivityAuthMobileBinding((LinearLayout) rootView, containerStep, dotView, etCode,
          etPhone, progressBar, tvFail, tvManual, tvNext, tvVerifyCode);
    }
    // getResourceName yields the full name in package:type/entry form. The local variable may
    // share the label's name because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
