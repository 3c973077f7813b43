/*
 * Dialog fragment that shows an upgrade prompt built from an UpgradeInfo that newInstance puts in
 * its arguments. onViewCreated reads that info back and fills the views found by initViews;
 * without arguments the dialog dismisses itself. A tap on the container either opens the jump URL
 * with ACTION_VIEW when there is no download link, or asks for storage permission and starts the
 * download service. A forced upgrade hides the close button, cannot be cancelled and stays open
 * after the download starts.
 */
package qsbk.app.remix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import qsbk.app.core.utils.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.core.widget.dialog.BaseDialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.model.UpgradeInfo;
import qsbk.app.remix.net.update.UpdateService;

public class UpgradeDialog extends BaseDialogFragment {
    public TextView upgrade_content;
    public ShadowContainer container;
    private TextView titleTv;
    private TextView sub_title;
    private TextView tvButton;
    private ImageView close;

    /**
     * Stores the info under the key upgrade_info, the same key onViewCreated reads back, so the
     * info travels as a Parcelable.
     */
    public static UpgradeDialog newInstance(UpgradeInfo upgradeInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("upgrade_info", upgradeInfo);
        UpgradeDialog dialog = new UpgradeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getWidthLayout() {
        // 80% of the screen width, truncated to an int; for example, a 1080 px screen gives 864
        // px.
        return (int) (ScreenUtils.getScreenWidth() * 0.8);
    }

    @Override
    protected int getHeightLayout() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * setUpgradeContent uses these fields without null checks, so they must be found before it
     * runs.
     */
    @Override
    protected void initViews(@Nullable View view) {
        close = view.findViewById(R.id.close);
        titleTv = view.findViewById(R.id.dialog_title);
        sub_title = view.findViewById(R.id.dialog_sub_title);
        tvButton = view.findViewById(R.id.btn_upgrade);
        upgrade_content = view.findViewById(R.id.content);
        container = view.findViewById(R.id.dialog_upgrade);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            UpgradeInfo upgradeInfo = args.getParcelable("upgrade_info");
            if (null != upgradeInfo) {
                setUpgradeContent(upgradeInfo);
            }
        } else {
            dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_upgrade;
    }


    public void setUpgradeContent(@NonNull final UpgradeInfo upgradeInfo) {
        // A forced upgrade hides the close button and turns off cancelling, leaving the container
        // tap as the only action.
        close.setVisibility(upgradeInfo.getForceUpgrade() ? View.GONE : View.VISIBLE);
        setCancelable(!upgradeInfo.getForceUpgrade());
        titleTv.setText(upgradeInfo.getTitle());
        sub_title.setText(upgradeInfo.getSubTitle());
        tvButton.setText(upgradeInfo.getButton());
        upgrade_content.setText(upgradeInfo.getContent());
        // The listener sits on the whole container rather than only the button, so a tap anywhere
        // on the card starts the upgrade.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                final Context context = v.getContext();
                // An empty download link means the upgrade happens outside the app, through
                // ACTION_VIEW on the jump URL.
                if (TextUtils.isEmpty(upgradeInfo.getDownloadLink())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(upgradeInfo.getJumpUrl()));
                    startActivity(intent);
                } else {
                    PermissionUtils.permission("STORAGE")
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    UpdateService.startService(context, upgradeInfo.getDownloadLink());
                                    // The stored update flag is cleared once the download starts.
                                    // Non-forced dialogs then close, and forced ones stay on
                                    // screen.
                                    AppSettings.INSTANCE.setUpdate(false);
                                    if (!upgradeInfo.getForceUpgrade()) {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    DialogBuilder.ActionDialogBuilder actionDialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                                        @Override
                                        public void onPositiveActionClicked(DialogFragment fragment) {
                                            super.onPositiveActionClicked(fragment);
                                            AppSettingsUtils.jumpAppDetailSettings(getActivity());
                                        }
                                    };
                                    actionDialog.message(getString(R.string.need_storage_permission_hint, getString(R.string.upgrade_download)))
                                            .positiveAction(getActivity().getString(R.string.permission_to_setting))
                                            .negativeAction(getActivity().getString(R.string.setting_cancel));
                                    AppHelper.showDialogFragment(getActivity(), actionDialog);
                                }
                            }).request();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                dismiss();
            }
        });
    }
}
