/*
 * Binds the new message tab layout to five typed views: a contact view, two image views, an image
 * button and a title. The root must be a LinearLayout. inflate creates the layout detached, adds
 * it to a parent only when asked, and passes the new root to bind. bind looks up the ids in a
 * fixed order and throws a NullPointerException that names the first one it cannot find, so a
 * layout that lacks any of these ids fails as soon as it is bound.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;
import qsbk.app.message.widget.IMContactView;

public final class FragmentNewMessageTabBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final IMContactView imContactView;
    @NonNull
    public final ImageView ivMessageActiveType;
    @NonNull
    public final ImageView ivMessageHaveRead;
    @NonNull
    public final ImageButton ivUp;
    @NonNull
    public final TextView tvTitle;

    private FragmentNewMessageTabBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final IMContactView imContactView,
            @NonNull final ImageView ivMessageActiveType,
            @NonNull final ImageView ivMessageHaveRead,
            @NonNull final ImageButton ivUp,
            @NonNull final TextView tvTitle
    ) {
        this.rootView = rootView;
        this.imContactView = imContactView;
        this.ivMessageActiveType = ivMessageActiveType;
        this.ivMessageHaveRead = ivMessageHaveRead;
        this.ivUp = ivUp;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Lookups run from im_contact_view to tv_title. If both iv_up and tv_title were missing, only
     * iv_up would be reported, because the first break ends the search with id set to it.
     */
    @NonNull
    public static FragmentNewMessageTabBinding bind(@NonNull final View view) {
        int id;
        missingId:
        {
            id = R.id.im_contact_view;
            IMContactView imContactView = view.findViewById(id);
            if (imContactView == null) {
                break missingId;
            }

            id = R.id.iv_message_active_type;
            ImageView ivMessageActiveType = view.findViewById(id);
            if (ivMessageActiveType == null) {
                break missingId;
            }

            id = R.id.iv_message_have_read;
            ImageView ivMessageHaveRead = view.findViewById(id);
            if (ivMessageHaveRead == null) {
                break missingId;
            }

            id = R.id.iv_up;
            ImageButton ivUp = view.findViewById(id);
            if (ivUp == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = view.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast comes after every lookup, so a root that is not a LinearLayout but has all
            // the ids fails with a ClassCastException instead of the missing-id message.
            return new FragmentNewMessageTabBinding((LinearLayout) view, imContactView, ivMessageActiveType, ivMessageHaveRead, ivUp, tvTitle);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static FragmentNewMessageTabBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passes a null parent and false, so the root is returned unattached and without layout
        // params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNewMessageTabBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // When attachToParent is true, parent receives the view through addView, with the params
        // built during this inflation; either way bind runs on the new root, not on parent.
        final View view = inflater.inflate(R.layout.fragment_new_message_tab, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
