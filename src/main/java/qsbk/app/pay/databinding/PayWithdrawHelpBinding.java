/*
 * Binds the pay_withdraw_help layout, a LinearLayout with a header view, a SwipeRefreshLayout and
 * a WebView, into final fields. inflate inflates the layout and hands the root to bind. bind
 * resolves the three ids in order and returns the binding, or throws naming the first missing id.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

public final class PayWithdrawHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View header;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final WebView wvHelp;

  private PayWithdrawHelpBinding(@NonNull LinearLayout rootView, @NonNull View header,
      @NonNull SwipeRefreshLayout refresher, @NonNull WebView wvHelp) {
    this.rootView = rootView;
    this.header = header;
    this.refresher = refresher;
    this.wvHelp = wvHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when attachToParent is true, so parent only lends
    // layout parameters. A null parent with attachToParent true throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.pay_withdraw_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawHelpBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Lookups run header, refresher, wv_help in that order. If refresher is missing, id is left as
    // R.id.refresher and wv_help is never searched.
    missingId: {
      id = R.id.header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.refresher;
      SwipeRefreshLayout refresher = rootView.findViewById(id);
      if (refresher == null) {
        break missingId;
      }

      id = R.id.wv_help;
      WebView wvHelp = rootView.findViewById(id);
      if (wvHelp == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new PayWithdrawHelpBinding((LinearLayout) rootView, header, refresher, wvHelp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
