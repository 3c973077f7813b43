/*
 * Binds the pay_withdraw_notice_activity layout, whose LinearLayout root holds a header view, a
 * SwipeRefreshLayout and a WebView, exposing each as a final field. Both inflate overloads
 * delegate to bind. bind searches the root for the three ids in a fixed order and either returns
 * the binding or throws with the resource name of the first id not found.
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

public final class PayWithdrawNoticeActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View header;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final WebView wvNotice;

  private PayWithdrawNoticeActivityBinding(@NonNull LinearLayout rootView, @NonNull View header,
      @NonNull SwipeRefreshLayout refresher, @NonNull WebView wvNotice) {
    this.rootView = rootView;
    this.header = header;
    this.refresher = refresher;
    this.wvNotice = wvNotice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayWithdrawNoticeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayWithdrawNoticeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the same root goes through bind either way.
    // Attachment, when asked for, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pay_withdraw_notice_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayWithdrawNoticeActivityBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // A break skips the remaining lookups. With header present but wv_notice absent, id ends as
    // R.id.wv_notice and the message carries that resource name.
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

      id = R.id.wv_notice;
      WebView wvNotice = rootView.findViewById(id);
      if (wvNotice == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new PayWithdrawNoticeActivityBinding((LinearLayout) rootView, header, refresher,
          wvNotice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
