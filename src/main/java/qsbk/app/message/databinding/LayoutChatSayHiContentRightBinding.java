/*
 * Binds the views of layout_chat_say_hi_content_right in the same merge style as its left-hand
 * counterpart. inflate adds the layout's children into a required parent group and then binds that
 * group. bind resolves description, image, accept-status and title views in that order. The first
 * missing ID ends the search with a NullPointerException that carries the resource name. Every
 * field of a returned binding is therefore non-null.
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

public final class LayoutChatSayHiContentRightBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    
    @NonNull
    public final AppCompatTextView giftDescRight;
    
    @NonNull
    public final SimpleDraweeView giftImageRight;
    
    @NonNull
    public final ImageView giftStatusAcceptRight;
    
    @NonNull
    public final AppCompatTextView giftTitleRight;

    private LayoutChatSayHiContentRightBinding(
            @NonNull View rootView,
            @NonNull AppCompatTextView giftDescRight,
            @NonNull SimpleDraweeView giftImageRight,
            @NonNull ImageView giftStatusAcceptRight,
            @NonNull AppCompatTextView giftTitleRight) {
        this.rootView = rootView;
        this.giftDescRight = giftDescRight;
        this.giftImageRight = giftImageRight;
        this.giftStatusAcceptRight = giftStatusAcceptRight;
        this.giftTitleRight = giftTitleRight;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutChatSayHiContentRightBinding bind(@NonNull View rootView) {
        AppCompatTextView giftDescRight;
        SimpleDraweeView giftImageRight;
        ImageView giftStatusAcceptRight;
        AppCompatTextView giftTitleRight;
        
        int id;
        missingId: {
            id = R.id.gift_desc_right;
            giftDescRight = rootView.findViewById(id);
            if (giftDescRight == null) {
                break missingId;
            }

            id = R.id.gift_image_right;
            giftImageRight = rootView.findViewById(id);
            if (giftImageRight == null) {
                break missingId;
            }

            id = R.id.gift_status_accept_right;
            giftStatusAcceptRight = rootView.findViewById(id);
            if (giftStatusAcceptRight == null) {
                break missingId;
            }

            id = R.id.gift_title_right;
            giftTitleRight = rootView.findViewById(id);
            if (giftTitleRight == null) {
                break missingId;
            }

            return new LayoutChatSayHiContentRightBinding(rootView, giftDescRight, giftImageRight,
                    giftStatusAcceptRight, giftTitleRight);
        }
        // Only reachable through a break above; the resource name makes the missing view
        // identifiable in the crash message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @NonNull
    public static LayoutChatSayHiContentRightBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Throws NullPointerException with the message "parent" before inflation starts.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.layout_chat_say_hi_content_right, parent);
        return bind(parent);
    }
}
