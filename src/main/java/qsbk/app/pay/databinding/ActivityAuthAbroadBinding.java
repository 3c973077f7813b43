/*
 * Holds typed references to the seven required views of the activity_auth_abroad layout, which sit
 * under a LinearLayout root. Both inflate overloads build the view tree and hand it to bind. bind
 * looks up each id in a fixed order. It either returns a binding holding every view or throws,
 * naming the first id it did not find. The fields are final, so a binding stays tied to the tree
 * it was built from.
 */
package qsbk.app.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.pay.R;

/**
 * Abroad card authentication page.
 */
public final class ActivityAuthAbroadBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot; bind fills it by casting the view it
   * was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnReplace;

  @NonNull
  public final TextView cardType;

  @NonNull
  public final EditText etCard;

  @NonNull
  public final EditText etName;

  @NonNull
  public final SimpleDraweeView ivCard;

  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final TextView tvSubmit;

  private ActivityAuthAbroadBinding(@NonNull LinearLayout rootView, @NonNull TextView btnReplace,
      @NonNull TextView cardType, @NonNull EditText etCard, @NonNull EditText etName,
      @NonNull SimpleDraweeView ivCard, @NonNull Spinner spinner1, @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.btnReplace = btnReplace;
    this.cardType = cardType;
    this.etCard = etCard;
    this.etName = etName;
    this.ivCard = ivCard;
    this.spinner1 = spinner1;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the layout's root layout_* attributes have no container to
   * resolve against and the returned tree is detached.
   */
  @NonNull
  public static ActivityAuthAbroadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthAbroadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached and is attached by hand below, so here the parent
    // only supplies LayoutParams for the root; when attachToParent is true, the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_auth_abroad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, not only one inflated here; the root itself must
   * be a LinearLayout, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityAuthAbroadBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view, with its id left in "id".
    int id;
    missingId: {
      // The lookup order decides which id is reported: if both et_card and et_name are absent, the
      // exception names et_card.
      id = R.id.btn_replace;
      TextView btnReplace = rootView.findViewById(id);
      if (btnReplace == null) {
        break missingId;
      }

      id = R.id.card_type;
      TextView cardType = rootView.findViewById(id);
      if (cardType == null) {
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

      id = R.id.spinner1;
      Spinner spinner1 = rootView.findViewById(id);
      if (spinner1 == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      return new ActivityAuthAbroadBinding((LinearLayout) rootView, btnReplace, cardType, etCard,
          etName, ivCard, spinner1, tvSubmit);
    }
    // getResourceName gives the full package:id/entry form, so a layout that lacks only tv_submit
    // produces a message ending in id/tv_submit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
