/*
 * Binds the four views of the right-side gift content, a divider, a gift image and two text views,
 * under the parent it is inflated into. It uses the same ids as the left-side gift binding; only
 * the layout resource differs. inflate attaches the layout to parent and binds parent, so getRoot
 * returns that parent. bind throws a NullPointerException that names the first id it cannot find.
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

public final class LayoutChatGiftContentRightBinding implements ViewBinding {

    /**
     * Holds the view given to bind; when the binding comes from inflate, this is the caller's
     * parent rather than a new view.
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
     * Private and called only from bind after every lookup succeeds, so no field is ever null.
     */
    private LayoutChatGiftContentRightBinding(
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
     * Looks up gift_divider, gift_image, gift_name and gift_origin in order. On the first null,
     * the break leaves the labelled block with id still set to that id, so the code after the
     * block can name it.
     */
    @NonNull
    public static LayoutChatGiftContentRightBinding bind(@NonNull final View view) {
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

            return new LayoutChatGiftContentRightBinding(view,
                    giftDivider,
                    giftImage,
                    giftName,
                    giftOrigin);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Calling inflate with a non-null root attaches the new views to parent, so parent is bound
     * directly and any views there that already use these ids may be matched instead.
     */
    @NonNull
    public static LayoutChatGiftContentRightBinding inflate(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.layout_chat_gift_content_right, parent);
        return bind(parent);
    }
}
