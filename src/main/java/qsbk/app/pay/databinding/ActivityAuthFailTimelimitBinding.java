/*
 * Binds the five required children of activity_auth_fail_timelimit under a LinearLayout root: four
 * TextViews and one RelativeLayout. Callers get a binding either from an inflate overload, which
 * inflates detached and attaches if asked, or from bind on an existing tree. bind checks the ids
 * from tv_fail to tv_remind and throws on the first one not found.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

/**
 * View binding for the activity_auth_fail_timelimit layout.
 */
public final class ActivityAuthFailTimelimitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFail;

  @NonNull
  public final TextView tvFailManual;

  /**
   * This is a RelativeLayout despite the tv_ prefix; a TextView with that id would make the
   * assignment throw ClassCastException rather than fail the null check.
   */
  @NonNull
  public final RelativeLayout tvFailManualRel;

  @NonNull
  public final TextView tvManual;

  @NonNull
  public final TextView tvRemind;

  private ActivityAuthFailTimelimitBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFail,
      @NonNull TextView tvFailManual, @NonNull RelativeLayout tvFailManualRel,
      @NonNull TextView tvManual, @NonNull TextView tvRemind) {
    this.rootView = rootView;
    this.tvFail = tvFail;
    this.tvFailManual = tvFailManual;
    this.tvFailManualRel = tvFailManualRel;
    this.tvManual = tvManual;
    this.tvRemind = tvRemind;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the returned root has no parent.
   */
  @NonNull
  public static ActivityAuthFailTimelimitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthFailTimelimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_auth_fail_timelimit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The views may sit at any depth below the root, since findViewById searches all descendants.
   */
  @NonNull
  public static ActivityAuthFailTimelimitBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view, with its id left in "id".
    int id;
    missingId: {
      // If tv_fail exists but tv_fail_manual does not, the block is left with id holding
      // tv_fail_manual, and the later views are never looked up.
      id = R.id.tv_fail;
      TextView tvFail = rootView.findViewById(id);
      if (tvFail == null) {
        break missingId;
      }

      id = R.id.tv_fail_manual;
      TextView tvFailManual = rootView.findViewById(id);
      if (tvFailManual == null) {
        break missingId;
      }

      id = R.id.tv_fail_manual_rel;
      RelativeLayout tvFailManualRel = rootView.findViewById(id);
      if (tvFailManualRel == null) {
        break missingId;
      }

      id = R.id.tv_manual;
      TextView tvManual = rootView.findViewById(id);
      if (tvManual == null) {
        break missingId;
      }

      id = R.id.tv_remind;
      TextView tvRemind = rootView.findViewById(id);
      if (tvRemind == null) {
        break missingId;
      }

      return new ActivityAuthFailTimelimitBinding((LinearLayout) rootView, tvFail, tvFailManual,
          tvFailManualRel, tvManual, tvRemind);
    }
    // The full resource name lets the message identify both the package and the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
