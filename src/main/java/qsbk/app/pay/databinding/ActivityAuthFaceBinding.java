/*
 * Binds the fourteen required views of activity_auth_face under a LinearLayout root, including a
 * NISCameraPreview, a RealtimeBlurView, a SimpleDraweeView and three ViewStubs. The inflate
 * overloads create a detached tree, add it to a parent if asked, and pass it to bind. bind looks
 * up the ids in a fixed order and throws a NullPointerException naming the first one absent.
 * Because the stubs are looked up as well, bind succeeds only on a tree whose stubs have not yet
 * been inflated.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mmin18.widget.RealtimeBlurView;
import com.netease.nis.alivedetected.NISCameraPreview;

import qsbk.app.pay.R;

/**
 * Identity face verification page.
 */
public final class ActivityAuthFaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RealtimeBlurView blurView;

  @NonNull
  public final ConstraintLayout containerStep;

  @NonNull
  public final View dotView;

  @NonNull
  public final ImageView faceOutline;

  @NonNull
  public final SimpleDraweeView gifAction;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * If the element with the surface_view id is of another type, the assignment in bind throws
   * ClassCastException instead of reaching the null check.
   */
  @NonNull
  public final NISCameraPreview surfaceView;

  @NonNull
  public final TextView tvErrorTip;

  @NonNull
  public final TextView tvStep1;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final RelativeLayout viewTipBackground;

  /**
   * Holds the stub, not the view it inflates; after ViewStub.inflate() the stub leaves the
   * hierarchy, so later access should use the view that inflate returns, and a second inflate on
   * the same stub throws.
   */
  @NonNull
  public final ViewStub vsStep2;

  @NonNull
  public final ViewStub vsStep3;

  @NonNull
  public final ViewStub vsStep4;

  private ActivityAuthFaceBinding(@NonNull LinearLayout rootView,
      @NonNull RealtimeBlurView blurView, @NonNull ConstraintLayout containerStep,
      @NonNull View dotView, @NonNull ImageView faceOutline, @NonNull SimpleDraweeView gifAction,
      @NonNull ProgressBar progressBar, @NonNull NISCameraPreview surfaceView,
      @NonNull TextView tvErrorTip, @NonNull TextView tvStep1, @NonNull TextView tvTip,
      @NonNull RelativeLayout viewTipBackground, @NonNull ViewStub vsStep2,
      @NonNull ViewStub vsStep3, @NonNull ViewStub vsStep4) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.containerStep = containerStep;
    this.dotView = dotView;
    this.faceOutline = faceOutline;
    this.gifAction = gifAction;
    this.progressBar = progressBar;
    this.surfaceView = surfaceView;
    this.tvErrorTip = tvErrorTip;
    this.tvStep1 = tvStep1;
    this.tvTip = tvTip;
    this.viewTipBackground = viewTipBackground;
    this.vsStep2 = vsStep2;
    this.vsStep3 = vsStep3;
    this.vsStep4 = vsStep4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies LayoutParams for the root during inflation; attaching is a separate
   * addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivityAuthFaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_auth_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any tree with these ids works, not only one inflated here; the checks follow the field order,
   * with blur_view first and vs_step_4 last.
   */
  @NonNull
  public static ActivityAuthFaceBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view, with its id left in "id".
    int id;
    missingId: {
      id = R.id.blur_view;
      RealtimeBlurView blurView = rootView.findViewById(id);
      if (blurView == null) {
        break missingId;
      }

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

      id = R.id.face_outline;
      ImageView faceOutline = rootView.findViewById(id);
      if (faceOutline == null) {
        break missingId;
      }

      id = R.id.gif_action;
      SimpleDraweeView gifAction = rootView.findViewById(id);
      if (gifAction == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.surface_view;
      NISCameraPreview surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.tv_error_tip;
      TextView tvErrorTip = rootView.findViewById(id);
      if (tvErrorTip == null) {
        break missingId;
      }

      id = R.id.tv_step_1;
      TextView tvStep1 = rootView.findViewById(id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.view_tip_background;
      RelativeLayout viewTipBackground = rootView.findViewById(id);
      if (viewTipBackground == null) {
        break missingId;
      }

      // Once vs_step_2 has been inflated it is no longer in the tree, so calling bind again on the
      // same root stops here and names vs_step_2 in the exception.
      id = R.id.vs_step_2;
      ViewStub vsStep2 = rootView.findViewById(id);
      if (vsStep2 == null) {
        break missingId;
      }

      id = R.id.vs_step_3;
      ViewStub vsStep3 = rootView.findViewById(id);
      if (vsStep3 == null) {
        break missingId;
      }

      id = R.id.vs_step_4;
      ViewStub vsStep4 = rootView.findViewById(id);
      if (vsStep4 == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the LinearLayout cast throws if the root
      // is of another type.
      return new ActivityAuthFaceBinding((LinearLayout) rootView, blurView, containerStep, dotView,
          faceOutline, gifAction, progressBar, surfaceView, tvErrorTip, tvStep1, tvTip,
          viewTipBackground, vsStep2, vsStep3, vsStep4);
    }
    // For example, a root missing only tv_tip yields a message ending in id/tv_tip, because every
    // earlier check passed and the block was left at that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
