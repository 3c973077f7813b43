/*
 * A debug screen that switches the app's network domains between production and six numbered test
 * environments and lets them be edited by hand. The spinner drives `changeToTest` or `doChange`,
 * which write live, API, pay and extension domains into `DomainConfig`, refresh the three host
 * fields, and then tell the IM provider that the environment changed. Toggles, dialogs and buttons
 * persist other debug settings through `AppSettings`, write a channel file, or open the encoder
 * parameter screen. `mSelect` is shared between the restore step in `initView` and the spinner
 * listener, so the current environment is not applied twice.
 */
package qsbk.app.live.ui.config;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.im.IMProvider;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

@Route(path = "/live/network/config")
public class NetworkConfigActivity extends BaseActivity {
    private static final String TAG = "NetworkConfigActivity";

    /**
     * The host fields are assigned in `initView`, and `refreshHost` reads and writes them, so they
     * must be set before any domain refresh runs.
     */
    private EditText mLiveHostEt;
    private EditText mApiHostEt;
    private EditText mPayHostEt;
    private Button mShowLiveInfo;
    /**
     * Spinner index of the currently active env; 0 means production.
     */
    private int mSelect = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TemplateUtils.instance().deleteConfigAndUpdate();
    }

    @Override
    protected void initData() {
        // Fills the host fields from whatever `DomainConfig` currently holds, so the screen opens
        // showing the active domains rather than blanks.
        refreshHost();
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.network_config_title));

        ToggleButton toggleButton = findViewById(R.id.network_config_atv_tg_network);
        // Each toggle starts from the stored setting and writes back on every change, so there is
        // no separate save step for these switches.
        toggleButton.setChecked(AppSettings.INSTANCE.getLocalNetworkConfigFirst());
        toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            RemixLogger.e(TAG, "NetworkConfigActivity:::onCheckedChanged: isChecked = %b", isChecked);
            AppSettings.INSTANCE.setLocalNetworkConfigFirst(isChecked);
        });

        ToggleButton datingToggleButton = findViewById(R.id.network_config_atv_tg_dating);
        datingToggleButton.setChecked(AppSettings.INSTANCE.getDatingIsAudio());
        datingToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            RemixLogger.e(TAG, "datingToggleButton:::onCheckedChanged: isChecked = %b", isChecked);
            AppSettings.INSTANCE.setDatingIsAudio(isChecked);
            ToastUtils.Short(R.string.live_channel_change_success);
        });

        // Index 0 is production and indices 1 to 6 are test environments 1 to 6, so a position
        // maps to the env name "test" + position used by `changeToTest`.
        List<String> data = new ArrayList<>();
        data.add("正式环境");
        for (int i = 1; i <= 6; i++) {
            data.add("测试环境" + i);
        }
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_spinner, data);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemSelected(parent, view, position, id);
                // The first selection callback reports mSelect's position (0 by default, or the
                // index set just below), so opening the screen never re-applies or re-announces
                // the current environment. mSelect is updated after each switch.
                if (mSelect == position) return;
                mSelect = position;
                if (position == 0) {
                    // Position 0 restores the fixed production domains; any other position, for
                    // example 4, switches to "test4".
                    doChange();
                }else{
                    changeToTest("test" + position);
                }
                // Runs only after the domains have been rewritten, so the IM side sees the new
                // environment when it reacts.
                onEnvChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // An env such as "test3" gives `mSelect` = 3 and selects the fourth spinner row; any env
        // not starting with "test" leaves `mSelect` at 0, which is production.
        String env = DomainConfig.getEnv();
        if (env.startsWith("test")) {
            mSelect = Integer.parseInt(env.replace("test", ""));
            spinner.setSelection(mSelect);
        }

        mLiveHostEt = findViewById(R.id.et_live_host);
        mApiHostEt = findViewById(R.id.et_api_host);
        mPayHostEt = findViewById(R.id.et_pay_host);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);
        mShowLiveInfo = findViewById(R.id.btn_show_live_info);
        mShowLiveInfo.setOnClickListener(this::onShowLiveInfoClick);
        findViewById(R.id.btn_modify_video_encoder_param).setOnClickListener(this::onVideoEncoderParamClick);
        findViewById(R.id.btn_modify_channel).setOnClickListener(this::onModifyChannelClick);
        findViewById(R.id.btn_modify_main_verify_factory).setOnClickListener(this::onMainVerifyFactorClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateShowLiveInfo();
    }

    private void changeToTest(String test) {
        String liveDomain = "https://livetest1.mediahost.example".replace("test1",test);
        String apiDomain = "https://test1.mediahost.example".replace("test1", test);
        String payDomain = "https://pay.mediahost.example/paytest";
        DomainConfig.setApiDomain(apiDomain);
        DomainConfig.setLiveDomain(liveDomain);
        DomainConfig.setPayDomain(payDomain);
        // Each extension entry is a pair whose second value is a test1 URL template; replacing
        // "test1" derives the URL for the chosen env and caches it under the same key.
        Map<String, Pair<String, String>> map = DomainConfig.getExtensionDomain();
        for(String key : map.keySet()){
            String value = map.get(key).second.replace("test1", test);
            DomainConfig.setExtensionDomainCache(key, value);
        }
        String tips = getString(R.string.network_config_switch_test) + test;
        ToastUtils.Short(tips);
        refreshHost();
    }

    private void doChange() {
        DomainConfig.setLiveDomain("https://live.mediahost.example");
        DomainConfig.setApiDomain("https://api.mediahost.example");
        DomainConfig.setPayDomain("https://pay.mediahost.example");
        Map<String, Pair<String, String>> map = DomainConfig.getExtensionDomain();
        for(String key : map.keySet()){
            // The first value of each extension pair is used as the production URL, mirroring how
            // `changeToTest` uses the second.
            DomainConfig.setExtensionDomainCache(key, map.get(key).first);
        }
        ToastUtils.Short(R.string.network_config_switch_normal);
        refreshHost();
    }

    /**
     * The values are trimmed, and an empty field is skipped, so clearing a box keeps the current
     * domain; `refreshHost` then writes that domain back into the box.
     */
    private void doSave() {
        String liveHost = mLiveHostEt.getText().toString().trim();
        String apiHost = mApiHostEt.getText().toString().trim();
        String payHost = mPayHostEt.getText().toString().trim();

        if (!TextUtils.isEmpty(liveHost)) {
            DomainConfig.setLiveDomain(liveHost);
        }
        if (!TextUtils.isEmpty(apiHost)) {
            DomainConfig.setApiDomain(apiHost);
        }
        if (!TextUtils.isEmpty(payHost)) {
            DomainConfig.setPayDomain(payHost);
        }
        refreshHost();
        ToastUtils.Short(R.string.live_save_success);
    }

    private void doShowLiveInfo() {
        boolean showLiveInfo = AppSettings.INSTANCE.getShowLiveInfo();
        // The toast is picked from the value before the flip, and then the stored flag is inverted
        // and the button label is updated to match.
        ToastUtils.Short(showLiveInfo ? R.string.show_live_info_no: R.string.show_live_info);
        AppSettings.INSTANCE.setShowLiveInfo(!showLiveInfo);
        updateShowLiveInfo();
    }

    private void onSaveClick(View v) {
        doSave();
    }

    private void onShowLiveInfoClick(View v) {
        doShowLiveInfo();
    }

    private void onVideoEncoderParamClick(View v) {
        toModifyVideoEncoderParam();
    }

    private void onModifyChannelClick(View v) {
        toModifyChannel();
    }

    private void onMainVerifyFactorClick(View v) {
        toModifyMainVerifyFactor();
    }

    /**
     * The provider is looked up through ARouter at call time, and the notification is silently
     * skipped when the lookup returns null.
     */
    private void onEnvChange() {
        IMProvider service = ARouter.getInstance().navigation(IMProvider.class);
        if (service != null) {
            service.envChange();
        }
    }

    private void refreshHost() {
        mLiveHostEt.setText(DomainConfig.getLiveDomain());
        mApiHostEt.setText(DomainConfig.getApiDomain());
        mPayHostEt.setText(DomainConfig.getPayDomain());
    }

    /**
     * The dialog has only a confirm button and cannot be cancelled, so confirming is the only way
     * to close it.
     */
    private void toModifyChannel()
    {
        final EditText textView = new EditText(this);
        textView.setGravity(Gravity.CENTER);
        textView.setHint(getString(R.string.live_channel));
        textView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        textView.requestFocus();
        new AlertDialog.Builder(this, R.style.AppcompatDialog)
                .setTitle(getString(R.string.live_channel_change))
                .setView(textView)
                .setPositiveButton(getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        String channel = textView.getText().toString();
                        // The toast is shown, but the default `AlertDialog` button handling still
                        // dismisses the dialog, so empty input just closes it with no file
                        // written.
                        if (TextUtils.isEmpty(channel)) {
                            ToastUtils.Short(R.string.live_channel_change_tips);
                            return;
                        }
                        try {
                            // The stream replaces any existing content of the "channel" file in
                            // the app's private files directory with the entered text in the
                            // platform default charset.
                            File channelFile = new File(getFilesDir() + "/channel");
                            FileOutputStream os = new FileOutputStream(channelFile);
                            os.write(channel.getBytes());
                            os.close();
                            ToastUtils.Short(R.string.live_channel_change_success);
                            dialog.dismiss();
                            // On a successful write the whole screen closes, not just the dialog.
                            NetworkConfigActivity.this.finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            ToastUtils.Short(getString(R.string.live_channel_change_fail) + e.getLocalizedMessage());
                        }
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * The hint asks for an update interval in days, with decimals allowed, which is then stored as
     * the main verify factor.
     */
    private void toModifyMainVerifyFactor() {
        final EditText editText = new EditText(this);
        editText.setGravity(Gravity.CENTER);
        editText.setHint("更新间隔/天(可为小数)");
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.requestFocus();
        new AlertDialog.Builder(this, R.style.AppcompatDialog)
                .setTitle(getString(R.string.network_config_change_main_verify_factor))
                .setView(editText)
                .setPositiveButton(getString(R.string.setting_confirm), (dialog, which) -> {
                    try {
                        // For example, "1.5" is stored as 1.5f, while empty or non-numeric text
                        // throws `NumberFormatException`, and its message is shown as a toast with
                        // nothing saved.
                        float factor = Float.parseFloat(editText.getText().toString());
                        AppSettings.INSTANCE.setMainVerifyFactor(factor);
                    } catch (Exception e) {
                        ToastUtils.Short(e.getMessage());
                    }
                })
                .setCancelable(true).show();
    }

    private void toModifyVideoEncoderParam() {
        ARouter.getInstance().build("/live/video/encoder/param/config").navigation();
    }

    /**
     * The label shows the action the next click will perform, so it reads the opposite of the
     * current flag; it is also called from `onResume` to stay in sync after returning to this
     * screen.
     */
    private void updateShowLiveInfo() {
        boolean showLiveInfo = AppSettings.INSTANCE.getShowLiveInfo();
        mShowLiveInfo.setText(showLiveInfo ? R.string.show_live_info_no_tips: R.string.show_live_info_tips);
    }
}
