/*
 * Binds live_emoji_grid_item, a FrameLayout root with one image child whose ID is emoji_image.
 * inflate builds the root, optionally adds it to a parent, and passes it to bind. bind fails with
 * a NullPointerException naming the resource if the image is absent.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.message.R;

public final class LiveEmojiGridItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    
    @NonNull
    public final SimpleDraweeView emojiImage;

    private LiveEmojiGridItemBinding(@NonNull FrameLayout rootView,
            @NonNull SimpleDraweeView emojiImage) {
        this.rootView = rootView;
        this.emojiImage = emojiImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveEmojiGridItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent to supply layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveEmojiGridItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only provides layout params here. The root is added by hand when attachToParent
        // is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.live_emoji_grid_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveEmojiGridItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            SimpleDraweeView emojiImage = rootView.findViewById(R.id.emoji_image);
            if (emojiImage == null) {
                id = R.id.emoji_image;
                break missingId;
            }

            // Throws ClassCastException if the root passed in is not a FrameLayout.
            return new LiveEmojiGridItemBinding((FrameLayout) rootView, emojiImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
