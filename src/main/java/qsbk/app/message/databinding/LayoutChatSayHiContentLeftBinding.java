/*
 * Binds the views of layout_chat_say_hi_content_left, which is inflated straight into a caller's
 * ViewGroup rather than under a root of its own. inflate attaches the layout's children to the
 * parent and then hands the parent to bind. bind looks up four child views by ID in a fixed order
 * and stops at the first one not found, throwing a NullPointerException that names that resource.
 * A binding is only built after all four lookups succeed, so none of its public view fields is
 * ever null.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import qsbk.app.message.R;

public final class LayoutChatSayHiContentLeftBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    
    @NonNull
    public final AppCompatTextView giftDescLeft;
    
    @NonNull
    public final SimpleDraweeView giftImageLeft;
    
    @NonNull
    public final ImageView giftStatusAcceptLeft;
    
    @NonNull
    public final AppCompatTextView giftTitleLeft;

    private LayoutChatSayHiContentLeftBinding(
            @NonNull View rootView,
            @NonNull AppCompatTextView giftDescLeft,
            @NonNull SimpleDraweeView giftImageLeft,
            @NonNull ImageView giftStatusAcceptLeft,
            @NonNull AppCompatTextView giftTitleLeft) {
        this.rootView = rootView;
        this.giftDescLeft = giftDescLeft;
        this.giftImageLeft = giftImageLeft;
        this.giftStatusAcceptLeft = giftStatusAcceptLeft;
        this.giftTitleLeft = giftTitleLeft;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutChatSayHiContentLeftBinding bind(@NonNull View rootView) {
        AppCompatTextView giftDescLeft;
        SimpleDraweeView giftImageLeft;
        ImageView giftStatusAcceptLeft;
        AppCompatTextView giftTitleLeft;
        
        int id;
        missingId: {
            id = R.id.gift_desc_left;
            giftDescLeft = rootView.findViewById(id);
            if (giftDescLeft == null) {
                break missingId;
            }

            id = R.id.gift_image_left;
            giftImageLeft = rootView.findViewById(id);
            if (giftImageLeft == null) {
                break missingId;
            }

            id = R.id.gift_status_accept_left;
            giftStatusAcceptLeft = rootView.findViewById(id);
            if (giftStatusAcceptLeft == null) {
                break missingId;
            }

            id = R.id.gift_title_left;
            giftTitleLeft = rootView.findViewById(id);
            if (giftTitleLeft == null) {
                break missingId;
            }

            return new LayoutChatSayHiContentLeftBinding(rootView, giftDescLeft, giftImageLeft,
                    giftStatusAcceptLeft, giftTitleLeft);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its full
        // package:type/entry name for the message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @NonNull
    public static LayoutChatSayHiContentLeftBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Fails with the message "parent" before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.layout_chat_say_hi_content_left, parent);
        return bind(parent);
    }
}
