/*
 * Binds the four views of the left-side gift content, a divider, a gift image and two text views,
 * under the parent it is inflated into. inflate attaches the layout's views to parent and runs
 * bind on parent, so the root held here is the parent itself. bind reports the first id it cannot
 * find, in the order it checks them, by throwing a NullPointerException with that id's resource
 * name.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import qsbk.app.message.R;

public final class LayoutChatGiftContentLeftBinding implements ViewBinding {

    /**
     * Set to the view given to bind, which is the caller's parent when the binding is created
     * through inflate.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View giftDivider;
    @NonNull
    public final SimpleDraweeView giftImage;
    @NonNull
    public final AppCompatTextView giftName;
    @NonNull
    public final AppCompatTextView giftOrigin;

    /**
     * Private, so only bind creates instances, and only after all four views were found.
     */
    private LayoutChatGiftContentLeftBinding(
            @NonNull final View rootView,
            @NonNull final View giftDivider,
            @NonNull final SimpleDraweeView giftImage,
            @NonNull final AppCompatTextView giftName,
            @NonNull final AppCompatTextView giftOrigin
    ) {
        this.rootView = rootView;
        this.giftDivider = giftDivider;
        this.giftImage = giftImage;
        this.giftName = giftName;
        this.giftOrigin = giftOrigin;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Checks gift_divider, gift_image, gift_name and gift_origin in that order. A failed lookup
     * breaks out of the labelled block, skipping the return and leaving id pointing at the missing
     * view; for example, a missing gift_name means gift_origin is never searched.
     */
    @NonNull
    public static LayoutChatGiftContentLeftBinding bind(@NonNull final View view) {
        int id;
        missingId:
        {
            id = R.id.gift_divider;
            View giftDivider = view.findViewById(id);
            if (giftDivider == null) {
                break missingId;
            }

            id = R.id.gift_image;
            SimpleDraweeView giftImage = view.findViewById(id);
            if (giftImage == null) {
                break missingId;
            }

            id = R.id.gift_name;
            AppCompatTextView giftName = view.findViewById(id);
            if (giftName == null) {
                break missingId;
            }

            id = R.id.gift_origin;
            AppCompatTextView giftOrigin = view.findViewById(id);
            if (giftOrigin == null) {
                break missingId;
            }

            return new LayoutChatGiftContentLeftBinding(view,
                    giftDivider,
                    giftImage,
                    giftName,
                    giftOrigin);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Because parent is non-null, the two-argument inflate attaches the views to it, so its return
     * value is not needed and parent is bound directly. bind searches all of parent, so any
     * earlier views there with the same ids may be matched instead.
     */
    @NonNull
    public static LayoutChatGiftContentLeftBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.layout_chat_gift_content_left, parent);
        return bind(parent);
    }
}
