/*
 * Binds the pay_tail_item layout, whose LinearLayout root must hold one text view with id
 * pay_help. inflate builds the tree and bind checks for that view before wrapping it with the
 * root.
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

public final class PayTailItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView payHelp;

  private PayTailItemBinding(@NonNull LinearLayout rootView, @NonNull TextView payHelp) {
    this.rootView = rootView;
    this.payHelp = payHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayTailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayTailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pay_tail_item, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayTailItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.pay_help;
      // findViewById checks the root's own id before its descendants, so the lookup also succeeds
      // when pay_help is the root's id; the root is still cast to LinearLayout below.
      TextView payHelp = rootView.findViewById(id);
      if (payHelp == null) {
        break missingId;
      }

      return new PayTailItemBinding((LinearLayout) rootView, payHelp);
    }
    // Reached only through the break, so id here is R.id.pay_help.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
