/*
 * Wraps pay_activity, a CoordinatorLayout-rooted screen with an AppBarLayout, a
 * CollapsingToolbarLayout, a Toolbar, a header RelativeLayout, title and balance text, a
 * ProgressBar and a RecyclerView. The root is exposed both through getRoot and as container.
 * inflate builds the tree and calls bind. bind looks up eight children in field order and throws a
 * NullPointerException naming the first one missing. The fields are final, so binding a new tree
 * requires a new instance.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import qsbk.app.core.widget.BebasNeueRegularTextView;
import qsbk.app.pay.R;

public final class PayActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ProgressBar payAtyPb;

  @NonNull
  public final RecyclerView payAtyRv;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final BebasNeueRegularTextView tvBalance;

  @NonNull
  public final TextView tvTitle;

  private PayActivityBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull CoordinatorLayout container,
      @NonNull RelativeLayout header, @NonNull ProgressBar payAtyPb,
      @NonNull RecyclerView payAtyRv, @NonNull Toolbar toolbar,
      @NonNull BebasNeueRegularTextView tvBalance, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.header = header;
    this.payAtyPb = payAtyPb;
    this.payAtyRv = payAtyRv;
    this.toolbar = toolbar;
    this.tvBalance = tvBalance;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the CoordinatorLayout root itself rather than the parent.
    // The parent is used only for layout params, and addView attaches the root when requested.
    View root = inflater.inflate(R.layout.pay_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayActivityBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight to the error path with id still naming that
    // view.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // By here app_bar_layout and collapsing_toolbar were found. A root that is not a
      // CoordinatorLayout throws ClassCastException here, before header is searched.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.header;
      RelativeLayout header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pay_aty_pb;
      ProgressBar payAtyPb = rootView.findViewById(id);
      if (payAtyPb == null) {
        break missingId;
      }

      id = R.id.pay_aty_rv;
      RecyclerView payAtyRv = rootView.findViewById(id);
      if (payAtyRv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The view under this ID must be the androidx Toolbar. A framework android.widget.Toolbar
      // would make the assignment throw ClassCastException.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_balance;
      // tv_balance must be a BebasNeueRegularTextView. A plain TextView there fails with
      // ClassCastException rather than the missing-view NullPointerException.
      BebasNeueRegularTextView tvBalance = rootView.findViewById(id);
      if (tvBalance == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PayActivityBinding((CoordinatorLayout) rootView, appBarLayout, collapsingToolbar,
          container, header, payAtyPb, payAtyRv, toolbar, tvBalance, tvTitle);
    }
    // getResourceName turns the failing ID into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
