/*
 * Acts as an invisible gate before family creation. It requires a logged-in user, asks the server
 * whether that user may create a family, and then either opens FamilyCreateActivity or shows the
 * refusal. Every path ends by finishing this activity, in the refusal case only after the user
 * dismisses the dialog.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;

/**
 * 家族空白页面，检查能否创建家族后进入创建页面
 */
public class FamilyBlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a transparent window and a blank layout, only the dialog or the next screen is
        // visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }


    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        // A missing user object is treated the same as being logged out. Login starts with request
        // code 1001 and this screen closes at once, so the login result is not handled here.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin() || user == null) {
            AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
            finish();
        } else {
            HttpClient.getInstance().get("https://live.streaming.example/family/create/check", new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Intent familySearch = new Intent(getActivity(), FamilyCreateActivity.class);
                    startActivity(familySearch);
                    finish();
                }

                @Override
                public void onFailed(int errCode, String msg) {
                    // The server's failure message is shown in a dialog that cannot be cancelled.
                    // Its single button, which finishes the activity, is the only way out.
                    DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            finish();
                        }
                    };
                    dialog.title(getString(R.string.family_warm_prompt))
                            .message(msg)
                            .positiveAction(getString(R.string.family_create_i_know)).setCancelable(false);
                    AppHelper.showDialogFragment(getActivity(), dialog);
                }

            }, "FAMILY_CREATE_APPLY", true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
