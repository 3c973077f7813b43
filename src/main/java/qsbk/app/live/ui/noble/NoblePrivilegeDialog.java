/*
 * Centered dialog with half dimming that shows one PrivilegeItem's picture, title and description,
 * and closes when confirm is tapped. initData fills the views from the item right away and then
 * starts a request. Both its success and failure paths just call onUpdate again with the same
 * item.
 */
package qsbk.app.live.ui.noble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.PrivilegeItem;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class NoblePrivilegeDialog extends BaseDialog {
    private PrivilegeItem mItem;
    private SimpleDraweeView ivImage;
    private TextView tvPrivilege;
    private TextView tvDesc;

    /**
     * The item may be null, and onUpdate then leaves the views untouched.
     */
    public NoblePrivilegeDialog(@NonNull Context context, PrivilegeItem item) {
        super(context);
        mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_privilege_dialog;
    }

    @Override
    protected void initData() {
        // Filling from the item first gives the dialog content before the request returns.
        onUpdate();
        loadData();
    }

    @Override
    protected void initView() {
        ivImage = findViewById(R.id.iv_image);
        tvPrivilege = findViewById(R.id.tv_privilege);
        tvDesc = findViewById(R.id.tv_desc);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
    }


    public void loadData() {
        HttpClient.getInstance().get("https://live.example/coupon/send/rank/week", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                // The request is sent with an empty parameter map.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                onUpdate();
            }

            @Override
            public void onFailed(int errorCode, String response) {
                onUpdate();
            }
        });
    }

    public void onUpdate() {
        // Without an item the views keep what the layout defines.
        if (mItem!=null){
            ivImage.setImageURI(mItem.pic);
            tvPrivilege.setText(mItem.title);
            tvDesc.setText(mItem.des);
        }
    }

    @Override
    protected float getDimAmount() {
        // Dims the screen behind the dialog by half.
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
