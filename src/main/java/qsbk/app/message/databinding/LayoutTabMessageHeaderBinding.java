/*
 * Binds layout_tab_message_header, whose root must be a LinearLayout holding two IMHeaderItemView
 * children with the IDs im_follow and im_notify. inflate creates a standalone root and adds it to
 * a parent only when asked. bind wraps that root directly and checks the two IDs in order,
 * throwing a NullPointerException that names the first one missing.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;
import qsbk.app.message.widget.header.IMHeaderItemView;

public final class LayoutTabMessageHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final IMHeaderItemView imFollow;
    
    @NonNull
    public final IMHeaderItemView imNotify;

    private LayoutTabMessageHeaderBinding(
            @NonNull LinearLayout rootView,
            @NonNull IMHeaderItemView imFollow,
            @NonNull IMHeaderItemView imNotify) {
        this.rootView = rootView;
        this.imFollow = imFollow;
        this.imNotify = imNotify;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTabMessageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTabMessageHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_tab_message_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutTabMessageHeaderBinding bind(@NonNull View rootView) {
        IMHeaderItemView imFollow;
        IMHeaderItemView imNotify;
        
        int id;
        missingId: {
            id = R.id.im_follow;
            imFollow = rootView.findViewById(id);
            if (imFollow == null) {
                break missingId;
            }

            id = R.id.im_notify;
            imNotify = rootView.findViewById(id);
            if (imNotify == null) {
                break missingId;
            }

            return new LayoutTabMessageHeaderBinding((LinearLayout) rootView, imFollow, imNotify);
        }
        // id still holds the ID whose lookup returned null, so the message names im_follow or
        // im_notify.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
