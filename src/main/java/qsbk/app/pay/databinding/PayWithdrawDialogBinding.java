/*
 * Binds the pay_withdraw_dialog layout, a LinearLayout root holding two LinearLayout containers,
 * cancel and confirm, and six text views. inflate builds the tree, and bind looks up the eight ids
 * in order and fails on the first absent one. The object then exposes the found views as final
 * fields alongside the root.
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

public final class PayWithdrawDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * cancel and confirm are typed as LinearLayout, so the views under those ids must be
   * LinearLayouts or subclasses of it.
   */
  @NonNull
  public final LinearLayout cancel;

  @NonNull
  public final LinearLayout confirm;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAcutal;

  @NonNull
  public final TextView tvAlipay;

  @NonNull
  public final TextView tvFee;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvName;

  /**
   * Called only from bind, after each argument has passed its null check.
   */
  private PayWithdrawDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cancel,
      @NonNull LinearLayout confirm, @NonNull TextView title, @NonNull TextView tvAcutal,
      @NonNull TextView tvAlipay, @NonNull TextView tvFee, @NonNull TextView tvMoney,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.title = title;
    this.tvAcutal = tvAcutal;
    this.tvAlipay = tvAlipay;
    this.tvFee = tvFee;
    this.tvMoney = tvMoney;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build params for the root while
    // still returning the root itself, which bind requires.
    View root = inflater.inflate(R.layout.pay_withdraw_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookups search only rootView and its descendants, so views with the same generic ids, such
      // as cancel, confirm or title, in other layouts are never picked up.
      id = R.id.cancel;
      LinearLayout cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      LinearLayout confirm = rootView.findViewById(id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_acutal;
      TextView tvAcutal = rootView.findViewById(id);
      if (tvAcutal == null) {
        break missingId;
      }

      id = R.id.tv_alipay;
      TextView tvAlipay = rootView.findViewById(id);
      if (tvAlipay == null) {
        break missingId;
      }

      id = R.id.tv_fee;
      TextView tvFee = rootView.findViewById(id);
      if (tvFee == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = rootView.findViewById(id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      // All eight lookups succeeded. The final cast requires the root to be a LinearLayout;
      // otherwise it throws ClassCastException.
      return new PayWithdrawDialogBinding((LinearLayout) rootView, cancel, confirm, title,
          tvAcutal, tvAlipay, tvFee, tvMoney, tvName);
    }
    // Example: if tv_fee is absent, id was last set to R.id.tv_fee, and the message carries that
    // id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
