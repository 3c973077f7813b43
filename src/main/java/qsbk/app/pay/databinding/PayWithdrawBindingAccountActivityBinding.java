/*
 * Binds the pay_withdraw_binding_account_activity layout: a LinearLayout root with a confirm text,
 * two editable fields, a header and a tips text. inflate builds the tree, and bind checks the five
 * ids in order and throws on the first one with no view. After that the object only hands out the
 * stored references.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

public final class PayWithdrawBindingAccountActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView confirmTv;

  /**
   * Read as EditText here, so the view under et_withdraw_account in this layout must be editable;
   * the withdraw screen's binding accepts a plain TextView under the same id.
   */
  @NonNull
  public final EditText etWithdrawAccount;

  @NonNull
  public final EditText etWithdrawName;

  /**
   * Plain View, so any widget class under header is accepted.
   */
  @NonNull
  public final View header;

  @NonNull
  public final TextView payWithdrawTips;

  private PayWithdrawBindingAccountActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView confirmTv, @NonNull EditText etWithdrawAccount,
      @NonNull EditText etWithdrawName, @NonNull View header, @NonNull TextView payWithdrawTips) {
    this.rootView = rootView;
    this.confirmTv = confirmTv;
    this.etWithdrawAccount = etWithdrawAccount;
    this.etWithdrawName = etWithdrawName;
    this.header = header;
    this.payWithdrawTips = payWithdrawTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawBindingAccountActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawBindingAccountActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root that bind needs. Attaching,
    // if requested, follows through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.pay_withdraw_binding_account_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawBindingAccountActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.confirm_tv;
      TextView confirmTv = rootView.findViewById(id);
      if (confirmTv == null) {
        break missingId;
      }

      id = R.id.et_withdraw_account;
      // The generic findViewById casts on assignment, so a view under this id that is not an
      // EditText throws ClassCastException instead of reaching the null check.
      EditText etWithdrawAccount = rootView.findViewById(id);
      if (etWithdrawAccount == null) {
        break missingId;
      }

      id = R.id.et_withdraw_name;
      EditText etWithdrawName = rootView.findViewById(id);
      if (etWithdrawName == null) {
        break missingId;
      }

      id = R.id.header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pay_withdraw_tips;
      TextView payWithdrawTips = rootView.findViewById(id);
      if (payWithdrawTips == null) {
        break missingId;
      }

      return new PayWithdrawBindingAccountActivityBinding((LinearLayout) rootView, confirmTv,
          etWithdrawAccount, etWithdrawName, header, payWithdrawTips);
    }
    // id names the first absent view in the order confirm_tv, et_withdraw_account,
    // et_withdraw_name, header, pay_withdraw_tips.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
