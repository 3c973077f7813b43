/*
 * Binds the nine required views of activity_auth_card under a LinearLayout root: two EditTexts, a
 * progress bar, several TextViews and the layouts around them. Both inflate overloads produce a
 * detached tree, attach it to the caller's parent if asked, and then rely on bind. bind checks
 * each id in turn and throws on the first one it does not find. The et_card and et_name ids also
 * appear in other bindings of this package, but each bind searches only its own root.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import qsbk.app.pay.R;

/**
 * View binding for the activity_auth_card layout.
 */
public final class ActivityAuthCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout containerStep;

  /**
   * Typed as a plain View, so any widget with the dot_view id satisfies the lookup, but callers
   * get no subtype-specific methods.
   */
  @NonNull
  public final View dotView;

  @NonNull
  public final EditText etCard;

  @NonNull
  public final EditText etName;

  @NonNull
  public final RelativeLayout manualRel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAuth;

  @NonNull
  public final TextView tvFail;

  @NonNull
  public final TextView tvManual;

  private ActivityAuthCardBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout containerStep, @NonNull View dotView, @NonNull EditText etCard,
      @NonNull EditText etName, @NonNull RelativeLayout manualRel, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAuth, @NonNull TextView tvFail, @NonNull TextView tvManual) {
    this.rootView = rootView;
    this.containerStep = containerStep;
    this.dotView = dotView;
    this.etCard = etCard;
    this.etName = etName;
    this.manualRel = manualRel;
    this.progressBar = progressBar;
    this.tvAuth = tvAuth;
    this.tvFail = tvFail;
    this.tvManual = tvManual;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_auth_card, parent, false);
    // When true, parent must be non-null; addView places the root after the parent's existing
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the root and all its descendants, so the views may be nested at any
   * depth.
   */
  @NonNull
  public static ActivityAuthCardBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view, with its id left in "id".
    int id;
    missingId: {
      // For example, a tree with container_step and dot_view but no et_card leaves the block with
      // id set to et_card, so the message names et_card even if later ids are missing too.
      id = R.id.container_step;
      ConstraintLayout containerStep = rootView.findViewById(id);
      if (containerStep == null) {
        break missingId;
      }

      id = R.id.dot_view;
      View dotView = rootView.findViewById(id);
      if (dotView == null) {
        break missingId;
      }

      id = R.id.et_card;
      EditText etCard = rootView.findViewById(id);
      if (etCard == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = rootView.findViewById(id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.manual_rel;
      RelativeLayout manualRel = rootView.findViewById(id);
      if (manualRel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_auth;
      TextView tvAuth = rootView.findViewById(id);
      if (tvAuth == null) {
        break missingId;
      }

      id = R.id.tv_fail;
      TextView tvFail = rootView.findViewById(id);
      if (tvFail == null) {
        break missingId;
      }

      id = R.id.tv_manual;
      TextView tvManual = rootView.findViewById(id);
      if (tvManual == null) {
        break missingId;
      }

      // All nine lookups succeeded; the root is cast to LinearLayout, which throws
      // ClassCastException for any other root type.
      return new ActivityAuthCardBinding((LinearLayout) rootView, containerStep, dotView, etCard,
          etName, manualRel, progressBar, tvAuth, tvFail, tvManual);
    }
    // Gives the package:id/name form of the missing id for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
