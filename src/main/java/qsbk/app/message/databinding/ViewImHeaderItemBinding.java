/*
 * Binds view_im_header_item in merge style, attaching the layout's children straight into a
 * required parent. inflate inflates into the parent and then binds the parent itself. bind looks
 * up the views badage, icon and text in that order and stops at the first one missing with a
 * NullPointerException naming it. The binding is only constructed once all three are found.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import qsbk.app.message.R;

public final class ViewImHeaderItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    
    @NonNull
    public final TextView badage;
    
    @NonNull
    public final ImageView icon;
    
    @NonNull
    public final TextView text;

    private ViewImHeaderItemBinding(
            @NonNull View rootView,
            @NonNull TextView badage,
            @NonNull ImageView icon,
            @NonNull TextView text) {
        this.rootView = rootView;
        this.badage = badage;
        this.icon = icon;
        this.text = text;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewImHeaderItemBinding bind(@NonNull View rootView) {
        TextView badage;
        ImageView icon;
        TextView text;
        
        int id;
        missingId: {
            id = R.id.badage;
            badage = rootView.findViewById(id);
            if (badage == null) {
                break missingId;
            }

            id = R.id.icon;
            icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.text;
            text = rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            return new ViewImHeaderItemBinding(rootView, badage, icon, text);
        }
        // getResourceName expands the numeric ID into its package:type/entry form for the
        // exception text.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @NonNull
    public static ViewImHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Throws NullPointerException with the message "parent" before inflating.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.view_im_header_item, parent);
        return bind(parent);
    }
}
