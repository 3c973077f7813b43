/*
 * Binds the pay_diamond_item layout to typed fields. Either inflate method builds the view tree
 * and hands its root to bind, which looks up five child views by id and keeps them, together with
 * the root, in one object of final references. If any required id has no view, bind throws before
 * any object is built.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.BebasNeueRegularTextView;
import qsbk.app.pay.R;

public final class PayDiamondItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView ivTag;

  @NonNull
  public final LinearLayout llPay;

  @NonNull
  public final TextView tvAddition;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final BebasNeueRegularTextView tvNum;

  private PayDiamondItemBinding(@NonNull FrameLayout rootView, @NonNull SimpleDraweeView ivTag,
      @NonNull LinearLayout llPay, @NonNull TextView tvAddition, @NonNull TextView tvMoney,
      @NonNull BebasNeueRegularTextView tvNum) {
    this.rootView = rootView;
    this.ivTag = ivTag;
    this.llPay = llPay;
    this.tvAddition = tvAddition;
    this.tvMoney = tvMoney;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayDiamondItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater builds no layout params for the root, so
    // whoever adds the view later must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayDiamondItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false so the call returns the root itself, and attaching, when asked, is done once by
    // addView below.
    View root = inflater.inflate(R.layout.pay_diamond_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayDiamondItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.iv_tag;
      SimpleDraweeView ivTag = rootView.findViewById(id);
      if (ivTag == null) {
        break missingId;
      }

      id = R.id.ll_pay;
      LinearLayout llPay = rootView.findViewById(id);
      if (llPay == null) {
        break missingId;
      }

      id = R.id.tv_addition;
      TextView tvAddition = rootView.findViewById(id);
      if (tvAddition == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = rootView.findViewById(id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_num;
      BebasNeueRegularTextView tvNum = rootView.findViewById(id);
      if (tvNum == null) {
        break missingId;
      }

      return new PayDiamondItemBinding((FrameLayout) rootView, ivTag, llPay, tvAddition, tvMoney,
          tvNum);
    }
    // Example: if tv_addition is absent, id was last set to R.id.tv_addition, and getResourceName
    // turns it into the resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
