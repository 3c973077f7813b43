/*
 * Binds message_states_layout in merge style, so its views live directly inside a caller's group.
 * inflate requires that group, attaches the layout's children to it and binds the group. bind
 * looks up a send-failure ImageView and then a ProgressBar. It throws a NullPointerException
 * naming the first ID it cannot find, so a returned binding always holds both views.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import qsbk.app.message.R;

public final class MessageStatesLayoutBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    
    @NonNull
    public final ImageView chatContentSendFail;
    
    @NonNull
    public final ProgressBar loadingView;

    private MessageStatesLayoutBinding(
            @NonNull View rootView,
            @NonNull ImageView chatContentSendFail,
            @NonNull ProgressBar loadingView) {
        this.rootView = rootView;
        this.chatContentSendFail = chatContentSendFail;
        this.loadingView = loadingView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageStatesLayoutBinding bind(@NonNull View rootView) {
        ImageView chatContentSendFail;
        ProgressBar loadingView;
        
        int id;
        missingId: {
            id = R.id.chat_content_send_fail;
            chatContentSendFail = rootView.findViewById(id);
            if (chatContentSendFail == null) {
                break missingId;
            }

            id = R.id.loading_view;
            loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            return new MessageStatesLayoutBinding(rootView, chatContentSendFail, loadingView);
        }
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @NonNull
    public static MessageStatesLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Rejects a null parent with the message "parent" before inflation.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.message_states_layout, parent);
        return bind(parent);
    }
}
