/*
 * Binds five required views of activity_auth_manual under a LinearLayout root: two EditTexts, a
 * SimpleDraweeView and two TextViews. It uses the same btn_replace, et_card, et_name, iv_card and
 * tv_submit ids as the abroad binding but requires no card_type or spinner1, so bind succeeds on a
 * tree that lacks those two. Inflation and binding follow the same path: build the tree detached,
 * attach it if asked, then look up the ids in order.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.pay.R;

/**
 * 手动填写认证信息
 */
public final class ActivityAuthManualBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnReplace;

  @NonNull
  public final EditText etCard;

  @NonNull
  public final EditText etName;

  @NonNull
  public final SimpleDraweeView ivCard;

  @NonNull
  public final TextView tvSubmit;

  private ActivityAuthManualBinding(@NonNull LinearLayout rootView, @NonNull TextView btnReplace,
      @NonNull EditText etCard, @NonNull EditText etName, @NonNull SimpleDraweeView ivCard,
      @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.btnReplace = btnReplace;
    this.etCard = etCard;
    this.etName = etName;
    this.ivCard = ivCard;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's LayoutParams; when attachToParent is true, the root
    // is added afterwards, so the parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_auth_manual, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a new binding on every call, holding the views found at that moment; nothing is cached
   * between calls.
   */
  @NonNull
  public static ActivityAuthManualBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view, with its id left in "id".
    int id;
    missingId: {
      // Checks run in field order, so a tree without btn_replace fails here whatever the state of
      // the other four.
      id = R.id.btn_replace;
      TextView btnReplace = rootView.findViewById(id);
      if (btnReplace == null) {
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

      id = R.id.iv_card;
      SimpleDraweeView ivCard = rootView.findViewById(id);
      if (ivCard == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      // The cast to LinearLayout throws if bind was given a root of another type.
      return new ActivityAuthManualBinding((LinearLayout) rootView, btnReplace, etCard, etName,
          ivCard, tvSubmit);
    }
    // For a tree lacking only tv_submit, the message ends in id/tv_submit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
