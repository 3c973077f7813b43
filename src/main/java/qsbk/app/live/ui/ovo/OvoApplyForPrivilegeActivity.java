/*
 * Shows a one-button, non-cancelable dialog over a transparent window that explains what a user
 * needs before applying for one-to-one video chat. The text and link route come from the "content"
 * and "path" intent extras. When "content" is empty, they come from the prepare4date response
 * instead. A "$"-marked span in the text becomes a tappable link to that route. Dismissing the
 * dialog finishes the activity, and finish always plays the scale-out exit animation.
 */
package qsbk.app.live.ui.ovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.model.OvoConfig;

@Route(path = "/ovo/privilege")
public class OvoApplyForPrivilegeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.live_empty_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        // Both stay null when the activity has no intent, which sends initData down the server
        // path.
        String content = null;
        String redirectUrl = null;
        if (intent != null) {
            content = getIntent().getStringExtra("content");
            // "path" is an ARouter route opened when the user taps the marked link; it may be
            // null.
            redirectUrl = getIntent().getStringExtra("path");
        }
        // With no "content" extra, the text and redirect come from the server. If the response has
        // no permissionReq or txt, or the request fails, no dialog is shown and the activity
        // finishes.
        if (TextUtils.isEmpty(content)) {
            HttpClient.getInstance().get("https://live.example/v1/onematch/anchor/prepare4date", new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Reads the "data1v1" object of the response as an OvoConfig; a null result is
                    // handled by the check below.
                    OvoConfig ovoConfig = BaseResponseExKt.getResponse(response, "data1v1", new TypeToken<OvoConfig>() {
                    });
                    if (ovoConfig != null && ovoConfig.permissionReq != null && ovoConfig.permissionReq.txt != null) {
                        OvoConfig.PermissionRequest request = ovoConfig.permissionReq;
                        showApplyForOvoPrivilegeDialog(request.txt, request.redirectUrl);
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    finish();
                }
            });
        } else {
            showApplyForOvoPrivilegeDialog(content, redirectUrl);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the activity ends only through the dialog's dismiss listener or
        // the finish calls in initData's callback.
        return;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one from the dismiss listener, so this exit
        // animation replaces the default one.
        overridePendingTransition(R.anim.still_when_down, R.anim.anim_scale_out);
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window lets only the dialog appear over the previous screen; the layout
        // itself is empty.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void showApplyForOvoPrivilegeDialog(String content, String redirectUrl) {
        // With no negative action and cancelable(false), the positive button is the only way to
        // close the dialog.
        DialogBuilder dialog = new DialogBuilder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .title("申请视频聊天")
                .message(content)
                .positiveAction(AppHelper.getString(R.string.family_create_i_know))
                .negativeAction(null)
                .cancelable(false);
        // Text between the first and last "$" becomes a blue, underlined link and every "$" is
        // dropped. Example: "ab$cd$e" gives begin 2 and end 5-1=4, the text becomes "abcde", and
        // the span covers "cd". With a single "$", end would fall below begin, so Math.max makes
        // the span empty.
        if (content.contains("$")) {
            int begin = content.indexOf("$");
            // the link text ends one character earlier once the first marker is removed
            int end = Math.max(begin, content.lastIndexOf("$") - 1);
            String processedHtml = content.replace("$", "");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(processedHtml);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#32C5FF"));
            spannableStringBuilder.setSpan(colorSpan, begin, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            UnderlineSpan us = new UnderlineSpan();
            spannableStringBuilder.setSpan(us, begin, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Opens the route in redirectUrl and passes the current user object under the
                    // "data" key.
                    ARouter.getInstance().build(redirectUrl)
                            .withSerializable("data", AppHelper.getInstance().getUserInfoProvider().getUser())
                            .navigation();
                }
            }, begin, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Replaces the plain message already set by message(content). LinkMovementMethod is
            // needed for the ClickableSpan to receive taps, and the transparent highlight hides
            // the press tint.
            TextView tvContent = dialog.getContent().findViewById(R.id.message);
            tvContent.setGravity(Gravity.CENTER_VERTICAL);
            tvContent.setText(spannableStringBuilder);
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        // Ties the activity's life to the dialog: any dismissal finishes it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OvoApplyForPrivilegeActivity.this.finish();
            }
        });
        dialog.show();
    }

}
