/*
 * Binds the upgrade dialog layout, whose root must be a LinearLayout, to three typed fields: a
 * button, an image and a text view. inflate builds the layout detached, adds it to a parent only
 * when asked, and passes the new root to bind. bind looks up each id in turn and throws on the
 * first one it cannot find.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.message.R;

public final class DialogUserUpgradeBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnGo;
    @NonNull
    public final SimpleDraweeView ivUpgradeIcon;
    @NonNull
    public final TextView tvUpgradeDesc;

    private DialogUserUpgradeBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final Button btnGo,
            @NonNull final SimpleDraweeView ivUpgradeIcon,
            @NonNull final TextView tvUpgradeDesc
    ) {
        this.rootView = rootView;
        this.btnGo = btnGo;
        this.ivUpgradeIcon = ivUpgradeIcon;
        this.tvUpgradeDesc = tvUpgradeDesc;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The view is cast to LinearLayout only after all three lookups succeed, so a root of another
     * type gives a ClassCastException rather than the missing-id message. A missing id leaves the
     * block by break with id set to it. For example, a layout without tv_upgrade_desc yields a
     * message built from that id's resource name.
     */
    @NonNull
    public static DialogUserUpgradeBinding bind(@NonNull final View view) {
        int id;
        missingId:
        {
            id = R.id.btn_go;
            Button btnGo = view.findViewById(id);
            if (btnGo == null) {
                break missingId;
            }

            id = R.id.iv_upgrade_icon;
            SimpleDraweeView ivUpgradeIcon = view.findViewById(id);
            if (ivUpgradeIcon == null) {
                break missingId;
            }

            id = R.id.tv_upgrade_desc;
            TextView tvUpgradeDesc = view.findViewById(id);
            if (tvUpgradeDesc == null) {
                break missingId;
            }

            return new DialogUserUpgradeBinding((LinearLayout) view, btnGo, ivUpgradeIcon, tvUpgradeDesc);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static DialogUserUpgradeBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passes a null parent, so the XML root's layout params are not generated and the returned
        // root has no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogUserUpgradeBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // Inflating with false lets parent supply layout params without attaching. The view is
        // added in a separate step so that bind gets the inflated root rather than the parent.
        final View view = inflater.inflate(R.layout.dialog_user_upgrade, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
