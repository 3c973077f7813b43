/*
 * Binds the views of the pay_withdraw_diamond_dialog layout into one object: a LinearLayout root
 * holding an amount EditText and five TextViews, each kept in a final field. Both inflate
 * overloads end in bind. bind looks up every id under the root in a fixed order and either builds
 * the binding or throws, naming the first id it could not find. The object holds no other state,
 * so callers read the fields directly once inflate or bind returns.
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

public final class PayWithdrawDiamondDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etMoney;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvExchangeAll;

  @NonNull
  public final TextView tvTips;

  private PayWithdrawDiamondDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etMoney, @NonNull TextView title, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm, @NonNull TextView tvExchangeAll, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.etMoney = etMoney;
    this.title = title;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvExchangeAll = tvExchangeAll;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawDiamondDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawDiamondDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false, so parent only supplies layout
    // parameters and attaching is done separately below. When attachToParent is true, parent must
    // be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.pay_withdraw_diamond_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawDiamondDialogBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Each lookup sets id before calling findViewById, so a break leaves id pointing at the
    // failing view. For example, if tv_confirm is absent, et_money, title and tv_cancel resolve,
    // id becomes R.id.tv_confirm, and the exception names that resource.
    missingId: {
      id = R.id.et_money;
      EditText etMoney = rootView.findViewById(id);
      if (etMoney == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_exchange_all;
      TextView tvExchangeAll = rootView.findViewById(id);
      if (tvExchangeAll == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout; any other view type fails here
      // with ClassCastException even after all six views were found.
      return new PayWithdrawDiamondDialogBinding((LinearLayout) rootView, etMoney, title, tvCancel,
          tvConfirm, tvExchangeAll, tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
