/*
 * Centered dialog, sized to 80% of the width and height with a 0.5 dim, that asks the user to
 * accept the user agreement and privacy policy. initData turns the two phrases inside the message
 * into links that open the policy pages in a local web view. The two buttons store the user's
 * choice in AppSettings, log it and close the dialog. Back presses do not dismiss it.
 */
package qsbk.app.remix.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import app.core.stat.StatLogger;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AppRouter;

public class LoginUserProtocolDialog extends BaseDialog {
    public LoginUserProtocolDialog(Context context) {
        super(context);
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected float getHeightFactor() {
        return 0.8f;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored; the user has to pick one of the buttons.
    }

    @Override
    public void show() {
        super.show();
        StatLogger.onEvent("loginUserProtocolsDialog", "userAction", "show");
    }

    @Override
    protected void initData() {
        // Both link phrases must occur in the message text; if one is missing, indexOf returns -1
        // and setSpan throws.
        TextView tv = findViewById(R.id.message);
        String text = tv.getText().toString();
        String userProtocol = getContext().getString(R.string.login_user_protocol);
        int index = text.indexOf(userProtocol);
        int end = index + userProtocol.length();
        // Each link opens its own policy page, with the app's package name appended as a query
        // parameter.
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppRouter.toOpenLocalWeb(getContext(), "https://static.example/html/policy.html?package=" + getContext().getPackageName(), "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        SpannableString info = new SpannableString(text);
        info.setSpan(userSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacyPolicy = getContext().getString(R.string.login_privacy_policy);
        index = text.indexOf(privacyPolicy);
        end = index + privacyPolicy.length();
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppRouter.toOpenLocalWeb(getContext(), "https://static.example/html/remix-policy.html?package=" + getContext().getPackageName(), "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        info.setSpan(privacySpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(info);
        // A transparent highlight hides the tap background on a link, and LinkMovementMethod is
        // what lets the spans receive clicks.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initView() {
        findViewById(R.id.positive).setOnClickListener(this::agreeProtocol);
        findViewById(R.id.negative).setOnClickListener(this::refuseProtocol);
    }

    /**
     * Stores acceptance before dismissing, and logs both the dialog action and the button name.
     */
    private void agreeProtocol(View v) {
        Tracker.onClick(v);
        AppSettings.INSTANCE.setUserPrivacyPolicy(true);
        StatLogger.onEvent("loginUserProtocolsDialog", "userAction", "click");
        StatLogger.onEvent("mobile_privacy_page_click", "button_name", "确认");
        dismiss();
    }

    /**
     * Stores refusal as false and dismisses the dialog; nothing else happens here beyond the two
     * stat events.
     */
    private void refuseProtocol(View v) {
        Tracker.onClick(v);
        AppSettings.INSTANCE.setUserPrivacyPolicy(false);
        StatLogger.onEvent("loginUserProtocolsDialog", "userAction", "exit");
        StatLogger.onEvent("mobile_privacy_page_click", "button_name", "取消");
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_login_user_protocol;
    }
}
