/*
 * Binds the pay_withdraw_record_activity layout, a LinearLayout holding a ChildViewPager, a
 * MagicIndicator and an info TextView, to final fields. inflate produces the view tree and passes
 * it to bind, which resolves pager, tabs and tv_info_msg in that order. The first one missing ends
 * the search and raises NullPointerException carrying its resource name; otherwise the binding is
 * returned.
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

import qsbk.app.core.widget.ChildViewPager;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.pay.R;

public final class PayWithdrawRecordActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChildViewPager pager;

  @NonNull
  public final MagicIndicator tabs;

  @NonNull
  public final TextView tvInfoMsg;

  private PayWithdrawRecordActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ChildViewPager pager, @NonNull MagicIndicator tabs, @NonNull TextView tvInfoMsg) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
    this.tvInfoMsg = tvInfoMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawRecordActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // This shortcut passes no parent, so the root gets no layout parameters from a container and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawRecordActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The root is added to parent afterwards, so
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.pay_withdraw_record_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawRecordActivityBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.pager;
      ChildViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      MagicIndicator tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tv_info_msg;
      TextView tvInfoMsg = rootView.findViewById(id);
      if (tvInfoMsg == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new PayWithdrawRecordActivityBinding((LinearLayout) rootView, pager, tabs, tvInfoMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
