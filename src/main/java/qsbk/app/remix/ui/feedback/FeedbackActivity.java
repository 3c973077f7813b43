/*
 * Feedback screen with a header greeting, a content box and a remembered contact field. Submit
 * trims both fields, hides the keyboard and stores the contact. Empty content only shows a
 * snackbar, and content matching a @@ command runs a local debug action instead of posting.
 * Otherwise it posts the feedback with the button disabled until the request finishes. The reply
 * may carry a debug action: code 1 sets inspect mode, and code 2 switches the API domain and then
 * logs out; any other code shows the server message in a dialog whose confirm closes the screen.
 */
package qsbk.app.remix.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

@Route(path = "/me/feedback")
public class FeedbackActivity extends BaseActivity {

  private CommonEditText mContentEt;
  private LinearLayout llSubmit;
  private CommonEditText mContactEt;
  private TextView tvHeader;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_feedback;
  }



  @Override
  protected void initData() {
    setHeader();
    setContact();
  }

  @Override
  protected void initView() {
    // setHeader and setContact write into tvHeader and mContactEt, so they depend on these views
    // being bound first.
    mContentEt = findViewById(R.id.feedback_content);
    mContactEt = findViewById(R.id.contact);
    llSubmit = findViewById(R.id.submit);
    tvHeader = findViewById(R.id.tv_header);
    setTitle(getString(R.string.fb));
    setUp();
    llSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.onClick(v);
        doFeedback();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Gives the window a transparent background.
    getWindow().setBackgroundDrawableResource(R.color.transparent);
  }

  private void doFeedback() {
    final String feedback_content = mContentEt.getText().toString().trim();
    final String contact = mContactEt.getText().toString().trim();
    hideInputBox();
    // The contact is saved before the content check, so it is kept even when nothing is submitted.
    saveContact(contact);

    if (TextUtils.isEmpty(feedback_content)) {
      showSnackbar(getString(R.string.fb_empty));
    } else {
      // Commands are checked only after the empty check, and a match skips the network call
      // entirely.
      if (doInnerCommandAction(feedback_content)) {
        return;
      }
      // Blocks a second submit while the request runs; onFinished makes the button clickable
      // again.
      llSubmit.setClickable(false);
      HttpClient.getInstance().post("https://api.app.example/v1/feedback/add", new RequestCallback() {

        @Override
        public Map<String, String> getParams() {
          Map<String, String> params = new HashMap<String, String>();
          params.put("content", feedback_content);
          params.put("contact", contact);
          return params;
        }

        @Override
        public void onFinished() {
          llSubmit.setClickable(true);
        }

        @Override
        public void onSuccess(BaseResponse response) {
          // A debug reply closes the screen without showing the dialog.
          if (doDebugAction(response)) {
            finish();
            return;
          }
          String msg = response.getSimpleDataStr("msg");
          // Skips the dialog if the activity is already closing.
          if (!isFinishing()) {
            showDialog(msg);
          }
        }

      });
    }
  }



  private void setContact() {
    String contact = AppSettings.INSTANCE.getFeedbackContact();
    // The field is prefilled only when a contact was stored earlier.
    if (!TextUtils.isEmpty(contact)) {
      mContactEt.setText(contact);
    }
  }

  private void saveContact(String contact) {
    // An empty contact never overwrites the stored one.
    if (TextUtils.isEmpty(contact))
      return;
    AppSettings.INSTANCE.setFeedbackContact(contact);
  }

  private void hideInputBox() {
    KeyBoardUtils.hideSoftInput(this);
  }

  private void setHeader() {
    User user = AccountManager.getInstance().getUser();
    String accountName = getString(R.string.fb_hello);
    if (user != null && !TextUtils.isEmpty(user.name)) {
      // A named user is greeted by name in corner brackets; otherwise the fb_hello string is used.
      accountName = "「" + user.name + "」";
    }
    String header = String.format(getResources().getString(R.string.fb_header), accountName);
    tvHeader.setText(header);

  }

  private void showDialog(String msg) {
    DialogBuilder.ActionDialogBuilder mDialogBuilder = new DialogBuilder.ActionDialogBuilder(
        R.style.SimpleDialog) {

      @Override
      public void onPositiveActionClicked(final DialogFragment fragment) {
        finish();
        super.onPositiveActionClicked(fragment);
      }

    };

    mDialogBuilder.message(msg).positiveAction(getString(R.string.fb_confirm));
    AppHelper.showDialogFragment(FeedbackActivity.this, mDialogBuilder);
  }

  private boolean doDebugAction(BaseResponse response) {
    // code picks the action and status acts as its on/off switch.
    int action = response.getSimpleDataInt("code");
    int status = response.getSimpleDataInt("status");

    switch (action) {
      case 1:
        doInspect(status);
        return true;
      case 2:
        String url = response.getSimpleDataStr("data");
        if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
          url = url.substring(0, url.length() - 1);
        }
        doTestServer(status, url);
        return true;
    }
    return false;
  }

  // Hidden debug commands typed into the feedback box
  private boolean doInnerCommandAction(String command) {
    // Some commands match exactly and case-sensitively, some ignore case, and "@@livetest" and
    // "@@openweb " match as prefixes. Anything else is treated as real feedback.
    if (command == null) {
      return false;
    }
    if (command.equals("@@remixconfig") || command.equals("@@config")) {
      doRemixConfig();
    }
    else if (command.equals("@@live") || command.startsWith("@@livetest")) {
      // Every "@@" is removed, so "@@livetest2" passes "livetest2".
      doLiveTest(command.replace("@@", ""));
    }
    else if (command.equals("@@jinshan") || command.equals("@@qiniu")) {
      doChangeLiveSource(command);
    } else if(command.equalsIgnoreCase("@@liveinfo")) {
      doLiuPengRequirement();
    } else if(command.equalsIgnoreCase("@@netdiagnosis") || command.equalsIgnoreCase("@@rtmpping") || command.equalsIgnoreCase("@@ping")) {
      doNetworkDiagnosisRequirement();
    } else if(command.equalsIgnoreCase("@@hdl") || command.equalsIgnoreCase("@@rtmp")) {
      doChangeLivePlayProtocolRequirement(command.replace("@@", ""));
    } else if(command.startsWith("@@openweb ")) {
      doOpenWeb(command.replace("@@openweb ", ""));
    } else {
      return false;
    }
    return true;
  }

  private void doOpenWeb(String url) {
    WebActivity.launch(this, url);
  }

  private void doInspect(int status) {
    // Status 0 turns inspect mode off; any other value turns it on.
    if (status == 0) {
      AppSettings.INSTANCE.setInspectMode("inspect_off");
      ToastUtils.Short(getString(R.string.fb_turn_off_inspect));
    } else {
      AppSettings.INSTANCE.setInspectMode("inspect_on");
      ToastUtils.Short(getString(R.string.fb_turn_on_inspect));
    }
  }

  private void doLiuPengRequirement() {
    // Flips the stored flag and shows a toast for the new state.
    boolean isShow = AppSettings.INSTANCE.getShowLiveInfo();
    ToastUtils.Short(isShow ? "不显示了" : "切为显示");
    AppSettings.INSTANCE.setShowLiveInfo(!isShow);
  }

  private void doLiveTest(String file) {
    DomainConfig.setLiveDomain("https://live.app.example".replace("live", file));
    // Only the exact "live" gets the main API domain; every other value points at the test domain.
    String domain = "live".equals(file) ? "https://api.app.example" : "https://test1.app.example";
    DomainConfig.setApiDomain(domain);
    // The pay domain changes only for a "livetest" prefix or exactly "live".
    if (file.startsWith("livetest")) {
      DomainConfig.setPayDomain("https://pay.app.example/paytest");
    } else if ("live".equals(file)) {
      DomainConfig.setPayDomain("https://pay.app.example");
    }
    ToastUtils.Short("直播已切换到`" + file + "`环境");
  }

  private void doRemixConfig() {
    ARouter.getInstance().build("/live/network/config").navigation();
  }

  private void doTestServer(int status, String url) {
    String msg;
    // The domain is set whatever the status; status only picks the toast.
    DomainConfig.setApiDomain(url);
    if (status == 0) {
      msg = getString(R.string.fb_turn_off_testserver);
      ToastUtils.Short(msg);
    } else {
      msg = getString(R.string.fb_turn_on_testserver);
      ToastUtils.Short(msg);
    }

    // Each server switch ends with a logout.
    toLogout();
  }

  // ///////////////////////////////////
  // ####### Logout Server    #########
  // ///////////////////////////////////
  private void toLogout() {
    showSavingDialog(R.string.setting_logout_processing);
    // The local logout sits in onFinished, so it runs once the request ends rather than only on
    // success.
    HttpClient.getInstance().post("https://api.app.example/v1/user/logout", new RequestCallback() {

      @Override
      public void onFinished() {
        hideSavingDialog();
        doLogout();
      }
    }, "logout", true);
  }

  private void doNetworkDiagnosisRequirement() {
    ARouter.getInstance().build("/live/diagnosis/config").navigation();
  }

  private void doChangeLivePlayProtocolRequirement(String playProtocol) {
    // The text is stored as typed, because matching ignored case: "@@HDL" stores "HDL".
    AppSettings.INSTANCE.setLivePlayProtocol(playProtocol);
    ToastUtils.Short("已切换为 " + playProtocol);
  }

  private void doLogout() {
    AppRouter.doLogout();
    // RESULT_OK tells the caller a logout happened.
    setResult(RESULT_OK);
    finish();
  }

  private void doChangeLiveSource(String source) {
    // "@@jinshan" stores "2" and "@@qiniu" stores "1"; any other input changes nothing.
    if (source.equals("@@jinshan")) {
      AppSettings.INSTANCE.setLivePushSource("2");
      ToastUtils.Short("推流切换到金山");
    } else if (source.equals("@@qiniu")) {
      AppSettings.INSTANCE.setLivePushSource("1");
      ToastUtils.Short("推流切换到七牛");
    }
  }

}
