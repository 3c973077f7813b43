/*
 * Callers obtain an instance through inflate, which inflates the layout without attaching it
 * unless asked and then calls bind, or by calling bind on an existing tree. bind searches pay_ali,
 * pay_wechat and tv_price in that order and stops at the first one absent. For example, if
 * pay_wechat and tv_price are both missing, the NullPointerException names only pay_wechat.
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
 * Binds dialog_choose_pay_way: two payment option names and a price label, all required.
 */
public final class DialogChoosePayWayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView payAli;

  @NonNull
  public final TextView payWechat;

  @NonNull
  public final TextView tvPrice;

  private DialogChoosePayWayBinding(@NonNull LinearLayout rootView, @NonNull TextView payAli,
      @NonNull TextView payWechat, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.payAli = payAli;
    this.payWechat = payWechat;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChoosePayWayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChoosePayWayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching the view, so it returns the layout root that bind
    // expects. The parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_choose_pay_way, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChoosePayWayBinding bind(@NonNull View rootView) {
    // Keeps the last attempted ID so the error path can report which view was missing.
    int id;
    missingId: {
      id = R.id.pay_ali;
      TextView payAli = rootView.findViewById(id);
      if (payAli == null) {
        break missingId;
      }

      id = R.id.pay_wechat;
      TextView payWechat = rootView.findViewById(id);
      if (payWechat == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
      // three lookups have succeeded.
      return new DialogChoosePayWayBinding((LinearLayout) rootView, payAli, payWechat, tvPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
