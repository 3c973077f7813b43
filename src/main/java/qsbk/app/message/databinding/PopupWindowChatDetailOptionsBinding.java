/*
 * Binds popup_window_chat_detail_options, a LinearLayout root holding three TextViews for clearing
 * the chat record, the black operation and the report operation. The layout can be inflated
 * detached or into a parent, and the resulting root is passed to bind. bind checks the three IDs
 * in a fixed order and throws a NullPointerException naming the first one absent. It wraps the
 * root only after every lookup succeeds.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import qsbk.app.message.R;

public final class PopupWindowChatDetailOptionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final TextView btnClearChatRecord;
    
    @NonNull
    public final TextView btnOperateBlack;
    
    @NonNull
    public final TextView btnOperateReport;

    private PopupWindowChatDetailOptionsBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView btnClearChatRecord,
            @NonNull TextView btnOperateBlack,
            @NonNull TextView btnOperateReport) {
        this.rootView = rootView;
        this.btnClearChatRecord = btnClearChatRecord;
        this.btnOperateBlack = btnOperateBlack;
        this.btnOperateReport = btnOperateReport;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupWindowChatDetailOptionsBinding bind(@NonNull View rootView) {
        TextView btnClearChatRecord;
        TextView btnOperateBlack;
        TextView btnOperateReport;
        
        int id;
        missingId: {
            id = R.id.btn_clear_chat_record;
            btnClearChatRecord = rootView.findViewById(id);
            if (btnClearChatRecord == null) {
                break missingId;
            }

            id = R.id.btn_operate_black;
            btnOperateBlack = rootView.findViewById(id);
            if (btnOperateBlack == null) {
                break missingId;
            }

            id = R.id.btn_operate_report;
            btnOperateReport = rootView.findViewById(id);
            if (btnOperateReport == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout and otherwise throws
            // ClassCastException.
            return new PopupWindowChatDetailOptionsBinding((LinearLayout) rootView,
                    btnClearChatRecord, btnOperateBlack, btnOperateReport);
        }
        // Reached only by a break, when one of the three lookups returned null.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @NonNull
    public static PopupWindowChatDetailOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupWindowChatDetailOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_window_chat_detail_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
