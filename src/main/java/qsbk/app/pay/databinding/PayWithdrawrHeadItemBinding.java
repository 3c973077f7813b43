/*
 * Binds the pay_withdrawr_head_item layout, a LinearLayout with three TextViews, each held in a
 * final field. inflate turns the layout into a view tree and passes it to bind. bind resolves the
 * three ids in order and either constructs the binding or throws NullPointerException naming the
 * first missing id.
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

public final class PayWithdrawrHeadItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTipsCumulative;

  @NonNull
  public final TextView tvTipsRecord;

  @NonNull
  public final TextView tvTotal;

  private PayWithdrawrHeadItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvTipsCumulative, @NonNull TextView tvTipsRecord,
      @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.tvTipsCumulative = tvTipsCumulative;
    this.tvTipsRecord = tvTipsRecord;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawrHeadItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawrHeadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached regardless of attachToParent. Attaching is done by addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pay_withdrawr_head_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawrHeadItemBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // If tv_tips_record is missing, id is left as R.id.tv_tips_record, tv_total is not searched,
    // and the message names tv_tips_record.
    missingId: {
      id = R.id.tv_tips_cumulative;
      TextView tvTipsCumulative = rootView.findViewById(id);
      if (tvTipsCumulative == null) {
        break missingId;
      }

      id = R.id.tv_tips_record;
      TextView tvTipsRecord = rootView.findViewById(id);
      if (tvTipsRecord == null) {
        break missingId;
      }

      id = R.id.tv_total;
      TextView tvTotal = rootView.findViewById(id);
      if (tvTotal == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a LinearLayout.
      return new PayWithdrawrHeadItemBinding((LinearLayout) rootView, tvTipsCumulative,
          tvTipsRecord, tvTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
